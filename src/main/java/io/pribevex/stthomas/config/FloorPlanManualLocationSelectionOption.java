package io.pribevex.stthomas.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.pribevex.stthomas.search.SearchResult;

/**
 * One location the user can pick by hand, built from JSON. As in Item, type names a
 * SearchResult.Type: SpecificLocation carries targetLocationId (a location id or a "p:" pointer),
 * CategoryLocationSearch and RoomNumberSearch carry tag.
 */
public class FloorPlanManualLocationSelectionOption {
	private String title;
	private String type;
	private String targetLocationId;
	private String tag;
	
	public FloorPlanManualLocationSelectionOption(){}
	
	/**
	 * Returns null for a missing or unrecognised type.
	 */
	@JsonIgnore
	public SearchResult getManualOptionAsSearchResult(){
		SearchResult result;
		
		if(SearchResult.Type.SpecificLocation.toString().equals(type)){
			result = new SearchResult<String>(SearchResult.Type.SpecificLocation, targetLocationId, title);
		} else if(SearchResult.Type.CategoryLocationSearch.toString().equals(type)){
			result = new SearchResult<String>(SearchResult.Type.CategoryLocationSearch, tag, title);
		} else if(SearchResult.Type.RoomNumberSearch.toString().equals(type)){
			result = new SearchResult<String>(SearchResult.Type.RoomNumberSearch, tag, title);
		} else {
			result = null;
		}
		
		return result;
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
	public String getTargetLocationId() {
		return targetLocationId;
	}
	public void setTargetLocationId(String targetLocationId) {
		this.targetLocationId = targetLocationId;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
