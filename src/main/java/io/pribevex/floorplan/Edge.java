package io.pribevex.floorplan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A directed walk from one location to another. The angle is the heading in degrees and the
 * length is the routing weight.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Edge {
	private String start;
	private String end;
	private double angle;
	private double length;
	private Coord mapPin;
	private List<String> tags = new ArrayList<String>();
	/**
	 * The floor plan the edge belongs to, set by FloorPlanGraph when plans are linked.
	 */
	private String fpId;

	@JsonCreator
	public Edge(@JsonProperty("start") String start,
				@JsonProperty("end") String end,
				@JsonProperty("angle") double angle,
				@JsonProperty("length") double length,
				@JsonProperty("mapPin") Coord mapPin) {
		this.start = start;
		this.end = end;
		this.angle = angle;
		this.length = length;
		this.mapPin = mapPin;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public double getAngle() {
		return angle;
	}

	public double getLength() {
		return length;
	}

	public Coord getMapPin() {
		return mapPin;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getFpId() {
		return fpId;
	}

	public void setFpId(String fpId) {
		this.fpId = fpId;
	}
}
