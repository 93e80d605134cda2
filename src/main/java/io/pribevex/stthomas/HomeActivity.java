/*
 * Sets up the home screen. On create it reads the cached app config, loads the floor plan summary
 * for the building's floor plan and builds three action-bar tabs (search, today's events,
 * tomorrow's events), each of which swaps its fragment into coreContent. It then asks for coarse
 * location through Dexter. On each resume it checks a "survey" flag in shared preferences. When
 * the flag is set, it clears it, shows a progress dialog, and three seconds later dismisses the
 * dialog and engages an Apptentive survey. Resume also sends a screen view to the analytics
 * tracker, and onStart and onStop forward to Apptentive.
 */
package io.pribevex.stthomas;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;

import io.pribevex.stthomas.config.AppConfig;
import io.pribevex.stthomas.config.AppConfigManager;
import io.pribevex.stthomas.floorplans.FloorPlanManager;
import io.pribevex.stthomas.nav.Building;
import io.pribevex.stthomas.ui.EventListingFragment;
import io.pribevex.stthomas.ui.FragmentTab;
import io.pribevex.stthomas.ui.SearchFragment;

public class HomeActivity extends LocationAwareActivity {
	private static final String TAG = HomeActivity.class.getName();
    
    /**
     * Read once in onCreate from Building and passed to every fragment protocol built here, so all
     * three tabs share one floor plan.
     */
    private String floorplanId;
    /**
     * Assigned in onCreate, so it is already set when onResume runs, which is always after
     * onCreate.
     */
    private Tracker mTracker;

    /**
     * Holds the handler from the latest forceDismissHandler call, which is created on the main
     * thread and so runs its task on the UI thread.
     */
    private Handler handlerDismissDialog;
    /**
     * Dialog shown while the survey is delayed. Both the 3000 ms task and the 5000 ms task dismiss
     * it, so the later task acts as a fallback.
     */
    private ProgressDialog progress;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {        
		// The superclass registers the Bluetooth receiver and obtains the nav service here, so
		// location tracking is running before any tab exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);


        // Get tracker.
        INavApplication application = (INavApplication) getApplication();
        // The cast needs the Application class to implement INavApplication; any other class
        // throws ClassCastException here.
        mTracker = application.getDefaultTracker();


        // Initialise floor plan
        floorplanId = Building.get(this).floorPlanId();

		  ActionBar actionBar = getActionBar();
		  // getActionBar returns null when the theme has no action bar, and the tab setup below
		  // depends on it as well.
		  actionBar.setTitle(R.string.title_activity_home);

	    // Read the app config from the cache.
	    AppConfig appConfig = AppConfigManager.get().getAppConfigFromCache(this);
        // Only the cached config is read here; nothing in this method fetches a newer one.
        Log.i(TAG, "Finished updating app config. Current version: " + appConfig.getVersion());

		  // Initialise the floor plan summary.
		  FloorPlanManager fm = FloorPlanManager.get();
		  fm.initCompleteFloorPlanSummary(this, floorplanId, false);
		  
	     // Insert 'core' fragment: tabs for the menu, then the events of today and of tomorrow
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        	
        	// Add main block of content
        	Fragment newFragment = Protocol
        			.getFragmentProtocol(this)
        			.withFloorPlanId(floorplanId)
        			.create(SearchFragment.class);

        	// Building the first tab selects it, which replaces whatever coreContent holds. After
        	// recreation that is the fragment the fragment manager restored, so no second one is
        	// stacked in coreContent. The replace runs at once, before the restored fragment makes
        	// its view (an events tab's would start loading for a host that is gone).
        	addTab(R.layout.tab_search, newFragment);
        	// Index 0 is today and 1 is tomorrow. Each is passed as the chosen index of its
        	// EventListingFragment, with the matching title string as its message.
        	addTab(R.layout.tab_events_today, eventsFragment(0, R.string.title_event_listing_today));
        	addTab(R.layout.tab_events_tomorrow, eventsFragment(1, R.string.title_event_listing_tomorrow));
        	getSupportFragmentManager().executePendingTransactions();


        // Request the location permission
        PermissionListener dialogPermissionListener =
                DialogOnDeniedPermissionListener.Builder
                        .withContext(this)
                        .withTitle("Location permission")
                        .withMessage("Location permission is needed to predict your location inside the building")
                        .withButtonText(android.R.string.ok)
                        .build();

        // Only ACCESS_COARSE_LOCATION is requested. The dialog listener shows the title and
        // message above, with an OK button, only when the user denies.
        Dexter.withActivity(this).withPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(dialogPermissionListener)
                .check();
	}

    /**
     * Each call adds one tab that targets coreContent, so tabs appear in call order.
     */
    private void addTab(int layout, Fragment fragment) {
        FragmentTab.create(getActionBar()).withContext(this).withTargetComponent(R.id.coreContent)
                .withLayout(layout).withFragment(fragment).build();
    }

    /**
     * daysFromToday becomes the fragment's chosen index, and the title resource is resolved to
     * text and sent as its message.
     */
    private Fragment eventsFragment(int daysFromToday, int title) {
        return Protocol.getFragmentProtocol(this).withFloorPlanId(floorplanId)
                .withChosenIndex(daysFromToday).withMsg(getString(title)).create(EventListingFragment.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("TEST", "onResume");

        // The flag is read on every resume and cleared before the dialog shows, so a second resume
        // will not run the survey again until the flag is set once more.
        if (isSurveyOn()) {
            clearSurveyFlag();
            this.progress = ProgressDialog.show(this, "Please wait ...","Loading the survey data", true);
            // Created on the main thread, so the delayed task runs on the UI thread, where the
            // dialog can be dismissed and the survey opened.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("TEST", "Triggering the survey!");
                    HomeActivity.this.progress.dismiss();
                    Apptentive.engage(HomeActivity.this, "user_survey");
                }
            }, 3000);
            // Posts a second dismissal at 5000 ms, two seconds after the survey task.
            forceDismissHandler();

        }


        // Send screenview to GA
        Log.i(TAG, "Setting screen name: HomeActivity");
        // Runs on every resume, including returns from other activities, so each return counts as
        // another screen view.
        mTracker.setScreenName("Screen-HomeActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    private void forceDismissHandler() {
        this.handlerDismissDialog = new Handler();
        this.handlerDismissDialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("TEST", "Force dismissing the dialog!");
                // Dismisses whichever dialog progress refers to when the task runs.
                if (HomeActivity.this.progress != null) {
                    HomeActivity.this.progress.dismiss();
                }

            }
        }, 5000);


    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);

	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_home_menu, menu);

		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The id is read but not used, and every item is reported as handled without any action.
		item.getItemId();
		
	   return true;
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Set up Apptentive
        Apptentive.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Ends the Apptentive session opened in onStart, after the superclass has stopped the nav
        // service.
        Log.i("TEST", "onStop");
        // Pairs with Apptentive.onStart in onStart.
        Apptentive.onStop(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        Log.i("TEST", "onPause");
    }


    private boolean isSurveyOn() {
        SharedPreferences sharedPreferences = getSharedPreferences("survey",
                Context.MODE_PRIVATE);

        // The flag lives in a preferences file named "survey" under the key "survey". A missing
        // key reads as false.
        Log.i("TEST", "Checking survey: " + sharedPreferences.getBoolean("survey", false));

        return sharedPreferences.getBoolean("survey", false);

    }


    private void clearSurveyFlag() {
        SharedPreferences sp = getSharedPreferences("survey", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("survey", false);
        // commit writes synchronously, so the cleared flag is stored before the dialog appears.
        ed.commit();



    }


}
