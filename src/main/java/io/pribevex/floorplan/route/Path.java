package io.pribevex.floorplan.route;

import java.util.List;

/**
 * A path through a graph: its nodes from start to end and its total weight.
 */
public class Path<T> {

    private final List<T> nodes;
    private final double weight;

    public Path(List<T> nodes, double weight) {
        this.nodes = nodes;
        this.weight = weight;
    }

    public List<T> getNodes() {
        return nodes;
    }

    public double getWeight() {
        return weight;
    }
}
