// Stand-in for Google Fit (play-services-fitness): the integer value of a data point field.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int mValue;

    public Value(int value) { mValue = value; }

    public int asInt() { return mValue; }
}
