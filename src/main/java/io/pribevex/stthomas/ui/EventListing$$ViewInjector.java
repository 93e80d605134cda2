/*
 * Binds the event list view of an inflated layout onto an EventListing and forwards item clicks to
 * its eventClicked method. reset clears the field again.
 */
package io.pribevex.stthomas.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import io.pribevex.stthomas.R;

public class EventListing$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final io.pribevex.stthomas.ui.EventListing target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.eventList, "field 'eventList_' and method 'eventClicked'");
    target.eventList_ = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked position is passed on; EventListing uses it to index its own event
          // list.
          target.eventClicked(p2);
        }
      });
  }

  public static void reset(io.pribevex.stthomas.ui.EventListing target) {
    target.eventList_ = null;
  }
}
