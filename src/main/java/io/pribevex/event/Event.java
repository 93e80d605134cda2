package io.pribevex.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

/**
 * An event at a location. Start and end are kept as the ISO-8601 text of the JSON, e.g.
 * "2015-06-01T09:00:00-05:00", so a plain ObjectMapper writes them back unchanged.
 */
public class Event {
	private String title;
	private String description;
	private String locationId;
	private String imageUrl;
	@JsonProperty("startDateTime")
	private String startDateTime;
	@JsonProperty("endDateTime")
	private String endDateTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@JsonIgnore
	public DateTime getStartDateTime() {
		return new DateTime(startDateTime);
	}

	@JsonIgnore
	public DateTime getEndDateTime() {
		return new DateTime(endDateTime);
	}
}
