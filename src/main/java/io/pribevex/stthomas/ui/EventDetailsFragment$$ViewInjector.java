/*
 * Binds the views of an inflated event-details layout onto an EventDetailsFragment and sends
 * route-button clicks to its loadRoute method. inject looks up each view by id in source, casts it
 * to the field's type and stores it. reset clears those fields again. inject must run before the
 * fragment fills in the text and image views.
 */
package io.pribevex.stthomas.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.pribevex.stthomas.R;

public class EventDetailsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final io.pribevex.stthomas.ui.EventDetailsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.eventDetailTitle, "field 'eventTitle_'");
    target.eventTitle_ = (TextView) view;
    view = finder.findRequiredView(source, R.id.eventDetailStartTime, "field 'eventStart_'");
    target.eventStart_ = (TextView) view;
    view = finder.findRequiredView(source, R.id.eventDetailEndTime, "field 'eventEnd_'");
    target.eventEnd_ = (TextView) view;
    view = finder.findRequiredView(source, R.id.eventDetailDescription, "field 'eventDescription_'");
    target.eventDescription_ = (TextView) view;
    view = finder.findRequiredView(source, R.id.eventDetailLocation, "field 'eventLocation_'");
    target.eventLocation_ = (TextView) view;
    view = finder.findRequiredView(source, R.id.eventImage, "field 'eventImage_'");
    target.eventImage_ = (ImageView) view;
    // The route button is looked up only to attach the click listener; no field keeps it.
    view = finder.findRequiredView(source, R.id.routeButton, "method 'loadRoute'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.loadRoute();
        }
      });
  }

  /**
   * The route button is not cleared here because no field holds it.
   */
  public static void reset(io.pribevex.stthomas.ui.EventDetailsFragment target) {
    target.eventTitle_ = null;
    target.eventStart_ = null;
    target.eventEnd_ = null;
    target.eventDescription_ = null;
    target.eventLocation_ = null;
    target.eventImage_ = null;
  }
}
