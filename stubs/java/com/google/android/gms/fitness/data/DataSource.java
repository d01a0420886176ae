// Stand-in for Google Fit (play-services-fitness): names a stream of fitness data (app, type, raw/derived, stream name).
package com.google.android.gms.fitness.data;

/**
 * Builds a data source without checks: in Play services, build throws IllegalStateException when
 * no data type is set, while this stub keeps a null type.
 */
public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final String mAppPackageName;
    private final DataType mDataType;
    private final int mType;
    private final String mStreamName;

    private DataSource(Builder b) {
        mAppPackageName = b.mAppPackageName;
        mDataType = b.mDataType;
        mType = b.mType;
        mStreamName = b.mStreamName;
    }

    @Override
    public String toString() {
        return "DataSource{" + (mType == TYPE_DERIVED ? "derived" : "raw") + ":" + mDataType + ":" + mAppPackageName + ":" + mStreamName + "}";
    }

    public static final class Builder {
        private String mAppPackageName;
        private DataType mDataType;
        private int mType = TYPE_RAW;
        private String mStreamName = "";

        public Builder setAppPackageName(String packageName) { mAppPackageName = packageName; return this; }

        public Builder setDataType(DataType dataType) { mDataType = dataType; return this; }

        public Builder setType(int type) { mType = type; return this; }

        public Builder setStreamName(String streamName) { mStreamName = streamName; return this; }

        public DataSource build() { return new DataSource(this); }
    }
}
