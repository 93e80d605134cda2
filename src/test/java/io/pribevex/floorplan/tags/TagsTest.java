/*
 * Checks that pointer tags of the form "p:name...:start:end:zone" on locations resolve through
 * FloorPlanSummary to the location whose time window holds the current time. The zone comes from
 * noonZone, so the test does not depend on the hour it runs.
 */
package io.pribevex.floorplan.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.pribevex.floorplan.FloorPlan;
import io.pribevex.floorplan.FloorPlanSummary;
import io.pribevex.floorplan.Location;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class TagsTest {

	/** A zone in which it is now between 12:00 and 12:59, so windows never wrap midnight. */
	private static String noonZone() {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Worked example: at 15:xx UTC the offset is 12-15 = -3, giving "GMT-3", where it is
		// 12:xx. %+d always prints the sign.
		return String.format("GMT%+d", 12 - utcHour);
	}

	private static Location loc(String id, String... tags) {
		Location l = new Location();
		l.setId(id);
		l.setTags(Arrays.asList(tags));
		return l;
	}

	@Test
	public void pointersResolveToTheLocationWhoseWindowIsOpenNow() {
		String tz = noonZone();
		FloorPlan fp = FloorPlan.create().build();
		fp.setId("demo");
		fp.setLocations(Arrays.asList(
				loc("morning", "p:desk: lobby :0800:1200:" + tz),
				loc("noon", "p:desk:1200:1300:" + tz),
				loc("evening", "p:late:1300:2200:" + tz)));
		FloorPlanSummary summary = new FloorPlanSummary();
		summary.addFloorPlan(fp);

		// "desk" is tagged on both morning and noon, and only noon's 1200-1300 window holds 12:xx.
		// The lobby result below shows that an end of 1200 already excludes 12:00.
		assertEquals("noon", summary.getLocIdForPointer("desk"));
		assertNull("the window ended at noon", summary.getLocIdForPointer("lobby"));
		assertNull("the window opens at 13:00", summary.getLocIdForPointer("late"));
		assertNull(summary.getLocIdForPointer("unknown"));
		// A start that is not four digits makes from return null instead of throwing.
		assertNull(ValidTimeWindow.from("12h", "1300", TimeZone.getTimeZone(tz)));
	}
}
