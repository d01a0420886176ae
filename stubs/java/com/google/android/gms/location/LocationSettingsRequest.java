// Stand-in for Google Play services (play-services-location): the location requests a settings check is made for.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationSettingsRequest {
    private final List<LocationRequest> mLocationRequests;
    private final boolean mAlwaysShow;

    private LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
        mLocationRequests = Collections.unmodifiableList(new ArrayList<>(requests));
        mAlwaysShow = alwaysShow;
    }

    public static final class Builder {
        private final List<LocationRequest> mRequests = new ArrayList<>();
        private boolean mAlwaysShow;

        public Builder addLocationRequest(LocationRequest request) { mRequests.add(request); return this; }

        public Builder setAlwaysShow(boolean show) { mAlwaysShow = show; return this; }

        public LocationSettingsRequest build() { return new LocationSettingsRequest(mRequests, mAlwaysShow); }
    }
}
