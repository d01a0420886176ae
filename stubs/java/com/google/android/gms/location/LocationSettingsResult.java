// Stand-in for Google Play services (play-services-location): the outcome of a location settings check.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {
    private final Status mStatus;

    public LocationSettingsResult(Status status) { mStatus = status; }

    @Override
    public Status getStatus() { return mStatus; }
}
