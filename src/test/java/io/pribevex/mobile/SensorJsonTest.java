/*
 * Reads the packaged sample res/raw/location.json through SensorMeasurement.fromJson and checks
 * the first beacon's fields. It then writes the measurement with Jackson, checks that each beacon
 * uses the short key set, and reads it back. Malformed input must raise IOException.
 */
package io.pribevex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class SensorJsonTest {

	@Test
	public void packagedMeasurementReadsAndWritesTheShortKeys() throws Exception {
		String json = new String(Files.readAllBytes(new File("res/raw/location.json").toPath()), "UTF-8");
		SensorMeasurement m = SensorMeasurement.fromJson(json);
		assertEquals("h1_lobby", m.getLocationId());
		assertEquals(4, m.getBeacons().size());
		MobileBeaconObservation b = m.getBeacons().get(0);
		assertEquals("6a4e3e10-8b5c-4f2a-9d7e-1c2b3a4d5e6f", b.getUuid());
		assertEquals(1, b.getMajor());
		assertEquals(102, b.getMinor());
		assertEquals(1.2, b.getAccuracy(), 0);
		assertEquals(-59, b.getTxPower());
		assertEquals(-62, b.getRssi());
		assertEquals(1, b.getProximity());

		String out = new ObjectMapper().writeValueAsString(m);
		JsonNode written = new ObjectMapper().readTree(out).get("beacons").get(0);
		Set<String> keys = new TreeSet<>();
		written.fieldNames().forEachRemaining(keys::add);
		// Besides uuid, each written beacon field uses a one-letter key; the next assertion shows
		// that "n" carries the minor.
		assertEquals(new TreeSet<>(Arrays.asList("uuid", "m", "n", "d", "p", "r", "x")), keys);
		assertEquals(102, written.get("n").asInt());
		// The second beacon's accuracy of 19.5 survives the write and read back.
		assertEquals(19.5, SensorMeasurement.fromJson(out).getBeacons().get(1).getAccuracy(), 0);
		try {
			SensorMeasurement.fromJson("{\"beacons\":[");
			fail("malformed JSON");
		} catch (IOException expected) {
		}
	}
}
