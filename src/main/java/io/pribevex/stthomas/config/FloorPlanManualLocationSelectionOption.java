package io.pribevex.stthomas.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.pribevex.stthomas.search.SearchResult;

/**
 * One location the user can pick by hand, built from JSON like an Item: SpecificLocation carries
 * targetLocationId (a location id or a "p:" pointer), CategoryLocationSearch and RoomNumberSearch
 * carry tag.
 */
public class FloorPlanManualLocationSelectionOption extends Item {

	/**
	 * The option as Item.getItemAsSearchResult makes it; null for an unrecognised type.
	 */
	@JsonIgnore
	public SearchResult getManualOptionAsSearchResult(){
		return getItemAsSearchResult(null);
	}
}
