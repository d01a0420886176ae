// Stand-in for Google Play services maps: a support-library Fragment holding one GoogleMap. Its view is a plain
// FrameLayout (nothing is drawn) whose size is the map's viewport; getMapAsync posts onMapReady on the main looper.
// Stand-in helper: getGoogleMap() gives tests the fragment's map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private FrameLayout mMapView;
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new FrameLayout(inflater.getContext());
        if (mMap != null) {
            mMap.mView = mMapView;
        }
        return mMapView;
    }

    /**
     * No check here; the SDK throws IllegalStateException when getMapAsync is called off the main
     * thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getGoogleMap());
            }
        });
    }

    // Stand-in helper: the one GoogleMap of this fragment (made on first use; sized by the view once it exists).
    public GoogleMap getGoogleMap() {
        if (mMap == null) {
            mMap = new GoogleMap(mMapView);
        }
        return mMap;
    }
}
