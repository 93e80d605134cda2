package io.pribevex.floorplan.route;

import io.pribevex.floorplan.Edge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

/**
 * A Directed Graph with the nodes connected with edge.  It takes a datatype T that represents the node.
 * It allows only 1 edge between a START and an END.
 */
public class DirectedGraph<T> implements Iterable<T> {
    /**
     * A TreeMap needs T to be Comparable. Node equality here follows compareTo and iteration runs
     * in sorted order, while the inner maps use equals and hashCode.
     */
    private final Map<T, Map<T, Edge>> mGraph;

    public DirectedGraph() {
        mGraph = new TreeMap<>();
    }

    /**
     * Adds a new node to the graph. If the node already exists then its a no-op.
     *
     * @param node Adds to a graph. If the node is already a part of the graph then its a no-op.
     * @return True if the node did not already exist in the graph.
     */
    public boolean addNode(T node) {
        if (mGraph.containsKey(node)) return false;

        mGraph.put(node, new HashMap<>());
        return true;
    }

    public Set<T> getAllNode(){
        // This is the live key set, so changes to it change the graph.
        return mGraph.keySet();
    }

    /**
     * Adds a new edge in the graph, from a pre-existing node to another node.
     *
     * @param start A node that must already be in the graph.
     * @param dest A second node that must already be in the graph.
     * @throws NoSuchElementException If either the start or dest node has not added to the graph.
     */
    public void addEdge(T start, T dest, Edge edge) {
        if (!mGraph.containsKey(start) || !mGraph.containsKey(dest)) {
            throw new NoSuchElementException("Both nodes must be in the graph.");
        }

        // An existing edge to the same destination is replaced, which keeps at most one edge per
        // pair.
        mGraph.get(start).put(dest, edge);
    }

    /**
     * Remove an edge from the graph.
     *
     * @param start A node that must already be in the graph.
     * @param dest A second node that must already be in the graph.
     * @throws NoSuchElementException If either the start or dest node is not in the graph.
     */
    public void removeEdge(T start, T dest) {
        if (!mGraph.containsKey(start) || !mGraph.containsKey(dest)) {
            throw new NoSuchElementException("Both nodes must be in the graph.");
        }

        // Removing an edge that is absent is a no-op.
        mGraph.get(start).remove(dest);
    }

    /**
     * Returns an iterator over all nodes in the Graph.
     */
    @Override
    public Iterator<T> iterator() {
        return mGraph.keySet().iterator();
    }

    /**
     * Returns the edges leaving the specified source node, keyed by their destination node.
     *
     * @param node A node that must already be in the graph.
     */
    public Map<T, Edge> edgesFrom(T node) {
        // Get the edges of the source node
        Map<T, Edge> arcs = mGraph.get(node);

        // The graph doesn't contain the desired source node.
        if (arcs == null) throw new NoSuchElementException("Source node does not exist.");

        // This is a read-only view that still reflects later edge changes.
        return Collections.unmodifiableMap(arcs);
    }

    /**
     * It matches by edge end id rather than by node, and returns null when no edge fits. It throws
     * if fromNode is not in the graph.
     */
    public Edge getEdge(T fromNode, String toNodeId){
        Map<T, Edge> edges = edgesFrom(fromNode);
        for(Edge edge: edges.values()){
            if(edge.getEnd().equals(toNodeId)){
                return edge;
            }
        }
        return null;
    }


}
