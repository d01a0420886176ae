/*
 * Sends each screen view to two places: Google Analytics, through a tracker that init builds once,
 * and the GPS log manager. sendScreenName passes every call to both. The analytics path does
 * nothing until init has created mTracker, and init gives up early when the build config turns
 * analytics off or the tracker ID resource is empty. The GPS path checks only its own build flag,
 * so it still runs when analytics was never set up.
 */
package jp.draralor.kikaku.jorudanstyle.common.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSTrackingManager {

    /**
     * Eager singleton: the private constructor does nothing, so the tracker stays null until init
     * is called.
     */
    private static JDSTrackingManager ourInstance = new JDSTrackingManager();

    public static JDSTrackingManager getInstance()
    {
        return ourInstance;
    }

    private JDSTrackingManager()
    {

    }

    // ################################################################################
    // メンバ変数
    // ################################################################################

    /**
     *   トラッカー
     */
    private Tracker mTracker;

    // ================================================================================
    // 公開メソッド（プロパティを扱うもの）
    // ================================================================================

    /**
     *   初期化を行う
     */
    public void init()
    {
        // Returning here leaves mTracker null, which turns every later analytics send into a
        // no-op.
        if( ! JDSBuildConfig.isEnableGoogleAnalytics()) {
            return;
        }

        LogManager.d("");

        // GoogleAnalytics のインスタンス取得
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(
                JDSApplicationManager.getInstance().getApplicationContext());

        // 20秒ごとにローカルディスパッチ
        analytics.setLocalDispatchPeriod(20);

        String trackerID  = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.google_analytics_trackerid);
        // Each failed check logs the reason and leaves mTracker null, with the same effect as the
        // disabled case above.
        if (trackerID == null)  {
            LogManager.e("trackerID == null");
            return;
        }
        if (trackerID.length() == 0)  {
            LogManager.e("trackerID length is zero");
            return;
        }

        // The tracker is stored only after both ID checks pass.
        mTracker = analytics.newTracker(trackerID);
    }

    /**
     * 画面名
     * @param screenName    画面名
     */
    public void sendScreenName(String screenName) {
        sendScreenName(screenName, null);
    }

    /**
     * カスタムディメンジョン付き画面名
     * @param screenName    画面名
     * @param dimensionArray ディメンジョン
     */
    public void sendScreenName(String screenName, ArrayList<String> dimensionArray) {
        sendScreenNameAnalytics(screenName, dimensionArray);
        sendScreenNameGPS(screenName, dimensionArray);
    }

    private void sendScreenNameAnalytics(String screenName, ArrayList<String> dimensionArray) {
        // Covers calls made before init, or after init returned early.
        if( mTracker == null ) {
            return;
        }
        HitBuilders.ScreenViewBuilder builder;
        Map<String, String> hitParameters;

        if( dimensionArray == null )  {
            LogManager.d("ScreenName : " + screenName);
            builder = new HitBuilders.ScreenViewBuilder();
            hitParameters = builder.build();
        }
        else {
            builder = new HitBuilders.ScreenViewBuilder();
            String dimensionValue;

            LogManager.d("ScreenName : " + screenName);
            // The custom dimension index is the list position plus one, so skipped entries keep
            // their slots: for ["a", "", "c"], dimension 1 is "a", dimension 3 is "c", and
            // dimension 2 is left unset. The debug log uses the zero-based i.
            for (int i = 0; i < dimensionArray.size(); i++) {
                dimensionValue = dimensionArray.get(i);
                if( StringUtil.isEmpty(dimensionValue) )
                    continue;
                LogManager.d("c" + i + " : " + dimensionValue);
                builder.setCustomDimension(i + 1, dimensionValue);
            }

            hitParameters = builder.build();
        }

        // The screen name is set on the tracker only for this one send and is cleared afterwards,
        // so it does not carry over to later hits from the same shared tracker.
        mTracker.setScreenName(screenName);
        mTracker.send(hitParameters);
        mTracker.setScreenName(null);
    }

    private void sendScreenNameGPS(String screenName, ArrayList<String> dimensionArray) {

        if( ! JDSBuildConfig.isEnableGPSLog() )
            return;

        String parameter1 = "";
        String parameter2 = "";
        // Only the first two dimensions are passed to the GPS log. A missing entry stays an empty
        // string, so a one-element list sends (name, first, "").
        if( ! CommonUtil.isListEmpty(dimensionArray) ) {
            if( dimensionArray.size() > 0 )
                parameter1 = dimensionArray.get(0);
            if( dimensionArray.size() > 1 )
                parameter2 = dimensionArray.get(1);
        }

        JDSGPSLogManager.getInstance().RequestAddScreen(screenName, parameter1, parameter2);
    }
}
