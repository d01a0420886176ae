/*
 * Converts a beacon's received signal strength (RSSI) into a radar level or a 0–100 signal scale,
 * using the thresholds and range stored on each JDSTreasureData. It also decides whether member
 * registration applies, based on a configured URL, and asks the server whether this device's UUID
 * is registered.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

public class JDSTreasureUtil {
    /**
     * RSSIをレベルに変換する
     * @param data
     * @param RSSI
     * @return
     */
    public static JDSTreasureRadarLevel RSSI2Level(
            JDSTreasureData data,
            int RSSI
    ){
        JDSTreasureRadarLevel Level;
        Level = JDSTreasureRadarLevel.Low;
        // The thresholds are checked in rising order, and the last one passed wins. With Middle at
        // -80 and High at -60, an RSSI of -70 gives Middle and -55 gives High. Both map entries
        // must exist, because a null entry cannot be unboxed.
        if (RSSI >= data.mBLERSSILevelMap.get(JDSTreasureRadarLevel.Middle)){
            Level = JDSTreasureRadarLevel.Middle;
        }
        if (RSSI >= data.mBLERSSILevelMap.get(JDSTreasureRadarLevel.High)){
            Level = JDSTreasureRadarLevel.High;
        }
        return Level;
    }

    /**
     * RSSIを信号強度に変換する
     * @param data
     * @param RSSI
     * @return
     */
    public static int RSSI2Signal(
            JDSTreasureData data,
            int RSSI
    ){
        // The RSSI is scaled linearly within the data's min–max range. With min -100 and max -40,
        // an RSSI of -70 gives 30/60*100 = 50. Values outside the range give results below 0 or
        // above 100.
        return (int) ( (float)(RSSI - data.mBLERSSIMin)/ (float)(data.mBLERSSIMax - data.mBLERSSIMin) * 100.0);
    }

    /**
     * 信号強度をRSSIに変換する
     * @param data
     * @param signal
     * @return
     */
    public static int Signal2RSSI(
            JDSTreasureData data,
            int signal
    ){
        int RSSILevel = data.mBLERSSIMax - data.mBLERSSIMin;
        // This is the inverse of RSSI2Signal: with min -100 and max -40, a signal of 50 gives -100
        // + 0.5*60 = -70. The int cast truncates toward zero.
        return data.mBLERSSIMin + (int)(Signal2Percent(signal) * RSSILevel);
    }

    /**
     * 信号強度をパーセントに変換する
     * @param signal
     * @return
     */
    public static float Signal2Percent(
            int signal
    ){
        return signal / 100.0f;
    }

    /**
     * パーセントを信号強度に変換する
     * @param percent
     * @return
     */
    public static int Percent2Signal(
            float percent
    ){
        // The result is rounded, not truncated, so 0.256 becomes 26.
        return Math.round(percent * 100.0f);
    }

    /**
     * 会員登録が必要かを判定する
     * @return
     */
    public static boolean UserRegistrationIsNeed(
    ){
        Context context;
        String URL_Question;

        context = JDSApplicationManager.getInstance().getApplicationContext();
        URL_Question = context.getString(R.string.url_question_check);

        if (StringUtil.isEmpty(URL_Question)){
            /**
             * URLが設定されていないので会員登録の必要なし
             */
            return false;
        }
        return true;
    }

    /**
     * 会員登録済かを確認する
     * @param context
     * @return
     */
    public static boolean ConfirmUserRegistration(
            Context context
    ){
        Boolean Result;
        String URL;
        String JSON;

        Result = false;
        // "uuid=" is appended directly, so the resource must already end where a query parameter
        // can start.
        URL = context.getString(R.string.url_question_check)
                + "uuid=" + (new AppSetting(context).UUID());

        LogManager.d("[URL]" + URL);
        JSON = JDSNetworkUtil.getStringFromURL(URL);
        // Only a response equal to the text "null" yields false; any other response counts as
        // registered.
        if (!StringUtil.isEqual(JSON, "null")){
            Result = true;
        }

        return Result;
    }
}
