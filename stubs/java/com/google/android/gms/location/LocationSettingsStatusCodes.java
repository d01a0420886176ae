// Stand-in for Google Play services (play-services-location): status codes of a location settings check (compile-time constants).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {}
}
