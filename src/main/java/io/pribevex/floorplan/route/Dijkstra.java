package io.pribevex.floorplan.route;

import io.pribevex.floorplan.Edge;

import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of Dijkstra's algorithm to find the single source shortest path from a source point.
 * This algorithm is guaranteed to find the shortest path by exploring paths outward from the source point. It
 * performs very poorly when the shortest path is some point far away from the source and obviously does not support
 * finding paths that optimize for multiple criteria.
 */
public final class Dijkstra implements ShortestPathSolver {

    @Override
    public <T> ShortestPaths<T> shortestPaths(DirectedGraph<T> graph, T source) {
        ShortestPaths<T> shortestPaths = new ShortestPaths<>(source);

        FibonacciHeap<T> pq = new FibonacciHeap<>();
        Map<T, FibonacciHeap.Entry<T>> entries = new HashMap<>();
        Map<T, Double> result = new HashMap<>();

        // Initialize the PQ with queue of nodes, setting distance to them as MAX; and put source distance 0
        for (T node : graph) {
            // Every node starts at infinity so that decreaseKey works for all of them. Nodes that
            // cannot be reached still get dequeued, and they end up in the result with infinite
            // distance.
            entries.put(node, pq.enqueue(node, Double.POSITIVE_INFINITY));
        }
        // The source must be a node of the graph. Edge lengths must be non-negative, or a distance
        // fixed at dequeue time could later turn out too long.
        pq.decreaseKey(entries.get(source), 0.0);

        // We need to find minimum distances for every reachable node, so keep going till PQ is empty
        while (!pq.isEmpty()) {
            // Get the node with the lowest distance, and mark it as visited
            FibonacciHeap.Entry<T> curr = pq.dequeueMin();
            result.put(curr.getValue(), curr.getPriority());

            // For each node which is reachable from current node, if the node is not already in result map, calculate
            // the distance from source to this node via current node
            for (Map.Entry<T, Edge> arc : graph.edgesFrom(curr.getValue()).entrySet()) {
                // Skip if already in the result map, it's already found shortest path
                if (result.containsKey(arc.getKey())) continue;

                // If the path originating from source -> current node -> destination node is shorter than the previously
                // known path from source to destination node, then update destination node with it
                double pathCost = curr.getPriority() + arc.getValue().getLength();
                // This is never null, because addEdge only links nodes that already exist, and all
                // of them were enqueued above.
                FibonacciHeap.Entry<T> dest = entries.get(arc.getKey());
                if (pathCost < dest.getPriority()) {
                    pq.decreaseKey(dest, pathCost);
                    // Only a strictly shorter path replaces the stored one, so on a tie the first
                    // predecessor found is kept.
                    shortestPaths.setBestPath(dest.getValue(), curr.getValue(), pathCost);
                }
            }
        }

        return shortestPaths;
    }
}
