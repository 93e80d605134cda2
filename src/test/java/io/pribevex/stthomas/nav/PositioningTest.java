/*
 * Runs LocalNavPositioningService with its model files read from packaged raw resources, and
 * checks its floor plan and location predictions on synthetic beacon scans. A scan is JSON with
 * one beacon at 1 m and any others at 25 m, and service() waits until the models answer before the
 * tests use it. ConsistentResultStrategy is then fed a sequence of prediction results to show when
 * it reports a location.
 */
package io.pribevex.stthomas.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import io.pribevex.inav.data.ResultDisValue;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** On-device positioning with the packaged forest models, and the consistent-result strategy. */
@RunWith(RobolectricTestRunner.class)
public class PositioningTest {

	static final String UUID = "6a4e3e10-8b5c-4f2a-9d7e-1c2b3a4d5e6f";

	/** A scan where beacon major/nearMinor is 1 m away and the other minors given are 25 m away. */
	static String scan(int major, int nearMinor, int... farMinors) {
		// scan(1, 101, 102) lists beacon 1/101 at 1.0 m with −60 and beacon 1/102 at 25.0 m with
		// −90; a far minor equal to the near one is skipped so that beacon is not listed twice.
		StringBuilder json = new StringBuilder("{\"locationId\":\"?\",\"beacons\":[");
		json.append(beacon(major, nearMinor, 1.0, -60));
		for (int minor : farMinors) if (minor != nearMinor) json.append(',').append(beacon(major, minor, 25.0, -90));
		return json.append("]}").toString();
	}

	static String beacon(int major, int minor, double d, int rssi) {
		// Every beacon has the same UUID and −59 in "p"; only major, minor, distance and RSSI
		// vary.
		return "{\"uuid\":\"" + UUID + "\",\"m\":" + major + ",\"n\":" + minor + ",\"d\":" + d + ",\"p\":-59,\"r\":" + rssi + ",\"x\":1}";
	}

	/** Model ids as the service asks for them, read from the raw resources of the same data. */
	static LocalNavPositioningService service() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		LocalNavPositioningService s = new LocalNavPositioningService((id, ext) -> {
			// Index ids are lowercased with one trailing "4" removed, so "stmidtown4" loads
			// "stmidtown_android_beacon_id_index"; other ids swap "-trained-" for
			// "_android_trained_" and remaining dashes for underscores.
			String name = ext.equals("json") ? id.toLowerCase().replaceAll("4$", "") + "_android_beacon_id_index"
					: id.toLowerCase().replace("-trained-", "_android_trained_").replace('-', '_');
			// An unknown name gives 0, and opening resource 0 throws Resources.NotFoundException
			// out of the loader.
			int rid = ctx.getResources().getIdentifier(name, "raw", ctx.getPackageName());
			return IOUtils.toByteArray(ctx.getResources().openRawResource(rid));
		});
		// Polls up to 100 × 50 ms for a floor plan prediction on a known scan, so tests start only
		// once the models answer.
		for (int i = 0; i < 100 && s.predictFloorPlanId(scan(1, 101)) == null; i++) Thread.sleep(50);
		return s;
	}

	@Test
	public void nearestBeaconDecidesThePlace() throws Exception {
		LocalNavPositioningService s = service();
		int[] level1 = {101, 102, 104, 106}, level2 = {201, 202, 204, 206};
		// Each row holds the major, the near minor, the other minors heard, the expected floor
		// plan id and the expected location id.
		Object[][] cases = {{1, 101, level1, "stmidtown4", "h1_main_entrance"}, {1, 102, level1, "stmidtown4", "h1_lobby"},
				{1, 104, level1, "stmidtown4", "h1_cafe"}, {1, 201, level2, "stmidtown4", "h2_elevator"},
				{1, 202, level2, "stmidtown4", "h2_radiology"}, {1, 204, level2, "stmidtown4", "h2_chapel"},
				{2, 202, new int[]{201, 203}, "SaintThomas20thAveGarage4", "g2_spot_a"},
				{3, 102, new int[]{101, 103}, "ST20AveMed4", "m1_lobby"}};
		for (Object[] c : cases) {
			String json = scan((Integer) c[0], (Integer) c[1], (int[]) c[2]);
			assertEquals(json, c[3], s.predictFloorPlanId(json));
			// With no floor plan given the service picks one; passing it explicitly must give the
			// same location.
			List<ResultDisValue> result = s.predictLocationForClient(null, null, null, json);
			assertEquals(json, 1, result.size());
			assertEquals(json, c[4], result.get(0).getLocationId());
			// A single near beacon yields full confidence.
			assertEquals(1.0, result.get(0).getConfidence(), 0);
			assertEquals(c[4], s.predictLocationForClient(null, null, (String) c[3], json).get(0).getLocationId());
		}
	}

	@Test
	public void unknownBeaconsOrBadInputPredictNothing() throws Exception {
		LocalNavPositioningService s = service();
		// Major 9 is in none of the packaged plans.
		String foreign = scan(9, 101, 102);
		assertNull(s.predictFloorPlanId(foreign));
		assertNull(s.predictLocationForClient(null, null, null, foreign));
		assertNull(s.predictLocationForClient(null, null, null, "{\"beacons\":[]}"));
		assertNull(s.predictFloorPlanId("{not json"));
		assertNull(s.predictLocationForClient(null, null, null, "{not json"));
		// A known scan paired with an unknown floor plan id also gives null.
		assertNull(s.predictLocationForClient(null, null, "nowhere4", scan(1, 101)));
	}

	private static PredictionResult result(String... locations) {
		return new PredictionResult(locations);
	}

	@Test
	public void consistentResultReportsOnlyWhenTheRingBufferAgrees() {
		ConsistentResultStrategy s = new ConsistentResultStrategy();
		// the primary location is the entry under key "1"
		assertNull(s.decideLocation(result("x", "h1_lobby")));
		assertNull(s.decideLocation(result("y", "h1_lobby")));
		assertEquals("h1_lobby", s.decideLocation(result("z", "h1_lobby")));
		assertEquals("h1_lobby", s.decideLocation(result("z", "h1_lobby")));
		// one dissenting result holds back until it has replaced all three slots
		assertNull(s.decideLocation(result("x", "h1_cafe")));
		assertNull(s.decideLocation(result("x", "h1_cafe")));
		assertEquals("h1_cafe", s.decideLocation(result("x", "h1_cafe")));
		// primaries differ, but each result has at least three votes for the same place
		assertNull(s.decideLocation(result("a", "b", "h2_lab", "h2_lab", "h2_lab")));
		assertNull(s.decideLocation(result("h2_lab", "c", "h2_lab", "h2_lab")));
		assertEquals("h2_lab", s.decideLocation(result("h2_lab", "d", "h2_lab", "e", "h2_lab")));
		// two votes are no majority
		for (String primary : new String[] {"f", "g", "h"}) {
			// Each result has only two votes for h2_lab and a different primary, so no place
			// reaches a majority.
			assertNull(s.decideLocation(result("h2_lab", primary, "h2_lab", "k")));
		}
		// A null result decides nothing.
		assertNull(s.decideLocation(null));
	}
}
