package io.pribevex.floorplan.route;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The best paths found from one source: for each reached node its predecessor and its cost.
 */
public class ShortestPaths<T> {

    private final T source;
    private final Map<T, T> previous = new HashMap<>();
    private final Map<T, Double> costs = new HashMap<>();

    public ShortestPaths(T source) {
        this.source = source;
    }

    public void setBestPath(T node, T previousNode, double cost) {
        previous.put(node, previousNode);
        costs.put(node, cost);
    }

    /**
     * Returns the nodes from the source to the target with the path's total weight. The source
     * itself gives a one-node path of weight 0.
     *
     * @throws NoSuchElementException If the target was not reached from the source.
     */
    public Path<T> getShortestPath(T target) {
        boolean atSource = target.equals(source);
        if (!atSource && !costs.containsKey(target)) {
            throw new NoSuchElementException("The target is not reachable from the source.");
        }
        LinkedList<T> nodes = new LinkedList<>();
        T node = target;
        nodes.addFirst(node);
        while (!node.equals(source)) {
            node = previous.get(node);
            nodes.addFirst(node);
        }
        return new Path<>(nodes, atSource ? 0.0 : costs.get(target));
    }
}
