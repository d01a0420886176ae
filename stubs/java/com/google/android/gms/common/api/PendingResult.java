// Stand-in for Google Play services (play-services-base): a result that is already known; callbacks get it on the main looper, await returns it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) { mResult = result; }

    /** Posts onResult to the main looper, as the real client delivers results there. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { callback.onResult(mResult); }
        });
    }

    /**
     * Returns at once, even on the main thread, where the library throws.
     */
    public R await(long time, TimeUnit unit) { return mResult; }
}
