// Stand-in for Google Fit (play-services-fitness): one data point, its values by field.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

public final class DataPoint {
    private final Map<Field, Value> mValues;

    public DataPoint(Map<Field, Value> values) { mValues = new HashMap<>(values); }

    /** An unset field reads as 0. */
    public Value getValue(Field field) {
        Value value = mValues.get(field);
        return value != null ? value : new Value(0);
    }
}
