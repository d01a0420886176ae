// Stand-in for Google Fit (play-services-fitness): a field of a data point.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");

    private final String mName;

    private Field(String name) { mName = name; }

    @Override
    public String toString() { return mName; }
}
