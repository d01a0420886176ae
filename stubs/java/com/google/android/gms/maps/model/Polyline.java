// Stand-in for Google Play services maps: a polyline on a GoogleMap; keeps a copy of its points and its style.
// The getters of the style are for tests to read back what was set.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap mMap;
    private final String mId;
    private final List<LatLng> mPoints;
    private final boolean mGeodesic;
    private int mColor;
    private float mWidth;
    private float mZIndex;
    private Cap mStartCap; // null = the SDK's default flat (butt) end
    private Cap mEndCap;
    private List<PatternItem> mPattern;

    // Stand-in plumbing: made by GoogleMap.addPolyline only.
    public Polyline(GoogleMap map, String id, PolylineOptions options) {
        mMap = map;
        mId = id;
        mPoints = new ArrayList<>(options.mPoints);
        mGeodesic = options.mGeodesic;
        mColor = options.mColor;
        mWidth = options.mWidth;
    }

    public String getId() {
        return mId;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public boolean isGeodesic() {
        return mGeodesic;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    /**
     * Null until set here; the SDK gives a ButtCap by default.
     */
    public Cap getStartCap() {
        return mStartCap;
    }

    public void setStartCap(Cap cap) {
        mStartCap = cap;
    }

    public Cap getEndCap() {
        return mEndCap;
    }

    public void setEndCap(Cap cap) {
        mEndCap = cap;
    }

    // null = solid line.
    public List<PatternItem> getPattern() {
        return mPattern;
    }

    public void setPattern(List<PatternItem> pattern) {
        mPattern = pattern;
    }

    public void remove() {
        mMap.removePolyline(this);
    }
}
