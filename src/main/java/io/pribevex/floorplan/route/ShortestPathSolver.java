/*
 * Declares the one operation that computes ShortestPaths from a source node in a DirectedGraph.
 */
package io.pribevex.floorplan.route;

public interface ShortestPathSolver {
    public <T> ShortestPaths<T> shortestPaths(DirectedGraph<T> graph, T source);
}
