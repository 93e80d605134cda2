/*
 * Retrofit interface for the map storage server: current-version records, versioned plan JSON and
 * a beacon mapping, each decoded by the adapter's converter.
 */
package io.pribevex.floorplan;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Path;

public interface FloorPlanSvc
{
	/**
	 * Read once when the interface is initialised; the floorplan.endpoint system property
	 * overrides the built-in default.
	 */
	public static final String DEFAULT_ENDPOINT = System.getProperty("floorplan.endpoint", "https://maps-storage.example");

	@GET("/{floorplan}.current.json")
	public Version getCurrentFloorPlanVersion(@Path("floorplan") String floorplan);
	
	@GET("/{floorplan}.{version}.json")
    public FloorPlan getFloorPlan(@Path("floorplan") String floorplan, 
			@Path("version") String version);
	
	@GET("/000-beacon-mapping/beacons_opry.json")
	public Map<String, String> getBeaconInfo();

}
