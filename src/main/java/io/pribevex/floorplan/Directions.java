/*
 * Holds an ordered list of route steps, which Jackson can build from a "steps" property. It lazily
 * derives two lookups from them: the distinct start location ids, and a map from start id to step.
 * Both lookups are built on first use and then cached. Both skip the first two steps, which
 * matches the two introductory steps DirectionsGenerator.getRouteSteps puts at the front.
 */
package io.pribevex.floorplan;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Directions {
	private List<RouteStep> steps;
	/**
	 * Cache built by buildStartLocations; null means it has not been built yet.
	 */
	private List<String> startLocations;
	/**
	 * Cache built by buildLocToRouteStepMap; null means it has not been built yet.
	 */
	private Map<String, RouteStep> locToRouteStepMap;
	public Directions(@JsonProperty("steps") List<RouteStep> steps) {
		this.steps = steps;
	}
	/**
	 * @return the steps
	 */
	public List<RouteStep> getSteps() {
		return steps;
	}
	/**
	 * @param steps the steps to set
	 */
	public void setSteps(List<RouteStep> steps) {
		this.steps = steps;
	}

	public List<String> getStartLocations() {
		if(startLocations == null) {
			buildStartLocations();
		}
		return startLocations;
	}

	/**
	 * Keeps the first occurrence of each start id, in step order. With two or fewer steps the list
	 * is empty.
	 */
	private void buildStartLocations() {
		startLocations = new ArrayList<String>();
		for(int i = 2; i < getSteps().size();i++) {
			if(!startLocations.contains(getSteps().get(i).getStartId())) {
				startLocations.add(getSteps().get(i).getStartId());
			}
		}
	}
	public RouteStep getRouteStep(String locationId) {
		if(locToRouteStepMap == null) {
			buildLocToRouteStepMap();
		}
		return locToRouteStepMap.get(locationId);
	}
	
	/**
	 * When several steps share a start id, the last one wins, so getRouteStep returns the latest
	 * step leaving that location.
	 */
	private void buildLocToRouteStepMap() {
		locToRouteStepMap = new HashMap<String, RouteStep>();
		for(int i = 2; i < getSteps().size();i++) {
			locToRouteStepMap.put(getSteps().get(i).getStartId(), getSteps().get(i));
		}
	}


}
