/*
 * Finds the user's current location through the nav service and lets them confirm it or choose
 * another. Each resume starts a prediction run: it turns on location derivation and shows a
 * loading GIF. The run ends either when inLocation reports a non-null location or when the
 * configured timeout fires on the UI thread. stopPrediction then shows the chooser and calls
 * updateUIBasedOnMode, which picks a confirmed, manual or level-input view and puts a
 * SearchFragment of alternate locations in coreContent. Values read from Protocol in onCreate set
 * the end location, required tag and messages. Confirming saves a parking spot when there is no
 * end location and otherwise opens a route.
 */
package io.pribevex.stthomas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

import io.pribevex.floorplan.Location;
import io.pribevex.inav.data.ResultDisValue;
import io.pribevex.stthomas.config.AppConfigManager;
import io.pribevex.stthomas.floorplans.FloorPlanManager;
import io.pribevex.stthomas.parking.ParkingSpotManager;
import io.pribevex.stthomas.ui.SearchFragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocationConfirmationActivity extends LocationAwareActivity {
	private static final String TAG = LocationConfirmationActivity.class.getName();
	
	/**
	 * Set to null at the start of each run and filled only by inLocation. The value
	 * "USER_INPUT_LOC" selects level-input mode.
	 */
	private String currentLocation_;

    /**
     * True only while a run is open. It makes the first of inLocation and the timeout end the run,
     * and the later one does nothing.
     */
    private boolean awaitingLocation_ = false;
    /**
     * Null means spot-saving mode, where confirm saves a parking spot and the message and tag
     * checks apply. Non-null means route mode.
     */
    private String endLocation_;
    private String requiredTag;
    private String msg;
    private String errorMsg;
    /**
     * Taken from Protocol as is and passed unchanged to each SearchFragment.
     */
    private Integer chosenIndex;
    private boolean closestMode_ = false;
    /**
     * Runs only the timeout tasks, on one thread, and is shut down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledFuture<?> timeout_;
 
    @InjectView(R.id.currentLocation) protected TextView currentLocationLabel_;
    @InjectView(R.id.alternateLocationsLabel) protected TextView alternateLocationsLabel_;
    @InjectView(R.id.confirmLocation) protected TextView confirmLocation_;
    @InjectView(R.id.confirmRight) protected ImageView confirmRight_;
    @InjectView(R.id.loadingPanel) protected LinearLayout loadingPanel_;
    @InjectView(R.id.chooserPanel) protected LinearLayout chooserPanel_;
    @InjectView(R.id.locationLoadingIcon) protected ImageView locationLoadingIconImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_confirmation);
		ButterKnife.inject(this);
		scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
		Protocol protocol = Protocol.get(this);
		// This starts as the shared static location id, but triggerPrediction clears it on the
		// first resume.
		this.currentLocation_ = this.getLocationId();
        this.endLocation_ = protocol.getEnd();
        this.chosenIndex = protocol.getIndex();
        this.requiredTag = protocol.getRequiredTag(); 
        this.msg = protocol.getMsg();
        this.errorMsg = protocol.getErrorMsg();
        this.closestMode_ = protocol.isClosestMode();

	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Each resume restarts prediction. Each run ends in updateUIBasedOnMode, which replaces
	    // the SearchFragment in coreContent.
	    triggerPrediction();
	}

	@Override
	protected void onDestroy() {
	    // shutdownNow drops a scheduled timeout that has not run yet, so no UI task is posted
	    // after destruction.
	    scheduledExecutorService.shutdownNow();
	    super.onDestroy();
	}

	private void triggerPrediction() {
		Log.i(TAG, "Starting location prediction...");
		currentLocation_ = null;

        // While this is on, the service derives a location and reports it through inLocation.
        getNavService().setDeriveLocationEnabled(true);
        awaitingLocation_ = true;
        loadingPanel_.setVisibility(View.VISIBLE);
        chooserPanel_.setVisibility(View.INVISIBLE);

        // Builds an android.resource URI from the package name and the drawable's numeric id,
        // which Ion loads as an animated GIF.
        String loadingPackagePath = "android.resource://" + getPackageName() + "/" + R.drawable.loading;
        Ion.with(locationLoadingIconImageView)
            .animateGif(AnimateGifMode.ANIMATE)
            .load(loadingPackagePath);

        // Stop right away if Bluetooth isn't ready and debug mode is off
        if (!Settings.get().isBluetoothReady() && !getNavService().isDebugModeEnabled()) {
            // Without Bluetooth and without debug mode, no location can come, so the run ends at
            // once and updateUIBasedOnMode shows manual input under the same test.
            stopPrediction();
        } else {
            // Seconds from the app config. For example, 10 schedules the stop ten seconds from
            // now.
            int timeout = AppConfigManager.get().getAppConfig(this).getPositioningTimeoutInSec();
            // Stop prediction after the timeout period. An earlier run's timeout is cancelled, so
            // it cannot end this run early.
            if (timeout_ != null) timeout_.cancel(false);
            timeout_ = scheduledExecutorService.schedule(new Runnable(){
                public void run() {
                    // The executor thread can't touch views, so the stop is moved to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "Timeout and stop predicting.");
                            if (awaitingLocation_)
                            {
                                // An IllegalStateException while stopping is logged rather than
                                // rethrown from the timer task.
                                try {
                                    stopPrediction();
                                } catch (IllegalStateException e) {
                                    Log.w(TAG, "Failed to stop prediction due to state issue.", e);
                                }
                            }
                        }
                    });
                }
            }, timeout, TimeUnit.SECONDS);
        }
	}

	private void stopPrediction() {
        Log.d(TAG, "Disabling locaiton prediction. The current predicted location is: " + currentLocation_);
        // Derivation is turned off and the flag cleared before the UI is rebuilt, and the panels
        // are swapped last.
        getNavService().setDeriveLocationEnabled(false);
        awaitingLocation_ = false;
        updateUIBasedOnMode();
        loadingPanel_.setVisibility(View.GONE);
        chooserPanel_.setVisibility(View.VISIBLE);
    }

    private void updateUIBasedOnMode()
    {
        // no Bluetooth and can't get position -> just show fragment
        if (!Settings.get().isBluetoothReady() && !getNavService().isDebugModeEnabled()) {
            showManualInputMode(null);
        } else {
            List<ResultDisValue> allLevelPredictions = getLastLocationPrediction();
            // A user-input location with at least one prediction shows level input, with the
            // predicted location ids as the list. The early return skips the generic replace
            // below, so only one fragment transaction runs.
            if (currentLocation_ != null && currentLocation_.equals("USER_INPUT_LOC")
                    && allLevelPredictions != null && allLevelPredictions.size() > 0) {
                updateAlternateLocations(allLevelPredictions);
                showManualLevelInputMode(null);
                return;
            }

            // look up the predicted location
            Location current = FloorPlanManager.get().getFloorPlanSummary().getLocation(currentLocation_);
            if (current != null) {
                // if we need tags to allow parking
                if (endLocation_ == null && requiredTag != null && !current.getTags().contains(requiredTag)) {
                    // current location doesn't match required tag
                    showManualInputMode(errorMsg);
                } else {
                    // The text is the localized prefix, a space, then the location title.
                    String currentText = getResources().getString(R.string.you_are_currently_at) + " "
                            + current.getTitle();
                    currentLocationLabel_.setText(currentText);
                    String altText = getResources().getString(R.string.alternate_locations);
                    alternateLocationsLabel_.setText(altText);
                    alternateLocationsLabel_.setVisibility(View.VISIBLE);
                    confirmLocation_.setVisibility(View.VISIBLE);
                    confirmRight_.setVisibility(View.VISIBLE);
                }
            } else {
                showManualInputMode(null);
            }
        }

        // update alternate location list
        updateAlternateLocations();
    }

    private void showManualInputMode(String errorMsg) {
        // Text is chosen this way: in spot-saving mode with msg set, an errorMsg argument wins
        // over msg. Otherwise the no-Bluetooth string is shown.
        String text = msg != null && endLocation_ == null ? (errorMsg != null ? errorMsg : msg) :
            getResources().getString(R.string.alternate_locations_nobluetooth);
        currentLocationLabel_.setText(text);

        // The alternate label is hidden only when Bluetooth is not ready or no location was found.
        // Otherwise it keeps its current visibility.
        if (!Settings.get().isBluetoothReady() || currentLocation_ == null) {
            alternateLocationsLabel_.setVisibility(View.GONE);
        }

        confirmLocation_.setVisibility(View.INVISIBLE);
        confirmRight_.setVisibility(View.INVISIBLE);
    }


    private void showManualLevelInputMode(String errorMsg) {
        // The only caller passes null, so in practice the text is msg or the level-input string.
        String text = msg != null && endLocation_ == null ? (errorMsg != null ? errorMsg : msg) :
                getResources().getString(R.string.alternate_locations_level_input);
        currentLocationLabel_.setText(text);

        alternateLocationsLabel_.setVisibility(View.GONE);

        confirmLocation_.setVisibility(View.INVISIBLE);
        confirmRight_.setVisibility(View.INVISIBLE);

    }

    @Override
    public synchronized void inLocation(String fid, String loc) {
        // The superclass stores the report first, so the shared getters see it even when no run is
        // open.
        super.inLocation(fid, loc);
        // A null location is stored but does not end the run, so the timeout still applies.
        if (awaitingLocation_ && loc != null)
        {
            awaitingLocation_ = false;
            currentLocation_ = loc;

            stopPrediction();
        }
    }

    private void updateAlternateLocations() {
    // Show alternate locations
        Fragment newFragment = Protocol
                .getFragmentProtocol(this)
                .withFloorPlanId(getFloorPlanId())
                .withEndLocation(endLocation_)
                .withIsAlternativeView(true)
                .withChosenIndex(chosenIndex)
                .withIsClosestMode(closestMode_)
                .create(SearchFragment.class);

        // commit is asynchronous, and the replace removes whatever fragment coreContent held.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.coreContent, newFragment)
                .commit();
    }

    private void updateAlternateLocations(List<ResultDisValue> resultDisValueList) {
        // Keeps prediction order. For example, predictions for L1 then L2 give ["L1", "L2"].
        String[] locs = new String[resultDisValueList.size()];
        for (int i = 0; i < resultDisValueList.size(); i++)
        {
            locs[i] = resultDisValueList.get(i).getLocationId();
        }
        Log.i("TEST", Arrays.toString(locs));
        // Show alternate locations
        Fragment newFragment = Protocol
                .getFragmentProtocol(this)
                .withFloorPlanId(getFloorPlanId())
                .withEndLocation(endLocation_)
                .withIsAlternativeView(true)
                .withChosenIndex(chosenIndex)
                .withLocList(locs)
                .withIsClosestMode(closestMode_)
                .create(SearchFragment.class);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.coreContent, newFragment)
                .commit();
    }


    @OnClick({R.id.confirmLocation, R.id.confirmRight})
	public void confirmLocation() {
		// Spot saving fragment
		if (endLocation_ == null) {
			// Set current location as parking spot
			ParkingSpotManager.saveParkingSpot(this, currentLocation_);
			Log.i(TAG, "Saving spot: " + currentLocation_);


            // Get tracker.
            INavApplication application = (INavApplication) getApplication();

            // The analytics event uses the saved location id as its action.
            Tracker mTracker = application.getDefaultTracker();

			// Send event to GA
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Remember parking")
					.setAction(currentLocation_)
					.build());

			// Terminate activity and return to that one that initiated it
			finish();
		} else {
			// Display route
			openRoute();
		}
	}


	/**
	 * Starts the route at the predicted location and ends it at endLocation_, passing on the
	 * closest-mode flag.
	 */
	public void openRoute() {

		// Display route fragment
		Protocol.showRoute(this)
			.withEnd(endLocation_)
			.withStart(currentLocation_)
            .andFindClosest(closestMode_)
            .go();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is reported as handled without any action. Other items go to the
			// superclass.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
