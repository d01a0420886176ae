// Stand-in for Google Play services (play-services-location): reads a geofence event from the intent it was delivered with.
package com.google.android.gms.location;

import android.content.Intent;

public final class GeofencingEvent {
    /** Extra holding the transition (Geofence.GEOFENCE_TRANSITION_*) of a geofence event intent. */
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";

    private final int mTransition;

    private GeofencingEvent(int transition) { mTransition = transition; }

    /** Null unless the intent carries a geofence transition. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION)) return null;
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1));
    }

    @Override
    public String toString() { return "GeofencingEvent{transition=" + mTransition + "}"; }
}
