/*
 * Writes one day's events as a file under ev/, named by the floor plan id and the date as
 * month.day.year, then reads them back through Events and checks the parsed times.
 */
package io.pribevex.event;

import static org.junit.Assert.assertEquals;

import io.pribevex.stubs.NavServer;

import java.io.File;
import java.nio.file.Files;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events read over REST from the replacement server (event.endpoint = :8089/ev); Retrofit needs Android. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private NavServer server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void eventsOfADayAndAnEmptyListForAMissingDay() throws Exception {
		File root = Files.createTempDirectory("ev").toFile();
		new File(root, "ev").mkdirs();
		Files.write(new File(root, "ev/stmidtown4.06.01.2015.json").toPath(), ("{\"events\":[{\"title\":\"Blood drive\","
				+ "\"locationId\":\"h1_lobby\",\"startDateTime\":\"2015-06-01T09:00:00-05:00\","
				+ "\"endDateTime\":\"2015-06-01T11:30:00-05:00\"}]}").getBytes("UTF-8"));
		server = NavServer.start(8089, root);

		// 10:00 in the default zone falls inside June 1, so this fetches the file written above.
		EventList list = Events.get().getEventsOn("stmidtown4", new DateTime(2015, 6, 1, 10, 0));
		assertEquals(1, list.getEvents().size());
		Event event = list.getEvents().get(0);
		assertEquals("Blood drive", event.getTitle());
		assertEquals("h1_lobby", event.getLocationId());
		// 09:00 at -05:00 is 14:00 UTC and 11:30 is 16:30 UTC; comparing millis ignores the zone
		// each DateTime carries.
		assertEquals(new DateTime(2015, 6, 1, 14, 0, DateTimeZone.UTC).getMillis(), event.getStartDateTime().getMillis());
		assertEquals(new DateTime(2015, 6, 1, 16, 30, DateTimeZone.UTC).getMillis(), event.getEndDateTime().getMillis());

		// No file exists for June 2, and the result is expected to be an empty list rather than an
		// error.
		assertEquals(0, Events.get().getEventsOn("stmidtown4", new DateTime(2015, 6, 2, 10, 0)).getEvents().size());
	}
}
