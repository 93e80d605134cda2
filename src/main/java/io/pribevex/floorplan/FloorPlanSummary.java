/*
 * Merges the locations of several floor plans into flat lookups keyed by location id, and parses
 * "p:" tags into time windows that point names at locations. Plans are added one at a time with
 * addFloorPlan, which generateFloorPlanSummary calls in breadth-first order; a location id seen in
 * a later plan overwrites the earlier entries in both maps.
 */
package io.pribevex.floorplan;

import io.pribevex.floorplan.tags.LocWindow;
import io.pribevex.floorplan.tags.Tag;
import io.pribevex.floorplan.tags.ValidTimeWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Create a summary of the FloorPlan and any subFloorPlan's accessible from it
 */
public class FloorPlanSummary
{
	private List<FloorPlan> floorPlanList_ = new ArrayList<>();
	private Map<String, String> locIdFloorPlanIdMap_ = new HashMap<>();
	private Map<String, Location> locIdLocationMap_ = new HashMap<>();
	/**
	 * Pointer name to windows, in the order their tags were processed.
	 */
	private Map<String, List<LocWindow>> pointerLocWindowMap_ = new HashMap<>();
	
	public int getLocationCount()
	{
		return this.locIdLocationMap_.values().size();
	}

	public boolean hasFloorPlanId(String floorPlanId)
	{
		// Linear in the number of plans added so far.
		for (FloorPlan fp : this.floorPlanList_)
		{
			if (fp.getId().equals(floorPlanId)) return true;
		}
		return false;
	}

	public void addFloorPlan(FloorPlan fp)
	{
		floorPlanList_.add(fp);
		for (Location loc : fp.getLocations())
		{
			locIdFloorPlanIdMap_.put(loc.getId(), fp.getId());
			locIdLocationMap_.put(loc.getId(), loc);
			processTags(loc.getId(), loc.getTags());
		}
	}
	
	private void processTags(String locId, List<String> tags)
	{
		for (String tag : tags)
		{
			/*
			 * p-tag maps one or more pointer names to this location for a time window
			 * p:<name>[:<name>...]:<startDate>:<endDate>:<TZ>
			 */
			if (tag.startsWith("p:"))
			{
				// Example: p:alpha:beta:S:E:UTC splits into alpha, beta, S, E, UTC; the last three
				// are start, end and zone, the rest are names. Fewer than three fields after the
				// prefix makes the index negative and throws.
				String [] parts = tag.substring(2).split(":");
				List<String> names = new ArrayList<>();
				for (int i = 0; i < parts.length - 3; i++)
				{
					String name = parts[i].trim();
					// Blank names are dropped, so p::S:E:UTC maps no name.
					if (name.length() > 0) names.add(name.trim());
				}
				
				String start = parts[parts.length - 3];
				String end = parts[parts.length - 2];
				String timeZoneId = parts[parts.length - 1];
				// Java's TimeZone falls back to GMT for an unrecognised id instead of failing.
				TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
				ValidTimeWindow validTimeWindow = ValidTimeWindow.from(start, end, timeZone);
				// One LocWindow object is shared by every name in the tag.
				LocWindow locWindow = new LocWindow();
				locWindow.setValidTimeWindow(validTimeWindow);
				locWindow.setLocationId(locId);
				for (String name : names)
				{
					List<LocWindow> locWindows = this.pointerLocWindowMap_.get(name);
					if (locWindows == null) locWindows = new ArrayList<>();
					locWindows.add(locWindow);
					this.pointerLocWindowMap_.put(name, locWindows);
				}
			}
		}
	}
	
	public String getFloorplanId(String locationId)
	{
		return this.locIdFloorPlanIdMap_.get(locationId);
	}
	
	public Location getLocation(String locationId)
	{
		return this.locIdLocationMap_.get(locationId);
	}
	
	public Set<Location> getLocationsWithTag(Tag tag)
	{
		Set<Location> withTag = new HashSet<>();
		for (Location l : this.locIdLocationMap_.values())
		{
			if (tag.getTag(l) != null) withTag.add(l);
		}
		return withTag;
	}

	public Map<String, List<LocWindow>> getPointerLocWindowMap()
	{
		return pointerLocWindowMap_;
	}

	public void setPointerLocWindowMap(Map<String, List<LocWindow>> pointerLocWindowMap)
	{
		this.pointerLocWindowMap_ = pointerLocWindowMap;
	}

	public String getLocIdForPointer(String pointer)
	{
		// Returns the first currently valid window in insertion order, so earlier plans and
		// earlier tags take precedence when windows overlap; null if none is valid or the name is
		// unknown.
		List<LocWindow> locWindows = this.pointerLocWindowMap_.get(pointer);
		if (locWindows != null)
		{
			for (LocWindow locWindow : locWindows)
			{
				if (locWindow.getValidTimeWindow().withinTimeWindow())
				{
					return locWindow.getLocationId();
				}
			}
		}
		return null;
	}
}
