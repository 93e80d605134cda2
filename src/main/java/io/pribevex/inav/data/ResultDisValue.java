/*
 * Pairs a location id with a confidence score, and offers a comparator that orders pairs from
 * highest to lowest confidence.
 */
package io.pribevex.inav.data;

import java.util.Comparator;

public class ResultDisValue {
	
	/**
	 * Descending by confidence: 0.9 sorts before 0.4, and equal values compare as 0.
	 */
	public static Comparator<ResultDisValue> DIS_VALUE_COMPARATOR = new Comparator<ResultDisValue>() {
		
		@Override
		public int compare(ResultDisValue o1, ResultDisValue o2) {
			return o1.getConfidence() > o2.getConfidence() ? -1 
				: o1.getConfidence() < o2.getConfidence() ? 1 : 0;
		}
	};

	private String locationId;
	private double confidence;
	
	public ResultDisValue(){
		
	}
	
	public ResultDisValue(String locationId, double confidence){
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
	
	@Override
	public String toString(){
		// Two decimals with a minimum width of four, so id A with confidence 0.8765 prints "A :
		// 0.88".
		return String.format("%s : %4.2f", locationId, confidence);
	}
}
