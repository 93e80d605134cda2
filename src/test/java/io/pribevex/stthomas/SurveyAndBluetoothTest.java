/*
 * Checks three behaviours of the home screen and its helpers through Robolectric shadows. A survey
 * push, delivered to its receiver by component name, sets a preference that the next home start
 * turns into a progress dialog and, three seconds later, one "user_survey" engagement. Bluetooth
 * state broadcasts clear the ready flag only on STATE_OFF and replace the nav service on STATE_ON.
 * The beacon capability check either sets the ready flag or shows a dialog for Bluetooth that is
 * disabled or lacks LE support.
 */
package io.pribevex.stthomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.apptentive.android.sdk.Apptentive;

import io.pribevex.stthomas.nav.IndoorNavService;
import io.pribevex.stthomas.nav.sensor.beacon.BeaconCapabilityChecker;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Survey push to survey on home, Bluetooth state broadcasts and the beacon capability dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SurveyAndBluetoothTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Each test starts with coarse location granted and an empty engagement record, so the
		// engagement counts below start from zero.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Apptentive.engaged.clear();
	}

	@After
	public void tearDown() {
		// The tests set the Bluetooth ready flag, so it is put back to false after each one.
		Settings.get().setIsBluetoothReady(false);
	}

	/**
	 * Sets through shadows whether the device reports Bluetooth LE and whether the default adapter
	 * is enabled, the two inputs the capability check is given below.
	 */
	private void bluetooth(boolean le, boolean enabled) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, le);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(enabled);
	}

	@Test
	public void surveyPushShowsTheSurveyOnceOnTheNextHomeResume() {
		// The receiver is addressed by class name, so the broadcast reaches it without matching an
		// intent filter.
		app.sendBroadcast(new Intent().setComponent(new ComponentName(app, "io.pribevex.stthomas.push.SurveyReceiver")));
		ShadowLooper.idleMainLooper();
		// The receiver's visible effect is the "survey" flag in its own preferences file.
		assertTrue(app.getSharedPreferences("survey", Context.MODE_PRIVATE).getBoolean("survey", false));

		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());
		assertTrue(Apptentive.engaged.isEmpty());
		// Reading with a default of true proves the home screen cleared the flag on start, so the
		// survey is consumed once.
		assertFalse(app.getSharedPreferences("survey", Context.MODE_PRIVATE).getBoolean("survey", true));

		// Three seconds of main-looper time fire the delayed engagement and dismiss the progress
		// dialog.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Collections.singletonList("user_survey"), Apptentive.engaged);
		assertFalse(progress.isShowing());

		// A full stop and restart reports the activity started twice and stopped once; five more
		// seconds bring no new dialog or engagement because the flag was already cleared.
		controller.pause().stop().restart().resume();
		assertEquals(2, Collections.frequency(Apptentive.started, controller.get()));
		assertEquals(1, Collections.frequency(Apptentive.stopped, controller.get()));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertEquals(1, Apptentive.engaged.size());
	}

	@Test
	public void bluetoothOffClearsTheReadyFlagAndOnRecreatesTheNavService() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Set first so each broadcast's effect on the flag can be seen.
		Settings.get().setIsBluetoothReady(true);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
		ShadowLooper.idleMainLooper();
		// TURNING_OFF leaves the flag alone; only STATE_OFF clears it.
		assertTrue(Settings.get().isBluetoothReady());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		ShadowLooper.idleMainLooper();
		assertFalse(Settings.get().isBluetoothReady());

		// Kept for an identity check, since STATE_ON must build a new nav service.
		IndoorNavService before = home.getNavService();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		ShadowLooper.idleMainLooper();
		assertNotSame(before, home.getNavService());
	}

	@Test
	public void beaconCapabilityDialogs() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowActivity shadowHome = shadowOf(home);
		// Drains activities started while home set up, so the started-for-result intent read below
		// is the enable request.
		while (shadowHome.getNextStartedActivity() != null) { }

		bluetooth(true, true);
		Settings.get().setIsBluetoothReady(false);
		// Clears recorded dialogs so the null check below only sees dialogs from this call.
		ShadowAlertDialog.reset();
		// With LE present and enabled the check passes, marks Bluetooth ready and shows no dialog.
		assertTrue(BeaconCapabilityChecker.supportsBeacons(home));
		assertTrue(Settings.get().isBluetoothReady());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		bluetooth(true, false);
		assertFalse(BeaconCapabilityChecker.supportsBeacons(home));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bluetooth Not Enabled", shadowOf(dialog).getTitle().toString());
		// The positive button requests enabling Bluetooth, started for a result with request code
		// 99.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult enable = shadowHome.getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		assertEquals(99, enable.requestCode);

		// Without LE the check fails regardless of the enabled state, and its dialog stays open.
		bluetooth(false, false);
		assertFalse(BeaconCapabilityChecker.supportsBeacons(home));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bluetooth LE not available", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
	}
}
