/*
 * A serializable latitude/longitude pair with an optional map zoom, where zoom -1 means no zoom
 * was given. It can be built from doubles, another instance, a Maps LatLng, two strings or one
 * "lat,lon" string. It converts back to LatLng or to that same comma text, measures distance with
 * Location.distanceBetween, and treats exactly 0,0 as invalid.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class WGSLatLon implements Serializable {
    public double Lat;
    public double Lon;
    public float zoom;

    private static final Double ZERO_NUM = new Double(0);

    // コンストラクタ
    public WGSLatLon()
    {
        zoom = -1;
    }
    public WGSLatLon(double lat, double lon)
    {
        zoom = -1;
        Lat = lat;
        Lon = lon;
    }
    public WGSLatLon(WGSLatLon base)
    {
        zoom = base.zoom;
        Lat = base.Lat;
        Lon = base.Lon;
    }
    public WGSLatLon(LatLng ll)
    {
        zoom = -1;
        this.Lat = ll.latitude;
        this.Lon = ll.longitude;
    }
    public WGSLatLon(String s_lat, String s_lon)
    {
        // An empty string returns before zoom is set, leaving Lat, Lon and zoom all at 0 rather
        // than -1. If s_lat parses but s_lon fails, Lat keeps its value and Lon stays 0.
        if(StringUtil.isEmpty(s_lat))
        {
            return;
        }
        if(StringUtil.isEmpty(s_lon))
        {
            return;
        }
        zoom = -1;
        try {
            Lat = Double.valueOf(s_lat);
            Lon = Double.valueOf(s_lon);
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
            return;
        }
    }
    public WGSLatLon(double lat, double lon, float zoom)
    {
        Lat = lat;
        Lon = lon;
        this.zoom = zoom;
    }
    public WGSLatLon(String model)
    {
        zoom = -1;
        // Accepts the toString format, so "35.1,139.2" gives Lat 35.1 and Lon 139.2. Fewer than
        // two parts leaves 0,0 and extra parts are ignored. A part that is not a number throws
        // NumberFormatException, because nothing catches it here.
        String[] loc_ary = model.split(",");
        if(loc_ary.length < 2)
        {
            return;
        }
        Lat = Double.valueOf(loc_ary[0]);
        Lon = Double.valueOf(loc_ary[1]);
    }

    // 2点間の距離
    public static float Distance(WGSLatLon latlng_a, WGSLatLon latlng_b)
    {
        float distance[] = { 0 };
        // distanceBetween writes the distance in metres into the first array slot, so a
        // one-element array is enough; a null argument throws.
        Location.distanceBetween( latlng_a.Lat, latlng_a.Lon, latlng_b.Lat, latlng_b.Lon, distance);
        return distance[0];
    }

    // 文字列
    public String toString()
    {
        return Lat +"," +Lon;
    }

    public LatLng toLatLng()
    {
        return new LatLng(Lat, Lon);
    }

    // 有効
    public static boolean isValid(WGSLatLon location)
    {
        if(null == location)
        {
            return false;
        }
        // Double.equals compares bit patterns, so -0.0 does not match ZERO_NUM. Only both
        // coordinates being exactly +0.0 counts as invalid; for example, 0.0,139.0 is valid.
        if(ZERO_NUM.equals(new Double(location.Lat)) && ZERO_NUM.equals(new Double(location.Lon)))
        {
            return false;
        }
        return true;
    }
}
