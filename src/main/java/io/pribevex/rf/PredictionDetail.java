/*
 * One location id with its confidence; PredictionDetails.bestPrediction returns a null id and -1
 * when it has no entries.
 */
package io.pribevex.rf;

public class PredictionDetail {


    private String locationId;

    private double confidence;


    public PredictionDetail(String locationId, double confidence){
        this.locationId = locationId;
        this.confidence = confidence;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }
}
