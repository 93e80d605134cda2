package io.pribevex.floorplan;

import java.util.ArrayList;
import java.util.List;

/**
 * The edges of a route in travel order.
 */
public class Route {
	private List<Edge> edges = new ArrayList<Edge>();

	public List<Edge> getEdges() {
		return edges;
	}
}
