/*
 * Holds the single floor plan cache keyed by plan id, with FloorPlans as the remote source. It
 * builds a FloorPlanSummary by walking floor-plan links breadth-first from a main plan, reading
 * only the local levels (memory, disk, packaged resource). With sync set, it then refreshes every
 * reached id from the remote source in the background. The summary from the latest init call is
 * kept in a field; getFloorPlanSummary returns null until init has run.
 */
package io.pribevex.stthomas.floorplans;

import android.content.Context;
import android.util.Log;

import io.pribevex.floorplan.FloorPlan;
import io.pribevex.floorplan.FloorPlanSummary;
import io.pribevex.floorplan.FloorPlans;
import io.pribevex.floorplan.Location;
import io.pribevex.stthomas.data.DataLoader;
import io.pribevex.stthomas.data.MultiLevelCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FloorPlanManager extends MultiLevelCache<String, FloorPlan> {
    
    private static final String TAG = FloorPlanManager.class.getName();

    /**
     * Created eagerly when the class loads, so get() never returns null.
     */
    private static FloorPlanManager instance_ = new FloorPlanManager();

    public static FloorPlanManager get() {
        return instance_;
    }
    
    // accessing these outside of this class should go thru the init* methods
    private FloorPlanSummary floorPlanSummary;
    
    private FloorPlanManager() { 
    }

    @Override
    public DataLoader getRemoteLoader() {
        return new DataLoader<String, FloorPlan>() {

            @Override
            public FloorPlan load(Context ctx, String id, Class<? extends FloorPlan> type) {
                // The type argument is ignored; the plan is fetched by id alone.
                return FloorPlans.get().get(id);
            }
            
        };
    }

    public FloorPlan getFloorPlanFromCache(Context ctx, String id) {
        return getFromCache(ctx, id, FloorPlan.class);
    }
    
    public FloorPlan getFloorPlan(Context ctx, String id) {
        return get(ctx, id, FloorPlan.class);
    }
    
    public void updateCacheAsync(Context ctx, String id) {
        super.updateCacheAsync(ctx, id, FloorPlan.class);
    }
    
    /**
     * Starts one asynchronous fetch per id; each fetch that returns a plan writes it to memory and
     * disk on its own.
     */
    public void updateCacheAsync(Context ctx, List<String> ids) {
        for (String fid : ids) {
            Log.i(TAG, "Async floorplan: " + fid);
            super.updateCacheAsync(ctx, fid, FloorPlan.class);
        }
    }

    /**
     * Each call replaces the stored summary. ids records every plan id reached, starting with
     * mainFpId, whether or not a local copy was found.
     */
    public FloorPlanSummary initCompleteFloorPlanSummary(Context ctx, String mainFpId, boolean sync) {
        List<String> ids = new ArrayList<>();
        ids.add(mainFpId);
        floorPlanSummary = new FloorPlanSummary();
        Queue<FloorPlan> fpQueue = new LinkedList<>();
        // A main plan missing from every local level is queued as null and skipped, which leaves
        // an empty summary.
        FloorPlan mainFp = getFloorPlanFromCache(ctx,mainFpId);
        fpQueue.add(mainFp);
        while (!fpQueue.isEmpty()) {
            FloorPlan fpToProcess = fpQueue.poll();
            // A plan that no level holds is left out of the summary.
            if (fpToProcess == null) continue;
            floorPlanSummary.addFloorPlan(fpToProcess);
            for (Location fl : fpToProcess.getLocations()) {
                for (String tag : fl.getTags()) {
                    if (tag.startsWith("floorplan_link")) {
                        // The id is the text after the first colon, e.g. the tag
                        // "floorplan_link:annex" links to "annex".
                        String fpId = tag.split(":")[1];
                        // Ids already added to the summary or queued are not queued again, which
                        // keeps link cycles from looping.
                        if (!floorPlanSummary.hasFloorPlanId(fpId) && !ids.contains(fpId)) {
                            FloorPlan fp = getFloorPlanFromCache(ctx,fpId);
                            fpQueue.add(fp);
                            // Ids are recorded even when their plan was null. For example, if
                            // "annex" is linked but not stored locally, it stays out of the
                            // summary but is still fetched by the sync step.
                            ids.add(fpId);
                        }
                    }
                }
            }
        }
        Log.i(TAG, "Floorplan Summary: " + floorPlanSummary.getLocationCount() + " locations.");
        Log.i(TAG, "Linked FloorPlans: " + ids);
        if (sync) {
            // kicks off updates in a background thread
            // updating the cache which we'll use without (for now)
            // providing consistent info if the cloud data has changed.
            updateCacheAsync(ctx, ids);
        }
        return floorPlanSummary;
    }

    /**
     * Returns whatever the last initCompleteFloorPlanSummary call built, or null before any call.
     */
    public FloorPlanSummary getFloorPlanSummary() {
        return floorPlanSummary;
    }
}
