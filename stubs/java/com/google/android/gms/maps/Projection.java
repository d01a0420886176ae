// Stand-in for Google Play services maps: screen <-> LatLng mapping of the camera at the time GoogleMap.getProjection()
// was called. Web Mercator (256 dp tiles) centred on the camera target in the middle of the map view, rotated by the
// bearing; tilt is ignored. toScreenLocation and fromScreenLocation are inverse to each other (up to pixel rounding).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final double TILE_SIZE = 256;
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05112878;

    private final double mCenterX;
    private final double mCenterY;
    private final double mWorldPx;
    private final double mCos;
    private final double mSin;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWorldPx = TILE_SIZE * density * Math.pow(2, camera.zoom);
        mCenterX = mercatorX(camera.target.longitude) * mWorldPx;
        mCenterY = mercatorY(camera.target.latitude) * mWorldPx;
        double rad = Math.toRadians(camera.bearing);
        mCos = Math.cos(rad);
        mSin = Math.sin(rad);
        mWidth = width;
        mHeight = height;
    }

    // Longitude -> 0..1 across the world.
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    // Latitude -> 0..1 from north to south.
    static double mercatorY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    // Inverse of mercatorY.
    static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) * mWorldPx - mCenterX;
        double dy = mercatorY(location.latitude) * mWorldPx - mCenterY;
        // The nearer copy of the world, so points across the date line stay close.
        dx -= mWorldPx * Math.round(dx / mWorldPx);
        // With bearing b the map turns by -b: the direction b points up.
        double sx = dx * mCos + dy * mSin;
        double sy = -dx * mSin + dy * mCos;
        return new Point((int) Math.round(mWidth / 2.0 + sx), (int) Math.round(mHeight / 2.0 + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double sx = point.x - mWidth / 2.0;
        double sy = point.y - mHeight / 2.0;
        double dx = sx * mCos - sy * mSin;
        double dy = sx * mSin + sy * mCos;
        double mx = (mCenterX + dx) / mWorldPx;
        double my = (mCenterY + dy) / mWorldPx;
        double longitude = mx * 360 - 180;
        return new LatLng(latitude(my), longitude);
    }
}
