/*
 * Singleton that serves directions through MultiLevelCache, keyed by RouteQuery. On a cache miss
 * its remote loader calls LocalIndoorNavServiceApiImpl, so the route is computed on the device.
 */
package io.pribevex.stthomas.nav;

import android.content.Context;

import io.pribevex.floorplan.Directions;
import io.pribevex.stthomas.data.DataLoader;
import io.pribevex.stthomas.data.MultiLevelCache;

public class RouteService extends MultiLevelCache<RouteService.RouteQuery, Directions> {

    private static RouteService instance_ = null;
    private IndoorNavServiceApi api;
    private Context context;

    private RouteService(Context context) {
        api = new LocalIndoorNavServiceApiImpl(context);
        this.context = context;
    }

    /**
     * Lazy initialisation is not synchronized. Only the first caller's context is used to build
     * the instance, and later contexts are ignored.
     */
    public static RouteService get(Context context) {
        if (instance_ == null) {
            instance_ = new RouteService(context);
        }
        return instance_;
    }

    public class RouteQuery {
        private String floorPlanId_;
        private String startId_;
        private String endId_;
        private boolean closest_;

        public RouteQuery(String floorPlanId, String startId, String endId, boolean closest) {
            floorPlanId_ = floorPlanId;
            startId_ = startId;
            endId_ = endId;
            closest_ = closest;
        }

        public boolean isClosest() {
            return closest_;
        }

        public String getFloorPlanId() {
            return floorPlanId_;
        }
        public String getStartId() {
            return startId_;
        }
        public String getEndId() {
            return endId_;
        }

        @Override
        public String toString() {
            // The closest flag appends the start id a second time. For plan "f", start "s" and end
            // "e", a plain route gives "f_s_e" and a closest search gives "f_s_es".
            return floorPlanId_ + "_" + startId_ + "_" + endId_ + (closest_ ? startId_ : "");
        }
    }

    @Override
    public DataLoader<RouteQuery, Directions> getRemoteLoader() {
        return new DataLoader<RouteQuery, Directions>() {
            @Override
            public Directions load(Context context, RouteQuery id, Class<? extends Directions> type) {
                // The query's closest flag selects between routing to the nearest tagged location
                // and routing to the exact end id.
                return id.isClosest() ? api.getRouteToClosest(id.getFloorPlanId(), id.getStartId(), id.getEndId()) : api.getRoute(id.getFloorPlanId(), id.getStartId(), id.getEndId());
            }
        };
    }

    public Directions getRoute(Context context, String floorplanId, String startId, String endId, boolean shouldFindClosest) {
        // Delegates to the inherited get with the query as key.
        return get(context, new RouteQuery(floorplanId,startId,endId, shouldFindClosest), Directions.class);
    }

}
