/*
 * Holds one treasure spot's data, is filled by JDSTreasureDataLoader and is passed between screens
 * as a Serializable Intent extra. Alongside the place details and a WGSLatLon position, it carries
 * the beacon settings that the direction screen checks in onScan (major, minor, minimum RSSI) and
 * a radar-level map for the radar screen. hash2Url turns an image hash into a URL.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.data;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

public class JDSTreasureData extends APIData implements Serializable{
    public String mItemID;
    public String mName;
    public String mYomi;
    public String mAddress;
    public String mBusinessHours;
    public String mHoliday;
    public String mTel;
    public String mZipCode;
    public WGSLatLon mLatLon;
    public String mURL;
    public String mExplanation;

    public String mBLEProximityUUID;
    public String mBLEMajor;
    public String mBLEMinor;
    /**
     * Beacons reported with an RSSI below this value are rejected by the direction screen; a
     * reading equal to it is accepted.
     */
    public int mBLERSSIMin;
    public int mBLERSSIMax;
    public int mBLERSSICanGet;
    public int mBLERSSIAVGNum;
    public int mBLEScanTimeout;
    public HashMap<JDSTreasureRadarLevel, Integer> mBLERSSILevelMap;
    /**
     * Returns null for a null or empty hash. Otherwise it appends "&hash=" and the hash to the
     * url_treasure_image string; because it joins with '&' and not '?', the resource string is
     * expected to already contain a query part.
     */
    @Override
    public String hash2Url(Context context, String hash) {
        String url = null;
        if(hash ==null || hash.isEmpty()){
            return url;
        }
        url = context.getString(R.string.url_treasure_image);
        url += "&hash=" + hash;
        return url;
    }
}
