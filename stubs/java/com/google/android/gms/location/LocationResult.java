// Stand-in for Google Play services (play-services-location): the fixes a location PendingIntent carries, stored in an Intent extra.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {
    /** Extra holding the fixes (an ArrayList of Location), oldest first. */
    public static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> mLocations;

    private LocationResult(List<Location> locations) {
        mLocations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    public static LocationResult create(List<Location> locations) { return new LocationResult(locations); }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_LOCATION_RESULT);
    }

    /** Null when the intent carries no result. */
    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        ArrayList<Location> locations = intent.getParcelableArrayListExtra(EXTRA_LOCATION_RESULT);
        return new LocationResult(locations != null ? locations : new ArrayList<Location>());
    }

    /** Puts this result into the intent, so that extractResult finds it; returns the intent. */
    public Intent putInto(Intent intent) {
        // Play services' LocationResult has no putInto method.
        intent.putParcelableArrayListExtra(EXTRA_LOCATION_RESULT, new ArrayList<>(mLocations));
        return intent;
    }

    /** The newest fix, or null when there is none. */
    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
