/*
 * Binds the search results list view from the inflated layout into SearchFragment and sends each
 * item click to its resultClicked handler with the clicked position; reset clears that binding.
 */
package io.pribevex.stthomas.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import io.pribevex.stthomas.R;

public class SearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchResultsList, "field 'resultsView_' and method 'resultClicked'");
    target.resultsView_ = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position is forwarded, so the handler must look the item up in whichever
          // adapter the list currently holds.
          target.resultClicked(
            p2
          );
        }
      });
  }

  public static void reset(SearchFragment target) {
    target.resultsView_ = null;
  }
}
