/*
 * Builds a route across a small plan parsed from JSON and checks the generated steps in simple and
 * full mode, their photo URLs and arrow scales, the Directions lookup by start location, and the
 * fallback for a non-numeric scale tag.
 */
package io.pribevex.floorplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DirectionsTest {

	/**
	 * Written with single quotes for readability and turned into JSON by the replace; e1 to e3
	 * climb levels 1 to 3, then e3 goes down to basement level 0.
	 */
	private static final String PLAN = ("{'id':'demo','locations':["
			+ "{'id':'s','title':'Start Hall','level':1,'tags':['alt:Hall S']},"
			+ "{'id':'a','title':'Atrium','level':1,'tags':['alt:the Atrium']},"
			+ "{'id':'b','title':'Lab','level':1},"
			+ "{'id':'c','title':'Clinic','level':1,'tags':['no-photo-inbound']},"
			+ "{'id':'e1','title':'Elevator, Level 1','level':1},"
			+ "{'id':'e2','title':'Elevator, Level 2','level':2},"
			+ "{'id':'e3','title':'Suite 3rd Floor','level':3,'tags':['alt:Suites']},"
			+ "{'id':'e0','title':'Basement','level':0}],'edges':["
			+ "{'start':'s','end':'a','angle':0,'tags':['scale:0.5']},"
			+ "{'start':'a','end':'b','angle':90,'tags':['desc:Walk past the fountain']},"
			+ "{'start':'b','end':'c','angle':0,'tags':['right_even']},"
			+ "{'start':'c','end':'e1','angle':0,'tags':['left_even']},"
			+ "{'start':'e1','end':'e2','angle':90},"
			+ "{'start':'e2','end':'e3','angle':90},"
			+ "{'start':'e3','end':'e0','angle':90}]}").replace('\'', '"');

	/** Spaces are folded: "Arrive at " already ends in one before the title's. */
	private static List<String> texts(List<RouteStep> steps) {
		List<String> texts = new ArrayList<>();
		// Each line is the step's direction number, a space, then its text with runs of spaces cut
		// to one.
		for (RouteStep s : steps) texts.add(s.getDirection() + " " + s.getText().replaceAll(" +", " "));
		return texts;
	}

	@Test
	public void stepsInSimpleAndFullMode() throws Exception {
		FloorPlan fp = new ObjectMapper().readValue(PLAN, FloorPlan.class);
		Route route = new Route();
		String[] ids = {"s", "a", "b", "c", "e1", "e2", "e3", "e0"};
		// Chains the seven edges s-a through e3-e0 in order.
		for (int i = 0; i + 1 < ids.length; i++) route.getEdges().add(fp.getEdge(ids[i], ids[i + 1]));
		DirectionsGenerator generator = new DirectionsGenerator("demo", fp);

		// Seven edges give ten steps: the current-location and photo steps first, one step per
		// edge, then the arrival.
		List<RouteStep> simple = generator.getRouteSteps(route);
		assertEquals(Arrays.asList(
				"3 You are currently at Start Hall",
				"3 Move to where you can see what is shown in the photo below",
				"1 Go straight then turn left",
				"2 Walk past the fountain",
				"0 Go straight (Even Room Numbers on Your Right)",
				"0 Go straight (Even Room Numbers on Your Left)",
				"0 Go up to Level 2",
				"0 Go up to the 3rd Floor",
				"0 Go down to Level 0",
				"3 Arrive at Basement"), texts(simple));

		generator.setUseSimpleMode(false);
		List<RouteStep> full = generator.getRouteSteps(route, true);
		assertEquals(Arrays.asList(
				"3 You are currently at Start Hall",
				"3 Move to where you can see what is shown in the photo below",
				"1 Head to the Atrium then Turn Left",
				"2 Walk past the fountain then Turn Right",
				"0 Head to Clinic (Even Room Numbers on Your Right)",
				"0 Continue to Elevator, Level 1 (Even Room Numbers on Your Left)",
				"0 Go up to Level 2",
				"0 Go up to the 3rd Floor",
				"0 Go down to Level 0",
				"3 Arrive at Basement"), texts(full));

		assertTrue(full.get(1).getImageUrl().endsWith("/demo/s-a/demo-s-a-0-525.jpg"));
		assertTrue(full.get(3).getImageUrl().endsWith("/demo/a-b/demo-a-b-0-525.jpg"));
		// Index 4 is the b-c step, which ends at Clinic, tagged no-photo-inbound.
		assertNull("Clinic hides inbound photos", full.get(4).getImageUrl());
		// Step 2 comes from s-a, tagged scale:0.5; a-b has no scale tag and gets 1.0.
		assertEquals(0.5, full.get(2).getScale(), 0);
		assertEquals(1.0, full.get(3).getScale(), 0);
		assertSame(route.getEdges().get(1), ((RouteStepWithEdge) full.get(3)).getEdge());
		// An empty route yields no steps at all, not even start or arrival.
		assertEquals(0, generator.getRouteSteps(new Route()).size());

		Directions directions = new Directions(full);
		// Each edge's start appears once, in route order; e0 starts no edge.
		assertEquals(Arrays.asList("s", "a", "b", "c", "e1", "e2", "e3"), directions.getStartLocations());
		assertSame(full.get(4), directions.getRouteStep("b"));
		// e3 also starts the step at index 8, going down, yet the lookup gives the arrival at
		// index 9.
		assertSame("the arrival step replaces e3's own", full.get(9), directions.getRouteStep("e3"));
	}

	@Test
	public void arrowScaleThatIsNotANumberCountsAsOne() {
		Edge e = new Edge("x", "y", 0, 1, null);
		e.setTags(Arrays.asList("scale:wide"));
		assertEquals(1.0, ArrowScaleTag.TAG.getArrowScale(e), 0);
	}
}
