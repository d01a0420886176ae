// Stand-in for Google Play services (play-services-base): a result carrying a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
