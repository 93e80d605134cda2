/*
 * Binds four RouteActivity view fields to their views by id and casts each view to its field's
 * type; findRequiredView fails when an id is absent from source.
 */
package io.pribevex.stthomas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RouteActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RouteActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.routeLoadingContainer, "field 'loadingIndicator_'");
    target.loadingIndicator_ = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.routeLoadingLabel, "field 'loadingLabel_'");
    target.loadingLabel_ = (TextView) view;
    view = finder.findRequiredView(source, R.id.routeLoadingIcon, "field 'loadingIcon_'");
    target.loadingIcon_ = (ImageView) view;
    view = finder.findRequiredView(source, R.id.routeStepList, "field 'routeView_'");
    target.routeView_ = (ListView) view;
  }

  /**
   * Clears the same four fields, dropping the activity's references to those views.
   */
  public static void reset(RouteActivity target) {
    target.loadingIndicator_ = null;
    target.loadingLabel_ = null;
    target.loadingIcon_ = null;
    target.routeView_ = null;
  }
}
