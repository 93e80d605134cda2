package io.pribevex.floorplan.route;

import io.pribevex.floorplan.Coord;
import io.pribevex.floorplan.Edge;
import io.pribevex.floorplan.FloorPlan;
import io.pribevex.floorplan.FloorPlans;
import io.pribevex.floorplan.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * Generates a DirectedGraph of the floor plan so it drives how the route solver calculates paths.
 */
public class FloorPlanGraph {

    /**
     * Generate the graph from a floor plan
     * @param fp FloorPlan to generate the graph
     * @return A DirectedGraph of the FloorPlan
     */
    public static DirectedGraph<Location> from(FloorPlan fp){
        return FloorPlanGraph.from(fp, new HashMap<String, FloorPlan>());
    }

    /**
     * Generate the graph, looking up linked sub-floorplans in the given map before loading them.
     * @param fp FloorPlan to generate the graph
     * @param subFpsCache sub-floorplans by id to use instead of loading them
     * @return A DirectedGraph of the FloorPlan
     */
    public static DirectedGraph<Location> from(FloorPlan fp, Map<String,FloorPlan> subFpsCache){
        Map<String, FloorPlan> subFps = new HashMap<>();
        // The start counts as expanded, so a link back to it does not load it again.
        subFps.put(fp.getId(), fp);
        DirectedGraph<Location> graph = new DirectedGraph<>();
        // Nodes must exist before edges are added, because addEdge throws NoSuchElementException
        // otherwise.
        addConnectedFloorPlans(fp, subFps, subFpsCache, graph);
        for(Edge e: fp.getEdges()){
            Location start = fp.getLocation(e.getStart());
            Location end = fp.getLocation(e.getEnd());
            graph.addEdge(start, end, e);
        }
        return graph;
    }

    private static void addConnectedFloorPlans(FloorPlan fp, Map<String, FloorPlan> subFps, Map<String, FloorPlan> fpCacheMap, DirectedGraph<Location> graph){
        for(Location fl: fp.getLocations()){
            graph.addNode(fl);
            for(String tag: fl.getTags()){
                // link tags have the form floorplan_link:<floorplanId>:<locationId>
                if(tag.startsWith("floorplan_link")){
                    // A tag with fewer than three parts throws ArrayIndexOutOfBoundsException.
                    String[] tags = tag.split(":");
                    String fpId = tags[1];
                    // subFps records the floorplans already expanded. Each linked floorplan is
                    // loaded and added only once, so cycles of links end.
                    FloorPlan subFp = subFps.get(fpId);
                    if(subFp == null){
                        // The cache is tried first, then the FloorPlans store.
                        subFp = fpCacheMap.get(fpId);
                        if(fpCacheMap.get(fpId) == null){
                            subFp = FloorPlans.get().get(fpId);
                        }
                        // This is registered before recursing, so a link back to this floorplan
                        // does not expand it again.
                        subFps.put(fpId, subFp);
                        addConnectedFloorplan(graph, subFp, subFps);
                        addConnectedFloorPlans(subFp, subFps, fpCacheMap, graph);
                    }
                    String locId = tags[2];
                    Location loc = subFp.getLocation(locId);
                    // A link to a location the sub-floorplan lacks adds no edge.
                    if(loc != null){
                        Coord mapPin = null;
                        if(fp.getLinkedEdges() != null){
                            // Pins are keyed "<fromId>_<toId>", for example "a1_b7".
                            String key = fl.getId()+"_"+ locId;
                           mapPin = fp.getLinkedEdges().get(key);
                        }
                        Edge e = new Edge(fl.getId(), locId,0,0,mapPin);
                        e.setFpId(fp.getId());
                        graph.addEdge(fl, loc, e);
                    }
                }
            }
        }
    }

    private static void addConnectedFloorplan(DirectedGraph<Location> graph, FloorPlan fp, Map<String, FloorPlan> subFps){
        for(Location fl: fp.getLocations()){
            graph.addNode(fl);
        }
        for(Edge e: fp.getEdges()){
            Location start = fp.getLocation(e.getStart());
            Location end = fp.getLocation(e.getEnd());
            // This sets fpId on the sub-floorplan's own Edge objects, not on copies.
            e.setFpId(fp.getId());
            graph.addEdge(start, end, e);
        }
    }
}
