// Stand-in for Google Play services maps: the provider and settings of a tile overlay to add (fluent setters).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider mTileProvider;
    float mZIndex;
    boolean mFadeIn = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        mFadeIn = fadeIn;
        return this;
    }
}
