// Stand-in for Google Analytics (play-services-analytics): hands out trackers; hits stay in the trackers (nothing is dispatched).
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private int mLocalDispatchPeriod = 30 * 60;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    /**
     * Only stored: unlike the library, these hits are never dispatched.
     */
    public void setLocalDispatchPeriod(int seconds) { mLocalDispatchPeriod = seconds; }

    public Tracker newTracker(String trackingId) { return new Tracker(trackingId); }
}
