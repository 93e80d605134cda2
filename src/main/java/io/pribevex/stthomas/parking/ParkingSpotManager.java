/*
 * Stores one parking location id in the app's default shared preferences under a single key, so
 * saving replaces any previous spot. getParkingSpot returns null when nothing was saved or after
 * removeParkingSpot.
 */
package io.pribevex.stthomas.parking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ParkingSpotManager {

    private static final String PARKING_SPOT = "parking_spot";
    private static final String TAG = ParkingSpotManager.class.getName();

    public static void saveParkingSpot(Context context, String locationId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PARKING_SPOT, locationId);
        // commit writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }

    public static void removeParkingSpot(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(PARKING_SPOT);
        editor.commit();
        Log.d(TAG, "Deleted saved locationId in SP.");

    }

    public static String getParkingSpot(Context context) {
        String locationId = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PARKING_SPOT, null);
        // Logs the id at debug level; a missing spot is logged as "null".
        Log.d(TAG, "Getting saved locationId in SP: " + locationId);

        return locationId;
    }
}
