// Stand-in for Google Play services maps: a marker icon; keeps the drawable resource id or the Bitmap it was made from.
// Stand-in helpers: getResourceId(), getBitmap() let tests tell icons apart.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    // Stand-in helper: the drawable resource id (0 if made from a bitmap).
    public int getResourceId() {
        return mResourceId;
    }

    // Stand-in helper: the bitmap (null if made from a resource, or if null was given).
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
