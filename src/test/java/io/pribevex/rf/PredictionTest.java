/*
 * Builds small random-forest models by hand as protobuf Tree.Node messages: a root that holds a
 * Tree.Format and one child per tree, with splits on feature indexes and leaves that hold class
 * weights. It then checks feature-vector formats, floor and location predictors, the choice of
 * floor plan from beacon lists, the tracking locator, model choice by predicted floor and
 * Java-serialized predictors. Beacons are named "M<major>:N<minor>" and a missing distance is -1.
 */
package io.pribevex.rf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.pribevex.mobile.MobileBeaconObservation;
import io.pribevex.mobile.SensorMeasurement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PredictionTest {

	private static BeaconObservation obs(int major, int minor, double distance) {
		// Only major, minor and distance vary; uuid, tx power, rssi and proximity are fixed.
		return new BeaconObservation("u", major, minor, distance, -59, -70, 1);
	}

	private static BeaconObservations scan(BeaconObservation... beacons) {
		BeaconObservations scan = new BeaconObservations();
		for (BeaconObservation b : beacons) scan.addObservation(b);
		return scan;
	}

	/**
	 * Weights follow the order of the format's locations list.
	 */
	private static Tree.Node leaf(double... classes) {
		Tree.Node.Builder b = Tree.Node.newBuilder();
		for (double c : classes) b.addClasses(c);
		return b.build();
	}

	/**
	 * attribute is an index into the feature vector. The first child takes values below the split
	 * and the second takes the rest.
	 */
	private static Tree.Node split(int attribute, double at, Tree.Node below, Tree.Node above) {
		return Tree.Node.newBuilder().setAttribute(attribute).setSplit(at).addChildren(below).addChildren(above).build();
	}

	private static Tree.Format format(String type, List<String> locations, String... beacons) {
		Tree.Format.Builder f = Tree.Format.newBuilder().addAllBeacons(Arrays.asList(beacons)).addAllLocations(locations);
		// A null type leaves the format type unset, which getFormat maps to the index format (see
		// the cast in idxAndTopnFeatureVectors).
		return type == null ? f.build() : f.setType(type).build();
	}

	private static Tree.Node forest(Tree.Format format, Tree.Node... trees) {
		return Tree.Node.newBuilder().setFormat(format).addAllChildren(Arrays.asList(trees)).build();
	}

	/** Level "1.0" below 3 m from M1:N1, level "2.0" from there on. */
	private static FloorPredictor floorModel(String... levels) throws Exception {
		return FloorPredictor.from(forest(format(null, Arrays.asList(levels), "M1:N1"),
				split(0, 3, leaf(1, 0), leaf(0, 1))).toByteArray());
	}

	@Test
	public void idxAndTopnFeatureVectors() {
		// Worked idx vector for beacons N1, N2, N3: N1 gives 1.0 and N2 gives 2.5. N3 is unseen
		// and gives 9999. The unlisted 9:9 and 1:4 are ignored. toInstanceValues appends the index
		// of "y", which is 1.
		BeaconObservation[] scan = {obs(1, 2, 2.5), obs(9, 9, 0.5), obs(1, 1, 1.0), obs(1, 4, -1)};
		List<String> locs = Arrays.asList("x", "y", "z");

		BeaconIndexFormat idx = (BeaconIndexFormat) BeaconInstanceFormats.getFormat(format(null, locs, "M1:N1", "M1:N2", "M1:N3"));
		assertArrayEquals(new double[] {1.0, 2.5, 9999}, idx.toInstance(scan), 0);
		assertArrayEquals(new double[] {1.0, 2.5, 9999, 1}, idx.toInstanceValues(scan, "y"), 0);
		// 2.7 maps to "z", index 2 in the locations list.
		assertEquals("z", idx.toId(2.7));

		BeaconInstanceFormat topn = BeaconInstanceFormats.getFormat(format("topn", locs, "M1:N1", "M1:N2", "M1:N3"));
		// topn gives one (major, minor, distance) triple per listed beacon: 1:1 at 1.0, then 1:2
		// at 2.5. The third slot has no listed beacon seen, so it is filled with -999, -999, 9999.
		assertArrayEquals(new double[] {1, 1, 1.0, 1, 2, 2.5, -999, -999, 9999}, topn.toInstance(scan), 0);
		// With N4 listed, the third triple is the observed 1:4, and its -1 distance is kept as is.
		assertArrayEquals(new double[] {1, 1, 1.0, 1, 2, 2.5, 1, 4, -1},
				BeaconInstanceFormats.getFormat(format("topn", locs, "M1:N1", "M1:N2", "M1:N4")).toInstance(scan), 0);
		// An unknown format type gives null.
		assertNull(BeaconInstanceFormats.getFormat(format("knn", locs, "M1:N1")));
	}

	@Test
	public void packagedModelsLocateTheSampleScan() throws Exception {
		String json = new String(Files.readAllBytes(new File("res/raw/location.json").toPath()), "UTF-8");
		List<BeaconObservation> beacons = new ArrayList<>();
		for (MobileBeaconObservation m : SensorMeasurement.fromJson(json).getBeacons()) {
			// Each mobile observation is copied field by field into the rf BeaconObservation the
			// predictors read.
			beacons.add(new BeaconObservation(m.getUuid(), m.getMajor(), m.getMinor(), m.getAccuracy(), m.getTxPower(),
					m.getRssi(), m.getProximity()));
		}
		BeaconObservations scan = new BeaconObservations();
		scan.setObservations(beacons);
		assertEquals("1.0", FloorPredictor.fromFile("res/raw/stmidtown_android_trained_floor_classifier.pb")
				.predictFloorWithBeacons(scan));
		LocationPredictor level1 = LocationPredictor.fromFile("res/raw/stmidtown_android_trained_classifier_level_1.pb");
		assertEquals("h1_lobby", level1.predictionLocationWithDetails(scan).bestPrediction().getLocationId());
	}

	@Test
	public void floorPlanPredictorScoresInverseDistances() {
		FloorPlanPredictor predictor = new FloorPlanPredictor();
		predictor.addFloorPlanToPredict("A", "[\"M1:N1\", \"M1:N2\"]");
		predictor.addFloorPlanToPredict("B", "[\"M2:N1\"]");
		predictor.addFloorPlanToPredict("B", "[\"M2:N2\"]");
		// Summing 1/distance per plan: A gets 1/2 + 1/4 = 0.75 in both of the first two scans. B
		// gets 1/1.5, about 0.67, in the first scan and 1/1 = 1 in the second, so A wins first and
		// B second.
		assertEquals("A", predictor.predictFloorPlanId(scan(obs(1, 1, 2), obs(1, 2, 4), obs(2, 1, 1.5))));
		assertEquals("B", predictor.predictFloorPlanId(scan(obs(1, 1, 2), obs(1, 2, 4), obs(2, 2, 1))));
		assertEquals("B", predictor.predictFloorPlanId(scan(obs(1, 1, -1), obs(2, 1, -1), obs(2, 2, -1))));
		// A scan with no beacon listed for any plan gives null.
		assertNull(predictor.predictFloorPlanId(scan(obs(7, 7, 1))));
	}

	@Test
	public void trackingLocatorCombinesRecentPredictions() throws Exception {
		final FloorPredictor floors = floorModel("1.0", "2.0");
		// The room model splits on M1:N1 at 5 m: below gives near 0.8 and far 0.2, and above gives
		// far 1.
		final LocationPredictor rooms = LocationPredictor.from(forest(format("idx", Arrays.asList("near", "far"), "M1:N1"),
				split(0, 5, leaf(0.8, 0.2), leaf(0, 1))).toByteArray());
		TrackingLocator locator = new TrackingLocator();
		locator.addFloorPlanBeaconIndex("fp", "[\"M1:N1\"]");
		locator.addFloorLocator("fp", () -> floors);
		locator.addLocator("fp", "2.0", () -> rooms);

		// 2 m is below the floor split, so the floor is "1.0", which has no registered locator.
		assertNull("level 1.0 has no locator", locator.predictLocationWithBeacons(scan(obs(1, 1, 2))));
		assertEquals("far", locator.predictLocationWithBeacons(scan(obs(1, 1, 6))));
		// Summing the weights over the scans so far: the 6 m scan gave far 1, and this 4 m scan
		// adds near 0.8 and far 0.2, so far leads 1.2 to 0.8.
		assertEquals("far still outweighs one near scan", "far", locator.predictLocationWithBeacons(scan(obs(1, 1, 4))));
		// A second 4 m scan brings near to 1.6 against far 1.4.
		assertEquals("near", locator.predictLocationWithBeacons(scan(obs(1, 1, 4))));
		// Beacon 5:5 is not in the plan's beacon index, so there is no prediction.
		assertNull(locator.predictLocationWithBeacons(scan(obs(5, 5, 1))));
	}

	@Test
	public void floorBasedModelSelection() throws Exception {
		final List<String> requested = new ArrayList<>();
		LocationPredictorProvider provider = new LocationPredictorProvider(
				new FloorBasedModelSelectionStrategy(floorModel("1", "2")), id -> {
					requested.add(id);
					return null;
				});
		// M1:N1 at 8 m is above the 3 m split, so the floor is "2", and the loader gets
		// "trained-classifier-level-2.model". M1:N2 is not in the format and is ignored.
		provider.getLocator(scan(obs(1, 1, 8), obs(1, 2, 1)));
		new LocationPredictorProvider(new FloorBasedModelSelectionStrategy(floorModel("1.0", "2.0")), id -> {
			requested.add(id);
			return null;
		}).getLocator(scan(obs(1, 1, 1)));
		assertEquals(Arrays.asList("trained-classifier-level-2.model"), requested);
	}

	@Test
	public void javaSerializedFloorPredictorsPredictAfterReading() throws Exception {
		// The tree splits on feature index 2, the distance in the first topn triple, at 3 m.
		PribevexRF rf = new PribevexRF(forest(Tree.Format.getDefaultInstance(),
				split(2, 3, leaf(0, 0.25, 0.75), leaf(0.5, 0.5, 0))));
		TopNFormat topn = new TopNFormat(Arrays.asList("1.0", "2.0", "3.0"), Arrays.asList("M1:N1", "M1:N2"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new MobileFloorPredictor(rf, topn));
			out.writeObject(floorModel("1.0", "2.0"));
		}
		MobileFloorPredictor mobile = MobileFloorPredictor.from(bytes.toByteArray());
		FloorPredictor same = new FloorPredictor(rf, topn);
		BeaconObservations near = scan(obs(1, 1, 2), obs(1, 2, 5)), far = scan(obs(1, 2, 5));
		// Worked: near's first triple is 1:1 at 2 m, below 3, so the weights are 0, 0.25, 0.75 and
		// the result is "3.0". far's first triple is 1:2 at 5 m, giving 0.5, 0.5, 0; the tie goes
		// to the first location, "1.0".
		assertEquals("3.0", mobile.predictFloorWithBeacons(near));
		assertEquals("1.0", mobile.predictFloorWithBeacons(far));
		assertEquals(same.predictFloorWithBeacons(near), mobile.predictFloorWithBeacons(near));
		assertEquals(same.predictFloorWithBeacons(far), mobile.predictFloorWithBeacons(far));

		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Skips the MobileFloorPredictor, which was written first, to reach the FloorPredictor.
		in.readObject();
		// 4 m is at or above the 3 m split, so the result is "2.0".
		assertEquals("2.0", ((FloorPredictor) in.readObject()).predictFloorWithBeacons(scan(obs(1, 1, 4))));

		ByteArrayOutputStream foreign = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(foreign)) {
			out.writeObject(new StringBuilder("not a model"));
		}
		try {
			// A stream holding a class that is not a model is refused with InvalidClassException
			// before any object is returned.
			MobileFloorPredictor.from(foreign.toByteArray());
			fail("only model classes may be read");
		} catch (InvalidClassException expected) {
		}
	}
}
