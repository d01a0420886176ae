/*
 * Downloads the app config JSON from the URL held in a string resource and copies its values into
 * a new JDSAppConfigData. When the URL is empty, the download returns null or the JSON does not
 * parse, load returns the fresh object with Java default fields (zeros and null maps) instead of
 * null. The caller, JDSAppConfigManager.DataSet, then replaces non-positive numbers with its own
 * defaults.
 */
package jp.draralor.kikaku.jorudanstyle.common.appconfig;

import android.content.Context;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSRGBA;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSAppConfigDataLoader {

    private static final String KEY_NORIKAE_TIMEOUT_DURATION  = "norikae_timeout_duration";
    private static final String KEY_NORIKAE_TRY_MAX  = "norikae_try_max";
    private static final String KEY_ORIGINAL_TILE_SERVER = "original_tile_server_multi_lang";
    private static final String KEY_ORIGINAL_TILE_SIZE  = "original_tile_size";
    private static final String KEY_TAXI_BY_LONG_DISTANCE_WALK_MINUTE = "taxi_by_long_distance_walk_minute";

    private static final String KEY_TREASURE = "treasure";
    private static final String KEY_TREASURE_RADAR_COLORS = "radar_colors";


    /**
     * Always returns a non-null object; a failure only means fewer fields are filled in.
     */
    public JDSAppConfigData load(Context context)
    {
        JDSAppConfigData data = new JDSAppConfigData();

        String url = context.getString(R.string.url_appconfig);
        if( StringUtil.isEmpty(url) )
            return data;

        // A null result is treated as a download failure.
        String jsonString = JDSNetworkUtil.getStringFromURL(url);
        if( jsonString == null )
            return data;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return data;
        }

        data.mNorikaeTimeoutDuration = JSONUtil.getInt(jsonObject, KEY_NORIKAE_TIMEOUT_DURATION);
        data.mNorikaeTryMax = JSONUtil.getInt(jsonObject, KEY_NORIKAE_TRY_MAX);
        // The tile server map is read from a nested JSON object rather than a top-level string.
        data.mOriginalOnlineMapTileServerMap = JSONUtil.getMap(JSONUtil.getJSONObject(jsonObject, KEY_ORIGINAL_TILE_SERVER));
        data.mOriginalOnlineMapTileSize  = JSONUtil.getInt(jsonObject, KEY_ORIGINAL_TILE_SIZE);
        data.mTaxiByLongDistanceWalkMinute = JSONUtil.getInt(jsonObject, KEY_TAXI_BY_LONG_DISTANCE_WALK_MINUTE);

        // The radar colours come from a nested "treasure" object; see JSON2DataTreasure.
        data.mTreaureRadarColorMap = JSON2DataTreasure(jsonObject);

        return data;
    }

    /**
     * Builds one colour per radar level, matched by index in enum declaration order. The
     * "radar_colors" array needs at least as many entries as there are levels, or the map comes
     * back empty. For example, with 3 levels, 4 strings fill all 3 levels and the 4th is ignored,
     * while 2 strings give an empty map. A missing "treasure" object also gives an empty map,
     * never null.
     */
    private HashMap<JDSTreasureRadarLevel,JDSRGBA> JSON2DataTreasure(JSONObject jsonObject)
    {
        HashMap<JDSTreasureRadarLevel,JDSRGBA> radarColoMapTreasures = new HashMap<JDSTreasureRadarLevel,JDSRGBA>();

        JSONObject treasureJsonObject = JSONUtil.getJSONObject(jsonObject, KEY_TREASURE);
        if( treasureJsonObject == null ) {
            return radarColoMapTreasures;
        }

        String[] radarColors = JSONUtil.getStringArray(treasureJsonObject, KEY_TREASURE_RADAR_COLORS);
        if( CommonUtil.lengthStringArray(radarColors) < JDSTreasureRadarLevel.values().length ) {
            return radarColoMapTreasures;
        }

        for( int i = 0; i < JDSTreasureRadarLevel.values().length; i ++ ) {
            // Each colour string is parsed by the JDSRGBA constructor.
            radarColoMapTreasures.put(JDSTreasureRadarLevel.values()[i], new JDSRGBA(radarColors[i]));
        }
        return radarColoMapTreasures;
    }
}
