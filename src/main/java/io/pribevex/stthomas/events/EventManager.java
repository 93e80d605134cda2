/*
 * Caches event lists for one floor plan and a date through MultiLevelCache, with Events as the
 * remote source. Managers are created on demand, one per floor plan id, and kept in a static map.
 * Each request wraps the manager's plan id and the date in an EventQuery, and the query's text is
 * the cache key.
 */
package io.pribevex.stthomas.events;

import android.content.Context;

import io.pribevex.event.EventList;
import io.pribevex.event.Events;
import io.pribevex.stthomas.data.DataLoader;
import io.pribevex.stthomas.data.MultiLevelCache;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class EventManager extends MultiLevelCache<EventManager.EventQuery, EventList> {

    private static Map<String, EventManager> instances_ = new HashMap<String, EventManager>();
    
    private String floorPlanId_;

    @Override
    public DataLoader getRemoteLoader() {

        return new DataLoader<EventQuery, EventList>() {

            @Override
            public EventList load(Context ctx, EventQuery q, Class<? extends EventList> type) {
                // The type argument is ignored; only the query's floor plan id and date are passed
                // to Events.
                return Events.get().getEventsOn(q.getFloorPlanId(), q.getQuery());
            }
            
        };
        
    }
    
    public static EventManager get(String floorplanId) {

        // The same id always returns the same manager, so its in-memory cache is shared by all
        // callers.
        EventManager mgr = instances_.get(floorplanId);
        if (mgr == null) {
            mgr = new EventManager(floorplanId);
            instances_.put(floorplanId, mgr);
        }
        return mgr;
    }

    private EventManager(String fid) {
        floorPlanId_ = fid;
    }
    
    public EventList getEventsOnFromCache(Context ctx, DateTime date) {
        // Reads memory, then disk, then the packaged raw resource, and never calls the remote
        // loader, so it can return null.
        return getFromCache(ctx, new EventQuery(date, floorPlanId_), EventList.class);
    }

    public EventList getEventsOn(Context ctx, DateTime date) {
        // On a local miss this fetches remotely and stores a non-null result in memory and on
        // disk.
        return get(ctx, new EventQuery(date, floorPlanId_), EventList.class);
    }

    public class EventQuery {
        private DateTime query_;
        private String floorPlanId_;

        private EventQuery(DateTime query, String floorPlanId) {
            query_ = query;
            floorPlanId_ = floorPlanId;
        }

        public DateTime getQuery() {
            return query_;
        }

        public String getFloorPlanId() {
            return floorPlanId_;
        }
        
        @Override
        public String toString() {
            // Memory entries use this text as is. The disk file name and raw resource name use it
            // after filtering to letters, digits and underscores and lowercasing, so two queries
            // with the same plan and equal date text share entries.
            return floorPlanId_ + "_" + query_;
        }
    }
}
