// Stand-in for Google Fit (play-services-fitness): the data types the step reader names.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta");
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta");

    private final String mName;

    private DataType(String name) { mName = name; }

    @Override
    public String toString() { return mName; }
}
