// Stand-in for Google Play services (play-services-location): the geofences to register and the initial trigger.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the geofences to register: in Play services, build throws IllegalArgumentException when no
 * geofence was added, while this stub builds an empty request.
 */
public final class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;
    public static final int INITIAL_TRIGGER_EXIT = 2;
    public static final int INITIAL_TRIGGER_DWELL = 4;

    private final List<Geofence> mGeofences;
    private final int mInitialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        mGeofences = Collections.unmodifiableList(new ArrayList<>(geofences));
        mInitialTrigger = initialTrigger;
    }

    public List<Geofence> getGeofences() { return mGeofences; }

    public static final class Builder {
        private final List<Geofence> mGeofences = new ArrayList<>();
        private int mInitialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

        public Builder setInitialTrigger(int initialTrigger) { mInitialTrigger = initialTrigger; return this; }

        public Builder addGeofences(List<Geofence> geofences) { mGeofences.addAll(geofences); return this; }

        public GeofencingRequest build() { return new GeofencingRequest(mGeofences, mInitialTrigger); }
    }
}
