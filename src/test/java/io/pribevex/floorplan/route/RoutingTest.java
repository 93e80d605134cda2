/*
 * Tests for shortest-path routing over floor plans. Plans are loaded from JSON or built in code,
 * turned into a DirectedGraph of Locations by FloorPlanGraph, and solved from one start node; the
 * tests check the node sequence, the summed weight and the plan id kept on edges. The last test
 * checks Dijkstra against a plain relaxation over a weight matrix on a seeded random graph.
 */
package io.pribevex.floorplan.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.pribevex.floorplan.Edge;
import io.pribevex.floorplan.FloorPlan;
import io.pribevex.floorplan.Location;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;

import org.junit.Test;

public class RoutingTest {

	private static FloorPlan load(String name) throws Exception {
		// The path is relative to the working directory, so these tests need a res/raw folder
		// under the directory they run from.
		return new ObjectMapper().readValue(new File("res/raw/" + name + ".json"), FloorPlan.class);
	}

	private static List<String> ids(Path<Location> path) {
		List<String> ids = new ArrayList<>();
		for (Location l : path.getNodes()) ids.add(l.getId());
		return ids;
	}

	@Test
	public void routeCrossesIntoALinkedPlan() throws Exception {
		FloorPlan hospital = load("stmidtown4");
		Map<String, FloorPlan> linked = new HashMap<>();
		linked.put("SaintThomas20thAveGarage4", load("saintthomas20thavegarage4"));
		linked.put("ST20AveMed4", load("st20avemed4"));
		// The linked plans are passed to every lookup and to the graph build, so the route can
		// leave the hospital plan through h1_garage_link and reach g-prefixed nodes.
		Location start = hospital.getLocation("h1_main_entrance", linked);
		DirectedGraph<Location> graph = FloorPlanGraph.from(hospital, linked);

		Path<Location> path = ShortestPathSolvers.newSolver().shortestPaths(graph, start)
				.getShortestPath(hospital.getLocation("g2_spot_a", linked));
		assertEquals(Arrays.asList("h1_main_entrance", "h1_lobby", "h1_hall", "h1_garage_link", "g1_bridge", "g1_elevator",
				"g2_elevator", "g2_spot_a"), ids(path));
		// The weight is the sum of the edge lengths along the eight-node path, as given in the
		// JSON data.
		assertEquals(97.0, path.getWeight(), 1e-9);
		Location walkway = linked.get("ST20AveMed4").getLocation("m1_walkway");
		// An edge built from a linked plan keeps that plan's map key as its fpId.
		assertEquals("ST20AveMed4", graph.getEdge(walkway, "m1_lobby").getFpId());
	}

	@Test
	public void dijkstraTakesTheCheaperOfUnequalPathsAndRejectsUnreachableNodes() {
		// Worked case from a to d: the direct edge costs 10, a-c-d costs 5+1=6 and a-b-c-d costs
		// 1+1+1=3, so the three-hop path must win. e only has an edge out to a, and the test
		// expects e to be unreachable from a, so edges are one-way.
		FloorPlan fp = FloorPlan.create().edge("a", "b", 1).edge("b", "c", 1).edge("a", "c", 5).edge("c", "d", 1)
				.edge("a", "d", 10).edge("e", "a", 1).build();
		ShortestPaths<Location> paths = new Dijkstra().shortestPaths(FloorPlanGraph.from(fp), fp.getLocation("a"));
		Path<Location> best = paths.getShortestPath(fp.getLocation("d"));
		assertEquals(Arrays.asList("a", "b", "c", "d"), ids(best));
		assertEquals(3.0, best.getWeight(), 0);
		// The path from the start to itself holds only the start and no edges.
		assertEquals(Arrays.asList("a"), ids(paths.getShortestPath(fp.getLocation("a"))));
		try {
			// An unreachable target raises NoSuchElementException instead of returning null or an
			// empty path.
			paths.getShortestPath(fp.getLocation("e"));
			fail("e cannot be reached from a");
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void dijkstraMatchesBellmanFordOnARandomGraph() {
		// The fixed seed makes the graph, and so every expected distance, the same on each run.
		Random random = new Random(42);
		int n = 60;
		DirectedGraph<Integer> graph = new DirectedGraph<>();
		double[][] w = new double[n][n];
		for (int i = 0; i < n; i++) {
			graph.addNode(i);
			Arrays.fill(w[i], Double.POSITIVE_INFINITY);
		}
		// Self-loops are skipped. If a pair (s, t) is drawn twice, w keeps only the later length,
		// so the matrix reflects the last edge given for that pair.
		for (int k = 0; k < 400; k++) {
			int s = random.nextInt(n), t = random.nextInt(n);
			double len = 1 + random.nextInt(50);
			if (s == t) continue;
			graph.addEdge(s, t, new Edge("" + s, "" + t, 0, len, null));
			w[s][t] = len;
		}
		double[] dist = new double[n];
		Arrays.fill(dist, Double.POSITIVE_INFINITY);
		dist[0] = 0;
		// n rounds of relaxing every pair is at least the n-1 rounds needed for non-negative
		// weights. Infinity plus a length stays infinity, so a missing edge never lowers a
		// distance.
		for (int round = 0; round < n; round++)
			for (int s = 0; s < n; s++)
				for (int t = 0; t < n; t++)
					dist[t] = Math.min(dist[t], dist[s] + w[s][t]);

		ShortestPaths<Integer> paths = new Dijkstra().shortestPaths(graph, 0);
		for (int t = 1; t < n; t++) {
			// Nodes the relaxation never reached are skipped, because getShortestPath throws for
			// them.
			if (dist[t] == Double.POSITIVE_INFINITY) continue;
			assertEquals("node " + t, dist[t], paths.getShortestPath(t).getWeight(), 1e-9);
		}
	}
}
