package io.pribevex.floorplan.route;

import io.pribevex.floorplan.Edge;
import io.pribevex.floorplan.FloorPlan;
import io.pribevex.floorplan.FloorPlans;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Hierholzer's algorithm provides an efficient way to find a eulerian trail in a directed graph.
 * A eulerian trail is a trail that visits all edges in a graph exactly once. It only calculates this path
 * for the level of the starting location, so it never returns edges that lead to another level.
 */
public class EulerianPathSolver {

    private FloorPlan fp;
    private Set<Edge> visitedEdges;
    private Integer levelIndex;

    /**
     * @param floorplanId The floorplan to locate the eulerian trail
     */
    public EulerianPathSolver(String floorplanId){
        // visitedEdges outlives a call, so a second findHierholzerPath on the same instance skips
        // edges that were already used.
        fp = FloorPlans.get().get(floorplanId);
        visitedEdges = new HashSet<>();
    }

    /**
     * Finds all edges from the source location id and calculates a eulerian trail (all edges found only once)
     *
     * @param startingLocationId The location to start the eulerian trail
     * @return The edges of the trail in order
     */
    public List<Edge> findHierholzerPath(String startingLocationId){
        levelIndex = fp.getLocation(startingLocationId).getLevel();
        Stack<Edge> forward = new Stack<>();
        Stack<Edge> backtrack = new Stack<>();

        //find unvisited edges and save of the stack
        Edge e = getUnvisitedEdge(startingLocationId);
        while(e != null){
            visitedEdges.add(e);
            forward.push(e);
            e = getUnvisitedEdge(e.getEnd());
        }

        // build the circuit edges
        while(!forward.isEmpty()){
            // When a walk gets stuck, the edge moves to backtrack and a new walk starts from that
            // edge's start. Sub-circuits get spliced in this way.
            e = forward.pop();
            backtrack.push(e);
            e = getUnvisitedEdge(e.getStart());
            while(e != null){
                visitedEdges.add(e);
                forward.push(e);
                e = getUnvisitedEdge(e.getEnd());
            }
        }

        //read and return the backtrack stack
        List<Edge> path = new LinkedList<>();
        // Popping backtrack reverses it, which gives the trail in travel order.
        while(!backtrack.isEmpty()){
            Edge edge = backtrack.pop();
            path.add(edge);
        }
        return path;
    }

    public Edge getUnvisitedEdge(String locationId){
        // This scans every edge on each call, so building a trail costs about O(E²). The first
        // matching edge in getEdges order wins.
        for(Edge e: fp.getEdges()){
            if(!visitedEdges.contains(e)){
                if(e.getStart().equals(locationId) && fp.getLocation(e.getEnd()).getLevel() == levelIndex){
                    // The edge is marked on selection. The callers add it again, which does
                    // nothing to the set.
                    visitedEdges.add(e);
                    return e;
                }
            }
        }
        return null;
    }
}
