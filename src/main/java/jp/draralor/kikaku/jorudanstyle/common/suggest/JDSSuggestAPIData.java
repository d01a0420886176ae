/*
 * Value object for one suggestion entry: display name, route-search name, reading, type string and
 * coordinates. It is built from JSON, from a LandmarkData or from an RMNode. It is written back to
 * JSON under the same five keys, with the coordinates stored as a string. The adapter looks up
 * icons by the type string under the TYPE_STR_ constants, and isEmpty marks an entry with no point
 * set.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSSuggestAPIData {
    public enum Type {
        Tel,
        Landmark,
        Station,
        Airport,
        Bus,
        SBA,
    }
    public static final String TYPE_STR_STATION = "Station";
    public static final String TYPE_STR_BUSSTOP = "Busstop";
    public static final String TYPE_STR_LANDMARK = "Landmark";


    public JDSSuggestAPIData() {
    }
    public JDSSuggestAPIData(JSONObject data) {
        JSONObjectSet(data);
    }

    /**
     * Equality compares only name, route-search name and type with StringUtil.isEqual. Reading and
     * coordinates are ignored, so entries with the same names and type but different coordinates
     * are equal.
     */
    @Override public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        JDSSuggestAPIData data = (JDSSuggestAPIData)obj;
        if (StringUtil.isEqual(mName, data.mName) == false) {
            return false;
        }
        if (StringUtil.isEqual(mNameRouteSearch, data.mNameRouteSearch) == false) {
            return false;
        }
        if (StringUtil.isEqual(mType, data.mType) == false) {
            return false;
        }
        return true;
    }

    /**
     * Landmarks get the Landmark type and no route-search name, so mNameRouteSearch stays null.
     */
    static public JDSSuggestAPIData LandmarkData2SuggestAPIData(LandmarkData landmarkData) {
        JDSSuggestAPIData data = new JDSSuggestAPIData();
        data.mName = landmarkData.Title;
        data.mYomi = landmarkData.Yomi;
        data.mLatLng = landmarkData.LatLon;
        data.mType = JDSSuggestAPIData.TYPE_STR_LANDMARK;
        return data;
    }
    static public JDSSuggestAPIData Node2SuggestAPIData(RMNode node) {
        JDSSuggestAPIData data = new JDSSuggestAPIData();
        // Both names come from nameForRouteSearch. The type defaults to Busstop and becomes
        // Station only for station nodes.
        data.mName = node.nameForRouteSearch;
        data.mNameRouteSearch = node.nameForRouteSearch;
        data.mLatLng = node.coord;
        data.mType = JDSSuggestAPIData.TYPE_STR_BUSSTOP;
        if (node.type == RMNode.Type.Station) {
            data.mType = JDSSuggestAPIData.TYPE_STR_STATION;
        }
        return data;
    }

    // 地点の指定が何もない状態に使う
    public boolean isEmpty() {
        // An entry is empty when its type or name is empty or its coordinates are missing; it
        // counts as a point only when all three are present.
        if (StringUtil.isEmpty(mType)) {
            return true;
        }
        if (StringUtil.isEmpty(mName)) {
            return true;
        }
        if (mLatLng != null) {
            return false;
        }
        return true;
    }

    public String mName;
    public String mNameRouteSearch; // 乗換画面で設定される際の言語が異なっている
    public String mYomi;
    public String mType;
    public WGSLatLon mLatLng;

    static private final String JSON_KEY_NAME = "name";
    static private final String JSON_KEY_NAME_ROUTESEARCH = "nameroutesearch";
    static private final String JSON_KEY_YOMI = "yomi";
    static private final String JSON_KEY_TYPE = "type";
    static private final String JSON_KEY_LATLNG = "latlng";
    public JSONObject JSONObject() {
        JSONObject res = new JSONObject();
        try {
            res.put(JSON_KEY_NAME, mName);
            res.put(JSON_KEY_NAME_ROUTESEARCH, mNameRouteSearch);
            res.put(JSON_KEY_YOMI, mYomi);
            res.put(JSON_KEY_TYPE, mType);
            // Missing coordinates are written as an empty string, which JSONObjectSet reads back
            // as no coordinates.
            res.put(JSON_KEY_LATLNG, (mLatLng != null) ? mLatLng.toString() : ("") );
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return res;
    }
    public void JSONObjectSet(JSONObject data) {
        if (data == null) {
            return;
        }

        mName = JSONUtil.getString(data, JSON_KEY_NAME);
        mNameRouteSearch = JSONUtil.getString(data, JSON_KEY_NAME_ROUTESEARCH);
        mYomi = JSONUtil.getString(data, JSON_KEY_YOMI);
        mType = JSONUtil.getString(data, JSON_KEY_TYPE);

        // mLatLng is assigned only when a coordinate string is present, so reading into an
        // existing object without latlng keeps its earlier coordinates.
        String latlon = JSONUtil.getString(data, JSON_KEY_LATLNG);
        if (StringUtil.isEmpty(latlon) == false) {
            mLatLng = new WGSLatLon(latlon);
        }
    }
}
