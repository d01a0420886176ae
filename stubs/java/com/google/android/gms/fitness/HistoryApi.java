// Stand-in for Google Fit (play-services-fitness): reads the fitness history, which holds no data on this device, so every read gives no buckets.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.Collections;

public final class HistoryApi {
    HistoryApi() {}

    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        return new PendingResult<>(new DataReadResult(Collections.<Bucket>emptyList()));
    }
}
