// Stand-in for Google Analytics v2 (not served by any registry): keeps trackers on the device,
// sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();
    private Tracker mDefaultTracker = new Tracker("");

    /**
     * The context is ignored here, while the library keeps the application context to reach its
     * dispatch service.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public Tracker getDefaultTracker() {
        return mDefaultTracker;
    }

    public void setDefaultTracker(Tracker tracker) {
        if (tracker != null) {
            mDefaultTracker = tracker;
        }
    }
}
