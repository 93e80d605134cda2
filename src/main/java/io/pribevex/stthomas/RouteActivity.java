/*
 * Shows step-by-step directions between two locations of the current floor plan and collects
 * feedback on them. onCreate reads the start, the end and closest mode from the launching Intent.
 * If a start is given, the route loads at once; otherwise the activity waits for the first
 * location reported to inLocation and uses it as the start. loadRoute fetches Directions in the
 * background: setRoute then fills the list or shows a no-route message, and a failed task shows a
 * no-connection message. A footer below the steps sends arrival or problem feedback along with an
 * analytics event, then closes the screen.
 */
package io.pribevex.stthomas;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

import io.pribevex.floorplan.Directions;
import io.pribevex.floorplan.RouteStep;
import io.pribevex.stthomas.concurrency.CallableTask;
import io.pribevex.stthomas.concurrency.TaskCallback;
import io.pribevex.stthomas.floorplans.FloorPlanManager;
import io.pribevex.stthomas.nav.IndoorNavService;
import io.pribevex.stthomas.nav.RouteService;
import io.pribevex.stthomas.ui.route.RouteArrayAdapter;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Activity that displays the directions from the start location to the requested destination.
 */

public class RouteActivity extends LocationAwareActivity {

  public static final String TAG = RouteActivity.class.getName();
  @InjectView(R.id.routeLoadingContainer) protected ViewGroup loadingIndicator_;
  @InjectView(R.id.routeLoadingLabel) protected TextView loadingLabel_;
  @InjectView(R.id.routeLoadingIcon) protected ImageView loadingIcon_;
  @InjectView(R.id.routeStepList) protected ListView routeView_;
  /**
   * Kept so that sendFeedback can remove exactly the footer that updatePathDisplay added.
   */
  protected View footerView_;
  
  private String startId_, endId_;
  private boolean findClosest_ = false;

  private Directions route_;
  private IndoorNavService navService_;
  /**
   * True only when no start was given, and only until inLocation supplies one.
   */
  private boolean awaitingLocation_ = false;
  private Tracker mTracker;



  /**
   * Does nothing for a null route; otherwise it binds the steps, appends the feedback footer after
   * them and makes the list visible.
   */
  private void updatePathDisplay() {
    if (route_ != null) {

      List<RouteStep> steps = route_.getSteps();

      routeView_.setAdapter(new RouteArrayAdapter(this, steps));
      footerView_ = getFeedbackFooterView();
      routeView_.addFooterView(footerView_);
      routeView_.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Wires the footer. The lost button only reveals the three problem buttons. Each problem button
   * and the arrived button reports an analytics event and sends feedback that carries its own
   * label text.
   */
  private View getFeedbackFooterView() {
    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View footerView =  li.inflate(R.layout.route_feedback_footer, null, false);
    final Button feedbackButtonLost = (Button) footerView.findViewById(R.id.lostFeedbackButton);
    final Button feedbackButtonMade = (Button) footerView.findViewById(R.id.madeFeedbackButton);
    final Button feedbackButtonWrong1 = (Button) footerView.findViewById(R.id.startingPointWrongButton);
    final Button feedbackButtonWrong2 = (Button) footerView.findViewById(R.id.directionWrongButton);
    final Button feedbackButtonWrong3 = (Button) footerView.findViewById(R.id.sthElseWrongButton);
    feedbackButtonLost.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        feedbackButtonWrong1.setVisibility(View.VISIBLE);
        feedbackButtonWrong2.setVisibility(View.VISIBLE);
        feedbackButtonWrong3.setVisibility(View.VISIBLE);
        // Posted so the scroll runs after this click is handled; the list then moves to its last
        // row, which is the footer with the newly shown buttons.
        routeView_.post(new Runnable() {
          @Override
          public void run() {
            routeView_.setSelection(routeView_.getCount() - 1);
          }
        });
      }
    });
    feedbackButtonWrong1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reportToGoogleAnalytics("Wrong starting", startId_, endId_);
        sendFeedback(false, feedbackButtonWrong1.getText().toString());
      }
    });
    feedbackButtonWrong2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reportToGoogleAnalytics("Confusing", startId_, endId_);
        sendFeedback(false, feedbackButtonWrong2.getText().toString());
      }
    });
    feedbackButtonWrong3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reportToGoogleAnalytics("Something else is wrong", startId_, endId_);
        sendFeedback(false, feedbackButtonWrong3.getText().toString());
      }
    });
    feedbackButtonMade.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reportToGoogleAnalytics("Arrived at Destination", startId_, endId_);
        sendFeedback(true, feedbackButtonMade.getText().toString());
      }
    });
    return footerView;
  }


  /**
   * Reports the top location prediction as where the user actually is, or "Unknown" when there is
   * none. It then thanks the user, removes the footer and closes the activity, so feedback is sent
   * once per screen.
   */
  private void sendFeedback(boolean gotThere, String feedback) {

    String actualLocation = "Unknown";
    if(getLastLocationPrediction() != null && getLastLocationPrediction().size() > 0) {
      actualLocation = getLastLocationPrediction().get(0).getLocationId();
    }
    navService_.sendFeedback(getFloorPlanId(), startId_, endId_, actualLocation, gotThere, feedback);
    Toast toast = Toast.makeText(this, "Thank you for your feedback!", Toast.LENGTH_LONG);
    toast.show();
    routeView_.removeFooterView(footerView_);

    finish();
  }


  @Override
  protected void onResume() {
    super.onResume();

    Log.i(TAG, "Setting screen name: " + "RouteActivity");
    mTracker.setScreenName("Screen-" + "RouteActivity");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_turn_by_turn);
    ButterKnife.inject(this);

    // Reads the arguments set by the caller; start may be null when the caller relies on the
    // current location instead.
    Protocol protocol = Protocol.get(this);
    startId_ = protocol.getStart();
    endId_ = protocol.getEnd();
    findClosest_ = protocol.isClosestMode();
    navService_ = IndoorNavService.get(this, getFloorPlanId(), false);
    setTitle(getString(R.string.directions_to));
    String imageUri = "android.resource://" + getPackageName() + "/" + R.drawable.loading;
    Ion.with(loadingIcon_)
      .animateGif(AnimateGifMode.ANIMATE)
      .load(imageUri);

    // With no start, loading waits for inLocation; with one, the route loads immediately.
    if(startId_ == null) {
      awaitingLocation_ = true;
    } else {
      loadRoute();
    }

    // The tracker must be fetched before the first report, because reportToGoogleAnalytics uses
    // it; when the start is still unknown, this first report is skipped.
    INavApplication application = (INavApplication) getApplication();
    mTracker = application.getDefaultTracker();
    reportToGoogleAnalytics("Get Directions", startId_, endId_);

  }

  /**
   * Sends an event only when both ids are known, with the start title as the action and the end
   * title as the label. An id that is missing from the floor plan summary gets the title "N/A".
   */
  private void reportToGoogleAnalytics(String category, String startId, String endId) {
    if(startId != null && endId != null) {
        String startTitle = "N/A";
        String endTitle = "N/A";
        if (FloorPlanManager.get().getFloorPlanSummary().getLocation(startId) != null)
            startTitle = FloorPlanManager.get().getFloorPlanSummary().getLocation(startId).getTitle();
        if (FloorPlanManager.get().getFloorPlanSummary().getLocation(endId) != null)
            endTitle = FloorPlanManager.get().getFloorPlanSummary().getLocation(endId).getTitle();
        mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(startTitle)
                        .setLabel(endTitle)
                        .build()
        );
    }
  }


  /**
   * Synchronized with setRoute. The flag is cleared before loading, so only the first location
   * after onCreate becomes the start; later locations only reach the parent class.
   */
  @Override
  public synchronized void inLocation(String floorplanId, String locationId) {
    super.inLocation(floorplanId, locationId);
    if (awaitingLocation_) {
      awaitingLocation_ = false;
      startId_ = locationId;
      loadRoute();
    }
  }

  /**
   * A null result counts as no route: the loading container stays visible and its icon gives way
   * to the no-route message.
   */
  private synchronized void setRoute(Directions route) {
    route_ = route;
    if (route_ != null) {
      loadingIndicator_.setVisibility(View.GONE);
      updatePathDisplay();
    } else {
      routeFailed(getResources().getString(R.string.no_route_found));
    }
  }

  /**
   * Hides only the spinning icon and leaves the label inside the loading container to show msg.
   */
  private void routeFailed(String msg) {
    loadingIcon_.setVisibility(View.GONE);
    loadingLabel_.setText(msg);
  }

  /**
   * Runs the lookup as a CallableTask. On success, the result, possibly null, goes to setRoute;
   * any thrown exception shows the no-connection message.
   */
  private void loadRoute() {
    CallableTask.invoke(new Callable<Directions>() {
      @Override
      public Directions call() throws Exception {
        String floorplanId = FloorPlanManager.get().getFloorPlanSummary().getFloorplanId(startId_);
        Log.i(TAG, "Overwriting the starting floorplanId with locationId: " + floorplanId);
        // The route request uses this activity's floor plan id, and findClosest_ comes from the
        // caller's closest flag.
        return RouteService.get(RouteActivity.this).getRoute(RouteActivity.this, getFloorPlanId(), startId_, endId_, findClosest_);
      }
    }, new TaskCallback<Directions>() {

      @Override
      public void success(Directions result) {
        setRoute(result);
      }

      @Override
      public void error(Exception e) {
        routeFailed(getString(R.string.no_internet_connection));
      }

    });
  }

  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.activity_route_menu, menu);
    return true;
  }
  
  /**
   * Done closes the screen; every item, known or not, is reported as handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case R.id.action_done:
        finish();
        break;
    }
    return true;
  }
}
