// Stand-in for Google Play services (play-services-location): records the geofences registered and the PendingIntent for their events.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Records geofence requests and always answers success, ignoring the client, while Play services
 * can answer a failure status.
 */
public final class GeofencingApi {
    private final List<GeofencingRequest> mRequests = new ArrayList<>();
    private PendingIntent mPendingIntent;

    GeofencingApi() {}

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        mRequests.add(request);
        mPendingIntent = pendingIntent;
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    // --- for tests ---------------------------------------------------------------------------

    public synchronized List<GeofencingRequest> getRequests() { return new ArrayList<>(mRequests); }

    public synchronized PendingIntent getPendingIntent() { return mPendingIntent; }

    public synchronized void reset() {
        mRequests.clear();
        mPendingIntent = null;
    }
}
