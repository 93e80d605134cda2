// A stand-in for the Apptentive SDK: it records the calls HomeActivity makes, for a test to read.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Apptentive {

	public static final List<Activity> started = new ArrayList<>();
	public static final List<Activity> stopped = new ArrayList<>();
	public static final List<String> engaged = new ArrayList<>();

	public static void onStart(Activity activity) {
		started.add(activity);
	}

	public static void onStop(Activity activity) {
		stopped.add(activity);
	}

	public static void engage(Context context, String event) {
		engaged.add(event);
	}

}
