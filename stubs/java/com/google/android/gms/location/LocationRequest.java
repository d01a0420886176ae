// Stand-in for Google Play services (play-services-location): the priority and intervals of a location request.
package com.google.android.gms.location;

/**
 * Unlike in Play services, setInterval here leaves an unset fastest interval at ten minutes
 * instead of a sixth of the new interval.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 60 * 60 * 1000L;
    private long mFastestInterval = 10 * 60 * 1000L;

    public LocationRequest() {}

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { mPriority = priority; return this; }

    public LocationRequest setInterval(long millis) { mInterval = millis; return this; }

    public LocationRequest setFastestInterval(long millis) { mFastestInterval = millis; return this; }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + mPriority + ", interval=" + mInterval + " ms, fastest=" + mFastestInterval + " ms}";
    }
}
