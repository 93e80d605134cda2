/*
 * Describes one configurable menu entry, bound from JSON, and turns it into a SearchResult whose
 * payload depends on its type string. getItemAsSearchResult picks the payload field by type, and
 * for saved locations it asks ParkingSpotManager through the given Activity.
 * getOptionsAsSearchResultList turns the nested manual options into search results.
 */
package io.pribevex.stthomas.config;

import android.app.Activity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.pribevex.stthomas.parking.ParkingSpotManager;
import io.pribevex.stthomas.search.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Item {
	/**
	 * Payload for ClosestSearch results, and for SavedLocation results when no parking spot is
	 * stored.
	 */
	private String search;
	private String title;
	private String type; //not limited to, but includes: SearchResult.Type.toString
	
	private String lat;
	private String lng;
	private String locationTypeName;
	private String placeTitle;
	private String savedTitle;
	private String saveId;
	/**
	 * Payload for RoomNumberSearch and CategoryLocationSearch results.
	 */
	private String tag;
	/**
	 * Payload for SpecificLocation results.
	 */
	private String targetLocationId;
	private String unsavedTitle;
	
	private String requiredTag;
	
	private String msg;
	private String errorMsg;
	
	private List<FloorPlanManualLocationSelectionOption> options;
	private Map<String,List<String>> textOptions;
	public Item(){}
	
	/**
	 * Unlike AppConfig.getManualOptionList, this keeps null conversions in the list, so callers
	 * may see null entries. The options list must be set before the call.
	 */
	@JsonIgnore
	public List<SearchResult> getOptionsAsSearchResultList(){
		List<SearchResult> res = new ArrayList<SearchResult>();
		for(FloorPlanManualLocationSelectionOption option : this.options){
			res.add(option.getManualOptionAsSearchResult());
		}
		
		return res;
	}
	
	/**
	 * Compares type against each SearchResult.Type name in turn. Type must be non-null, and a type
	 * that matches none of the names returns null.
	 */
	@JsonIgnore
	public SearchResult getItemAsSearchResult(Activity activity){
		SearchResult result;
		
		if(type.equals(SearchResult.Type.ClosestSearch.toString())){
			result = new SearchResult<String>(SearchResult.Type.ClosestSearch, search, title, this);
		} else if(type.equals(SearchResult.Type.SavedLocation.toString())){
			// A stored parking spot becomes the payload, shown with savedTitle; with none stored,
			// the search text and unsavedTitle are used.
			String locationId = ParkingSpotManager.getParkingSpot(activity);
			if(locationId == null){
				result = new SearchResult<String>(SearchResult.Type.SavedLocation, search, unsavedTitle, this);
			} else {
				result = new SearchResult<String>(SearchResult.Type.SavedLocation, locationId, savedTitle, this);
			}
		} else if(type.equals(SearchResult.Type.ExternalMap.toString())){
			// For lat 40.7, lng -73.9 and placeTitle Lobby, the query ends in loc:40.7,-73.9
			// (Lobby); any null part appears as the text null.
			String geoUri = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + " (" + placeTitle + ")";
			result = new SearchResult<String>(SearchResult.Type.ExternalMap, geoUri, title, this);
		} else if(type.equals(SearchResult.Type.SpecificLocation.toString())){
			result = new SearchResult<String>(SearchResult.Type.SpecificLocation, targetLocationId, title, this);
		} else if(type.equals(SearchResult.Type.RoomNumberSearch.toString())){
			result = new SearchResult<String>(SearchResult.Type.RoomNumberSearch, tag, title, this);
		} else if(type.equals(SearchResult.Type.CategoryLocationSearch.toString())){
			result = new SearchResult<String>(SearchResult.Type.CategoryLocationSearch, tag, title, this);
		} else if(type.equals(SearchResult.Type.ListOfOptions.toString())){
			// Only this branch carries a map payload instead of a string.
			result = new SearchResult<Map<String,List<String>>>(SearchResult.Type.ListOfOptions, this.getTextOptions(), title, this);
		} else {
			result = null;
		}
		
		return result;
	}
	
	public String getSearch() {
		return search;
	}
	public void setSearch(String search) {
		this.search = search;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLocationTypeName() {
		return locationTypeName;
	}
	public void setLocationTypeName(String locationTypeName) {
		this.locationTypeName = locationTypeName;
	}
	public String getPlaceTitle() {
		return placeTitle;
	}
	public void setPlaceTitle(String placeTitle) {
		this.placeTitle = placeTitle;
	}
	public String getSavedTitle() {
		return savedTitle;
	}
	public void setSavedTitle(String savedTitle) {
		this.savedTitle = savedTitle;
	}
	public String getSaveId() {
		return saveId;
	}
	public void setSaveId(String saveId) {
		this.saveId = saveId;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTargetLocationId() {
		return targetLocationId;
	}
	public void setTargetLocationId(String targetLocationId) {
		this.targetLocationId = targetLocationId;
	}
	public String getUnsavedTitle() {
		return unsavedTitle;
	}
	public void setUnsavedTitle(String unsavedTitle) {
		this.unsavedTitle = unsavedTitle;
	}
	public String getRequiredTag() {
		return requiredTag;
	}
	public void setRequiredTag(String requiredTag) {
		this.requiredTag = requiredTag;
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<FloorPlanManualLocationSelectionOption> getOptions() {
		return options;
	}

	public void setOptions(List<FloorPlanManualLocationSelectionOption> options) {
		this.options = options;
	}

	public Map<String,List<String>> getTextOptions() {
		return textOptions;
	}

	public void setTextOptions(Map<String,List<String>> textOptions) {
		this.textOptions = textOptions;
	}

}
