/*
 * Feeds the same scans to the library's and the app's sliding window buffers, built with the same
 * length and unit, and expects the same result from both. insert gives null or an averaged list of
 * beacons, and scans older than the window are dropped.
 */
package io.pribevex.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.pribevex.stthomas.nav.sensor.beacon.BeaconSlidingWindowBuffer;

/** Both window buffers: the library's and the app's (which logs through Android, hence Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class BeaconWindowTest {

	/**
	 * Reduces each averaged beacon to "minor:accuracy:rssi" and sorts the strings, so the buffers'
	 * output order does not matter. The branch exists because the two buffers return different
	 * observation classes.
	 */
	private static List<String> summary(List<? extends Object> averaged) {
		List<String> out = new ArrayList<>();
		for (Object o : averaged) {
			if (o instanceof BeaconObservation) {
				BeaconObservation b = (BeaconObservation) o;
				out.add(b.getMinor() + ":" + b.getAccuracy() + ":" + b.getRssi());
			} else {
				io.pribevex.stthomas.nav.sensor.beacon.BeaconObservation b = (io.pribevex.stthomas.nav.sensor.beacon.BeaconObservation) o;
				out.add(b.getMinor() + ":" + b.getAccuracy() + ":" + b.getRssi());
			}
		}
		out.sort(Comparator.naturalOrder());
		return out;
	}

	@Test
	public void sixScansWithinFiveSecondsAverageAndMissingDistancesCountAs9999() {
		io.pribevex.rf.BeaconSlidingWindowBuffer lib = new io.pribevex.rf.BeaconSlidingWindowBuffer(5, TimeUnit.SECONDS);
		BeaconSlidingWindowBuffer app = new BeaconSlidingWindowBuffer(5, TimeUnit.SECONDS);
		// Worked numbers: minor 1 is seen six times, five at 2.0 m and once with no distance,
		// counted as 9999, so its accuracy is (10+9999)/6. Its rssi is expected at -75, not the
		// -70 each scan carries, so the scan with no distance changes the rssi mean too. Minor 2
		// is seen once and keeps 3.0 and -60.
		List<String> expected = Arrays.asList("1:" + (5 * 2.0 + 9999) / 6 + ":-75", "2:3.0:-60");
		for (int i = 1; i <= 6; i++) {
			// Only the sixth scan reports -1, the value used for a missing distance.
			double d = i < 6 ? 2.0 : -1;
			List<BeaconObservation> libScan = new ArrayList<>(Arrays.asList(new BeaconObservation("u", 1, 1, d, -59, -70, 1)));
			List<io.pribevex.stthomas.nav.sensor.beacon.BeaconObservation> appScan = new ArrayList<>();
			appScan.add(new io.pribevex.stthomas.nav.sensor.beacon.BeaconObservation("u", 1, 1, d, -59, -70, 1));
			if (i == 6) {
				libScan.add(new BeaconObservation("u", 1, 2, 3.0, -59, -60, 1));
				appScan.add(new io.pribevex.stthomas.nav.sensor.beacon.BeaconObservation("u", 1, 2, 3.0, -59, -60, 1));
				assertEquals(expected, summary(lib.insert(libScan)));
				assertEquals(expected, summary(app.insert(appScan)));
			} else {
				// The first five inserts give null from both buffers.
				assertNull(lib.insert(libScan));
				assertNull(app.insert(appScan));
			}
		}
	}

	@Test
	public void scansOlderThanTheWindowAreDropped() throws Exception {
		io.pribevex.rf.BeaconSlidingWindowBuffer lib = new io.pribevex.rf.BeaconSlidingWindowBuffer(1, TimeUnit.SECONDS);
		BeaconSlidingWindowBuffer app = new BeaconSlidingWindowBuffer(1, TimeUnit.SECONDS);
		lib.insert(new ArrayList<>());
		app.insert(new ArrayList<>());
		// A second empty scan within the window gives an empty list, not null.
		assertEquals(0, lib.insert(new ArrayList<>()).size());
		assertEquals(0, app.insert(new ArrayList<>()).size());
		// Sleeping past the one-second window makes both earlier scans stale.
		Thread.sleep(1100);
		assertNull(lib.insert(new ArrayList<>()));
		assertNull(app.insert(new ArrayList<>()));
		// After the stale scans are dropped, only the newest scan is left in the app buffer's
		// window.
		assertEquals(1, app.getCurrentWindowSize());
	}
}
