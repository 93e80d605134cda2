/*
 * Keeps the beacon scans that arrived within a recent time span and turns them into one averaged
 * reading per beacon. insert stamps each scan with the current time and drops older scans measured
 * from that stamp. It returns an average only once the window holds more scans than the threshold
 * derived from the window length in seconds. getWindowAverage groups observations by uuid, major
 * and minor, and getWindowAverageForBeacon averages each group. The JSON helper wraps the current
 * average in a SensorMeasurement.
 */
package io.pribevex.stthomas.nav.sensor.beacon;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import io.pribevex.stthomas.nav.SensorMeasurement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class collects the BeaconScans of a sliding time window and produces their average.
 */
public class BeaconSlidingWindowBuffer {
    /**
     * Shared by all buffers; an ObjectMapper can be reused across calls once configured.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Number of scans the window must exceed before an average is returned, 5 initially.
     */
    private int windowSizeInSeconds = 5;
    /**
     * Maximum age, relative to the newest scan, that a buffered scan may have before insert drops
     * it.
     */
    private long windowSizeInMilliseconds;

    /**
     * Window is the actual buffer we hold.
     */
    private List<BeaconScan> window = new ArrayList<BeaconScan>();

    /**
     * Stores the caller's list reference together with its arrival time in milliseconds.
     */
    private class BeaconScan {
        private List<BeaconObservation> beacons;
        private long time;

        public BeaconScan(List<BeaconObservation> beacons){
            this.beacons = beacons;
            time = System.currentTimeMillis();
        }
    }

    /**
     * For 5 SECONDS, the threshold is 5 scans and the age limit is 5000 ms. For 500 MILLISECONDS,
     * toSeconds truncates to 0, so every insert returns an average.
     */
    public BeaconSlidingWindowBuffer(long size, TimeUnit timeUnit) {
        windowSizeInSeconds = (int)timeUnit.toSeconds(size);
        windowSizeInMilliseconds = timeUnit.toMillis(size);
    }

    public int getCurrentWindowSize() {
        return window.size();
    }

    public synchronized List<BeaconObservation> insert(List<BeaconObservation> beacons) {
        Log.d("Buffer", "Added beacons to buffer with size " + beacons.size());
        BeaconScan newScan = new BeaconScan(beacons);

        List<BeaconScan> updatedList = new ArrayList<BeaconScan>(window.size());

        for (BeaconScan scan: window) {
            // The comparison is strict: with a 5000 ms window, a scan stamped 5000 ms before the
            // new one is dropped.
            if (newScan.time - scan.time < windowSizeInMilliseconds) {
                updatedList.add(scan);
            }
        }
        updatedList.add(newScan);
        // A fresh list is assigned instead of removing entries in place.
        this.window = updatedList;
        Log.i("Buffer", "Total beacons in buffer size " + window.size());
        // With a threshold of 5, the sixth scan held in the window is the first to yield an
        // average; before that, insert returns null.
        if (window.size() > windowSizeInSeconds) {
            return getWindowAverage();
        }
        return null;
    }

    public synchronized void clear() {
        window = new ArrayList<BeaconScan>();
        Log.i("Buffer", "Clear buffer. Total beacons in buffer size " + window.size());
    }

    /**
     * Averages whatever the window holds at call time. The location id is fixed to "?", and the
     * result is null when serialization fails.
     */
    public String getAverageScanMeasurementAsJsonString() {
        SensorMeasurement measurementWithBuffer = new SensorMeasurement();
        measurementWithBuffer.setBeacons(getWindowAverage());
        measurementWithBuffer.setLocationId("?");

        String jsonWithBuffer = null;
        try {
            jsonWithBuffer = objectMapper.writeValueAsString(measurementWithBuffer);
        } catch (JsonProcessingException e) {
            Log.e("Buffer", "Failed to generate the json String.");
        }
        Log.i("Buffer", "Measurement with buffer: " + jsonWithBuffer);
        return jsonWithBuffer;
    }

    /* Key identifying a beacon by its uuid, major and minor ID.
     */
    private String id(BeaconObservation o) {
        // Observations sharing uuid, major and minor count as the same beacon.
        return o.getUuid() + "." + o.getMajor() + "." + o.getMinor();
    }

    public List<BeaconObservation> getWindowAverage() {
        // BeaconObservation does not override equals, so the multimap keeps every observation
        // object, even ones with equal field values. The order of beacons in the result follows
        // the multimap's key order, which is not specified.
        Multimap<String, BeaconObservation> byBeacon = HashMultimap.create();
        for (BeaconScan scan: window) {
            for (BeaconObservation o: scan.beacons) {
                byBeacon.put(id(o), o);
            }
        }
        List<BeaconObservation> avgScan = new ArrayList<BeaconObservation>();
        for (String key: byBeacon.keySet()) {
            List<BeaconObservation> obs = new ArrayList<BeaconObservation>(byBeacon.get(key));
            BeaconObservation ob = getWindowAverageForBeacon(obs);
            avgScan.add(ob);
        }
        return avgScan;
    }

    /**
     * Returns null for an empty list; getWindowAverage never passes one, because each key has at
     * least one observation.
     */
    public BeaconObservation getWindowAverageForBeacon(List<BeaconObservation> obs) {
        if (obs.size() == 0) {
            return null;
        }

        double sum = 0;
        double rssiSum = 0;
        for (BeaconObservation o : obs) {
            // An observation with non-positive accuracy contributes the fixed values 9999 and -99
            // instead of its own readings. For example, accuracies 2.0, 0 and 4.0 with RSSI -60,
            // -70 and -80 give a distance average of 10005/3 = 3335.0 and an RSSI average of
            // -239/3, which rounds to -80.
            sum += (o.getAccuracy() > 0) ? o.getAccuracy() : 9999;
            rssiSum += (o.getAccuracy() > 0) ? o.getRssi() : -99;
        }
        double distAvg = sum / obs.size();
        // Math.rint rounds exact halves to the even integer, so -70.5 becomes -70.
        int rssiAvg = (int) Math.rint(rssiSum / obs.size());

        // Take some other values from the first scan as they are as good as any others.
        BeaconObservation sample = obs.get(0);
        return new BeaconObservation(sample.getUuid(), sample.getMajor(), sample.getMinor(),
            distAvg, sample.getTxPower(), rssiAvg, sample.getProximity());
    }
}
