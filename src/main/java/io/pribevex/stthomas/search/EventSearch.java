/*
 * Searches, by title, the events EventManager returns for this floor plan at the current time. The
 * callback variant runs the same lookup in a SearchTask and reports through the callback.
 */
package io.pribevex.stthomas.search;

import android.content.Context;

import io.pribevex.event.Event;
import io.pribevex.event.EventList;
import io.pribevex.stthomas.events.EventManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EventSearch implements AsyncSearch {

    public EventSearch(Context ctx, String fid) {
        this.context_ = ctx;
        this.floorPlanId_ = fid;
    }

    @Override
    public void updateSearch(final String searchStr, SearchCallback callback) {
        new SearchTask(this, callback, searchStr).execute();
    }

    @Override
    public List<SearchResult<?>> updateSearch(String searchStr) {
        List<SearchResult<?>> results = new ArrayList<>();
        // The DEFAULT_SUGGESTIONS marker matches every event instead of filtering.
        boolean isDefault = DEFAULT_SUGGESTIONS.equals(searchStr);
        EventList events = EventManager.get(this.floorPlanId_).getEventsOn(context_, new DateTime());
        // No event list, or one without events, gives an empty result rather than null.
        if (events == null || events.getEvents() == null) {
            return results;
        }
        for (Event evt : events.getEvents()) {
            // The title is lowercased and searchStr is used as given: "yoga" matches "Morning
            // Yoga" while "Yoga" does not.
            if (isDefault || (evt.getTitle() != null && evt.getTitle().toLowerCase().contains(searchStr))) {
                // Event results carry no config item.
                results.add(new SearchResult(SearchResult.Type.EVENT, evt, evt.getTitle(), null));
            }
        }
        return results;
    }

    private Context context_;

    private String floorPlanId_;
}
