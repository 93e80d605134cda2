/*
 * Holds one floor plan as Jackson-bound data (locations, edges, images, beacon setup) plus lookup
 * indexes derived from it, and follows "floorplan_link" tags on locations to other plans fetched
 * through FloorPlans. init rebuilds the id-to-location index and must run whenever the location
 * list changes, which the constructors, setLocations and the builder's build all do. The edge
 * table and the map of linked plans are built lazily on first use and then kept, so a location
 * lookup that misses locally, a link query or a summary can issue network requests.
 * FloorPlanBuilder assembles a plan from edge triples, creating bare locations for their
 * endpoints.
 */
package io.pribevex.floorplan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import io.pribevex.floorplan.beacon.BeaconConfiguration;
import io.pribevex.floorplan.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FloorPlan
{
	public static FloorPlanBuilder create()
	{
		return new FloorPlanBuilder();
	}
	
	/**
	 * Leaves every list null, so init builds an empty index and getLocations and getEdges return
	 * null until set.
	 */
	public FloorPlan()
	{
		init();
	}
	
	/**
	 * Jackson passes null for any property missing from the JSON; all fields are assigned before
	 * init so the index sees the locations.
	 */
	@JsonCreator
	public FloorPlan(@JsonProperty("id")String id, 
					 @JsonProperty("name")String name, 
					 @JsonProperty("branding")Branding branding, 
			 		 @JsonProperty("locations")List<Location> locations, 
			 		 @JsonProperty("edges")List<Edge> edges, 
			 		 @JsonProperty("images")List<Image> images, 
			 		 @JsonProperty("mappingToImages")Map<String, Coord> mappingToImages, 
			 		 @JsonProperty("beaconsConfiguration")BeaconConfiguration bconf,
			 		 @JsonProperty("linkedEdges")Map<String, Coord> linkedEdges)
	{
		this.id = id;
		this.name = name;
		this.branding = branding;
		this.locations = locations;
		this.edges = edges;
		this.images = images;
		this.mappingToImages = mappingToImages;
		this.beaconsConfiguration = bconf;
		this.linkedEdges = linkedEdges;
		init();
	}
	
	/**
	 * Rebuilds locationMap from scratch; when two locations share an id the later one in the list
	 * wins, and a null list yields an empty map.
	 */
	private void init()
	{
		this.locationMap = new HashMap<String, Location>();
		if (this.locations != null)
		{
			for (Location l : this.locations) locationMap.put(l.getId(), l);
		}
	}
	
	/**
	 * Triggers the lazy link fetch on first call; the returned set is a live view of the cached
	 * map's keys.
	 */
	@JsonIgnore
	public Set<String> getLinkedFloorPlanIds()
	{
		if (subFpMap == null) buildSubFpMap();
		return this.subFpMap.keySet();
	}
	
	/**
	 * Local index first, then a depth-first search of linked plans; null when neither has the id.
	 */
	public Location getLocation(String id)
	{
		Location loc = locationMap.get(id);
		if (loc == null) loc = getLocationInConnectedFloorplans(id);
		return loc;
	}
	
	/**
	 * Specify the sub floor plans manually, bypassing the recursive fetch
	 */
	public Location getLocation(String id, Map<String, FloorPlan> subFpMap)
	{
		// The supplied map replaces the cache for all later calls on this plan, not just this one.
		this.subFpMap = subFpMap;
		Location loc = locationMap.get(id);
		if (loc == null) loc = getLocationInConnectedFloorplans(id);
		return loc;
	}
	
	/**
	 * Never consults linked plans; the recursive search uses it to check a plan without
	 * re-entering the recursion.
	 */
	public Location getLocationNonRecursive(String id)
	{
		return locationMap.get(id);
	}
	
	/**
	 * A location carries the tag when tag.getTag returns non-null; only this plan's own locations
	 * are scanned.
	 */
	@JsonIgnore
	public Set<Location> getLocationsWithTag(Tag tag)
	{
		Set<Location> withTag = new HashSet<>();
		for (Location l : getLocations())
		{
			if (tag.getTag(l) != null) withTag.add(l);
		}
		return withTag;
	}
	
	private String name;
	private Branding branding;
	private List<Location> locations;
	private List<Edge> edges;
	private List<Image> images;
	private Map<String, Coord> mappingToImages;
	private String id;
	private BeaconConfiguration beaconsConfiguration;
	private Map<String, Coord> linkedEdges;
	
	/**
	 * Keyed by (start id, end id); built on the first getEdge and not rebuilt afterwards, so
	 * setEdges after a lookup does not change what getEdge returns.
	 */
	@JsonIgnore
	private Table<String,String,Edge> edgeLookup_;
	
	/**
	 * Derived from locations by init; the builder also writes to it directly.
	 */
	private Map<String, Location> locationMap;
	
	/**
	 * Linked plan id to fetched plan; null until first needed, then reused.
	 */
	private Map<String, FloorPlan> subFpMap;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Branding getBranding() {
		return branding;
	}

	public void setBranding(Branding branding) {
		this.branding = branding;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
		// Keeps locationMap in step with the new list.
		init();
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public Map<String, Coord> getMappingToImages() {
		return mappingToImages;
	}

	public void setMappingToImages(Map<String, Coord> mappingToImages) {
		this.mappingToImages = mappingToImages;
	}
	
	public Coord getImageMapping(String locationId)
	{
		// Null for a location id without a mapping.
		return mappingToImages.get(locationId);
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public List<Edge> getEdges() {
		return edges;
	}
	
	/**
	 * Direction matters: only an edge stored as start to end is found, so getEdge(b, a) is null
	 * when only a to b exists.
	 */
	public Edge getEdge(Location start, Location end)
	{
		buildEdgeLookup();
		return edgeLookup_.get(start.getId(), end.getId());
	}
	

	public Edge getEdge(String startId, String endId)
	{
		buildEdgeLookup();
		return edgeLookup_.get(startId, endId);
	}
	//TODO: will probably need to make this optionally threadsafe if we got multithreaded
	private void buildEdgeLookup()
	{
		if (edgeLookup_ == null)
		{
			edgeLookup_ = HashBasedTable.create();
			for (Edge e : getEdges())
			{
				// When two edges share the same start and end, the later one in the list replaces
				// the earlier in the table.
				edgeLookup_.put(e.getStart(), e.getEnd(), e);
			}
		}
	}

	public void setEdges(List<Edge> edges) {
		this.edges = edges;
	}

	public BeaconConfiguration getBeaconsConfiguration() {
		return beaconsConfiguration;
	}

	public void setBeaconsConfiguration(BeaconConfiguration beaconsConfiguration) {
		this.beaconsConfiguration = beaconsConfiguration;
	}
	
	public int getMaxLevelIndex()
	{
		// Starting at 0 means a plan with no locations, or whose levels are all 0 or below,
		// reports 0.
		int maxLevel = 0;
		for (Location loc : getLocations())
		{
			if (loc.getLevel() > maxLevel) maxLevel = loc.getLevel();
		}
		return maxLevel;
	}
	
	// fetches every floor plan linked through a "floorplan_link:<id>" tag
	private void buildSubFpMap()
	{
		this.subFpMap = new HashMap<>();
		for (Location fl : getLocations())
		{
			for (String tag : fl.getTags())
			{
				if (tag.startsWith("floorplan_link"))
				{
					// Only the part between the first and second colon is used:
					// floorplan_link:lobby gives lobby. Each distinct id is fetched once, and a
					// link to this plan's own id is skipped.
					String fpId = tag.split(":")[1];
					if (!fpId.equals(getId()))
					{
						FloorPlan subFp = subFpMap.get(fpId);
						if (subFp == null)
						{
							subFp = FloorPlans.get().get(fpId);
							subFpMap.put(fpId, subFp);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Breadth-first walk over this plan and every plan reachable through link tags. Each linked plan
	 * not yet in the summary or the queue is fetched over the network once.
	 */
	public FloorPlanSummary generateFloorPlanSummary()
	{
		FloorPlanSummary floorPlanSummary = new FloorPlanSummary();
		Queue<FloorPlan> fpQueue = new LinkedList<>();
		// Ids already queued; with the summary check this ends cycles, e.g. A links B and B links
		// A: B is queued once and its link back to A is dropped because A is already in the
		// summary.
		Set<String> queued = new HashSet<>();
		fpQueue.add(this);
		
		while(!fpQueue.isEmpty())
		{
			FloorPlan fpToProcess = fpQueue.poll();
			// Adding before scanning tags means a plan's link to itself is ignored.
			floorPlanSummary.addFloorPlan(fpToProcess);
			for (Location fl : fpToProcess.getLocations())
			{
				for (String tag : fl.getTags())
				{
					if (tag.startsWith("floorplan_link"))
					{
						String fpId = tag.split(":")[1];
						if (!floorPlanSummary.hasFloorPlanId(fpId) && queued.add(fpId))
						{
							FloorPlan fp = FloorPlans.get().get(fpId);
							fpQueue.add(fp);
						}
					}
				}
			}
		}
		return floorPlanSummary;
	}
	
	public Location getLocationInConnectedFloorplans(String id)
	{
		return getLocationInConnectedFloorplans(id, new HashSet<String>());
	}
	
	public Location getLocationInConnectedFloorplans(String id, Set<String> searched)
	{
		// The searched set of plan ids is shared across the whole recursion, so each plan is
		// expanded at most once and cycles between linked plans terminate.
		if (!searched.contains(this.id))
		{
			searched.add(this.id);
			if (subFpMap == null) buildSubFpMap();
			// Depth first: each child's own locations are checked, then its links, before the next
			// child is tried; the first match wins.
			for(FloorPlan fp : this.subFpMap.values())
			{
				Location l = fp.getLocationNonRecursive(id);
				if (l != null) return l;
				l = fp.getLocationInConnectedFloorplans(id, searched);
	 			if (l != null) return l;
			}
		}
		return null;
	}

	/**
	 * Edges are read as undirected here, unlike getEdge; a self-loop adds the location's own id.
	 */
	public Set<String> getAjacentLocations(String locationId)
	{
		Set<String> res = new HashSet<>();
		for (Edge edge : getEdges())
		{
			//look for edges whose start/end is the location
			if (edge.getStart().equals(locationId))
			{
				res.add(edge.getEnd());
			}
			else if (edge.getEnd().equals(locationId))
			{
				res.add(edge.getStart());
			}
		}
		return res;
	}
	
	public Map<String, Coord> getLinkedEdges() {
		return linkedEdges;
	}

	public void setLinkedEdges(Map<String, Coord> linkedEdges) {
		this.linkedEdges = linkedEdges;
	}


	/**
	 * The plan starts with empty mutable lists so edges and locations can be appended in place.
	 */
	public static class FloorPlanBuilder
	{
		private List<Edge> edges = new ArrayList<>();
		private List<Location> locations = new ArrayList<>();
		private FloorPlan floorPlan = new FloorPlan(null, null, null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new HashMap<>(), null, new HashMap<>());
		
		public FloorPlanBuilder edge(String start, String end, double weight)
		{
			// Edges are appended in call order; the edge table is not built yet, so the first
			// getEdge picks them all up.
			floorPlan.getEdges().add(new Edge(start, end, 0.0, weight, null));
			location(start);
			location(end);
			return this;
		}
		
		/**
		 * Adds a bare Location for ids not yet known and indexes it, so a repeated id adds nothing.
		 */
		private void location(String id)
		{
			// getLocation also searches linked plans, so an id found there is not added locally.
			if (floorPlan.getLocation(id) == null)
			{
				Location loc = new Location();
				loc.setId(id);
				floorPlan.getLocations().add(loc);
				floorPlan.locationMap.put(id, loc);
			}
		}
		
		public FloorPlan build()
		{
			// Rebuilds locationMap from the list, matching what location() already inserted.
			floorPlan.init();
			return floorPlan;
		}
	}
}
