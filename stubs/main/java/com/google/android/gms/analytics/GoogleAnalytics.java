// Stand-in for Google Analytics' GoogleAnalytics: hands out trackers; nothing is collected or sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * Nothing is queued, so there is nothing to dispatch.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * The tracking id is ignored here, while the real tracker reports under it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
