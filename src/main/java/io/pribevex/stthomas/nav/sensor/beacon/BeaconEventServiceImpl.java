/*
 * Bridges AltBeacon ranging to this app's BeaconEventListeners through a process-wide singleton.
 * The constructor binds the BeaconManager only when beacons are supported. When the binding
 * completes, onBeaconServiceConnect installs a range notifier that converts each ranged Beacon
 * into a BeaconObservation and dispatches the batch to every registered listener. startRecording
 * may run before the binding completes; in that case it sets startWhenBound_, and the connect
 * callback replays the start. listeners_, recording_ and startWhenBound_ are shared state, and the
 * synchronized methods guard them with the instance lock.
 */
package io.pribevex.stthomas.nav.sensor.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import io.pribevex.stthomas.Settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconEventServiceImpl implements BeaconConsumer, BeaconEventService {

    /**
     * Static singleton; get may replace it with a fresh instance on resume.
     */
    private static BeaconEventServiceImpl instance_;
    private static final String TAG = BeaconEventServiceImpl.class.getName();

    private HashMap<String, List<BeaconObservation>> beaconSignals_
            = new HashMap<String, List<BeaconObservation>>();
    // The region is a "wildcard" region and matches all beacons.
    private Region region_ = new Region("EVERYTHING", null, null, null);
    private Set<BeaconEventListener> listeners_ = new HashSet<BeaconEventListener>();
    private boolean recording_ = false;
    private boolean startWhenBound_ = false;
    private BeaconManager iBeaconManager_;
    private Context context_;

    /**
     * With isResume true and no manager, the earlier construction found no beacon support, so a
     * new instance is built to retry and the check is shown again. The new instance starts with an
     * empty listener set, so callers must register their listeners again.
     */
    public static BeaconEventServiceImpl get(Context ctx, boolean isResume) {
        if (instance_ == null) {
            instance_ = new BeaconEventServiceImpl(ctx);
        }
        //If resume was called we check if the beaconManager was destroyed.
        if (isResume && !instance_.isBeaconManagerInitialized()) {
            instance_ = new BeaconEventServiceImpl(ctx);
            BeaconCapabilityChecker.supportsBeacons(ctx);
        } else if (isResume) {
            Settings.get().setIsBluetoothReady(true);
        }
        return instance_;
    }

    /**
     * When beacons are unsupported, iBeaconManager_ stays null. isBeaconManagerInitialized and
     * startRecording test for that.
     */
    private BeaconEventServiceImpl(Context context) {
        context_ = context.getApplicationContext();
        if (BeaconCapabilityChecker.supportsBeacons(context)) {
            iBeaconManager_ = BeaconManager.getInstanceForApplication(context_);
            // The parser is added before bind so that ranging started after the connection uses
            // this layout.
            iBeaconManager_.getBeaconParsers().add(new BeaconParser().
                    setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
            // Binding is asynchronous; onBeaconServiceConnect runs once the service is connected.
            iBeaconManager_.bind(this);
        }
    }

    public boolean isBeaconManagerInitialized() {
        return iBeaconManager_ != null;
    }

    @Override
    public synchronized void addListener(BeaconEventListener l) {
        listeners_.add(l);
    }

    @Override
    public synchronized void removeListener(BeaconEventListener l) {
        listeners_.remove(l);
    }

    /**
     * Synchronized so that add and remove cannot change the set while it is being iterated.
     * Listeners run on the ranging callback thread while this lock is held.
     */
    public synchronized void dispatch(List<BeaconObservation> bea) {
        for (BeaconEventListener l : listeners_) {
            l.beaconsObserved(bea);
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        iBeaconManager_.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> iBeacons, Region region) {
                // Skips work when nobody listens or the scan found nothing, so listeners never
                // receive an empty list.
                if (listeners_.size() > 0 && iBeacons.size() > 0) {
                    List<BeaconObservation> observations = new ArrayList<BeaconObservation>(iBeacons.size());
                    for (Beacon bea : iBeacons) {
                        // Proximity is always -1 for observations built here; the remaining fields
                        // come straight from the ranged Beacon.
                        BeaconObservation obs = new BeaconObservation(bea.getId1().toString(),
                                bea.getId2().toInt(),
                                bea.getId3().toInt(),
                                bea.getDistance(), bea.getTxPower(), bea.getRssi(), -1);
                        observations.add(obs);
                    }
                    dispatch(observations);
                }
            }
        });
        // Replays a startRecording call that arrived before the manager was bound.
        if (startWhenBound_) {
            startRecording();
        }
    }

    @Override
    public Context getApplicationContext() {
        return context_;
    }

    /**
     * BeaconConsumer binding calls are delegated to the stored application context.
     */
    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        context_.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return context_.bindService(intent, serviceConnection, i);
    }

    @Override
    public synchronized void startRecording() {
        if (!recording_) {
            // When the manager is missing or not yet bound, the start is deferred rather than
            // failing.
            if (iBeaconManager_ == null || !iBeaconManager_.isBound(this)) {
                startWhenBound_ = true;
            } else {
                try {
                    iBeaconManager_.startRangingBeaconsInRegion(region_);
                    startWhenBound_ = false;
                    recording_ = true;
                } catch (RemoteException e) {
                    Log.e(TAG, "Failed to start the beacon scanning.", e);
                }
            }
        }
    }

    @Override
    public synchronized void stopRecording() {
        // Ranging stops only once no listeners remain. For example, with one of two listeners
        // still registered, the call leaves ranging running and keeps startWhenBound_ true.
        startWhenBound_ = listeners_.size() > 0;
        if (recording_) {
            if (listeners_.size() == 0) {
                try {
                    if (iBeaconManager_ != null) {
                        iBeaconManager_.stopRangingBeaconsInRegion(region_);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Failed to stop the beacon scanning.", e);
                }
                // Reset even when the manager is null or stopping threw, so a later startRecording
                // tries again.
                recording_ = false;
            }
        }
    }

    @Override
    public void destroy() {
        //TODO
        // We need to unbind the service from everything...
    }

    public boolean isRecording() {
        return recording_;
    }
}
