/*
 * Binds LocationConfirmationActivity's view fields. inject looks up each view by id in source
 * through the ButterKnife finder, casts it to the field's type and stores it. It also wires clicks
 * on both the confirmLocation and confirmRight views to target.confirmLocation(). findRequiredView
 * throws when an id is absent, naming the quoted field in its message, so the activity's layout
 * must hold all seven ids before inject runs. The activity calls ButterKnife.inject right after
 * setContentView. reset sets the same seven fields to null but leaves the click listeners on the
 * views.
 */
package io.pribevex.stthomas;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LocationConfirmationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LocationConfirmationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.currentLocation, "field 'currentLocationLabel_'");
    target.currentLocationLabel_ = (TextView) view;
    view = finder.findRequiredView(source, R.id.alternateLocationsLabel, "field 'alternateLocationsLabel_'");
    target.alternateLocationsLabel_ = (TextView) view;
    view = finder.findRequiredView(source, R.id.confirmLocation, "field 'confirmLocation_' and method 'confirmLocation'");
    target.confirmLocation_ = (TextView) view;
    // Each view gets its own listener, and both call the same confirmLocation.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.confirmLocation();
        }
      });
    view = finder.findRequiredView(source, R.id.confirmRight, "field 'confirmRight_' and method 'confirmLocation'");
    target.confirmRight_ = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.confirmLocation();
        }
      });
    view = finder.findRequiredView(source, R.id.loadingPanel, "field 'loadingPanel_'");
    target.loadingPanel_ = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.chooserPanel, "field 'chooserPanel_'");
    target.chooserPanel_ = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.locationLoadingIcon, "field 'locationLoadingIconImageView'");
    target.locationLoadingIconImageView = (ImageView) view;
  }

  /**
   * Only the fields are cleared. The views and their listeners are not touched.
   */
  public static void reset(LocationConfirmationActivity target) {
    target.currentLocationLabel_ = null;
    target.alternateLocationsLabel_ = null;
    target.confirmLocation_ = null;
    target.confirmRight_ = null;
    target.loadingPanel_ = null;
    target.chooserPanel_ = null;
    target.locationLoadingIconImageView = null;
  }
}
