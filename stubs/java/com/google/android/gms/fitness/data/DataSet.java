// Stand-in for Google Fit (play-services-fitness): the data points of one source in a bucket.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {
    private final List<DataPoint> mDataPoints;

    public DataSet(List<DataPoint> dataPoints) { mDataPoints = Collections.unmodifiableList(new ArrayList<>(dataPoints)); }

    public List<DataPoint> getDataPoints() { return mDataPoints; }
}
