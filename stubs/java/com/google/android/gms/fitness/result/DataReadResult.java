// Stand-in for Google Fit (play-services-fitness): the buckets answering a DataReadRequest.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Status is always code 0 (success), while Google Fit reports each read's own status.
 */
public final class DataReadResult implements Result {
    private final List<Bucket> mBuckets;
    private final Status mStatus = new Status(0);

    public DataReadResult(List<Bucket> buckets) { mBuckets = Collections.unmodifiableList(new ArrayList<>(buckets)); }

    public List<Bucket> getBuckets() { return mBuckets; }

    @Override
    public Status getStatus() { return mStatus; }
}
