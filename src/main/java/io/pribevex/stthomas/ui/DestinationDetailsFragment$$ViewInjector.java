/*
 * Binds the views of an inflated destination-search layout onto a DestinationDetailsFragment and
 * routes list-item clicks and the confirm-button click to its handler methods. inject looks up
 * each view by id in source, casts it to the field's type and attaches listeners. reset clears the
 * same fields. inject must run after the layout is inflated and before the fragment reads any of
 * these fields.
 */
package io.pribevex.stthomas.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.pribevex.stthomas.R;

public class DestinationDetailsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final io.pribevex.stthomas.ui.DestinationDetailsFragment target, Object source) {
    View view;
    // The description string names the field and method it serves, so a layout lacking this id
    // fails with an error naming what needed it.
    view = finder.findRequiredView(source, R.id.searchResultsList, "field 'resultsView' and method 'resultClicked'");
    target.resultsView = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked position is forwarded. The row view and row id are dropped, so the
          // fragment indexes its own adapter with it.
          target.resultClicked(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.manualSelectionLayout, "field 'roomSelectionLayout'");
    target.roomSelectionLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.roomNumConfirmButton, "field 'manualInputGoButton' and method 'onRoomGoButtonClicked'");
    target.manualInputGoButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onRoomGoButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.orSelectText, "field 'orSelectText'");
    target.orSelectText = (TextView) view;
    view = finder.findRequiredView(source, R.id.manualInputHeaderText, "field 'manualInputHeaderText'");
    target.manualInputHeaderText = (TextView) view;
    view = finder.findRequiredView(source, R.id.roomNumEditText, "field 'manualInputEditText'");
    target.manualInputEditText = (EditText) view;
  }

  /**
   * Only the fields are nulled. The listeners attached in inject stay on the views and still hold
   * the target.
   */
  public static void reset(io.pribevex.stthomas.ui.DestinationDetailsFragment target) {
    target.resultsView = null;
    target.roomSelectionLayout = null;
    target.manualInputGoButton = null;
    target.orSelectText = null;
    target.manualInputHeaderText = null;
    target.manualInputEditText = null;
  }
}
