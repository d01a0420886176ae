// Stand-in for Google Play services (play-services-base): a client that connects shortly after connect(), as the Play services process answers: onConnected(null) is posted to the registered callbacks on the main looper after CONNECT_DELAY_MS.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<Scope> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) { mContext = context; }

        public Builder addApi(Api api) { mApis.add(api); return this; }

        public Builder addScope(Scope scope) { mScopes.add(scope); return this; }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { mCallbacks.add(callbacks); return this; }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { mFailedListeners.add(listener); return this; }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }

    private final Context mContext;
    private final List<Api> mApis;
    private final List<Scope> mScopes;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    /** How long the connection takes; a real client connects over IPC, after the screen is laid out. */
    public static final long CONNECT_DELAY_MS = 100;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private boolean mConnecting;
    // Bumped by every connect/disconnect so a connect posted before a disconnect does not land.
    private int mGeneration;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = Collections.unmodifiableList(new ArrayList<>(builder.mApis));
        mScopes = Collections.unmodifiableList(new ArrayList<>(builder.mScopes));
        mCallbacks = new ArrayList<>(builder.mCallbacks);
        mFailedListeners = new ArrayList<>(builder.mFailedListeners);
    }

    public Context getContext() { return mContext; }

    public synchronized boolean isConnected() { return mConnected; }

    public synchronized boolean isConnecting() { return mConnecting; }

    /** No-op while connected or connecting; otherwise the connection completes on the main looper, CONNECT_DELAY_MS later. */
    public synchronized void connect() {
        if (mConnected || mConnecting) return;
        mConnecting = true;
        final int generation = ++mGeneration;
        // Every connect succeeds here: failed listeners and onConnectionSuspended are never
        // called, though Play services calls them when a connection fails or drops.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (generation != mGeneration || !mConnecting) return;
                    mConnecting = false;
                    mConnected = true;
                }
                for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        }, CONNECT_DELAY_MS);
    }

    @Override
    public String toString() {
        return "GoogleApiClient{apis=" + mApis + ", scopes=" + mScopes + ", connected=" + isConnected() + "}";
    }

    /** Ends the connection; location listeners registered through this client stop getting fixes. */
    public synchronized void disconnect() {
        mGeneration++;
        mConnected = false;
        mConnecting = false;
    }
}
