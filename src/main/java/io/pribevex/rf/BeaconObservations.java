/*
 * A mutable list of beacon observations that starts empty and is filled one item at a time or
 * replaced whole; FloorPlanPredictor reads it as one scan.
 */
package io.pribevex.rf;

import java.util.ArrayList;
import java.util.List;

public class BeaconObservations {

	private List<BeaconObservation> observations_;
	
	public BeaconObservations() {
		this.observations_ = new ArrayList<BeaconObservation>();
	}

	public void addObservation(BeaconObservation obs) {
		observations_.add(obs);
	}
	
	public List<BeaconObservation> getObservations() {
		return observations_;
	}

	public void setObservations(List<BeaconObservation> observations) {
		this.observations_ = observations;
	}
	
}
