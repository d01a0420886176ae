// Stand-in for Google Play services maps: a camera change made by CameraUpdateFactory, applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    // Each field is either set (replaces that part of the camera) or null (keeps it).
    final CameraPosition mPosition;
    final LatLng mTarget;
    final Float mZoom;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        mPosition = position;
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    // The camera after this update, for a viewport of width x height pixels.
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (mPosition != null) {
            return mPosition;
        }
        LatLng target = current.target;
        float zoom = current.zoom;
        if (mBounds != null) {
            // Centre of the box on the (Mercator) screen and the largest zoom at which it fits inside the padded
            // viewport; as in the SDK, tilt and bearing become 0.
            double midY = (Projection.mercatorY(mBounds.southwest.latitude) + Projection.mercatorY(mBounds.northeast.latitude)) / 2;
            target = new LatLng(Projection.latitude(midY),
                    (mBounds.southwest.longitude + mBounds.northeast.longitude) / 2);
            int w = (width - 2 * mPadding > 0) ? width - 2 * mPadding : width;
            int h = (height - 2 * mPadding > 0) ? height - 2 * mPadding : height;
            double dx = Projection.mercatorX(mBounds.northeast.longitude) - Projection.mercatorX(mBounds.southwest.longitude);
            double dy = Projection.mercatorY(mBounds.southwest.latitude) - Projection.mercatorY(mBounds.northeast.latitude);
            double zx = (dx > 0) ? log2(w / (dx * Projection.TILE_SIZE * density)) : Projection.MAX_ZOOM;
            double zy = (dy > 0) ? log2(h / (dy * Projection.TILE_SIZE * density)) : Projection.MAX_ZOOM;
            zoom = (float) Math.min(zx, zy);
            return new CameraPosition(target, zoom, 0, 0);
        }
        if (mTarget != null) {
            target = mTarget;
        }
        if (mZoom != null) {
            zoom = mZoom;
        }
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
