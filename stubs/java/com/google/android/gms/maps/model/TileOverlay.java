// Stand-in for Google Play services maps: a tile overlay on a GoogleMap; keeps its provider, zIndex and visibility.
// Nothing asks the provider for tiles by itself: a test can call getTileProvider().getTile(x, y, zoom).
// Stand-in helper: getTileProvider() (not in the real SDK).
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final String mId;
    private final TileProvider mTileProvider;
    private final float mZIndex;
    private final boolean mFadeIn;
    private boolean mVisible = true;

    // Stand-in plumbing: made by GoogleMap.addTileOverlay only.
    public TileOverlay(String id, TileOverlayOptions options) {
        mId = id;
        mTileProvider = options.mTileProvider;
        mZIndex = options.mZIndex;
        mFadeIn = options.mFadeIn;
    }

    public String getId() {
        return mId;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public boolean getFadeIn() {
        return mFadeIn;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    // Stand-in helper: the provider given in the options.
    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
