/*
 * Turns a set of beacon observations into a fixed-length numeric feature vector, with one slot per
 * beacon id in a configured order. It maps numeric class values back to location ids by list
 * position. toInstance and the one-argument toInstanceValues build an unlabelled vector; the
 * two-argument form appends the location's index as a label.
 */
package io.pribevex.rf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconIndexFormat implements BeaconInstanceFormat, Serializable {

	static final long serialVersionUID = 8934314652175299375L;
	
	private List<String> locationIds_;
	private List<String> beaconIdOrderingForFeatureVector_;
	
	public BeaconIndexFormat() {
	}
	
	public BeaconIndexFormat(List<String> locationIds, List<String> beaconIdOrderingForFeatureVector) {
		this.locationIds_ = locationIds;
		this.beaconIdOrderingForFeatureVector_ = beaconIdOrderingForFeatureVector;
	}

	@Override
	public String toId(double value) {
		return locationIds_.get((int) value);
	}

	public String indexToLocationId(int index) {
		return locationIds_.get(index);
	}
	
	public double[] toInstanceValues(BeaconObservation[] beacons) {
		return toInstanceValues(beacons, null);
	}
	
	public double[] toInstanceValues(BeaconObservation[] beacons, String label) {
		int off = label != null ? 1 : 0;
		// Vector length is the size of the beacon ordering, plus one slot when a label is given.
		double[] vals = new double[beaconIdOrderingForFeatureVector_.size() + off];
        Map<String, Double> featureValueMap = new HashMap<String, Double>();
        // Keys use the M<major>:N<minor> form and ignore the uuid; when the same beacon appears
        // twice, the later accuracy wins.
        for(BeaconObservation obs:beacons){
            String key = "M" + obs.getMajor() + ":N" + obs.getMinor();
            Double val = obs.getAccuracy();
            featureValueMap.put(key, val);
        }
        
        for(int i=0; i<beaconIdOrderingForFeatureVector_.size(); i++) {
        	String key = beaconIdOrderingForFeatureVector_.get(i);
        	Double val = featureValueMap.get(key);
        	if(val != null) {
        		vals[i] = val;
        	}
        	else {
        		// Beacons missing from the scan get 9999, so an ordering [M1:N2, M3:N4] with only
        		// M1:N2 seen at 1.5 gives [1.5, 9999].
        		vals[i] = BeaconUtils.NULL_BEACON_DISTANCE_VALUE;
        	}
        }
        // now, set the label
        if(label != null) {
        	// Stores the label's position in the location list; a label not in the list yields -1.
        	vals[vals.length-1] = locationIds_.indexOf(label);
        }
		return vals;
	}
	
	@Override
	public double[] toInstance(BeaconObservation[] beacons) {
		return toInstanceValues(beacons);
	}

	public List<String> getLocationIds() {
		return locationIds_;
	}

	public void setLocationIds(List<String> locationIds) {
		this.locationIds_ = locationIds;
	}	

}
