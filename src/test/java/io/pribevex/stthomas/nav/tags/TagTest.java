/*
 * Checks Tag lookups on locations built from tag strings: a prefixed tag returns the text after
 * its separator from the first matching tag, and a flag tag returns itself only on an exact match.
 */
package io.pribevex.stthomas.nav.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.pribevex.floorplan.Location;

import java.util.Arrays;

import org.junit.Test;

/** The app's tag helpers: prefixed values and exact-match flags on a location's tags. */
public class TagTest {

	private static Location at(String... tags) {
		Location l = new Location();
		// A null array leaves the location's tags null, the case covered by the null checks below.
		l.setTags(tags == null ? null : Arrays.asList(tags));
		return l;
	}

	@Test
	public void prefixedTagsGiveTheTextAfterTheSeparatorOfTheFirstMatch() {
		Tag alt = Tags.DIRECTIONS_ALTERNATE_TITLE_TAG;
		assertEquals("the Main Lobby", alt.getTag(at("info", "alt:the Main Lobby", "alt:Lobby")));
		assertEquals("", alt.getTag(at("alt:")));
		// A match needs the prefix directly followed by the separator; a bare prefix, a longer
		// word or one merely ending in it does not count.
		assertNull(alt.getTag(at("alt", "alternate:x", "salt:x")));
		assertNull(alt.getTag(at((String[]) null)));
		// With "=" as separator, "route_from:x" is passed over.
		assertEquals("h1_main_entrance", Tags.getTag("=", "route_from").getTag(at("route_from:x", "route_from=h1_main_entrance")));
	}

	@Test
	public void flagTagsMatchOnlyTheExactTag() {
		assertEquals("hidden", Tags.HIDDEN_IN_SEARCH_TAG.getTag(at("food", "hidden")));
		assertNull(Tags.HIDDEN_IN_SEARCH_TAG.getTag(at("hidden:yes", "not-hidden")));
		assertEquals("no-photo-inbound", Tags.DIRECTIONS_HIDE_PHOTO_INBOUND_TAG.getTag(at("no-photo-inbound")));
		assertNull(Tags.DIRECTIONS_HIDE_PHOTO_INBOUND_TAG.getTag(at((String[]) null)));
	}
}
