// Stand-in for Google Play services maps: a marker on a GoogleMap, holding a copy of its MarkerOptions plus a tag.
// Equal only to itself. remove() takes it off the map; showInfoWindow()/hideInfoWindow()/isInfoWindowShown() go through
// the map, which asks the InfoWindowAdapter and keeps the one open window.
// Stand-in helpers: getIcon(), getAnchorU(), getAnchorV() (not in the real SDK) let tests check what was set.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * No thread check here; in the SDK, calling a Marker off the main thread throws
 * IllegalStateException.
 */
public final class Marker {
    private final GoogleMap mMap;
    private final String mId;
    private LatLng mPosition;
    private String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;
    private final float mAnchorU;
    private final float mAnchorV;
    private float mRotation;
    private final float mZIndex;
    private boolean mVisible;
    private final boolean mDraggable;
    private Object mTag;

    // Stand-in plumbing: made by GoogleMap.addMarker only.
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        mMap = map;
        mId = id;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
        mAnchorU = options.mAnchorU;
        mAnchorV = options.mAnchorV;
        mRotation = options.mRotation;
        mZIndex = options.mZIndex;
        mVisible = options.mVisible;
        mDraggable = options.mDraggable;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void remove() {
        mMap.removeMarker(this);
    }

    public void showInfoWindow() {
        mMap.openInfoWindow(this);
    }

    public void hideInfoWindow() {
        mMap.closeInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }

    // Stand-in helper: the icon given in the options (null = default marker).
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    // Stand-in helper: horizontal anchor (0 = left edge, 1 = right edge of the icon).
    public float getAnchorU() {
        return mAnchorU;
    }

    // Stand-in helper: vertical anchor (0 = top, 1 = bottom of the icon).
    public float getAnchorV() {
        return mAnchorV;
    }
}
