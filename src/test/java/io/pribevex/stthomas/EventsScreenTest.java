package io.pribevex.stthomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.pribevex.stthomas.ui.EventDetailsFragment;
import io.pribevex.stthomas.ui.EventListing;
import io.pribevex.stubs.NavServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Events of a day served by the events storage, listed, opened and routed to. */
@RunWith(RobolectricTestRunner.class)
public class EventsScreenTest {

	private static final String EVENTS = "{\"events\":[{\"title\":\"Chapel Concert\",\"description\":\"Choir and organ.\","
			+ "\"locationId\":\"h2_chapel\",\"startDateTime\":\"%1$sT18:00:00-05:00\",\"endDateTime\":\"%1$sT19:30:00-05:00\"},"
			+ "{\"title\":\"Flu Shots\",\"description\":\"Free for visitors.\",\"locationId\":\"h1_lobby\","
			+ "\"startDateTime\":\"%1$sT09:00:00-05:00\",\"endDateTime\":\"%1$sT12:00:00-05:00\"}]}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private NavServer server;

	/** Serves the two events above for the given day as the events storage names its files. */
	public static NavServer serveEvents(File root, DateTime day) throws Exception {
		File dir = new File(root, "ev");
		dir.mkdirs();
		String name = "stmidtown4." + day.toString("MM.dd.yyyy") + ".json";
		Files.write(new File(dir, name).toPath(),
				String.format(EVENTS, day.toString("yyyy-MM-dd")).getBytes(StandardCharsets.UTF_8));
		return NavServer.start(8089, root);
	}

	@Before
	public void startServer() throws Exception {
		server = serveEvents(folder.getRoot(), new DateTime(2015, 6, 1, 0, 0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void eventListingOpensDetailsWhoseRouteButtonRoutesToTheEvent() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.coreContent);
		EventListing listing = new EventListing(host, "stmidtown4", new DateTime(2015, 6, 1, 0, 0), "Today");
		ListView list = listing.createView().findViewById(R.id.eventList);
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Chapel Concert", ((TextView) row.findViewById(R.id.eventTitle)).getText().toString());
		DateTime start = new DateTime("2015-06-01T18:00:00-05:00");
		assertEquals(DateFormat.getTimeInstance().format(start.toDate()),
				((TextView) row.findViewById(R.id.eventTime)).getText().toString());

		list.performItemClick(row, 0, 0);
		ShadowLooper.idleMainLooper();
		Fragment details = home.getSupportFragmentManager().findFragmentById(R.id.coreContent);
		assertTrue(details instanceof EventDetailsFragment);
		View view = details.getView();
		DateFormat format = DateFormat.getDateTimeInstance();
		assertEquals("Chapel Concert", text(view, R.id.eventDetailTitle));
		assertEquals("Choir and organ.", text(view, R.id.eventDetailDescription));
		assertEquals("h2_chapel", text(view, R.id.eventDetailLocation));
		String starts = text(view, R.id.eventDetailStartTime);
		String ends = text(view, R.id.eventDetailEndTime);
		assertTrue(starts, starts.startsWith("Starts:") && starts.endsWith(format.format(start.toDate())));
		assertTrue(ends, ends.startsWith("Ends:")
				&& ends.endsWith(format.format(new DateTime("2015-06-01T19:30:00-05:00").toDate())));

		home.inLocation("stmidtown4", "h1_lobby");
		view.findViewById(R.id.routeButton).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("h2_chapel", next.getStringExtra(Protocol.END));
		assertEquals("h1_lobby", next.getStringExtra(Protocol.START));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
