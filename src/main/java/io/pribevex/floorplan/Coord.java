/*
 * An immutable pair of pixel coordinates that Jackson builds through the annotated constructor,
 * since there are no setters.
 */
package io.pribevex.floorplan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A pixel position on a floor plan image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coord {
	private int x;
	private int y;

	/**
	 * A missing x or y in the JSON becomes 0 under Jackson's defaults.
	 */
	@JsonCreator
	public Coord(@JsonProperty("x") int x, @JsonProperty("y") int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
