// Stand-in for Google Play services (play-services-location, pre-21 API with a public constructor): registers PendingIntents for fixes
// with the device's fused provider (LocationServices.FusedLocationApi), which sends them a LocationResult on each fix.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

public class FusedLocationProviderClient {
    private final Context mContext;

    public FusedLocationProviderClient(Context context) { mContext = context; }

    /**
     * Returns nothing; the library returns a Task.
     */
    public void requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        LocationServices.FusedLocationApi.requestLocationUpdates(mContext, request, pendingIntent);
    }

    public void removeLocationUpdates(PendingIntent pendingIntent) {
        LocationServices.FusedLocationApi.removeLocationUpdates(pendingIntent);
    }
}
