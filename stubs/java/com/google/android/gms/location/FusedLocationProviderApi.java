// Stand-in for Google Play services (play-services-location): the fused provider of this device; it keeps the last fix and the update
// registrations (listeners through a GoogleApiClient, PendingIntents through FusedLocationProviderClient), and a test feeds it fixes.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Process;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {
    private Location mLastLocation;
    // listener -> client it was registered through; dropped once that client is no longer connected
    private final Map<LocationListener, GoogleApiClient> mListeners = new LinkedHashMap<>();
    // PendingIntent -> context of the FusedLocationProviderClient that registered it
    private final Map<PendingIntent, Context> mPendingIntents = new LinkedHashMap<>();

    FusedLocationProviderApi() {}

    /** The last known fix, or null when there is none yet or the client is not connected. */
    public synchronized Location getLastLocation(GoogleApiClient client) {
        // An unconnected client gives null here; Play services throws IllegalStateException
        // instead.
        if (client == null || !client.isConnected()) return null;
        checkLocationPermission(client.getContext());
        return mLastLocation != null ? new Location(mLastLocation) : null;
    }

    /** Registers the listener for fixes (one registration per listener, the newest request wins). */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        checkLocationPermission(client.getContext());
        mListeners.put(listener, client);
    }

    synchronized void requestLocationUpdates(Context context, LocationRequest request, PendingIntent pendingIntent) {
        checkLocationPermission(context);
        mPendingIntents.put(pendingIntent, context);
    }

    synchronized void removeLocationUpdates(PendingIntent pendingIntent) {
        mPendingIntents.remove(pendingIntent);
    }

    // --- for tests ---------------------------------------------------------------------------

    /** Sets the last known fix without telling anyone (null: no fix). */
    public synchronized void setLastLocation(Location location) {
        mLastLocation = location != null ? new Location(location) : null;
    }

    /**
     * A new fix: it becomes the last known one, each listener of a connected client gets
     * onLocationChanged on the calling thread, and each PendingIntent is sent with a LocationResult.
     */
    public void pushLocation(Location location) {
        List<LocationListener> listeners = new ArrayList<>();
        Map<PendingIntent, Context> pendingIntents;
        synchronized (this) {
            setLastLocation(location);
            for (Map.Entry<LocationListener, GoogleApiClient> e : new ArrayList<>(mListeners.entrySet())) {
                if (e.getValue().isConnected()) listeners.add(e.getKey());
                else mListeners.remove(e.getKey());
            }
            pendingIntents = new LinkedHashMap<>(mPendingIntents);
        }
        // Runs on the pushing thread; Play services calls a listener on the looper of the thread
        // that registered it.
        for (LocationListener listener : listeners) {
            listener.onLocationChanged(new Location(location));
        }
        for (Map.Entry<PendingIntent, Context> e : pendingIntents.entrySet()) {
            Intent fillIn = LocationResult.create(Collections.singletonList(new Location(location))).putInto(new Intent());
            try {
                e.getKey().send(e.getValue(), 0, fillIn);
            } catch (PendingIntent.CanceledException ex) {
                removeLocationUpdates(e.getKey());
            }
        }
    }

    public synchronized List<LocationListener> getListeners() { return new ArrayList<>(mListeners.keySet()); }

    public synchronized List<PendingIntent> getPendingIntents() { return new ArrayList<>(mPendingIntents.keySet()); }

    /** Forgets the fix and every registration (state is per process, so it outlives a test). */
    public synchronized void reset() {
        mLastLocation = null;
        mListeners.clear();
        mPendingIntents.clear();
    }

    /** As on a device: without a location permission the provider refuses with SecurityException. */
    static void checkLocationPermission(Context context) {
        if (context == null) return;
        int pid = Process.myPid(), uid = Process.myUid();
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.");
        }
    }
}
