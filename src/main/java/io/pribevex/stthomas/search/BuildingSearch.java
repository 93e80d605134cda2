/*
 * Combines several searches for one floor plan into one. The callback variant runs the synchronous
 * searches inline and starts the asynchronous ones, routing every result through a merging
 * callback so the caller receives the running union after each search reports. The plain variant
 * concatenates synchronous results only.
 */
package io.pribevex.stthomas.search;

import android.content.Context;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class BuildingSearch implements AsyncSearch {

    private List<AsyncSearch> asyncSearches_;
    private List<Search> syncSearches_;

    public BuildingSearch(Context ctx, String fid) {
        this.floorPlanId_ = fid;
        this.asyncSearches_ = Lists.newArrayList();
        this.syncSearches_ = Lists.newArrayList();

        this.syncSearches_.add(new DummySearch(ctx, floorPlanId_));
    }

    @Override
    public void updateSearch(String searchStr, SearchCallback callback) {
        // A new merger per query keeps results of earlier queries out of this one.
        GroupSearchResultMergingCallback delegatingCallback = new GroupSearchResultMergingCallback(callback);
        for (Search engine : syncSearches_) {
            List<SearchResult<?>> results = engine.updateSearch(searchStr);
            delegatingCallback.onResult(engine, searchStr, results);
        }
        for (AsyncSearch engine : asyncSearches_) {
            engine.updateSearch(searchStr, delegatingCallback);
        }
    }

    @Override
    public List<SearchResult<?>> updateSearch(String searchStr) {
        List<SearchResult<?>> results = new ArrayList<>();
        for (Search engine : syncSearches_) {
            results.addAll(engine.updateSearch(searchStr));
        }
        return results;
    }

    private String floorPlanId_;
}
