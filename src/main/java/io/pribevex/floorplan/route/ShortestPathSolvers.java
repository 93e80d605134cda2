package io.pribevex.floorplan.route;

/**
 * Maintain the shortest path solver implementation.  The default implementation is Dijkstra and
 * it supports finding the shortest all paths from a single source.
 */
public class ShortestPathSolvers {

    /**
     * Returns a new instance each call. Dijkstra has no fields, so reuse would also work.
     */
    public static ShortestPathSolver newSolver() {
        return new Dijkstra();
    }

}
