/*
 * Builds the map view through SupportMapFragment and hands back a MapWrapperLayout holding it, so
 * the wrapper is the fragment's root view and the map is its only child.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

// InfoWindowの子ViewをTapできるようにMapWrapperLayoutで包んだSupportMapFragment
public class MySupportMapFragment extends SupportMapFragment {
    // Set in onCreateView, so hosts can use it from onMapReady on.
    public MapWrapperLayout mMapWrapperLayout;

    public MySupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        // 地図Viewを包み、タッチを地図より先にMapWrapperLayoutで受ける
        mMapWrapperLayout = new MapWrapperLayout(getActivity());
        mMapWrapperLayout.addView(mapView);

        // The wrapper is returned rather than mapView, so the wrapper is the view the host
        // attaches and touches reach it first.
        return mMapWrapperLayout;
    }
}
