/*
 * Encodes observations as a fixed vector of the n_ nearest known beacons, with three slots each
 * for major, minor and accuracy. Predicted class indices map back to location ids by list
 * position. Only beacons named in the feature-ordering list count as known.
 */
package io.pribevex.rf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopNFormat implements BeaconInstanceFormat, Serializable{
    
    static final long serialVersionUID = 8934314652175299375L;
    
    private int n_ = 3;
    
    
    /**
     * Used as a set; lookups build keys as "M"+major+":N"+minor, so entries must be in that form
     * to match.
     */
    private Map<String,Boolean> validBeacons_ = new HashMap<String, Boolean>();
    
    private List<String> locationIds_;
    
    private List<String> beaconIdOrderingForFeatureVector_;
    
    public TopNFormat(){}

    
    public TopNFormat(List<String> locationIds,
            List<String> beaconIdOrderingForFeatureVector){
        
        locationIds_ = locationIds;
        beaconIdOrderingForFeatureVector_ = beaconIdOrderingForFeatureVector;
        
        for(String beaconId : beaconIdOrderingForFeatureVector_){
            validBeacons_.put(beaconId, true);
        }
    }


    @Override
    public String toId(double v) {
        // The class index is truncated to int and must lie inside locationIds_, or get throws.
        return locationIds_.get((int)v);
    }

 
    public double[] toInstanceValues(BeaconObservation[] beacons){
        // Unfilled slots keep these defaults, so fewer than n_ known beacons still give a
        // full-length vector.
        double[] vals = new double[n_*3];
        for(int i = 0;i<n_;i++){
            vals[n_*i+2]=BeaconUtils.NULL_BEACON_DISTANCE_VALUE;
            vals[n_*i+1]=-999;
            vals[n_*i]=-999;
        }
        List<BeaconObservation> sortedValid = new ArrayList<BeaconObservation>(Arrays.asList(beacons));
        // Sorting a copy leaves the caller's array order unchanged and puts the comparator's first
        // beacons at the front of the vector.
        Collections.sort(sortedValid, BeaconUtils.BEACON_DISTANCE_COMPARATOR);

        int n = 0;
        for (BeaconObservation obs : sortedValid){
            String key = "M"+(obs.getMajor())+":N"+(obs.getMinor());
            if (validBeacons_.containsKey(key)){
            int base = n*3;
            vals[base] = obs.getMajor();
            vals[base+1] = obs.getMinor();
            vals[base+2] = obs.getAccuracy();
            n++;
            }
            // Stops once n_ known beacons are written; with n_ = 3 they fill slots 0-2, 3-5 and
            // 6-8.
            if (n == n_)
                break;
        }
        return vals;
    }

    
    @Override
    public double[] toInstance(BeaconObservation[] beacons) {
        return toInstanceValues(beacons);
    }

}
