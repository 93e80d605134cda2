/*
 * Robolectric test of the home screen's event tabs. It writes per-day events JSON into a temporary
 * folder, serves the folder with NavServer on port 8089 and fixes Joda's clock at TODAY. It then
 * selects tabs, waits for EventManager's cache and reads the row titles, opens one event's details
 * and checks their text and the route intent. Finally it checks a day with no file and that
 * recreating the activity keeps one SearchFragment.
 */
package io.pribevex.stthomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.pribevex.stthomas.events.EventManager;
import io.pribevex.stthomas.ui.EventDetailsFragment;
import io.pribevex.stthomas.ui.SearchFragment;
import io.pribevex.stubs.NavServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Home's event tabs list the days' events served by the events storage, opened and routed to. */
@RunWith(RobolectricTestRunner.class)
public class EventsScreenTest {

	/**
	 * %1$s takes the day as yyyy-MM-dd, so both events fall on that day at a -05:00 offset. The
	 * concert is listed first although it starts later.
	 */
	private static final String EVENTS = "{\"events\":[{\"title\":\"Chapel Concert\",\"description\":\"Choir and organ.\","
			+ "\"locationId\":\"h2_chapel\",\"startDateTime\":\"%1$sT18:00:00-05:00\",\"endDateTime\":\"%1$sT19:30:00-05:00\"},"
			+ "{\"title\":\"Flu Shots\",\"description\":\"Free for visitors.\",\"locationId\":\"h1_lobby\","
			+ "\"startDateTime\":\"%1$sT09:00:00-05:00\",\"endDateTime\":\"%1$sT12:00:00-05:00\"}]}";
	private static final DateTime TODAY = new DateTime(2015, 6, 1, 10, 0);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private NavServer server;

	/** Writes the two events above for the given day, the first renamed, as the events storage names its files. */
	private static void write(File root, DateTime day, String concert) throws Exception {
		// The file goes under "ev" as stmidtown4.MM.dd.yyyy.json, one file per day.
		File dir = new File(root, "ev");
		dir.mkdirs();
		String name = "stmidtown4." + day.toString("MM.dd.yyyy") + ".json";
		// Only the concert title is replaced, so tomorrow's file can be told apart from today's by
		// "Organ Recital".
		Files.write(new File(dir, name).toPath(), String.format(EVENTS, day.toString("yyyy-MM-dd"))
				.replace("Chapel Concert", concert).getBytes(StandardCharsets.UTF_8));
	}

	/** Serves the two events above for the given day. */
	public static NavServer serveEvents(File root, DateTime day) throws Exception {
		write(root, day, "Chapel Concert");
		return NavServer.start(8089, root);
	}

	@Before
	public void startServer() throws Exception {
		// Tomorrow's file is written before the server starts, so both days are on disk when
		// serving begins.
		write(folder.getRoot(), TODAY.plusDays(1), "Organ Recital");
		server = serveEvents(folder.getRoot(), TODAY);
		// With the fixed clock, DateTime.now() in both the app and select returns TODAY.
		DateTimeUtils.setCurrentMillisFixed(TODAY.getMillis());
	}

	@After
	public void stopServer() {
		// Restores the system clock so later tests are not stuck at TODAY.
		DateTimeUtils.setCurrentMillisSystem();
		server.stop();
	}

	/** Selects the tab and returns the titles its event list shows once the day's events are loaded. */
	private static List<String> select(HomeActivity home, int tab) throws Exception {
		home.getActionBar().getTabAt(tab).select();
		ShadowLooper.idleMainLooper();
		// Tab 1 is today and tab 2 is tomorrow, so the day is now plus tab-1; for tab 2 that is
		// TODAY plus one day.
		DateTime day = DateTime.now().withTimeAtStartOfDay().plusDays(tab - 1);
		// Polls the cache for up to 100 times 25 ms, about 2.5 s, and stops early once the day's
		// events are there. If they never come, the loop just ends.
		for (int i = 0; i < 100 && EventManager.get("stmidtown4").getEventsOnFromCache(home, day) == null; i++) {
			Thread.sleep(25);
		}
		// The extra pause and second idle let the list update posted to the main looper run before
		// the rows are read.
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		ListView list = eventList(home);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(text(list.getAdapter().getView(i, null, list), R.id.eventTitle));
		}
		return titles;
	}

	private static ListView eventList(HomeActivity home) {
		// The list sits inside whichever fragment currently fills coreContent.
		return home.getSupportFragmentManager().findFragmentById(R.id.coreContent).getView().findViewById(R.id.eventList);
	}

	@Test
	public void eventTabsListTheDaysEventsWhoseDetailsRouteToTheEvent() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityController<HomeActivity> controller = LaunchTest.start();
		HomeActivity home = controller.get();
		ActionBar bar = home.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(3, bar.getTabCount());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.coreContent) instanceof SearchFragment);
		// Tab 0 is the Go tab, whose menu is the SearchFragment checked above.
		assertEquals(Arrays.asList("Go", "Today", "Tomorrow"), Arrays.asList(text(bar.getTabAt(0).getCustomView()),
				text(bar.getTabAt(1).getCustomView()), text(bar.getTabAt(2).getCustomView())));

		// Rows keep the file's order, not start-time order: the concert (18:00) comes before the
		// flu shots (9:00).
		assertEquals(Arrays.asList("Organ Recital", "Flu Shots"), select(home, 2));
		// Tomorrow's events stay in the cache after the tab is changed.
		assertNotNull(EventManager.get("stmidtown4").getEventsOnFromCache(null, TODAY.withTimeAtStartOfDay().plusDays(1)));
		assertEquals(Arrays.asList("Chapel Concert", "Flu Shots"), select(home, 1));
		ListView list = eventList(home);
		View row = list.getAdapter().getView(0, null, list);
		DateTime start = new DateTime("2015-06-01T18:00:00-05:00");
		// The row time is the start instant formatted by the default time format in the default
		// zone.
		assertEquals(DateFormat.getTimeInstance().format(start.toDate()), text(row, R.id.eventTime));

		// Clicking a row replaces coreContent with EventDetailsFragment for that event.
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
		// Only the prefix and the formatted date-time at the end are fixed, so any text between
		// them can change.
		assertTrue(starts, starts.startsWith("Starts:") && starts.endsWith(format.format(start.toDate())));
		assertTrue(ends, ends.startsWith("Ends:")
				&& ends.endsWith(format.format(new DateTime("2015-06-01T19:30:00-05:00").toDate())));

		// Sets the user's current location, which the route intent carries as START.
		home.inLocation("stmidtown4", "h1_lobby");
		view.findViewById(R.id.routeButton).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("h2_chapel", next.getStringExtra(Protocol.END));
		assertEquals("h1_lobby", next.getStringExtra(Protocol.START));

		// a day the storage has no file for
		DateTimeUtils.setCurrentMillisFixed(TODAY.plusDays(7).getMillis());
		// Tab 2 now stands for eight days after TODAY, which has no file, so the list is empty.
		assertEquals(new ArrayList<String>(), select(home, 2));

		// recreated, home selects the menu again and holds one SearchFragment
		controller.recreate();
		ShadowLooper.idleMainLooper();
		// Counts SearchFragments across all fragments, so a duplicate left behind by the recreate
		// would fail the test.
		int menus = 0;
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			menus += f instanceof SearchFragment ? 1 : 0;
		}
		assertEquals(1, menus);
	}

	private static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
