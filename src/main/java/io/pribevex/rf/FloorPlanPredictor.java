/*
 * Picks the floor plan a scan belongs to. Each floor plan is registered with the beacon ids it
 * contains. A scan is scored against each plan by summing the inverse distances of its matching
 * beacons, and the highest score wins.
 */
package io.pribevex.rf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorPlanPredictor implements Serializable {

	static final long serialVersionUID = 8934314652175299375L;
	
	private Map<String, Map<String, Boolean>> validBeaconsByFloorPlan = new HashMap<String, Map<String, Boolean>>();
	
	/**
	 * Reads the ids between the first [ and the first ], splits on commas, trims, and strips one
	 * leading and one trailing character, so ["M1:N2", "M3:N4"] adds M1:N2 and M3:N4; repeated
	 * calls merge into the plan's existing set.
	 */
	public void addFloorPlanToPredict(String fpid, String data) {
		int start = data.indexOf("[")+1;
		int end = data.indexOf("]");
		String[] ids = data.substring(start, end).split(",");
		
		Map<String, Boolean> valid = validBeaconsByFloorPlan.get(fpid);
		if(valid == null) {
			valid = new HashMap<String, Boolean>();
		}
		for(String id : ids) {
			String trimmed = id.trim();
			if(trimmed.isEmpty()) {
				continue;
			}
			trimmed = trimmed.substring(1, trimmed.length()-1);
			valid.put(trimmed, true);
		}
		validBeaconsByFloorPlan.put(fpid, valid);
	}
	
	public String predictFloorPlanId(BeaconObservations obs) {
		String fid = null;
		double bestScore = 0;
		for(String fp : validBeaconsByFloorPlan.keySet()) {
			BeaconObservation[] valid = filterToValid(fp, obs);
			double fscore = 0;
			for(BeaconObservation b : valid) {
				if(b.getAccuracy() > 0) {
					fscore += 1/b.getAccuracy();
				}
				else {
					// Accuracy of 0 or below adds .0001; matching beacons at 0.5 and 2.0 score 2 +
					// 0.5 = 2.5.
					fscore += .0001;
				}
			}
			// Uses strictly greater, so null is returned when no plan scores above 0, and a tie
			// keeps the plan iterated first.
			if(fscore > bestScore) {
				bestScore = fscore;
				fid = fp;
			}
		}
		return fid;
	}
	
	public BeaconObservation[] filterToValid(String floorplanId, BeaconObservations obs) {
		List<BeaconObservation> valid = new ArrayList<BeaconObservation>();
		// The floor plan id must be registered; otherwise this lookup gives null and containsKey
		// throws a NullPointerException.
		Map<String, Boolean> validforfp = validBeaconsByFloorPlan.get(floorplanId);
		for(BeaconObservation ob : obs.getObservations()) {
			String key = "M" + ob.getMajor() + ":N" + ob.getMinor();
			if(validforfp.containsKey(key)) {
				valid.add(ob);
			}
		}
		return valid.toArray(new BeaconObservation[0]); 
	}
	
}
