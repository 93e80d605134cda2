/*
 * Builds shared Tag matchers as constants, and through factory methods that forward to the Tag
 * constructors. The one-argument form keeps the ":" separator, while a null separator makes a
 * constant match its whole name exactly instead of as a prefix.
 */
package io.pribevex.floorplan.tags;

import io.pribevex.floorplan.Location;

/**
 * Provides pre-defined tags that you can interface with.
 */
public class Tags {

	private static final String ELEVATOR = "Elevator";

	public static final Tag DIRECTIONS_ALTERNATE_TITLE_TAG = Tags.getTag("alt");
	public static final Tag DIRECTIONS_DESCRIPTION_TAG = Tags.getTag("desc");
	public static final Tag DIRECTIONS_HIDE_PHOTO_INBOUND_TAG = Tags.getTag(null,"no-photo-inbound");
	public static final Tag HIDDEN_IN_SEARCH_TAG = Tags.getTag(null,"hidden");
	public static final Tag ROUTE_FROM = Tags.getTag(":","route_from");
	public static final Tag EVEN_ON_LEFT = Tags.getTag(null, "left_even");
	public static final Tag EVEN_ON_RIGHT = Tags.getTag(null, "right_even");

	/**
	 * Returns an exact-match Tag for the last tag on the location that starts with "Elevator", or
	 * null if no tag does.
	 */
	public static Tag getElevatorTag(Location l) {
		Tag elevatorTag = null;
		for (String tag : l.getTags()) {
			if (tag.startsWith(ELEVATOR)) {
				elevatorTag = Tags.getTag(null, tag);
			}
		}
		return elevatorTag;
	}


	public static Tag getTag(String sep, String prefix) {
		return new Tag(sep, prefix);
	}

	public static Tag getTag(String prefix) {
		return new Tag(prefix);
	}

}
