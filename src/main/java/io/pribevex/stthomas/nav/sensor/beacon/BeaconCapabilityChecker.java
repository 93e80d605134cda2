/*
 * Checks whether the device can range beacons through the AltBeacon BeaconManager and, when it
 * can, records Bluetooth readiness in the shared Settings. When Bluetooth is off, it shows a
 * dialog whose "Enable" button asks the system to turn Bluetooth on. When the availability check
 * throws, it shows a dialog saying Bluetooth LE is unavailable. The caller gets only the immediate
 * result and is not notified if the user enables Bluetooth later.
 */
package io.pribevex.stthomas.nav.sensor.beacon;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import io.pribevex.stthomas.Settings;

import org.altbeacon.beacon.BeaconManager;

public class BeaconCapabilityChecker {

    /**
     * Check whether iBeacons are supported on this device.
     *
     * @param viewContext The UI owning the activity.
     * @return Return true if support is enabled and false otherwise.
     */
    public static boolean supportsBeacons(Context viewContext) {
        // The BeaconManager singleton is fetched with the application context, while the dialogs
        // keep using viewContext because an AlertDialog needs a window-bearing context.
        Context ctx = viewContext.getApplicationContext();
        boolean supported = false;
        try {
            // checkAvailability returning false is handled as "Bluetooth off"; an exception from
            // it is handled by the catch block as "not supported".
            if (BeaconManager.getInstanceForApplication(ctx).checkAvailability()) {
                supported = true;
                Settings.get().setIsBluetoothReady(true);
                Log.i("BL Status", "Set to true");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(viewContext);
                builder.setTitle("Bluetooth Not Enabled");
                builder
                        .setMessage(
                                "Please turn on Bluetooth in order for me to automatically determine your location in the building.");
                // The click handler casts viewContext to Activity, so callers that can reach this
                // branch must pass an Activity, or the click throws ClassCastException.
                builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        ((Activity) viewContext).startActivityForResult(enableBtIntent, 99);
                    }
                });
                // A null listener just dismisses the dialog without further action.
                builder.setNegativeButton("Later", null);
                builder.show();
            }
        } catch (RuntimeException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(viewContext);
            builder.setTitle("Bluetooth LE not available");
            builder
                    .setMessage(
                            "Sorry, this device does not support Bluetooth LE and you will have to tell me where you are to get directions.");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();

        }
        // True only when the availability check succeeded; any choice made in either dialog does
        // not change this value.
        return supported;
    }

}
