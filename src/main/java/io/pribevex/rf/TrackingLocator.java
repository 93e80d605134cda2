/*
 * Produces a smoothed location id from beacon observations in three stages. The floor-plan
 * predictor picks a plan id, that plan's floor model picks a floor, and the location model
 * registered for plan and floor gives per-location confidences. Each result is appended to a
 * shared track. The answer is the location with the highest summed confidence over entries younger
 * than maxPredictionAge.
 */
package io.pribevex.rf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingLocator {
	
	private FloorPlanPredictor floorPlanPredictor = new FloorPlanPredictor();
	
	private Map<String, LocatorModelLoader> locators = new HashMap<String, LocatorModelLoader>();
	
	private Map<String, FloorLocatorModelLoader> floorPredictors = new HashMap<String, FloorLocatorModelLoader>();
	
	private long maxPredictionAge = 5000;
	
	private List<PredictionDetails> currentTrack = new ArrayList<PredictionDetails>();
	
	public TrackingLocator(){
		
	}
	
	public void addFloorLocator(String floorplanId, FloorLocatorModelLoader floorLocator){
		floorPredictors.put(floorplanId, floorLocator);
	}
	
	public void addFloorPlanBeaconIndex(String floorplanId, String floorBeacons){
		floorPlanPredictor.addFloorPlanToPredict(floorplanId, floorBeacons);
	}
	
	
	public void addLocator(String fpId, String level, LocatorModelLoader loc){
		// The key must match the lookup in predictLocationWithBeacons, which joins the plan id and
		// the predicted floor with a dot.
		locators.put(fpId+"."+level, loc);
	}
	
	
	public String predictLocationWithBeacons(final BeaconObservations obs){
		String prediction = null;
		try {
			String fpId = floorPlanPredictor.predictFloorPlanId(obs);
			if (fpId != null) {
				// A plan id with no registered floor loader throws NullPointerException here,
				// which the catch turns into a null result.
				FloorPredictor floorPredictor = floorPredictors
						.get(fpId).getModel();
				String floor = floorPredictor.predictFloorWithBeacons(obs);
				if (floor != null) {
					LocatorModelLoader locatorLoader = locators.get(fpId
							+ "." + floor);
					LocationPredictor model = (locatorLoader != null) ? locatorLoader
							.getModel() : null;
					if (model != null) {
						PredictionDetails details = model.predictionLocationWithDetails(obs);
						if (details != null){
							// Same lock as the synchronized decideCurrentPrediction, so appending
							// and pruning never interleave.
							synchronized (this) {
								currentTrack.add(details);
							}
							prediction = decideCurrentPrediction();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prediction;
	}
	

	

	/**
	 * With the default limit, drops entries 5000 ms old or older, then sums the rest. Example:
	 * recent {A:0.6, B:0.4} and {B:0.7} give A 0.6 and B 1.1, so B is returned. An empty track
	 * yields null.
	 */
	public synchronized String decideCurrentPrediction(){
		long now = System.currentTimeMillis();
		List<PredictionDetails> newTrack = new ArrayList<PredictionDetails>();
		for(PredictionDetails details : currentTrack){
			long diff = now - details.getCreationTime();
			if (diff < maxPredictionAge){
				newTrack.add(details);
			}
		}
		currentTrack = newTrack;
		PredictionDetails combined = new PredictionDetails();
		for(PredictionDetails details : currentTrack){
			combined.addPredictions(details);
		}
		return combined.bestPrediction().getLocationId();
	}
	
}
