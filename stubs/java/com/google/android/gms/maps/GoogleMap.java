// Stand-in for Google Play services maps: the map of a SupportMapFragment. Nothing is drawn; the map keeps what it is
// given (markers, polylines, tile overlays, camera, UI settings, map type/style, listeners - the last one set wins) so a
// test can read it back through the getters, and it calls the listeners back:
// - moveCamera/animateCamera apply the update at once and post onCameraChange; an animation with a CancelableCallback
//   posts onFinish() after its duration, and a camera move that comes before that cancels it (onCancel(), as the SDK).
// - Marker.showInfoWindow asks the InfoWindowAdapter (getInfoWindow, else getInfoContents) and keeps the returned View,
//   measured and laid out, as the one open info window.
// Stand-in helpers for tests (not in the real SDK), marked "Stand-in helper" below: the getters of what the map keeps,
// and click/longClick/clickMarker/clickInfoWindow/dragMarkerStart/dragMarker/dragMarkerEnd to deliver user actions.
// Methods marked "Stand-in plumbing" are used by Marker/Polyline of this stand-in and are not for callers.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    // Viewport used by the projection and newLatLngBounds while the map view has no size yet.
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 1920;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    View mView; // the fragment's map view, whose size (once laid out) is the viewport; may be null
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), Projection.MIN_ZOOM, 0, 0);
    private int mMapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mMapStyle;
    private boolean mIndoorEnabled = true;
    private boolean mMyLocationEnabled;
    private int mNextId;

    private OnMapClickListener mOnMapClickListener;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    private CancelableCallback mAnimationCallback;
    private Runnable mAnimationFinish;

    GoogleMap(View view) {
        mView = view;
    }

    // ---- markers, shapes, overlays

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + (mNextId++), options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, "pl" + (mNextId++), options);
        mPolylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay("t" + (mNextId++), options);
        mTileOverlays.add(overlay);
        return overlay;
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        setCamera(update);
        if (callback != null) {
            mAnimationCallback = callback;
            mAnimationFinish = new Runnable() {
                @Override
                public void run() {
                    mAnimationCallback = null;
                    mAnimationFinish = null;
                    callback.onFinish();
                }
            };
            // Here a duration of 0 or less finishes at once, but the SDK throws
            // IllegalArgumentException unless durationMs is above 0.
            mHandler.postDelayed(mAnimationFinish, Math.max(0, durationMs));
        }
    }

    private void cancelAnimation() {
        if (mAnimationFinish == null) {
            return;
        }
        CancelableCallback callback = mAnimationCallback;
        mHandler.removeCallbacks(mAnimationFinish);
        mAnimationCallback = null;
        mAnimationFinish = null;
        callback.onCancel();
    }

    private void setCamera(CameraUpdate update) {
        CameraPosition next = update.apply(mCamera, viewWidth(), viewHeight(), density());
        float zoom = Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, next.zoom));
        final CameraPosition position = (zoom == next.zoom) ? next
                : new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        mCamera = position;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public Projection getProjection() {
        return new Projection(mCamera, viewWidth(), viewHeight(), density());
    }

    private int viewWidth() {
        return (mView != null && mView.getWidth() > 0) ? mView.getWidth() : DEFAULT_WIDTH;
    }

    private int viewHeight() {
        return (mView != null && mView.getHeight() > 0) ? mView.getHeight() : DEFAULT_HEIGHT;
    }

    private float density() {
        Resources res = (mView != null) ? mView.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }

    // ---- settings

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        mIndoorEnabled = enabled;
        return true;
    }

    public boolean isIndoorEnabled() {
        return mIndoorEnabled;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        mMapStyle = style;
        // Always true here; the SDK returns false when the style JSON cannot be parsed.
        return true;
    }

    // Stand-in helper: the style last set (null = default style).
    public MapStyleOptions getMapStyle() {
        return mMapStyle;
    }

    // No permission check in the stand-in.
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    // ---- listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    // ---- Stand-in helpers: what the map keeps

    // Stand-in helper: markers on the map, in the order added (removed ones are gone).
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    // Stand-in helper: polylines on the map, in the order added.
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(mPolylines));
    }

    // Stand-in helper: tile overlays, in the order added.
    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(mTileOverlays));
    }

    // Stand-in helper: the marker whose info window is open, or null.
    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    // Stand-in helper: the View the adapter gave for the open info window (null if closed or default window).
    public View getInfoWindowView() {
        return mInfoWindowView;
    }

    // ---- Stand-in helpers: user actions

    // Stand-in helper: a tap on the map at point: closes the open info window, then onMapClick.
    public void click(LatLng point) {
        closeInfoWindow(mInfoWindowMarker);
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    // Stand-in helper: a long press on the map at point.
    public void longClick(LatLng point) {
        if (mOnMapLongClickListener != null) {
            mOnMapLongClickListener.onMapLongClick(point);
        }
    }

    // Stand-in helper: a tap on a marker. The listener runs; if it returns false or there is none, the map does its
    // default: camera to the marker and its info window opens.
    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    // Stand-in helper: a tap on the info window of marker.
    public void clickInfoWindow(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // Stand-in helper: a long press starting a drag. Only draggable markers drag; returns whether it started.
    public boolean dragMarkerStart(Marker marker) {
        if (!marker.isDraggable()) {
            return false;
        }
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDragStart(marker);
        }
        return true;
    }

    // Stand-in helper: moves a dragged marker to position and reports onMarkerDrag.
    public void dragMarker(Marker marker, LatLng position) {
        marker.setPosition(position);
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDrag(marker);
        }
    }

    // Stand-in helper: the finger is lifted at the end of a drag.
    public void dragMarkerEnd(Marker marker) {
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    // ---- Stand-in plumbing for Marker / Polyline

    // Stand-in plumbing: Marker.showInfoWindow.
    public void openInfoWindow(Marker marker) {
        if (!mMarkers.contains(marker)) {
            return;
        }
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        // Without a View the SDK's default window shows title and snippet; with neither there is nothing to show.
        if (view == null && marker.getTitle() == null && marker.getSnippet() == null) {
            return;
        }
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        mInfoWindowMarker = marker;
        mInfoWindowView = view;
    }

    // Stand-in plumbing: Marker.hideInfoWindow.
    public void closeInfoWindow(Marker marker) {
        if (marker != null && marker == mInfoWindowMarker) {
            mInfoWindowMarker = null;
            mInfoWindowView = null;
        }
    }

    // Stand-in plumbing: Marker.remove.
    public void removeMarker(Marker marker) {
        closeInfoWindow(marker);
        mMarkers.remove(marker);
    }

    // Stand-in plumbing: Polyline.remove.
    public void removePolyline(Polyline polyline) {
        mPolylines.remove(polyline);
    }
}
