/*
 * Synchronous search contract; DEFAULT_SUGGESTIONS is a marker query asking for unfiltered
 * suggestions.
 */
package io.pribevex.stthomas.search;

import java.util.List;

public interface Search {
    public static String DEFAULT_SUGGESTIONS = "__default";

    public List<SearchResult<?>> updateSearch(final String searchStr);
}
