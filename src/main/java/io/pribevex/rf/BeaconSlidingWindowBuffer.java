/*
 * Keeps recent beacon scans within a time window and, once enough scans are held, returns a
 * per-beacon average over them. insert stamps each scan with the current time, drops older scans
 * and decides whether to average. getWindowAverage groups readings by beacon id, and
 * getWindowAverageForBeacon averages each group.
 */
package io.pribevex.rf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BeaconSlidingWindowBuffer {
	
	private class BeaconScan {
		private List<BeaconObservation> beacons;
		private long time;
		
		public BeaconScan(List<BeaconObservation> beacons) {
			this.beacons = beacons;
			this.time  = System.currentTimeMillis();
		}
	}
	
	/**
	 * The constructor always replaces this 5, and its conversion truncates, so 1500 milliseconds
	 * becomes 1 second.
	 */
	private int windowSizeInSeconds = 5;
	private List<BeaconScan> window = new ArrayList<BeaconScan>();
	private long windowSizeInMilliseconds;
	
	public BeaconSlidingWindowBuffer(long size, TimeUnit timeUnit) {
		this.windowSizeInSeconds = (int) timeUnit.toSeconds(size);
		this.windowSizeInMilliseconds = timeUnit.toMillis(size);
	}
	
	public synchronized List<BeaconObservation> insert(List<BeaconObservation> beacons) {
		BeaconScan newScan = new BeaconScan(beacons);
		List<BeaconScan> updatedList = new ArrayList<BeaconScan>(window.size());
		for(BeaconScan scan : window) {
			// Keeps only scans strictly younger than the window, measured from the new scan's
			// timestamp.
			if(newScan.time - scan.time < windowSizeInMilliseconds) {
				updatedList.add(scan);
			}
		}
		updatedList.add(newScan);
		window = updatedList;
		// Returns an average only when the scan count exceeds the window length in seconds, so a 5
		// second window needs 6 scans; otherwise it returns null.
		return window.size() > windowSizeInSeconds ? getWindowAverage() : null;
	}
	
	private String id(BeaconObservation o) {
		return o.getUuid() + "." + o.getMajor() + "." + o.getMinor();
	}
	
	public List<BeaconObservation> getWindowAverage() {
		Map<String, List<BeaconObservation>> byBeacon = new HashMap<String, List<BeaconObservation>>();
		for(BeaconScan scan : window) {
			for(BeaconObservation o : scan.beacons) {
				List<BeaconObservation> existing = byBeacon.get(id(o));
				if(existing == null) existing = new ArrayList<BeaconObservation>();
				existing.add(o);
				byBeacon.put(id(o), existing);
			}
		}
		List<BeaconObservation> avgScan = new ArrayList<BeaconObservation>();
		// Iterates a HashMap, so the order of the averaged beacons is not stable between calls.
		for(String key : byBeacon.keySet()) {
			List<BeaconObservation> obs = new ArrayList<BeaconObservation>(byBeacon.get(key));
			BeaconObservation ob = getWindowAverageForBeacon(obs);
			avgScan.add(ob);
		}
		return avgScan;
	}

	public BeaconObservation getWindowAverageForBeacon(List<BeaconObservation> obs) {
		BeaconObservation observation;
		if(obs.size() == 0) {
			observation = null;
		}
		else {
			double sum = 0;
			double rssiSum = 0;
			for(BeaconObservation o : obs) {
				// Readings with accuracy of 0 or below count as distance 9999 and RSSI -99. For
				// example, accuracies 2, -1 and 4 with RSSI -60, any and -70 average to 3335.0,
				// and -229/3 rounds to -76.
				sum += o.getAccuracy() > 0 ? o.getAccuracy() : BeaconUtils.NULL_BEACON_DISTANCE_VALUE;
				rssiSum += o.getAccuracy() > 0 ? o.getRssi() : -99;
			}
			double distAvg = sum/obs.size();
			int rssiAvg = (int) Math.rint(rssiSum/obs.size());
			// Uuid, major, minor, tx power and proximity are copied from the first reading; an
			// empty list returns null instead.
			BeaconObservation sample = obs.get(0);
			observation = new BeaconObservation(sample.getUuid(),
					   								   sample.getMajor(),
					   								   sample.getMinor(),
					   								   distAvg,
					   								   sample.getTxPower(),
					   								   rssiAvg,
					   								   sample.getProximity());
		}
		return observation;
	}
}
