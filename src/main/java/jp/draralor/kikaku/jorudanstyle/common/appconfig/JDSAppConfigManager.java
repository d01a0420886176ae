/*
 * Keeps the current app config in a singleton. The constructor seeds it with defaults: a timeout
 * of 15 * 1000, 3 tries, 20 minutes and empty maps. load can later replace it with data from
 * JDSAppConfigDataLoader when dynamic config is turned on. Every read and write of mData holds
 * mLockForData. Data hands out a clone, so callers cannot reassign fields of the shared object,
 * although the maps inside are still shared.
 */
package jp.draralor.kikaku.jorudanstyle.common.appconfig;

import android.content.Context;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSAppConfigManager {

    private static JDSAppConfigManager ourInstance = new JDSAppConfigManager();

    private static final int TAXI_BY_LONG_DISTANCE_WALK_MINUTE_DEFAULT = 20;

    public static JDSAppConfigManager getInstance()
    {
        return ourInstance;
    }

    /**
     * Instance field initializers, including mLockForData, run before this constructor body, so
     * the lock already exists when DataSet synchronizes on it.
     */
    private JDSAppConfigManager()
    {
        JDSAppConfigData data = new JDSAppConfigData();
        data.mNorikaeTimeoutDuration = 15 * 1000;
        data.mNorikaeTryMax = 3;
        data.mOriginalOnlineMapTileServerMap = new HashMap<>();
        data.mOriginalOnlineMapTileSize = 0;
        data.mTaxiByLongDistanceWalkMinute = TAXI_BY_LONG_DISTANCE_WALK_MINUTE_DEFAULT;
        data.mTreaureRadarColorMap = new HashMap<>();
        DataSet(data);
    }

    // ################################################################################
    // メンバ変数
    // ################################################################################

    /**
     *   スレッド制御
     */
    private Object mLockForData = new Object();

    private JDSAppConfigData mData;

    // ================================================================================
    // 公開メソッド
    // ================================================================================

    /**
     *   JDSAppConfigData == null はあり得ない
     * @return      データ
     */
    public JDSAppConfigData Data()
    {
        synchronized (mLockForData) {
            // mData is set in the constructor, so this clone never sees a null mData.
            return mData.clone();
        }
    }

    /**
     * Stores the given object itself, not a copy, and then fixes its values in place. Any value <=
     * 0 for timeout, try count or taxi minutes is reset to its default. Tile size and the maps are
     * not checked, so a tile size of 0 or a null map from the loader is kept.
     */
    private void DataSet(JDSAppConfigData data)
    {
        if (data == null) {
            return;
        }

        synchronized (mLockForData) {
            mData = data;
            if( mData.mNorikaeTimeoutDuration <= 0 ) {
                mData.mNorikaeTimeoutDuration = 15 * 1000;
            }
            if( mData.mNorikaeTryMax <= 0 ) {
                mData.mNorikaeTryMax = 3;
            }
            if( mData.mTaxiByLongDistanceWalkMinute <= 0 ) {
                mData.mTaxiByLongDistanceWalkMinute = TAXI_BY_LONG_DISTANCE_WALK_MINUTE_DEFAULT;
            }
            LogManager.d(mData.toString());
        }
    }

    public void load(Context context)
    {
        // When dynamic config is off, the defaults from the constructor stay in place.
        if( ! JDSBuildConfig.isEnableDynamicAppConfig() )
            return;

        LogManager.d("");

        JDSAppConfigDataLoader loader = new JDSAppConfigDataLoader();
        JDSAppConfigData data = loader.load(context);
        DataSet(data);
    }
}
