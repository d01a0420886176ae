// Stand-in for Google Fit (play-services-fitness): the data sets of one time bucket of an aggregate read.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Bucket {
    private final long mStartTimeMillis;
    private final List<DataSet> mDataSets;

    public Bucket(long startTimeMillis, List<DataSet> dataSets) {
        mStartTimeMillis = startTimeMillis;
        mDataSets = Collections.unmodifiableList(new ArrayList<>(dataSets));
    }

    public long getStartTime(TimeUnit unit) { return unit.convert(mStartTimeMillis, TimeUnit.MILLISECONDS); }

    public List<DataSet> getDataSets() { return mDataSets; }
}
