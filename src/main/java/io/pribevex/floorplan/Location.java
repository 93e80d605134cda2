/*
 * Jackson fills locations through the setters and ignores unknown JSON fields; the tag list starts
 * empty, so a location without tags still gives a list.
 */
package io.pribevex.floorplan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A place on a floor plan. Locations are ordered, equal and hashed by id alone, so copies from
 * different loads of a plan match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Comparable<Location> {
	private String id;
	private String title;
	private int level;
	private List<String> tags = new ArrayList<String>();

	public Location() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	/**
	 * Needs a non-null id on both sides, unlike hashCode and equals, which treat two null ids as
	 * equal.
	 */
	@Override
	public int compareTo(Location other) {
		return id.compareTo(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing classes rather than using instanceof means a subclass instance never equals a
		// plain Location with the same id.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Location other = (Location) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}
}
