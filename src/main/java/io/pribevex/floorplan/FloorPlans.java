/*
 * Fetches floor plans and beacon data over HTTP through a Retrofit proxy of FloorPlanSvc, decoding
 * JSON with Jackson. Each plan fetch takes two requests: the current version record, then the plan
 * at that version.
 */
package io.pribevex.floorplan;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

public class FloorPlans
{
	public static FloorPlans get()
	{
		// Builds a new adapter on every call; FloorPlan calls this for each linked plan it
		// fetches.
		return new FloorPlans(FloorPlanSvc.DEFAULT_ENDPOINT);
	}
	
	public static FloorPlans from(String url)
	{
		return new FloorPlans(url);
	}
	
	private FloorPlanSvc svc;	
	
	private FloorPlans(String url)
	{
		svc = new RestAdapter.Builder()
			.setConverter(new JacksonConverter())
			.setEndpoint(url)
			.build()
			.create(FloorPlanSvc.class);
	}

	public FloorPlan get(String floorplan)
	{
		return get(new FloorPlanId(floorplan));
	}
	
	public FloorPlan get(FloorPlanId id)
	{
		// Alternate names resolve to their root plan, so mall$night fetches mall.
		String floorplan = id.getRootName().toString();
		Version version = getCurrentVersion(floorplan);
		return svc.getFloorPlan(floorplan, version.getId());
	}
	
	public Map<String, Integer> getBeaconInfoMap()
	{
		// Beacon id to QR value, as served.
		Map<String, String> b2qr = this.svc.getBeaconInfo();
		
		// get QR -> Level
		Map<String, Integer> qr2l = new HashMap<>();
		Map<String, Integer> b2l = new HashMap<>();
		FloorPlan fp = get("beacons_opry");
		for (Location loc : fp.getLocations())
		{
			// A location's first tag is taken as its QR value; a later location with the same QR
			// replaces the level.
			if (loc.getTags() != null && loc.getTags().size()>0)
			{
				String qr = loc.getTags().get(0);
				qr2l.put(qr, loc.getLevel());
			}
		}
		
		for (Map.Entry<String, String> entry : b2qr.entrySet())
		{
			String qr = entry.getValue();
			Integer level = qr2l.get(qr);
			// Beacons whose QR has no location get a null level rather than being left out.
			b2l.put(entry.getKey(), level);
		}
		
		return b2l;
	}
	
	/**
	 * A failed request is printed and thrown on to the caller.
	 */
	public Version getCurrentVersion(String  floorplan)
	{
		Version version = null;
		try
		{
			version = svc.getCurrentFloorPlanVersion(floorplan);
		}
		catch(Exception e)
		{
			//TODO log better
			e.printStackTrace();
			throw e;
		}
		return version;
	}

}
