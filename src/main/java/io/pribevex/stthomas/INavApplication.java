package io.pribevex.stthomas;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application. It holds the Google Analytics tracker that the screens share.
 */
public class INavApplication extends Application {

    private Tracker mTracker;

    /**
     * Made on the first call from res/xml/global_tracker.xml, which holds the tracking id; later
     * calls return the same tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
