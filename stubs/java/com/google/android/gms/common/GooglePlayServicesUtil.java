// Stand-in for Google Play services (play-services-base): the availability check; the services are taken as present and up to date on this device.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    // Codes the user can fix by installing, updating or enabling Play services.
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    private static final int SERVICE_DISABLED = 3;
    private static final int SERVICE_INVALID = 9;

    private GooglePlayServicesUtil() {}

    /** The stand-ins below serve every API the app uses, so they are always available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the library checks the installed services and can return an error
        // code.
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == SERVICE_DISABLED || errorCode == SERVICE_INVALID;
    }

    /** A plain dialog naming the error; null for SUCCESS, as there is nothing to show. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) return null;
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error (" + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
