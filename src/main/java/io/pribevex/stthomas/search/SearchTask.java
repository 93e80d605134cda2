/*
 * Runs a search's synchronous lookup off the main thread and hands the results to the callback on
 * the main thread, tagged with the search and query. The query comes from the constructor; execute
 * arguments are ignored.
 */
package io.pribevex.stthomas.search;

import android.os.AsyncTask;

import java.util.List;

public class SearchTask extends AsyncTask<String, Void, List<SearchResult<?>>> {

    public SearchTask(AsyncSearch s, SearchCallback callback, String searchStr) {
        this.callback_ = callback;
        this.search_ = s;
        this.searchStr_ = searchStr;
    }

    @Override
    protected void onPostExecute(List<SearchResult<?>> searchResults) {
        callback_.onResult(search_, searchStr_, searchResults);
    }

    @Override
    protected List<SearchResult<?>> doInBackground(String... strings) {
        return search_.updateSearch(searchStr_);
    }

    private SearchCallback callback_;
    private AsyncSearch search_;
    private String searchStr_;
}
