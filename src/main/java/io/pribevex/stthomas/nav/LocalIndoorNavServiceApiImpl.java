/*
 * Computes indoor routes on the device and returns them as step-by-step directions. Both public
 * route methods go through the private getRoute. It resolves the start and end locations, builds a
 * directed graph from the requested floor plan plus the linked plans in subFps, and runs the
 * shortest-path solver from the start. It then turns the node path into a list of edges.
 * getRouteToClosest first calls getClosest to pick the nearest location carrying the searched tag
 * and routes to it. sendFeedback only logs.
 */
package io.pribevex.stthomas.nav;

import android.content.Context;
import android.util.Log;

import io.pribevex.floorplan.Directions;
import io.pribevex.floorplan.DirectionsGenerator;
import io.pribevex.floorplan.Edge;
import io.pribevex.floorplan.FloorPlan;
import io.pribevex.floorplan.Location;
import io.pribevex.floorplan.Route;
import io.pribevex.floorplan.RouteStep;
import io.pribevex.floorplan.route.Dijkstra;
import io.pribevex.floorplan.route.DirectedGraph;
import io.pribevex.floorplan.route.FloorPlanGraph;
import io.pribevex.floorplan.route.ShortestPathSolver;
import io.pribevex.floorplan.route.ShortestPaths;
import io.pribevex.floorplan.tags.Tag;
import io.pribevex.floorplan.tags.Tags;
import io.pribevex.stthomas.floorplans.FloorPlanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.Path;

public class LocalIndoorNavServiceApiImpl implements IndoorNavServiceApi {
    private static final String TAG = LocalIndoorNavServiceApiImpl.class.getName();
    /**
     * One solver instance is reused for every query; the graph and the shortest paths are rebuilt
     * on each call.
     */
    private ShortestPathSolver solver_ = new Dijkstra();
    private Context context;
    private FloorPlanManager floorPlanManager = FloorPlanManager.get();
    /**
     * Linked floor plans keyed by plan id. Every location lookup and graph build receives this
     * map, so ids belonging to these plans can be resolved and crossed during routing.
     */
    private Map<String,FloorPlan> subFps;

    public LocalIndoorNavServiceApiImpl(Context context) {
        this.context = context;
        subFps = new HashMap<>();
        // The map is filled once, at construction, from the floor plan manager's cache.
        subFps.put("stmidtown4",floorPlanManager.getFloorPlanFromCache(context,"stmidtown4"));
        subFps.put("midstategarage2",floorPlanManager.getFloorPlanFromCache(context,"stmidtown4"));

        subFps.put("SaintThomas20thAveGarage4",floorPlanManager.getFloorPlanFromCache(context,"SaintThomas20thAveGarage4"));
        subFps.put("ST20AveMed4",floorPlanManager.getFloorPlanFromCache(context,"ST20AveMed4"));
    }

    /**
     * Reads through getFloorPlanFromCache, whereas the private getRoute fetches its plan with
     * floorPlanManager.getFloorPlan.
     */
    private FloorPlan getFloorPlan(String floorplanId) {
        return floorPlanManager.getFloorPlanFromCache(context, floorplanId);
    }

    @Override
    public Directions getRoute(@Path("floorPlanId") String floorPlanId,
                               @Path("from") String startId,
                               @Path("to") String endId){
        Log.i(TAG,"getRoute locally.");
        // The resulting edge list is handed to DirectionsGenerator, which is built for the same
        // plan id and plan, to produce the steps.
        final Route r = getRoute(floorPlanId,startId,endId,false, null);
        final List<RouteStep> steps = new DirectionsGenerator(floorPlanId, getFloorPlan(floorPlanId)).getRouteSteps(r);
        return new Directions(steps);
    }

    @Override
    public Directions getRouteToClosest(@Path("floorPlanId") String floorPlanId,
                                        @Path("from") String startId,
                                        @Path("to") String endId){
        Log.i(TAG,"getRouteToCloses locally.");
        // getClosest returns null when the plan, the start or every tagged match is missing, and
        // end.getId() then throws a NullPointerException.
        Location end = getClosest(floorPlanId, startId, endId);
        final Route r = getRoute(floorPlanId, startId, end.getId(), true,null);
        final List<RouteStep> steps = new DirectionsGenerator(floorPlanId,getFloorPlan(floorPlanId)).getRouteSteps(r);
        return new Directions(steps);
    }


    @Override
    public void sendFeedback(@Path("floorplanId") String floorplanId,
                               @Path("start") String startLocationId,
                               @Path("end") String endLocationId,
                               @Field("user") String user,
                               @Field("actualLocation") String actualLocation,
                               @Field("gotThere") boolean gotThere,
                               @Field("feedback") String feedback ,Callback<Boolean> response){
        Log.i(TAG,"sendFeedback locally.");
    }

    /**
     * Returns an empty Route when start and end resolve to the same location; otherwise it returns
     * the ordered edges of the shortest path. A missing plan, start or end raises a
     * RuntimeException.
     */
    private Route getRoute(String floorPlanId, String startId, String endId,
                           boolean isClosestSearch,
                           String querySource)
    {
        FloorPlan fp = floorPlanManager.getFloorPlan(context, floorPlanId);
            if (fp==null){
                throw new RuntimeException("Not found");
            }
            Location start,end;
            // Both lookups consult subFps as well as the plan itself, so either id may belong to a
            // linked plan.
            start = fp.getLocation(startId,subFps);
            end = fp.getLocation(endId,subFps);
            // The redirect runs before the null check; a null start passes through unchanged and
            // is rejected just below.
            start = updateStartIfAlternateStartTagIsPresent(fp, start);
            if (start==null){
                throw new RuntimeException("Not found");
            }
            Route route = new Route();

            DirectedGraph<Location> graph = FloorPlanGraph.from(
                    fp,
                    subFps);
            // The start is looked up again by its id, so the paths are rooted at the possibly
            // redirected start.
            ShortestPaths<Location> paths = solver_.shortestPaths(graph, fp.getLocation(start.getId(),subFps));

            // An end id that neither the plan nor subFps resolves can still be a node of the
            // combined graph, so the graph's nodes are scanned for a matching id.
            if (end==null){
                //doublecheck if we have it in the graph
                for(Location loc : graph.getAllNode()){
                    if (loc.getId().equals(endId)){
                        end=loc;
                        break;
                    }
                }
                if (end==null) {
                    throw new RuntimeException("Invalid end location. Not found");
                }
            }


            if (!start.equals(end)) {
                io.pribevex.floorplan.route.Path<Location> path = paths.getShortestPath(end);
                List<Location> nodes = path.getNodes();
                // Pairs consecutive nodes, starting at i = 1: the path [A, B, C] yields the edges
                // A→B and B→C, in that order.
                for (int i = 1; i < nodes.size(); i++) {
                    Location es = nodes.get(i-1);
                    Location ee = nodes.get(i);

                    // The plan's own edge is preferred. The graph is asked for the edge by target
                    // id when the plan has none, as with a step that crosses into a linked plan.
                    Edge edge = fp.getEdge(es,ee);
                    if (edge==null)
                        edge = graph.getEdge(es,ee.getId());
                    route.getEdges().add(edge);
                }
            }
            return route;
    }

    /**
     * This is the logic for determining whether the specified start location
     * is in fact a routable starting point.
     *
     * @param fp The floorplan
     * @param start The start location
     * @return The updated start location.
     */
    private Location updateStartIfAlternateStartTagIsPresent(FloorPlan fp, Location start) {
        // we want to check our starting point against a tag so we can know if we should use this instead
        if (start != null) {
            // The ROUTE_FROM tag holds the id of another location. It replaces the start only if
            // that id resolves; otherwise the original start is kept.
            String altStart = Tags.ROUTE_FROM.getTag(start);
            if (altStart != null) {
                Location alt = fp.getLocation(altStart,subFps);
                if (alt != null) start = alt;
            }
        }
        return start;
    }

    /**
     * Returns the location in the plan that carries the tag named by search and has the smallest
     * shortest-path weight from the start. Returns null if the plan or the start is missing, or if
     * no candidate has a computable path.
     */
    public Location getClosest(String floorPlanId,String startId,String search) {
        Location closest = null;
        final FloorPlan fp = getFloorPlan(floorPlanId);
        if (fp!=null) {
            Location start = fp.getLocation(startId,subFps);
            if (start!=null) {

                // The search term is lowercased before the tag is looked up.
                Tag tag = Tags.getTag(null, search.toLowerCase());
                DirectedGraph<Location> graph = FloorPlanGraph.from(fp,subFps);
                ShortestPaths<Location> paths = solver_.shortestPaths(graph, fp.getLocation(startId,subFps));
                List<Location> possibleMatches = new ArrayList<Location>();
                // Candidates come only from the plan's own locations, not from subFps, and the
                // start itself is excluded.
                for(Location l : fp.getLocations()) {
                    if (!start.getId().equals(l.getId())) {
                        if (tag.getTag(l) != null) possibleMatches.add(l);
                    }
                }
                //loop through paths and find closest.
                double closestDistance = Double.MAX_VALUE;
                for(Location l : possibleMatches) {
                    // A candidate whose path cannot be computed is logged and skipped, so it does
                    // not abort the search.
                    try {
                        double dist = paths.getShortestPath(l).getWeight();
                        if (dist < closestDistance) {
                            closest = l;
                            closestDistance = dist;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to calculate shortest path to "+l.getTitle()+":"+l.getId(),e);
                    }
                }

            }
        }
        return closest;
    }
}
