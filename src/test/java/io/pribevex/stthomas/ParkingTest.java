/*
 * Follows the parking item of the home menu through its life. Choosing it opens the confirmation
 * screen with the "parking" request tag and no destination. Picking a spot there stores its id
 * through ParkingSpotManager and finishes the screen. A fresh home then shows "Return To My Car"
 * with the stored id as its destination, plus a reset button that clears the spot. The row helpers
 * come from HomeMenuTest.
 */
package io.pribevex.stthomas;

import static io.pribevex.stthomas.HomeMenuTest.click;
import static io.pribevex.stthomas.HomeMenuTest.labels;
import static io.pribevex.stthomas.HomeMenuTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.pribevex.stthomas.parking.ParkingSpotManager;
import io.pribevex.stthomas.ui.DestinationDetailsFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The saved-location item: choose and save a parking spot, route back to it, reset it. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each test starts with no stored spot and Bluetooth not ready, so the confirmation screen
	 * goes straight to the item's manual options.
	 */
	@Before
	public void noSpotNoBluetooth() {
		ParkingSpotManager.removeParkingSpot(app);
		Settings.get().setIsBluetoothReady(false);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** Clicks "Remember My Parking Spot" and runs the confirmation screen it opens. */
	private LocationConfirmationActivity chooseSpotScreen() {
		HomeActivity home = home();
		ListView menu = home.findViewById(R.id.searchResultsList);
		int row = row(menu, "Remember My Parking Spot");
		// Read from a freshly built row view; the reset button stays hidden while no spot is
		// stored.
		View resetButton = menu.getAdapter().getView(row, null, menu).findViewById(R.id.resetButton);
		assertEquals(View.GONE, resetButton.getVisibility());
		click(menu, row);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
		// The request carries a tag instead of an END, since there is no destination yet.
		assertNull(next.getStringExtra(Protocol.END));
		assertEquals("parking", next.getStringExtra(Protocol.REQ_TAG));
		LocationConfirmationActivity confirm = Robolectric.buildActivity(LocationConfirmationActivity.class, next)
				.setup().get();
		ShadowLooper.idleMainLooper();
		return confirm;
	}

	private static Fragment core(LocationConfirmationActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.coreContent);
	}

	@Test
	public void saveRouteToAndResetTheParkingSpot() {
		LocationConfirmationActivity confirm = chooseSpotScreen();
		// Without Bluetooth the item's message and its own options are offered.
		assertEquals("Please select where you parked.",
				((TextView) confirm.findViewById(R.id.currentLocation)).getText().toString());
		ListView options = core(confirm).getView().findViewById(R.id.searchResultsList);
		assertEquals(Arrays.asList("Garage Level 1, Section A", "Garage Level 1, Section B",
				"Garage Level 2, Section A", "Garage Level 2, Section B", "Other Garage Levels"), labels(options));
		// Position 2 is "Garage Level 2, Section A", stored as g2_spot_a.
		click(options, 2);
		assertEquals("g2_spot_a", ParkingSpotManager.getParkingSpot(app));
		assertTrue(confirm.isFinishing());

		// A new home is built so its menu is made with the spot now stored.
		HomeActivity home = home();
		ListView menu = home.findViewById(R.id.searchResultsList);
		int row = row(menu, "Return To My Car");
		click(menu, row);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LocationConfirmationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("g2_spot_a", next.getStringExtra(Protocol.END));

		View resetButton = menu.getAdapter().getView(row, null, menu).findViewById(R.id.resetButton);
		assertEquals(View.VISIBLE, resetButton.getVisibility());
		resetButton.performClick();
		ShadowLooper.idleMainLooper();
		assertNull(ParkingSpotManager.getParkingSpot(app));
		// After the reset, the same position again reads "Remember My Parking Spot", so the row
		// changes in place.
		assertEquals(row, row(menu, "Remember My Parking Spot"));
	}

	@Test
	public void aSpotFromTheOtherLevelsCategoryIsSavedToo() {
		LocationConfirmationActivity confirm = chooseSpotScreen();
		ListView options = core(confirm).getView().findViewById(R.id.searchResultsList);
		// This option opens a list of nine spots within the same screen and does not finish it.
		click(options, row(options, "Other Garage Levels"));
		assertTrue(core(confirm) instanceof DestinationDetailsFragment);
		ListView spots = core(confirm).getView().findViewById(R.id.searchResultsList);
		assertEquals(9, spots.getAdapter().getCount());
		int g7 = row(spots, "Garage Level 7 Parking");
		assertFalse(confirm.isFinishing());
		click(spots, g7);
		assertEquals("g7_parking", ParkingSpotManager.getParkingSpot(app));
		assertTrue(confirm.isFinishing());
		// Picking a spot only saves it; no route or other activity is started.
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}
}
