// Stand-in for Google Analytics (play-services-analytics): a tracker that keeps the hits it is sent, each with the screen name set at the time.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) { mTrackingId = trackingId; }

    public void setScreenName(String screenName) { mScreenName = screenName; }

    /**
     * Hits stay in memory and are never sent, unlike the library.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) hit.put("&cd", mScreenName);
        mHits.add(hit);
    }

    /** The hits sent so far, oldest first (for tests). */
    public synchronized List<Map<String, String>> getHits() { return new ArrayList<>(mHits); }
}
