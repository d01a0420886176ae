// Stand-in for Google Fit (play-services-fitness): an aggregate history read (source, aggregate type, bucket size, time range).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/**
 * Holds a read request without checks: in Google Fit, build throws IllegalStateException for an
 * invalid time range or for an aggregate read without bucketing, while this stub builds any
 * request.
 */
public final class DataReadRequest {
    private final DataSource mAggregateSource;
    private final DataType mAggregateType;
    private final long mBucketMillis, mStartMillis, mEndMillis;

    private DataReadRequest(Builder b) {
        mAggregateSource = b.mAggregateSource;
        mAggregateType = b.mAggregateType;
        mBucketMillis = b.mBucketMillis;
        mStartMillis = b.mStartMillis;
        mEndMillis = b.mEndMillis;
    }

    public long getStartTime(TimeUnit unit) { return unit.convert(mStartMillis, TimeUnit.MILLISECONDS); }

    public long getEndTime(TimeUnit unit) { return unit.convert(mEndMillis, TimeUnit.MILLISECONDS); }

    public long getBucketDuration(TimeUnit unit) { return unit.convert(mBucketMillis, TimeUnit.MILLISECONDS); }

    @Override
    public String toString() {
        return "DataReadRequest{" + mAggregateSource + " -> " + mAggregateType + ", bucket " + mBucketMillis + " ms, " + mStartMillis + "-" + mEndMillis + "}";
    }

    public static final class Builder {
        private DataSource mAggregateSource;
        private DataType mAggregateType;
        private long mBucketMillis, mStartMillis, mEndMillis;

        public Builder aggregate(DataSource source, DataType outputType) {
            mAggregateSource = source;
            mAggregateType = outputType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) { mBucketMillis = unit.toMillis(duration); return this; }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            mStartMillis = unit.toMillis(start);
            mEndMillis = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() { return new DataReadRequest(this); }
    }
}
