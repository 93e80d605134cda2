/*
 * Searches the cached floor plan's locations by title or tag text, skipping those carrying the
 * hidden tag. FloorPlanManager supplies the plan; the callback variant runs the same lookup in a
 * SearchTask.
 */
package io.pribevex.stthomas.search;

import android.content.Context;

import io.pribevex.floorplan.FloorPlan;
import io.pribevex.floorplan.Location;
import io.pribevex.floorplan.tags.Tags;
import io.pribevex.stthomas.floorplans.FloorPlanManager;

import java.util.ArrayList;
import java.util.List;

public class LocationSearch implements AsyncSearch {

    public LocationSearch(Context ctx, String fid) {
        this.floorPlanId_ = fid;
        this.context_ = ctx;
    }

    @Override
    public void updateSearch(final String searchStr, SearchCallback callback) {
        new SearchTask(this, callback,searchStr).execute();
    }

    @Override
    public List<SearchResult<?>> updateSearch(String searchStr) {
        FloorPlanManager mgr = FloorPlanManager.get();
        FloorPlan fp = mgr.getFloorPlanFromCache(context_, floorPlanId_);
        boolean isDefault = DEFAULT_SUGGESTIONS.equals(searchStr);
        List<SearchResult<?>> results = new ArrayList<>();
        // A floor plan not yet in the cache or a null query gives an empty list.
        if (fp == null || searchStr == null) {
            return results;
        }
        for (Location location : fp.getLocations()) {
            // Hidden locations are left out even for default suggestions.
            if (Tags.HIDDEN_IN_SEARCH_TAG.getTag(location) != null) {
                continue;
            }
            String title = location.getTitle() != null ? location.getTitle().toLowerCase() : null;
            // Default suggestions list every visible location; otherwise the lowercased title is
            // tested against searchStr as given.
            if (isDefault || (title != null && title.contains(searchStr))) {
                results.add(new SearchResult(SearchResult.Type.LOCATION, location, location.getTitle()));
            } else {
                // Tags are checked only when the title misses; break adds a location once even if
                // several tags match, e.g. query "cafe" with tags "cafe" and "cafeteria".
                for (String tag : location.getTags()) {
                    if (tag != null && tag.toLowerCase().contains(searchStr)) {
                        results.add(new SearchResult(SearchResult.Type.LOCATION, location, location.getTitle()));
                        break;
                    }
                }
            }
        }
        return results;
    }

    private String floorPlanId_;
    private Context context_;
}
