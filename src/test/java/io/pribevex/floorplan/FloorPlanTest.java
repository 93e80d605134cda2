/*
 * Serves three real plans from res/raw plus small hand-written ones from one temp directory, then
 * checks loading with linked plans, summaries across them, graph building, the beacon level map,
 * an Eulerian trail and the builder. All tests share the one server started before the class and
 * stopped after it.
 */
package io.pribevex.floorplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pribevex.floorplan.route.EulerianPathSolver;
import io.pribevex.floorplan.route.FloorPlanGraph;
import io.pribevex.floorplan.tags.Tags;
import io.pribevex.stubs.NavServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;

/** Floor plans loaded over REST from the replacement server (floorplan.endpoint = :8089/fp); Retrofit needs Android. */
@RunWith(RobolectricTestRunner.class)
public class FloorPlanTest {

	private static NavServer server;

	private static void put(File root, String path, String body) throws Exception {
		File f = new File(root, "fp/" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes("UTF-8"));
	}

	private static void plan(File root, String id, String body) throws Exception {
		// Each plan is served as a current-version file naming v7 and its body under that
		// version's name.
		put(root, id + ".current.json", "{\"id\":\"v7\"}");
		put(root, id + ".v7.json", body);
	}

	@BeforeClass
	public static void serve() throws Exception {
		File root = Files.createTempDirectory("fp").toFile();
		// Pairs of served id and resource file name; the resource names are the ids in lower case.
		String[][] plans = {{"stmidtown4", "stmidtown4"}, {"SaintThomas20thAveGarage4", "saintthomas20thavegarage4"},
				{"ST20AveMed4", "st20avemed4"}};
		for (String[] p : plans) {
			plan(root, p[0], new String(Files.readAllBytes(new File("res/raw/" + p[1] + ".json").toPath()), "UTF-8"));
		}
		// Maps beacons b1 to b3 onto the tags QR-A, QR-B and QR-Z used by the beacons_opry plan
		// below.
		put(root, "000-beacon-mapping/beacons_opry.json", "{\"b1\":\"QR-A\",\"b2\":\"QR-B\",\"b3\":\"QR-Z\"}");
		plan(root, "beacons_opry", "{\"id\":\"beacons_opry\",\"edges\":[],\"locations\":["
				+ "{\"id\":\"x\",\"level\":3,\"tags\":[\"QR-A\"]},{\"id\":\"y\",\"level\":4,\"tags\":[\"QR-B\",\"QR-A\"]},"
				+ "{\"id\":\"z\",\"level\":5,\"tags\":[]}]}");
		// a and b, and b and c, are joined both ways; b-d leads up to level 2.
		plan(root, "loop", "{\"id\":\"loop\",\"locations\":[{\"id\":\"a\",\"level\":1},{\"id\":\"b\",\"level\":1},"
				+ "{\"id\":\"c\",\"level\":1},{\"id\":\"d\",\"level\":2}],\"edges\":["
				+ "{\"start\":\"a\",\"end\":\"b\"},{\"start\":\"b\",\"end\":\"a\"},{\"start\":\"b\",\"end\":\"d\"},"
				+ "{\"start\":\"b\",\"end\":\"c\"},{\"start\":\"c\",\"end\":\"b\"}]}");
		// ring2 has one location whose tag is a desk pointer, giving the pointer window counted
		// later.
		plan(root, "ring2", "{\"id\":\"ring2\",\"edges\":[],\"locations\":[{\"id\":\"s1\",\"tags\":[\"p:desk:0000:2359:UTC\"]}]}");
		server = NavServer.start(8089, root);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void loadsPlanWithItsLinkedPlansAndAnswersQueries() {
		FloorPlan fp = FloorPlans.get().get("stmidtown4");
		assertEquals("Midtown Hospital", fp.getName());
		assertEquals(24, fp.getLocations().size());
		assertEquals("6a4e3e10-8b5c-4f2a-9d7e-1c2b3a4d5e6f", fp.getBeaconsConfiguration().getUuids().get(0));
		// An alternate name built from the id still loads the same plan.
		assertEquals("stmidtown4", FloorPlans.get().get(new FloorPlanId("stmidtown4").createAlternateName("b")).getId());

		assertEquals(new HashSet<>(Arrays.asList("ST20AveMed4", "SaintThomas20thAveGarage4")), fp.getLinkedFloorPlanIds());
		assertEquals("Orthopedics Clinic, Suite 2500", fp.getLocation("m2_ortho").getTitle());
		assertNull(fp.getLocation("nowhere"));
		// m2_ortho is found only through the linked plans, which getLocation searches and
		// getLocationNonRecursive does not.
		assertNull(fp.getLocationNonRecursive("m2_ortho"));

		assertEquals(8, fp.getLocationsWithTag(Tags.getTag(null, "elevator")).size());
		assertEquals(new HashSet<>(Arrays.asList("h1_lobby", "h1_restroom", "h1_garage_link", "h1_elevator")),
				fp.getAjacentLocations("h1_hall"));
		assertEquals(7, fp.getMaxLevelIndex());
		assertEquals(15.0, fp.getEdge("h1_lobby", "h1_hall").getLength(), 0);
		// The reverse walk, looked up by Location objects, heads 270 degrees.
		assertEquals(270.0, fp.getEdge(fp.getLocation("h1_hall"), fp.getLocation("h1_lobby")).getAngle(), 0);
		assertNull(fp.getEdge("h1_lobby", "h2_lab"));
	}

	@Test
	public void summaryCoversEveryReachablePlan() {
		FloorPlanSummary summary = FloorPlans.get().get("stmidtown4").generateFloorPlanSummary();
		// The location counts of all three served plans added together, stmidtown4's 24 first.
		assertEquals(24 + 13 + 8, summary.getLocationCount());
		assertEquals("SaintThomas20thAveGarage4", summary.getFloorplanId("g7_parking"));
		assertEquals("ST20AveMed4", summary.getFloorplanId("m1_walkway"));
		assertEquals("Main Lobby", summary.getLocation("h1_lobby").getTitle());
		assertEquals(3, summary.getLocationsWithTag(Tags.getTag(null, "restroom")).size());
		assertEquals("h1_info", summary.getPointerLocWindowMap().get("info").get(0).getLocationId());
	}

	/** A plan that is not served, whose two locations link the served ring2. */
	private static FloorPlan ring() throws Exception {
		return new ObjectMapper().readValue("{\"id\":\"ring\",\"edges\":[],\"locations\":[{\"id\":\"r1\",\"tags\":"
				+ "[\"floorplan_link:ring2:s1\"]},{\"id\":\"r2\",\"tags\":[\"floorplan_link:ring2:s1\"]}]}", FloorPlan.class);
	}

	@Test
	public void summaryFetchesAPlanLinkedTwiceOnceAndUnknownPlansFailWithTheRequest() throws Exception {
		// ring links ring2 from both of its locations, yet the desk pointer is counted once.
		assertEquals(1, ring().generateFloorPlanSummary().getPointerLocWindowMap().get("desk").size());
		try {
			// Retrofit's error carries the server's 404 for an unserved plan.
			FloorPlans.get().get("nowhere");
			fail();
		} catch (RetrofitError e) {
			assertEquals(404, e.getResponse().getStatus());
		}
	}

	@Test
	public void graphTakesLinkedPlansFromTheGivenMapOrElseTheServer() throws Exception {
		FloorPlan ring = ring();
		Map<String, FloorPlan> given = new HashMap<>();
		// The given ring2 has locations s1 and s9, so the graph holds r1, r2, s1 and s9; the
		// served ring2 adds only s1, giving three.
		given.put("ring2", FloorPlan.create().edge("s1", "s9", 1).build());
		assertEquals(4, FloorPlanGraph.from(ring, given).getAllNode().size());

		assertEquals(3, FloorPlanGraph.from(ring).getAllNode().size());
	}

	@Test
	public void beaconInfoMapGivesEachBeaconItsLevel() {
		Map<String, Integer> expected = new HashMap<>();
		expected.put("b1", 3);
		expected.put("b2", 4);
		expected.put("b3", null);
		// QR-A is on both x (level 3) and y (level 4), and b1 is expected at 3; no location
		// carries QR-Z, so b3 maps to null.
		assertEquals(expected, FloorPlans.get().getBeaconInfoMap());
	}

	@Test
	public void eulerianTrailUsesEachEdgeOfTheStartLevelOnce() {
		List<String> trail = new ArrayList<>();
		for (Edge e : new EulerianPathSolver("loop").findHierholzerPath("a")) {
			trail.add(e.getStart() + "-" + e.getEnd());
		}
		// The trail starts at a, uses each level-1 edge once and leaves out b-d, whose end is on
		// level 2.
		assertEquals(Arrays.asList("a-b", "b-c", "c-b", "b-a"), trail);
	}

	@Test
	public void builderMakesOneLocationPerId() {
		// Three edges over three ids make exactly three locations; lengths come from the third
		// argument.
		FloorPlan fp = FloorPlan.create().edge("a", "b", 1).edge("b", "c", 2).edge("c", "a", 3).build();
		assertEquals(3, fp.getLocations().size());
		assertEquals(2.0, fp.getEdge("b", "c").getLength(), 0);
		// b's neighbours include a, which only has an edge into b, so adjacency counts both
		// directions.
		assertEquals(new HashSet<>(Arrays.asList("a", "c")), fp.getAjacentLocations("b"));

		FloorPlan plain = new FloorPlan();
		// A plan made without the builder, given two of the three locations, still finds b by id.
		plain.setLocations(fp.getLocations().subList(1, 3));
		assertEquals("b", plain.getLocation("b").getId());
	}
}
