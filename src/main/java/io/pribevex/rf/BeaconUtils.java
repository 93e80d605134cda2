package io.pribevex.rf;

import java.util.Comparator;

public class BeaconUtils {
	
	public static final int NULL_BEACON_DISTANCE_VALUE = 9999;
	
	/**
	 * Orders by ascending distance with negative distances last; equal distances, and any two
	 * negative ones, compare as 0.
	 */
	public static final Comparator<BeaconObservation> BEACON_DISTANCE_COMPARATOR = new Comparator<BeaconObservation>() {

		@Override
		public int compare(BeaconObservation o1, BeaconObservation o2) {
			int i = 1;
			if(o1.getAccuracy() == o2.getAccuracy()) {
				i = 0;
			} 
			else if(o1.getAccuracy() < 0) {
				i = o2.getAccuracy() < 0 ? 0 : 1;
			}
			else if(o2.getAccuracy() < 0) {
				i = -1;
			}
			else if(o1.getAccuracy() < o2.getAccuracy()) {
				i = -1;
			}
			return i;
		}	
	};	
	
}
