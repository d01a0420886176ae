// Stand-in for Google Play services (play-services-location): a circular region with the transitions to report.
package com.google.android.gms.location;

/**
 * Holds a geofence without checks: in Play services, Geofence.Builder.build throws
 * IllegalArgumentException when the request id, region, expiration or transition types are not
 * set, while this stub builds with null or zero defaults.
 */
public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    private final String mRequestId;
    private final double mLatitude, mLongitude;
    private final float mRadius;
    private final long mExpirationDuration;
    private final int mTransitionTypes;

    private Geofence(Builder b) {
        mRequestId = b.mRequestId;
        mLatitude = b.mLatitude;
        mLongitude = b.mLongitude;
        mRadius = b.mRadius;
        mExpirationDuration = b.mExpirationDuration;
        mTransitionTypes = b.mTransitionTypes;
    }

    public String getRequestId() { return mRequestId; }

    @Override
    public String toString() {
        return "Geofence{" + mRequestId + " " + mLatitude + "," + mLongitude + " r=" + mRadius
                + " expires=" + mExpirationDuration + " transitions=" + mTransitionTypes + "}";
    }

    public static final class Builder {
        private String mRequestId;
        private double mLatitude, mLongitude;
        private float mRadius;
        private long mExpirationDuration;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) { mRequestId = requestId; return this; }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) { mExpirationDuration = millis; return this; }

        public Builder setTransitionTypes(int transitionTypes) { mTransitionTypes = transitionTypes; return this; }

        public Geofence build() { return new Geofence(this); }
    }
}
