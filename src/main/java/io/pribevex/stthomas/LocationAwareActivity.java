/*
 * Base activity that ties a screen to the indoor nav service. On create it registers for Bluetooth
 * state broadcasts, reads the building's floor plan id, obtains the service, registers itself as a
 * location listener and sets a beacon filter built from the cached floor plan. The service runs
 * from onResume to onStop and is destroyed in onDestroy. Location callbacks write the floor plan
 * id, location id and last prediction into static fields, so every subclass instance reads the
 * same values through the getters. When Bluetooth turns on, the service is obtained again with the
 * resume flag set.
 */
package io.pribevex.stthomas;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import io.pribevex.floorplan.FloorPlan;
import io.pribevex.floorplan.beacon.BeaconConfiguration;
import io.pribevex.floorplan.beacon.BeaconId;
import io.pribevex.inav.data.ResultDisValue;
import io.pribevex.stthomas.floorplans.FloorPlanManager;
import io.pribevex.stthomas.nav.Building;
import io.pribevex.stthomas.nav.IndoorLocationListener;
import io.pribevex.stthomas.nav.IndoorNavService;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconFilter;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconObservation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationAwareActivity extends FragmentActivity implements IndoorLocationListener {
	private static final String TAG = LocationAwareActivity.class.getName();
	/**
	 * Static, so it is shared by all instances. It is set from Building in onCreate and replaced
	 * by the id each inLocation report carries.
	 */
	private static String floorPlanId_;
	private static String floorPlanLocationId_;
    /**
     * Null until the first prediction callback. After that it holds the latest list.
     */
    private static List<ResultDisValue> lastPrediction_; 
	/**
	 * Per instance, and replaced each time Bluetooth turns on.
	 */
	protected IndoorNavService navService_;

    /**
     * One receiver per instance, registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives ERROR, which matches no case, so nothing happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.i("BT Status", "Bluetooth off");

                        // Only STATE_OFF changes the shared Settings flag.
                        // LocationConfirmationActivity reads that flag to pick manual input.
                        Settings.get().setIsBluetoothReady(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i("BT Status", "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i("BT Status", "Bluetooth on");

                        // Re-create the nav service as the Bluetooth state has changed.
                        createNavService(true);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i("BT Status", "Turning Bluetooth on...");
                        break;
                }
            }
        }
    };
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Register for broadcasts on BluetoothAdapter state change
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);

		// Must run before createNavService, which reads floorPlanId_.
		initNavSettings();
        createNavService(false);
	}
	
	private void initNavSettings() {
		floorPlanId_ = Building.get(this).floorPlanId();
	}
	
	private void createNavService(boolean isResume) {
		// Init nav service
        navService_ = IndoorNavService.get(this, floorPlanId_, isResume);
		// The service calls inLocation back on this instance.
		navService_.addListener(this);

        // Clear the scan buffer of the nav service.
        navService_.clearScanBuffer();

        FloorPlan fp = FloorPlanManager.get().getFromCache(this, floorPlanId_, FloorPlan.class);
        // When the floor plan is not cached or has no beacon configuration, no filter is set here.
        if (fp != null && fp.getBeaconsConfiguration() != null) {
            BeaconConfiguration conf = fp.getBeaconsConfiguration();
            navService_.setBeaconFilter(new BeaconIdFilter(conf));
        }
	}
	

	public synchronized String getFloorPlanId() {
		// May hold an id reported by inLocation rather than the one Building gave.
		return floorPlanId_;
	}

	public synchronized String getLocationId() {
		return floorPlanLocationId_;
	}

    public synchronized List<ResultDisValue> getLastLocationPrediction() {
        return lastPrediction_;
    }


	public IndoorNavService getNavService() {
		return navService_;
	}


	@Override
	public synchronized void inLocation(String floorplanId, String locationId) {
		floorPlanId_ = floorplanId;
		floorPlanLocationId_ = locationId;
	}
    @Override
    public synchronized void inLocation(List<ResultDisValue> pr) {
        lastPrediction_ = pr;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The service is destroyed before the receiver is removed.
        navService_.destroy();

        // Unregister broadcast listeners
        unregisterReceiver(mReceiver);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The service is stopped only in onStop, so it keeps running through a pause that doesn't
        // reach onStop.
        navService_.stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        navService_.start();
    }

	/**
	 * Lets a beacon observation through by UUID alone. For example, configured beacons with UUIDs
	 * A and B admit only observations whose UUID is A or B. Several beacons sharing one UUID
	 * become one key.
	 */
	private class BeaconIdFilter implements BeaconFilter {
	  private Map<String, Boolean> allowed_;
	  private BeaconConfiguration configuration_;
	  
	  private BeaconIdFilter(BeaconConfiguration configuration) {
	    configuration_ = configuration;
	    // A null or empty beacon list leaves allowed_ null, which accepts all observations.
	    if (configuration_.getBeacons() != null && configuration_.getBeacons().size() > 0) {
	      allowed_ = new HashMap<String, Boolean>();
	      for (BeaconId id : configuration_.getBeacons()) {
	        allowed_.put(id.getUuid(), true);
	      }
	    }
	  }

	  @Override
	  public boolean accepts(BeaconObservation obs) {
	    // A lookup returns null only for UUIDs that were never put in, because every stored value
	    // is true.
	    return allowed_ == null || allowed_.get(obs.getUuid()) != null;
	  }
	}
}
