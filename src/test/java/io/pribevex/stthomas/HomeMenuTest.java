/*
 * Drives the home screen's menu under Robolectric and checks what each kind of row does when
 * clicked. Depending on the row, a click starts the location confirmation screen with a
 * destination id or tag, opens a map link, opens the notices screen, or swaps a details fragment
 * into the core content area. Each test starts from a fresh home built in startHome. The static
 * helpers row, labels and click are shared with the parking tests. clickMenu ties them to the
 * shadow's record of started activities, so it returns null when a click changed fragments instead
 * of starting an activity.
 */
package io.pribevex.stthomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import io.pribevex.stthomas.config.AppConfigManager;
import io.pribevex.stthomas.config.Item;
import io.pribevex.stthomas.parking.ParkingSpotManager;
import io.pribevex.stthomas.search.SearchResult;
import io.pribevex.stthomas.ui.DestinationDetailsFragment;
import io.pribevex.stthomas.ui.SearchFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each home menu item type of the packaged app config, clicked on the home list. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	private HomeActivity home;

	/**
	 * Removing any stored spot keeps the parking row in its unsaved form, whatever an earlier test
	 * stored. The final assertion also takes any start made at launch, so later
	 * getNextStartedActivity calls see only what a click started.
	 */
	@Before
	public void startHome() {
		ParkingSpotManager.removeParkingSpot(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Returns the first SearchResult row whose label matches, skipping rows of other types. A
	 * missing label fails the test with that label, rather than returning -1.
	 */
	static int row(ListView list, String label) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof SearchResult && label.equals(((SearchResult<?>) item).getLabel())) {
				return i;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/**
	 * Casts every row to SearchResult, so it suits only lists that hold no other row type; any
	 * other row throws ClassCastException.
	 */
	static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(((SearchResult<?>) list.getAdapter().getItem(i)).getLabel());
		}
		return labels;
	}

	/**
	 * Builds the row view fresh, with no recycled view, and passes the position as the id too.
	 * Idling afterwards runs work the click posted, such as fragment changes, before the caller
	 * asserts.
	 */
	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	private ListView menu() {
		return home.findViewById(R.id.searchResultsList);
	}

	/**
	 * getNextStartedActivity hands back and removes the oldest recorded start, so null means this
	 * click started nothing.
	 */
	private Intent clickMenu(String label) {
		ListView list = menu();
		click(list, row(list, label));
		return shadowOf(home).getNextStartedActivity();
	}

	private Fragment core() {
		return home.getSupportFragmentManager().findFragmentById(R.id.coreContent);
	}

	@Test
	public void closestSearchRoutesToTheNearestOfItsKind() {
		Intent next = clickMenu("Nearest Restroom");
		assertEquals(LocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
		// A closest search carries the tag in END rather than a place id, and CLOSEST as the
		// string "true"; the specific place below sends "false".
		assertEquals("restroom", next.getStringExtra(Protocol.END));
		assertEquals("true", next.getStringExtra(Protocol.CLOSEST));
	}

	@Test
	public void specificLocationRoutesToItsIdOrToWhatItsPointerResolvesTo() {
		Intent next = clickMenu("Chapel");
		assertEquals(LocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("h2_chapel", next.getStringExtra(Protocol.END));
		assertEquals("false", next.getStringExtra(Protocol.CLOSEST));

		// "p:info" is tagged on h1_info for [00:00, 23:59) US/Central.
		SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
		hhmm.setTimeZone(TimeZone.getTimeZone("US/Central"));
		// Formats the current time in the same zone. During the minute 23:59 this gives "2359",
		// which the window excludes, so the desk row is then expected to carry no END.
		String info = "2359".equals(hhmm.format(new Date())) ? null : "h1_info";
		assertEquals(info, clickMenu("Information Desk").getStringExtra(Protocol.END));

		// The fourth item of the first root menu option; the next assertion confirms it is the
		// pointer row before it is edited in place.
		Item item = AppConfigManager.get().getAppConfig(home).getRootMenuOptions().get(0).getItems().get(3);
		assertEquals("p:info", item.getTargetLocationId());
		try {
			item.setTargetLocationId("p:nowhere");
			// The update broadcast lets the menu take up the edited item before it is clicked
			// again.
			LocalBroadcastManager.getInstance(home).sendBroadcast(
					new Intent(SearchFragment.AppConfigUpdateReceiver.APP_CONFIG_UPDATE_INTENT));
			ShadowLooper.idleMainLooper();
			next = clickMenu("Information Desk");
			assertEquals(LocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
			// A pointer that resolves to nothing still opens the confirmation screen, only without
			// END.
			assertNull(next.getStringExtra(Protocol.END));
		} finally {
			// The item was changed in place on the object AppConfigManager.get() returns, so its
			// pointer is put back even when an assertion above fails.
			item.setTargetLocationId("p:info");
		}
	}

	@Test
	public void externalMapOpensTheMapUri() {
		Intent next = clickMenu("Map of the Campus");
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://maps.google.com/maps?q=loc:36.1530,-86.8040 (Midtown Hospital)",
				next.getDataString());
	}

	@Test
	public void aDestroyedMenuStopsListeningForConfigUpdates() throws Exception {
		// Reads LocalBroadcastManager's private receiver map by reflection, since its public
		// methods give no count of registrations.
		Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		receivers.setAccessible(true);
		Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(home));
		int before = registered.size();
		// A second home is built and destroyed. The map must return to its earlier size, so any
		// receiver registered during that home's setup was removed on destroy.
		Robolectric.buildActivity(HomeActivity.class).setup().destroy();
		assertEquals(before, registered.size());
	}

	@Test
	public void listOfOptionsShowsTheNotices() {
		Intent next = clickMenu("Visitor Information");
		assertEquals(NoticesActivity.class.getName(), next.getComponent().getClassName());

		NoticesActivity notices = Robolectric.buildActivity(NoticesActivity.class, next).setup().get();
		assertEquals("Visitor Information", notices.getTitle().toString());
		ListView list = notices.findViewById(R.id.noticesList);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Visiting hours are 9 AM to 9 PM daily.", list.getAdapter().getItem(0));
		assertEquals("The Cafeteria on Level 1 is open to visitors.", list.getAdapter().getItem(2));
	}

	@Test
	public void categorySearchListsTheTaggedPlacesOfAllLinkedBuildingsAndRoutesToOne() {
		// Null because this row swaps a DestinationDetailsFragment into the core area instead of
		// starting an activity.
		assertNull(clickMenu("Departments & Clinics"));
		assertTrue(core() instanceof DestinationDetailsFragment);
		View view = core().getView();
		// Manual room entry stays hidden for a category list; the room number search below shows
		// it.
		assertEquals(View.GONE, view.findViewById(R.id.manualSelectionLayout).getVisibility());
		ListView places = view.findViewById(R.id.searchResultsList);
		// "department:clinic" means either tag; the clinics are in the linked Medical Plaza plan.
		assertEquals(Arrays.asList("Cardiology Clinic, Suite 2100", "Imaging Center", "Laboratory",
				"Orthopedics Clinic, Suite 2500", "Radiology"), labels(places));

		// Position 2 is "Laboratory" in the list above, whose id is h2_lab. Picking it also
		// returns the core area to the search fragment.
		click(places, 2);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("h2_lab", next.getStringExtra(Protocol.END));
		assertEquals("false", next.getStringExtra(Protocol.CLOSEST));
		assertTrue(core() instanceof SearchFragment);
	}

	@Test
	public void roomNumberSearchMapsNumbersThroughTheRoomRanges() {
		assertNull(clickMenu("Patient Rooms"));
		assertTrue(core() instanceof DestinationDetailsFragment);
		View view = core().getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.manualSelectionLayout).getVisibility());
		assertEquals(Arrays.asList("Patient Rooms 201-220", "Patient Rooms 221-240"),
				labels((ListView) view.findViewById(R.id.searchResultsList)));
		EditText number = view.findViewById(R.id.roomNumEditText);
		View go = view.findViewById(R.id.roomNumConfirmButton);

		// "200" and "241" lie one step outside the two listed ranges, and "" and "2a" are not
		// numbers. Each must raise the not-found dialog, start nothing and leave the details
		// fragment in place.
		for (String bad : new String[] {"200", "241", "", "2a"}) {
			number.setText(bad);
			go.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(bad, dialog.isShowing());
			assertEquals("Room number not found!", shadowOf(dialog).getMessage().toString());
			dialog.dismiss();
			assertNull(shadowOf(home).getNextStartedActivity());
		}
		assertTrue(core() instanceof DestinationDetailsFragment);

		// Ranges are inclusive at both ends; the other building's ranges count too.
		String[][] cases = {{"201", "h2_rooms_a"}, {"220", "h2_rooms_a"}, {"221", "h2_rooms_b"},
				{"240", "h2_rooms_b"}, {"2150", "m2_cardiology"}};
		for (String[] c : cases) {
			number.setText(c[0]);
			go.performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(LocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(c[0], c[1], next.getStringExtra(Protocol.END));
		}
		// Idling lets the switch back to the search fragment land after the starts are checked.
		ShadowLooper.idleMainLooper();
		assertTrue(core() instanceof SearchFragment);
	}
}
