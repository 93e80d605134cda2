/*
 * Maps location ids to confidences and records the construction time in milliseconds, which
 * TrackingLocator compares against its age limit. Instances merge by summing per id, and the
 * highest-scoring id can be picked out.
 */
package io.pribevex.rf;

import java.util.HashMap;
import java.util.Map;

/**
 * Prediction details include the creation time of the prediction.
 * This is to support tracking, so we know if predictions should be 
 * used.
 * 
 */
public class PredictionDetails {

    
    private Map<String, Double> predictionConfidences = new HashMap<String, Double>();
    
    private long creationTime = System.currentTimeMillis();
    
    public PredictionDetails(){
        
    }
    
    /**
     * A second call with the same id replaces the earlier confidence rather than adding to it.
     */
    public void addPrediction(String locationId, double conf){
        predictionConfidences.put(locationId, conf);
    }
    
    public Map<String,Double> getConfidences(){
        return predictionConfidences;
    }
    
    /**
     * Sums per id, so merging {A:0.6} into {A:0.2, B:0.3} gives {A:0.8, B:0.3}; the argument is
     * only read.
     */
    public void addPredictions(PredictionDetails details){
        for(String key : details.predictionConfidences.keySet()){
            Double newval = details.predictionConfidences.get(key);
            Double curr = predictionConfidences.get(key);
            newval = (curr != null) ? (curr + newval) : newval;
            predictionConfidences.put(key, newval);
        }
    }
    
    /**
     * Starting at -1 lets any non-negative confidence win; ties go to whichever key the HashMap
     * yields first.
     */
    public PredictionDetail bestPrediction(){
        double bestConf = -1;
        String bestId = null;
        for(String key : predictionConfidences.keySet()){
            double conf = predictionConfidences.get(key);
            if (conf > bestConf){
                bestConf = conf;
                bestId = key;
            }
        }
        return new PredictionDetail(bestId, bestConf);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }
}
