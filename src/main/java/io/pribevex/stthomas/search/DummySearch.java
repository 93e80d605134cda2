/*
 * Placeholder search that returns no results: the synchronous variant gives an empty list, and the
 * callback variant reports that empty list later through a SearchTask.
 */
package io.pribevex.stthomas.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DummySearch implements AsyncSearch {

    public DummySearch(Context ctx, String fid) {
        this.floorPlanId_ = fid;
        this.context_ = ctx;
    }

    @Override
    public void updateSearch(final String searchStr, SearchCallback callback) {
        new SearchTask(this, callback, searchStr).execute();
    }

    @Override
    public List<SearchResult<?>> updateSearch(String searchStr) {
        return new ArrayList<>();
    }

    private Context context_;

    private String floorPlanId_;
}
