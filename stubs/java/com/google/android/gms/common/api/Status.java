// Stand-in for Google Play services (play-services-base): a status code with an optional resolution the user can start.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class Status implements Result {
    private final int mStatusCode;
    private final PendingIntent mResolution;

    public Status(int statusCode) { this(statusCode, null); }

    public Status(int statusCode, PendingIntent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getStatusCode() { return mStatusCode; }

    /** Starts the resolution for a result in the given activity; does nothing without one. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (mResolution != null) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public Status getStatus() { return this; }

    @Override
    public String toString() { return "Status{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}"; }
}
