// Stand-in for Firebase Instance ID (firebase-iid): the push token of this app instance, made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    private String mToken;

    private FirebaseInstanceId() {}

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) sInstance = new FirebaseInstanceId();
        return sInstance;
    }

    /** Random on first use, then the same for the life of the process. */
    public synchronized String getToken() {
        // Unlike the SDK, never null here.
        if (mToken == null) mToken = UUID.randomUUID().toString().replace("-", "");
        return mToken;
    }
}
