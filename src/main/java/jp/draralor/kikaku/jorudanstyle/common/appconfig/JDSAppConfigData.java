/*
 * Holds the app config values as public fields. JDSAppConfigManager fills in defaults, and
 * JDSAppConfigDataLoader overwrites them from the network. clone relies on Object.clone, so it
 * makes a shallow copy: both HashMap fields are the same map objects in the copy and in the
 * original.
 */
package jp.draralor.kikaku.jorudanstyle.common.appconfig;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.JDSRGBA;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

public class JDSAppConfigData implements Cloneable {

    /**
     *   乗り換え検索のタイムアウト時間
     */
    public int mNorikaeTimeoutDuration;

    /**
     *   乗り換え検索の最大試行回数
     */
    public int mNorikaeTryMax;

    /**
     *   タイル地図で利用するタイルサーバ
     */
    public HashMap<String,String> mOriginalOnlineMapTileServerMap;

    /**
     *   タイル地図で利用するタイルサイズ
     */
    public int mOriginalOnlineMapTileSize;

    /**
     *   長距離徒歩の代わりにタクシーを提案する徒歩時間(分)
     */
    public int mTaxiByLongDistanceWalkMinute;

    /**
     *   お宝レーダーの色
     */
    public HashMap<JDSTreasureRadarLevel,JDSRGBA> mTreaureRadarColorMap;

    public JDSAppConfigData() {}

    @Override
    public JDSAppConfigData clone()
    {
        try {
            // The class implements Cloneable, so super.clone does not throw here and the null
            // return below is not reached.
            return (JDSAppConfigData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString()
    {
        // A null tile server map prints as an empty string instead of "null".
        String originalMapTileServer = "";
        if( mOriginalOnlineMapTileServerMap != null ) {
            originalMapTileServer = mOriginalOnlineMapTileServerMap.toString();
        }
        // The radar colour map is left out of this text.
        String contents = String.format("NORIKAE TIMEOUT DURATION[%d] NORIKAE TRY MAX[%d]ORIGINAL TILE SERVER[%s] ORIGINAL TILE SIZE[%d] TAXI BY LONG WALK DISTANCE MINUTE[%d]",
                mNorikaeTimeoutDuration,
                mNorikaeTryMax,
                originalMapTileServer,
                mOriginalOnlineMapTileSize,
                mTaxiByLongDistanceWalkMinute
        );
        return contents;
    }
}
