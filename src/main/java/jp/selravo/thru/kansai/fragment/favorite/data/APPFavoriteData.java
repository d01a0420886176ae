/*
 * Keeps one favorite as a map from each PointType to suggest data, and converts it to and from a
 * JSON object whose keys come from PointTypeIDMap. JSONObjectSet and JSONObject() walk the same
 * enum values, so a saved object reads back under the same keys, and equals compares the two maps
 * key by key.
 */
package jp.selravo.thru.kansai.fragment.favorite.data;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.common.APPCommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class APPFavoriteData {

    public HashMap<APPCommonUtil.PointType, JDSSuggestAPIData> mPointMap;

    public APPFavoriteData() {}

    /**
     * A null json leaves mPointMap null.
     */
    public APPFavoriteData(JSONObject json) {
        JSONObjectSet(json);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        final APPFavoriteData data = (APPFavoriteData) o;

        if (this.mPointMap == null || data.mPointMap == null)
            return true;

        for (APPCommonUtil.PointType key : APPCommonUtil.PointType.values()) {
            final JDSSuggestAPIData value1 = this.mPointMap.get(key);
            final JDSSuggestAPIData value2 = data.mPointMap.get(key);

            // A key missing from both maps counts as a match, while a key missing from only one
            // makes them differ.
            if (value1 == null && value2 == null)
                continue;

            if (value1 == null || value2 == null)
                return false;

            if (!value1.equals(value2))
                return false;
        }

        return true;
    }

    public void JSONObjectSet(JSONObject json) {
        if (json == null)
            return;

        // Replaces any earlier map, and every enum value gets an entry even when its key is absent
        // from json.
        this.mPointMap = new HashMap<>();
        for (APPCommonUtil.PointType key : APPCommonUtil.PointType.values()) {
            JSONObject obj = JSONUtil.getJSONObject(json, APPCommonUtil.PointTypeIDMap().get(key));
            JDSSuggestAPIData data = new JDSSuggestAPIData(obj);
            this.mPointMap.put(key, data);
        }
    }

    public JSONObject JSONObject() {
        JSONObject json = new JSONObject();

        try {
            for (APPCommonUtil.PointType key : APPCommonUtil.PointType.values()) {
                // Needs an entry for every PointType, which JSONObjectSet leaves behind.
                JSONObject obj = this.mPointMap.get(key).JSONObject();
                json.put(APPCommonUtil.PointTypeIDMap().get(key), obj);
            }
        }
        catch (JSONException e) {
            // A JSONException ends the loop, so the returned object holds only the keys put before
            // it.
            e.printStackTrace();
        }

        return json;
    }

}
