// Stand-in for Google Fit (play-services-fitness): reads the fitness history, the steps this device has recorded (none until a test gives them with setSteps). An aggregate read answers one bucket per bucket span of its time range, each with one data set holding one data point of the steps taken in it, or no point when none were.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class HistoryApi {
    private final TreeMap<Long, Integer> mSteps = new TreeMap<>();

    HistoryApi() {}

    /** The steps the device has recorded, by the time (ms) they were taken; replaces what it held. */
    public synchronized void setSteps(Map<Long, Integer> stepsByTime) {
        mSteps.clear();
        mSteps.putAll(stepsByTime);
    }

    /**
     * Client, source and type are ignored here, so every read answers the stored steps; Google Fit
     * reads the requested data type.
     */
    public synchronized PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long span = request.getBucketDuration(TimeUnit.MILLISECONDS);
        List<Bucket> buckets = new ArrayList<>();
        for (long t = request.getStartTime(TimeUnit.MILLISECONDS); t <= end; t += span) {
            Map<Long, Integer> taken = mSteps.subMap(t, true, Math.min(t + span - 1, end), true);
            List<DataPoint> points = new ArrayList<>();
            if (!taken.isEmpty()) {
                int sum = 0;
                for (int steps : taken.values()) sum += steps;
                points.add(new DataPoint(Collections.singletonMap(Field.FIELD_STEPS, new Value(sum))));
            }
            buckets.add(new Bucket(t, Collections.singletonList(new DataSet(points))));
        }
        return new PendingResult<>(new DataReadResult(buckets));
    }
}
