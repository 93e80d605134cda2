package io.pribevex.floorplan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The current version of a floor plan, as read from "{floorplan}.current.json".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Version {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
