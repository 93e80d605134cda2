/*
 * Holds the app's settings as a Jackson-bound bean: identity and version, service endpoints,
 * positioning options, room mappings, menu options and floor-plan data, each with a plain getter
 * and setter. getManualOptionList is the only derived view. It turns the manual location options
 * into search results and is marked @JsonIgnore so that Jackson does not treat it as a property.
 */
package io.pribevex.stthomas.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.pribevex.stthomas.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {
	
	private String id;
	private int version;
	
	private String name;

	private String updateUrl;
	
	private String uriPrefix;
	
	private String floorPlanId;
	
	private String positioningEndpointBase;
	private String positioningStrategy;
	private String pseudonymLookupEndpoint;
	private String pseudonymCreationEndpoint;
	private String directionsEndpointBase;
	private String closestDirectionsEndpoint;
	private String beaconUUID;
	
	/**
	 * Defaults to 5 seconds when the loaded config does not set a value.
	 */
	private int positioningTimeoutInSec=5;
	
	/**
	 * Starts as an empty map, so it stays non-null until a setter replaces it; the other
	 * collections start as null.
	 */
	private Map<String, RoomMappingRecord> roomMapping = new HashMap<String, RoomMappingRecord>();
	private List<String> roomAreaCodes;
	private List<String> roomAreaNames;

	private List<RootMenuOption> rootMenuOptions;
	
	private List<FloorPlanManualLocationSelectionOption> floorPlanManualLocationSelectionOptions;
	
	private Map<String,List<String>> floorPlanLevelIds;

	/**
	 * Converts each manual location option to a search result in list order and drops any option
	 * whose conversion yields null. The options list must have been set first, because the loop
	 * reads it directly; an empty list gives an empty result.
	 */
	@JsonIgnore
	public List<SearchResult> getManualOptionList()
	{
		List<SearchResult> resList = new ArrayList<SearchResult>();
		for(FloorPlanManualLocationSelectionOption fpOption:floorPlanManualLocationSelectionOptions)
		{
			SearchResult r = fpOption.getManualOptionAsSearchResult();
			if(r != null)
			{
				resList.add(r);
			}
		}
		
		return resList;
	}
	
	public String getBeaconUUID()
	{
		return beaconUUID;
	}
	
	public void setBeaconUUID(String beaconUUID)
	{
		this.beaconUUID = beaconUUID;
	}
	
	public String getClosestDirectionsEndpoint()
	{
		return closestDirectionsEndpoint;
	}
	
	public void setClosestDirectionsEndpoint(String closestDirectionsEndpoint)
	{
		this.closestDirectionsEndpoint = closestDirectionsEndpoint;
	}
	
	/**
	 * Reads the directionsEndpoint field declared at the end of the class, which is separate from
	 * directionsEndpointBase.
	 */
	public String getDirectionsEndpoint()
	{
		return directionsEndpoint;
	}
	public void setDirectionsEndpoint(String directionsEndpoint)
	{
		this.directionsEndpoint = directionsEndpoint; 
	}
	public String getFloorPlanId()
	{
		return floorPlanId;
	}
	public void setFloorPlanId(String floorplanId)
	{
		this.floorPlanId = floorplanId;
	}
	public List<FloorPlanManualLocationSelectionOption> getFloorPlanManualLocationSelectionOptions()
	{
		return floorPlanManualLocationSelectionOptions;
	}
	
	public void setFloorPlanManualLocationSelectionOptions(List<FloorPlanManualLocationSelectionOption> floorPlanManualLocationSelectionOptions)
	{
		this.floorPlanManualLocationSelectionOptions = floorPlanManualLocationSelectionOptions;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Reads the positioningEndpoint field declared at the end of the class, which is separate from
	 * positioningEndpointBase.
	 */
	public String getPositioningEndpoint() {
		return positioningEndpoint;
	}
	public void setPositioningEndpoint(String positioningEndpoint) {
		this.positioningEndpoint = positioningEndpoint;
	}
	public String getPositioningStrategy() {
		return positioningStrategy;
	}
	public void setPositioningStrategy(String positioningStrategy) {
		this.positioningStrategy = positioningStrategy;
	}
	public String getPseudonymCreationEndpoint() {
		return pseudonymCreationEndpoint;
	}
	public void setPseudonymCreationEndpoint(String pseudonymCreationEndpoint) {
		this.pseudonymCreationEndpoint = pseudonymCreationEndpoint;
	}
	public String getPseudonymLookupEndpoint() {
		return pseudonymLookupEndpoint;
	}
	public void setPseudonymLookupEndpoint(String pseudonymLookupEndpoint) {
		this.pseudonymLookupEndpoint = pseudonymLookupEndpoint;
	}
	public List<String> getRoomAreaCodes() {
		return roomAreaCodes;
	}
	public void setRoomAreaCodes(List<String> roomAreaCodes) {
		this.roomAreaCodes = roomAreaCodes;
	}
	public List<String> getRoomAreaNames() {
		return roomAreaNames;
	}
	public void setRoomAreaNames(List<String> roomAreaNames) {
		this.roomAreaNames = roomAreaNames;
	}
	/**
	 * Returns the stored map itself, not a copy, so a caller's changes alter this config.
	 */
	public Map<String, RoomMappingRecord> getRoomMapping() {
		return roomMapping;
	}
	public void setRoomMapping(Map<String, RoomMappingRecord> roomMapping) {
		this.roomMapping = roomMapping;
	}
	public List<RootMenuOption> getRootMenuOptions() {
		return rootMenuOptions;
	}
	public void setRootMenuOptions(List<RootMenuOption> rootMenuOptions) {
		this.rootMenuOptions = rootMenuOptions;
	}
	
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public String getUriPrefix() {
		return uriPrefix;
	}
	public void setUriPrefix(String uriPrefix) {
		this.uriPrefix = uriPrefix;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getPositioningEndpointBase() {
		return positioningEndpointBase;
	}
	public void setPositioningEndpointBase(String positioningEndpointBase) {
		this.positioningEndpointBase = positioningEndpointBase;
	}
	public String getDirectionsEndpointBase() {
		return directionsEndpointBase;
	}
	public void setDirectionsEndpointBase(String directionsEndpointBase) {
		this.directionsEndpointBase = directionsEndpointBase;
	}
	
	
	public int getPositioningTimeoutInSec() {
		return positioningTimeoutInSec;
	}
	public void setPositioningTimeoutInSec(int positioningTimeoutInSec) {
		this.positioningTimeoutInSec = positioningTimeoutInSec;
	}
	
	
	public Map<String, List<String>> getFloorPlanLevelIds()
	{
		return floorPlanLevelIds;
	}
	
	public void setFloorPlanLevelIds(Map<String, List<String>> floorPlanLevelIds)
	{
		this.floorPlanLevelIds = floorPlanLevelIds;
	}
	
	
	/**
	 * These two fields back get/setPositioningEndpoint and get/setDirectionsEndpoint; their place
	 * in the class does not matter to Java.
	 */
	private String positioningEndpoint;
	private String directionsEndpoint;
	

}
