/*
 * Adds a callback-based variant to Search for searches that report results later.
 */
package io.pribevex.stthomas.search;

public interface AsyncSearch extends Search {
    void updateSearch(final String searchStr, SearchCallback callback);
}
