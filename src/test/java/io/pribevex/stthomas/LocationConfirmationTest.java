/*
 * Checks the screen that confirms where the user is before a route starts. Each test reaches it as
 * the menu would: it asks Protocol for a route to h2_chapel and builds the started activity,
 * setting Bluetooth readiness between create and start. Without Bluetooth, or once the positioning
 * timeout passes with no sightings, the screen lists manual options. With Bluetooth, sightings fed
 * to AltBeacon's ranging notifiers yield a prediction to confirm, and a level-uncertain result
 * offers one row per level. Each choice is checked through the RouteActivity intent it starts,
 * with its START and END extras.
 */
package io.pribevex.stthomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.pribevex.inav.data.ResultDisValue;
import io.pribevex.stthomas.config.AppConfigManager;
import io.pribevex.stthomas.config.FloorPlanManualLocationSelectionOption;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconEventServiceImpl;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Location confirmation: manual choice without Bluetooth, beacon prediction, level choice. */
@RunWith(RobolectricTestRunner.class)
public class LocationConfirmationTest {

	/**
	 * id1 of the sightings the test reports; the ranged region is checked to match it, while the
	 * third sighting below uses a different id1.
	 */
	static final String UUID = "6a4e3e10-8b5c-4f2a-9d7e-1c2b3a4d5e6f";

	/** Home, a route request to the chapel as the menu makes it, then the confirmation screen. */
	private static LocationConfirmationActivity confirm(boolean bluetooth) {
		// Builds a plain home for tests that need no setup before it.
		return confirm(Robolectric.buildActivity(HomeActivity.class).setup().get(), bluetooth);
	}

	private static LocationConfirmationActivity confirm(HomeActivity home, boolean bluetooth) {
		Protocol.route(home).withEnd("h2_chapel").go();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LocationConfirmationActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<LocationConfirmationActivity> c = Robolectric.buildActivity(LocationConfirmationActivity.class, intent);
		c.create();
		// Set after create and before start, so start, postCreate and resume all run with the
		// chosen value.
		Settings.get().setIsBluetoothReady(bluetooth);
		c.start().postCreate(null).resume().visible();
		// Draining the looper lets posted work, such as adding the screen's fragment, settle
		// before the caller reads views.
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	private static String text(LocationConfirmationActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads each row's displayed result text from a freshly built view, in adapter order.
	 */
	private static List<String> choices(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.resultText)).getText().toString());
		}
		return rows;
	}

	/** Clicks the row with the given title and returns the intent the screen started. */
	private static Intent choose(LocationConfirmationActivity a, String title) {
		// The title must be listed; otherwise indexOf yields -1 and the click targets a row that
		// does not exist.
		ListView list = a.findViewById(R.id.searchResultsList);
		int row = choices(list).indexOf(title);
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(row, null, list), row, adapter.getItemId(row));
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertRoute(Intent route, String start, String end) {
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(start, route.getStringExtra(Protocol.START));
		assertEquals(end, route.getStringExtra(Protocol.END));
	}

	@Test
	public void withoutBluetoothTheManualOptionsStartTheRoute() {
		LocationConfirmationActivity a = confirm(false);
		assertEquals(View.GONE, a.findViewById(R.id.loadingPanel).getVisibility());
		assertEquals(a.getString(R.string.alternate_locations_nobluetooth), text(a, R.id.currentLocation));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.confirmLocation).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.alternateLocationsLabel).getVisibility());

		List<String> titles = new ArrayList<>();
		for (FloorPlanManualLocationSelectionOption o : AppConfigManager.get().getAppConfig(a).getFloorPlanManualLocationSelectionOptions()) {
			titles.add(o.getTitle());
		}
		// Rows follow the config's manual options one for one, in the same order.
		assertEquals(titles, choices((ListView) a.findViewById(R.id.searchResultsList)));
		a.onPause();
		a.onResume();
		ShadowLooper.idleMainLooper();
		// A pause and resume must not add a second fragment.
		assertEquals(1, a.getSupportFragmentManager().getFragments().size());

		assertRoute(choose(a, "Main Lobby"), "h1_lobby", "h2_chapel");
		assertRoute(choose(a, "Information Desk"), "h1_info", "h2_chapel"); // the p:info pointer
	}

	private static Beacon sighting(String uuid, int minor, int rssi) {
		// Each sighting has id2 "1", the given minor as id3 and a tx power of -59. The distance
		// calculator weighs the RSSI against that power, so -55 reads nearer than -96.
		return new Beacon.Builder().setId1(uuid).setId2("1").setId3("" + minor).setTxPower(-59).setRssi(rssi).build();
	}

	@Test
	public void beaconsRangedThroughAltBeaconPredictThePlaceAndConfirmingStartsTheRoute() throws Exception {
		// a device with Bluetooth LE, switched on; the host hands AltBeacon's service binder to the binding
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class), new Binder());
		Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992)); // the service's part
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Sent after home is built, so a Bluetooth state receiver registered during its setup sees
		// the adapter turn on.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		ShadowLooper.idleMainLooper();

		LocationConfirmationActivity a = confirm(home, true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadingPanel).getVisibility());
		// Opening the screen with Bluetooth ready starts beacon recording and ranging in exactly
		// one region.
		assertTrue(BeaconEventServiceImpl.get(a, false).isRecording());
		BeaconManager altBeacon = BeaconManager.getInstanceForApplication(a);
		assertEquals(1, altBeacon.getRangedRegions().size());
		Region region = altBeacon.getRangedRegions().iterator().next();

		// the main entrance beacon is close, the lobby's far, and a foreign one is filtered out
		List<Beacon> sightings = Arrays.asList(sighting(UUID, 101, -55), sighting(UUID, 102, -96),
				sighting("11111111-2222-3333-4444-555555555555", 102, -50));
		assertTrue(region.matchesBeacon(sightings.get(0)));
		String youAreAt = a.getString(R.string.you_are_currently_at);
		// Up to 100 rounds, about four seconds of real sleep. Each round feeds the same three
		// sightings to every ranging notifier, then drains the looper so any resulting update
		// reaches the label.
		for (int i = 0; i < 100 && !text(a, R.id.currentLocation).startsWith(youAreAt); i++) {
			for (RangeNotifier notifier : altBeacon.getRangingNotifiers()) {
				notifier.didRangeBeaconsInRegion(sightings, region);
			}
			Thread.sleep(40);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(youAreAt + " Main Entrance", text(a, R.id.currentLocation));
		assertEquals(a.getString(R.string.alternate_locations), text(a, R.id.alternateLocationsLabel));
		assertEquals(View.VISIBLE, a.findViewById(R.id.confirmLocation).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.chooserPanel).getVisibility());
		// The first prediction in the list is the place shown.
		assertEquals("h1_main_entrance", a.getLastLocationPrediction().get(0).getLocationId());

		// Confirming routes from the predicted place, not from a chosen row.
		a.findViewById(R.id.confirmLocation).performClick();
		assertRoute(shadowOf(a).getNextStartedActivity(), "h1_main_entrance", "h2_chapel");
	}

	@Test
	public void uncertainLevelOffersOneChoicePerLevel() {
		LocationConfirmationActivity a = confirm(true);
		// what the nav service reports when the level model is unsure: the best place per level
		a.inLocation(Arrays.asList(new ResultDisValue("h1_lobby", 0.4), new ResultDisValue("h2_elevator", 0.35),
				new ResultDisValue("g2_spot_a", 0.25)));
		a.inLocation("stmidtown4", "USER_INPUT_LOC");
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.alternate_locations_level_input), text(a, R.id.currentLocation));
		assertEquals(View.GONE, a.findViewById(R.id.alternateLocationsLabel).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.confirmLocation).getVisibility());
		// One row per candidate, in the given order. A level routes from its own candidate, so the
		// garage row starts at g2_spot_a.
		assertEquals(Arrays.asList("Level 1", "Level 2", "Garage Level 2"), choices((ListView) a.findViewById(R.id.searchResultsList)));
		assertRoute(choose(a, "Garage Level 2"), "g2_spot_a", "h2_chapel");
	}

	@Test
	public void noBeaconsWithinTheTimeoutFallsBackToManualChoice() throws Exception {
		LocationConfirmationActivity a = confirm(true);
		// Example: with a 10 s timeout the loop gives up after 13 s of real time, and the check
		// below needs at least 9 s, so the fallback may not come more than a second early.
		int timeout = AppConfigManager.get().getAppConfig(a).getPositioningTimeoutInSec();
		long start = System.currentTimeMillis();
		while (a.findViewById(R.id.loadingPanel).getVisibility() == View.VISIBLE && System.currentTimeMillis() - start < (timeout + 3) * 1000L) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(System.currentTimeMillis() - start >= (timeout - 1) * 1000L);
		assertEquals(View.GONE, a.findViewById(R.id.loadingPanel).getVisibility());
		assertEquals(a.getString(R.string.alternate_locations_nobluetooth), text(a, R.id.currentLocation));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.confirmLocation).getVisibility());
		// After the timeout, six manual rows are offered.
		assertEquals(6, ((ListView) a.findViewById(R.id.searchResultsList)).getAdapter().getCount());
	}
}
