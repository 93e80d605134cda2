/*
 * Picks and loads a location model for a set of observations. The observations are copied and
 * ordered by BeaconUtils.BEACON_DISTANCE_COMPARATOR. A pluggable strategy maps that list to a
 * model id, and a pluggable loader turns the id into a LocationPredictor.
 */
package io.pribevex.rf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationPredictorProvider {

	
	private ModelSelectionStrategy modelSelector_;
	
	private ModelLoader modelLoader_;
	
	public LocationPredictorProvider(ModelSelectionStrategy modelSelector, ModelLoader modelLoader) {
		this.modelSelector_ = modelSelector;
		this.modelLoader_ = modelLoader;
	}
	
	
	
	public LocationPredictor getLocator(BeaconObservations obs){
		LocationPredictor locator = null;
		try{
			//sort top beacons
			ArrayList<BeaconObservation> sorted = new ArrayList<BeaconObservation>(obs.getObservations());
			Collections.sort(sorted, BeaconUtils.BEACON_DISTANCE_COMPARATOR);						
			String modelId = modelSelector_.getModelId(sorted);
			// A null id means no model applies, so null is returned; strategy or loader exceptions
			// are printed and also give null.
			if (modelId != null){
				locator = modelLoader_.loadModel(modelId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return locator;
	}
		
	
	public static interface ModelLoader{
		
		public LocationPredictor loadModel(String modelId);
			
	}

	
	public static interface ModelSelectionStrategy{
		
		public String getModelId(List<BeaconObservation> top);
		
	}
	
}
