/*
 * Receives results for a query along with the search that produced them.
 */
package io.pribevex.stthomas.search;

import java.util.List;

public interface SearchCallback {
    public void onResult(Search s, String query, List<SearchResult<?>> results);
}
