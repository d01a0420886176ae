/*
 * Ties a marker's options and attached object to its map Marker, which is null while the marker is
 * off the map.
 */
package jp.draralor.kikaku.jorudanstyle.common.marker;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class JDSMarker {
    public Object mObject;
    public MarkerOptions mOptions;
    public Marker mMarker;
}
