/*
 * Collects results per search and forwards the combined list to a wrapped callback each time any
 * search reports. A search reporting again replaces its earlier list, and null results count as
 * empty, so the forwarded list is the union of the latest results of every search heard from so
 * far.
 */
package io.pribevex.stthomas.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSearchResultMergingCallback implements SearchCallback {

    private Map<Search, List<SearchResult<?>>> groupedResults_ = new HashMap<>();

    public GroupSearchResultMergingCallback(SearchCallback callback) {
        this.callback_ = callback;
    }

    @Override
    public synchronized void onResult(Search s, String query, List<SearchResult<?>> results) {
        if (results != null) {
            groupedResults_.put(s, results);
        } else {
            groupedResults_.put(s, new ArrayList<SearchResult<?>>());
        }
        List<SearchResult<?>> mergedResults = mergeResults();
        callback_.onResult(s, query, mergedResults);
    }

    private synchronized List<SearchResult<?>> mergeResults() {
        ArrayList<SearchResult<?>> results = new ArrayList<>();
        // Iteration follows HashMap order, so groups are not merged in arrival order.
        for (Search s : groupedResults_.keySet()) {
            List<SearchResult<?>> localresults = groupedResults_.get(s);
            if (localresults != null) {
                results.addAll(localresults);
            }
        }
        return results;
    }

    private SearchCallback callback_;

}
