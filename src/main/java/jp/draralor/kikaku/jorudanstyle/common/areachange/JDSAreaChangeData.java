/*
 * One selectable area read from an area JSON asset: map position, group code, station name and
 * names by language ID.
 */
package jp.draralor.kikaku.jorudanstyle.common.areachange;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class JDSAreaChangeData {

    public WGSLatLon mLatLng;

    public String mGroupAreaCode;
    public String mStationName;
    public HashMap<String,String> mNameMap;
}
