/*
 * Chooses a model id by asking the floor predictor which level the observed beacons are on, then
 * naming the model file for that level.
 */
package io.pribevex.rf;

import java.util.List;

public class FloorBasedModelSelectionStrategy implements LocationPredictorProvider.ModelSelectionStrategy {
	
	private FloorPredictor floorPredictor_;
	
	public FloorBasedModelSelectionStrategy(FloorPredictor floorPredictor) {
		this.floorPredictor_ = floorPredictor;
	}
	
	@Override
	public String getModelId(List<BeaconObservation> obs) {
		String modelId = null;
		// A non-numeric floor string makes parseInt throw NumberFormatException; level 2 gives
		// trained-classifier-level-2.model.
		Integer level = Integer.parseInt(floorPredictor_.predictFloorWithBeacons(obs
				.toArray(new BeaconObservation[0])));
		if(level != null) {
			modelId = "trained-classifier-level-" + level + ".model";
		}
		return modelId;
	}
}
