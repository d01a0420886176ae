/*
 * Radar screen that tracks one BLE beacon, identified by the major and minor in a JDSTreasureData,
 * and lets the user grab the treasure once the signal is strong enough. onScan filters
 * advertisements to that beacon, averages recent RSSI values and passes the result to RSSISet.
 * RSSISet converts the value to a signal number for the text and icon views and to a level for the
 * wave view. A Handler loop every 16 ms animates the views and finishes the screen if the beacon
 * has gone silent longer than mBLEScanTimeout. mState stays Processing until the logo image loads,
 * and the loop and onScan both ignore work before then. Debug mode replaces the bundle data with
 * fixed thresholds and RSSI test buttons.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEScanActivity;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.collection.JDSLimitArray;
import jp.draralor.kikaku.jorudanstyle.common.treasure.JDSTreasureUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.icon.JDSTreasureRadarIconView;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.touch_icon.JDSTreasureRadarTouchIconView;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave.JDSTreasureRadarWaveView;

/**
 * Activity[お宝レーダー]
 */
public class JDSTreasureRadarActivity extends JDSBLEScanActivity implements JDSBLEManager.OnScanCallback {
// --------------------------------------------------------------------------------
// 定数[Const]
// --------------------------------------------------------------------------------

    // ----- BundleKey -----
    public static final String BUNDLE_KEY_DEBUG = "DEBUG"; // Boolean

    // ----- UpdateInterval -----
    private static final int UPDATE_INTERVAL = 16;      // Update interval(msec)

// --------------------------------------------------------------------------------
// 変数[Member]
// --------------------------------------------------------------------------------

    private JDSTreasureData         mTargetData;

    // ----- Debug -----
    private boolean                 mDebug;

    // ----- Polling -----
    private Handler                 mHandler;           // Handler
    /**
     * Re-posts itself after each update, so one post keeps the loop running until PollingStop
     * removes it.
     */
    private Runnable                mRunnable;          // Runnable
    /**
     * Processing until DataLoadComplete receives an image, then Ready; polling updates and scan
     * results are skipped until Ready.
     */
    private CommonUtil.State        mState;
    /**
     * Holds recent RSSI readings of the target beacon that RSSIArrayAVG averages; created with
     * mBLERSSIAVGNum as its limit.
     */
    private JDSLimitArray<Integer>  mRSSIArray;         // RSSIArray
    /**
     * Time of the last advertisement from the target beacon; the polling timeout measures from it.
     */
    private Date                    mScanLastDate;      // スキャン最終受信日


// --------------------------------------------------------------------------------
// Activity
// --------------------------------------------------------------------------------

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        // Order matters here: BundleInit must fill mTargetData before the RSSI array, UIInit and
        // RSSISet read its fields.
        super.onCreate(savedInstanceState, R.layout.activity_treasure_radar, false);

        // ------------------------------
        // State
        // ------------------------------
        mState = CommonUtil.State.Processing;

        // ------------------------------
        // Bundle
        // ------------------------------
        BundleInit();

        // ------------------------------
        // Variable
        // ------------------------------
        mRSSIArray = new JDSLimitArray<>(mTargetData.mBLERSSIAVGNum);

        // ------------------------------
        // UI
        // ------------------------------
        UIInit();
        // Seeds the display with the weakest allowed RSSI so the text, icon and wave start from a
        // defined level before any beacon is heard.
        RSSISet(mTargetData.mBLERSSIMin); // 仮RSSISET

        // ------------------------------
        // Polling
        // ------------------------------
        PollingInit();

        // ------------------------------
        // ImageLoad
        // ------------------------------
        DataLoad();
    }

    @Override
    protected void onResume () {
        // The time is reset on each resume so a paused period is not counted toward the scan
        // timeout.
        super.onResume();

        // スキャン最終受信日
        mScanLastDate = new Date();

        // Poling
        PollingStart();
    }

    @Override
    protected void onPause () {
        // Stopping the loop here means no view updates or timeout checks run while the screen is
        // not in the foreground.
        super.onPause();

        // Poling
        PollingStop();
    }

    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event ) {
        // The back key never reaches super.onKeyDown; all other keys do.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 無視
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

// --------------------------------------------------------------------------------
// Method
// --------------------------------------------------------------------------------

    // ------------------------------
    // DataLoad(データの読み込み)
    // ------------------------------
    private void DataLoad () {
        // Loads the treasure logo off the main thread behind a progress dialog, then passes the
        // bitmap, possibly null, to DataLoadComplete. The task is registered with
        // JDSAsyncTaskManager before it is executed.
        JDSAsyncTask<Void, Void, Boolean> mAsyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            private JDSProgressDialog dialog;
            private Bitmap image;

            @Override
            protected void onPreExecute () {
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureRadarActivity.this, JDSTreasureRadarActivity.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground ( Void... params ) {
                if (mDebug) {
                    // In debug the app icon resized to 96x96 is used; a non-empty LogoImageUrl
                    // below still replaces it.
                    image = ImageUtil.ImageResize(getResources(), R.drawable.ic_app, 96, 96);
                }
                // ロゴ画像
                if (!StringUtil.isEmpty(mTargetData.LogoImageUrl)) {
                    // The logo URL gets a size parameter of 96 to match the debug icon size, and
                    // is loaded synchronously since this already runs in the background.
                    String mURL = JDSImageManager.URLAddSizeParam(mTargetData.LogoImageUrl, 96);
                    image = JDSImageManager.getInstance().LoadSync(mURL);
                }

                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute ( Boolean result ) {
                super.onPostExecute(result);

                // Dialogを閉じる
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                DataLoadComplete(image);
            }

        };
        JDSAsyncTaskManager.getInstance().add(mAsyncTask);
        mAsyncTask.exec();
    }

    // ------------------------------
    // DataLoadComplete(データの読み込み完了)
    // ------------------------------
    private void DataLoadComplete ( Bitmap pImage ) {
        // A null bitmap, from a failed load or from no logo URL outside debug, shows a network
        // error and closes the radar.
        if (pImage == null) {
            Toast.makeText(this, getString(R.string.err_msg_network_error2), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // 画像の設定
        ((ImageView)findViewById(R.id.imageview_treasure_icon)).setImageBitmap(pImage);

        // State
        mState = CommonUtil.State.Ready;
    }

    // ------------------------------
    // お宝をすでにGETしているとする
    // ------------------------------
    private void SetHantItem () {
        // Sends a Get request for the target item in the background behind a progress dialog; an
        // empty result counts as failure. SetHantItemComplete receives the outcome.
        JDSAsyncTask<Void, Void, Boolean> mAsyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            private JDSProgressDialog dialog;

            @Override
            protected void onPreExecute () {
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureRadarActivity.this, JDSTreasureRadarActivity.this.ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground ( Void... params ) {
                JDSTreasureDataLoader mDataLoader = new JDSTreasureDataLoader();
                // The loader is given the item ID through set before load is called with the same
                // ID.
                mDataLoader.set(JDSTreasureRadarActivity.this, mTargetData.mItemID);

                if (CommonUtil.isListEmpty(mDataLoader.load(
                        JDSTreasureRadarActivity.this, JDSTreasureDataLoader.Type.Get, mTargetData.mItemID))) { // 失敗
                    return Boolean.FALSE;
                }

                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // Dialogを閉じる
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                SetHantItemComplete(result);
            }

        };
        JDSAsyncTaskManager.getInstance().add(mAsyncTask);
        mAsyncTask.exec();
    }

    // ------------------------------
    // お宝をすでにGETしてるとするリクエスト完了
    // ------------------------------
    private void SetHantItemComplete ( boolean pResult ) {
        // On failure the screen closes with a network error instead of opening the detail view.
        if (!pResult) {
            Toast.makeText(this, getString(R.string.err_msg_network_error2), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Message
        Toast.makeText(this, getString(R.string.treasure_message_get_item), Toast.LENGTH_LONG).show();

        // Intent
        Intent intent = new Intent(this, JDSTreasureDetailActivity.class);
        // The detail screen receives the treasure's item ID under ITEM_ID.
        intent.putExtra("ITEM_ID", mTargetData.mItemID);
        startIntent(intent, true);
    }

    // ------------------------------
    // Bundle
    // ------------------------------
    private void BundleInit () {
        Bundle mBundle = getIntent().getExtras();

        // Boolean
        mDebug = JDSBundleUtil.getBoolean(mBundle, BUNDLE_KEY_DEBUG);

        if (mDebug) {
            mTargetData = new JDSTreasureData();
            // Debug thresholds span -100 to -50 dBm, allow grabbing at -70 or stronger and average
            // over 20 readings. The level map has entries only for Middle at -85 and High at -70.
            mTargetData.mBLERSSIMin = -100;
            mTargetData.mBLERSSIMax = -50;
            mTargetData.mBLERSSICanGet = -70;
            mTargetData.mBLERSSIAVGNum = 20;

            mTargetData.mBLERSSILevelMap = new HashMap<>();
            mTargetData.mBLERSSILevelMap.put(JDSTreasureRadarLevel.Middle, -85);
            mTargetData.mBLERSSILevelMap.put(JDSTreasureRadarLevel.High, -70);
        }
        else {
            // Data
            mTargetData = (JDSTreasureData) JDSBundleUtil.getSerializable(mBundle, "DATA");
        }
    }

    // ------------------------------
    // UI初期化
    // ------------------------------
    private void UIInit () {
        // ----- Wave -----
        JDSTreasureRadarWaveView mWaveView = (JDSTreasureRadarWaveView) findViewById(R.id.view_wave);
        mWaveView.init(); // 初期化

        // ----- Icon -----
        final JDSTreasureRadarIconView mIconView = (JDSTreasureRadarIconView) findViewById(R.id.imageview_treasure_icon);
        mIconView.init(); // 初期化
        mIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIClickIcon();
            }
        });

        // ----- Touch Icon -----
        JDSTreasureRadarTouchIconView mTouchIconView = (JDSTreasureRadarTouchIconView) findViewById(R.id.imageview_treasure_touch_icon);
        // The touch icon view is the only view initialized with the target data.
        mTouchIconView.init(mTargetData); // 初期化

        // ----- Debug -----
        UIDebugButtonInit();
        // Start from the normal layout: test buttons hidden, back button invisible, treasure icon
        // shown. Debug then reverses all three.
        findViewById(R.id.layout_test).setVisibility(View.GONE);
        findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_icon).setVisibility(View.VISIBLE);
        if (mDebug) {
            findViewById(R.id.layout_test).setVisibility(View.VISIBLE);
            findViewById(R.id.button_global_back).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_icon).setVisibility(View.GONE);
        }

    }

    // ------------------------------
    // UIデバックボタン初期化
    // ------------------------------
    private void UIDebugButtonInit () {
        // Each test button at index i maps to the RSSI in array2 at the same index, from -100 to
        // -55 in steps of 5.
        int[] array = new int[] {
                R.id.button_test_m100,
                R.id.button_test_m95,
                R.id.button_test_m90,
                R.id.button_test_m85,
                R.id.button_test_m80,
                R.id.button_test_m75,
                R.id.button_test_m70,
                R.id.button_test_m65,
                R.id.button_test_m60,
                R.id.button_test_m55
        };

        int[] array2 = new int[] {
                -100, -95, -90, -85, -80,
                -75, -70, -65, -60, -55
        };

        for (int i = 0; i < array.length; i++) {
            // A fresh final copy per iteration lets each click listener capture its own RSSI
            // value.
            final int value;
            value = array2[i];

            findViewById(array[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The button value is clamped into the target's min..max range. With the debug
                    // range -100..-50, -55 passes unchanged; against a min of -90, the -100 button
                    // would send -90.
                    RSSISet(CommonUtil.clamp(value, mTargetData.mBLERSSIMin, mTargetData.mBLERSSIMax));
                }
            });
        }

    }

    // ------------------------------
    // UIアイコンクリック
    // ------------------------------
    private void UIClickIcon () {
        LogManager.d("");

        // Debug mode never grabs the treasure; the test buttons only move the display.
        if (mDebug) {
            return;
        }

        // 現在位置
        int mSignal = ((JDSTreasureRadarIconView)findViewById(R.id.imageview_treasure_icon)).YPos2Signal();
        int mRSSI = JDSTreasureUtil.Signal2RSSI(mTargetData, mSignal);

        // お宝GETレベル以下ならつかめない
        if (mRSSI < mTargetData.mBLERSSICanGet) {
            return;
        }

        // スキャン停止
        ScanStop();

        // お宝をGET済みにするリクエスト
        SetHantItem();
    }

    // ------------------------------
    // ポーリング初期化
    // ------------------------------
    private void PollingInit () {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                PollingUpdate(); // Update

                // 16 ms between runs gives roughly 60 updates per second.
                mHandler.postDelayed(mRunnable, UPDATE_INTERVAL);
            }
        };
    }

    // ------------------------------
    // ポーリング開始
    // ------------------------------
    public void PollingStart () {
        // Removing any pending run first means repeated resumes never leave two loops posting at
        // once.
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    // ------------------------------
    // Pollingストップ
    // ------------------------------
    private void PollingStop () {
        mHandler.removeCallbacks(mRunnable);
    }

    // ------------------------------
    // ポーリングアップデート
    // ------------------------------
    private void PollingUpdate () {
        // Status
        if (mState != CommonUtil.State.Ready) {
            // Nothing animates, and the timeout is not checked, until the logo has loaded and the
            // state is Ready.
            return;
        }

        // ----- WaveView -----
        JDSTreasureRadarWaveView mWaveView = (JDSTreasureRadarWaveView) findViewById(R.id.view_wave);
        mWaveView.update();
        // invalidate is needed so the wave view redraws with its updated state.
        mWaveView.invalidate();

        // ----- IconView -----
        final JDSTreasureRadarIconView mIconView = (JDSTreasureRadarIconView) findViewById(R.id.imageview_treasure_icon);
        mIconView.update();

        // ----- TouchIconView -----
        JDSTreasureRadarTouchIconView mTouchIconView = (JDSTreasureRadarTouchIconView) findViewById(R.id.imageview_treasure_touch_icon);
        // The touch icon is updated from the icon view, so it must run after the icon's own
        // update.
        mTouchIconView.update(mIconView);

        // ----- Timeout -----
        if ((State() == JDSBLEScanActivity.State.ScanRun) && (!mDebug) &&
                (CommonUtil.diffMilliSecond(mScanLastDate, new Date()) > mTargetData.mBLEScanTimeout)) {
            Toast.makeText(this, getString(R.string.treasure_message_missing_target), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    // ------------------------------
    // RSSI情報を変更
    // ------------------------------
    private void RSSISet ( int pRSSI ) {
        // The RSSI is converted to a signal value for the text and icon, and separately to a level
        // for the wave view.
        int mSignal = JDSTreasureUtil.RSSI2Signal(this.mTargetData, pRSSI);

        // ----- TextView -----
        String mMsg = getString(R.string.treasure_signallevel_message).replace("%1", String.valueOf(mSignal));
        ((JDSTextView) findViewById(R.id.textview_distance)).setText(mMsg);

        // ----- IconView -----
        JDSTreasureRadarIconView mIconView = (JDSTreasureRadarIconView) findViewById(R.id.imageview_treasure_icon);
        // The signal value is queued on the icon view rather than applied directly.
        mIconView.SignalQueueEnqueue(mSignal);

        // ----- WaveView -----
        JDSTreasureRadarWaveView mWaveView = (JDSTreasureRadarWaveView) findViewById(R.id.view_wave);
        // The wave is reset only when the level changes, so readings within the same level do not
        // restart it.
        if (JDSTreasureUtil.RSSI2Level(this.mTargetData, pRSSI) != mWaveView.Level()) {
            mWaveView.reset();
            mWaveView.LevelSet(JDSTreasureUtil.RSSI2Level(this.mTargetData, pRSSI));
        }
    }

    // ------------------------------
    // RSSIArray平均取得
    // ------------------------------
    /**
     * RSSIリストの平均値を取得
     */
    private int RSSIArrayAVG () {
        // Listが空なら0
        if (mRSSIArray.size() == 0) {
            // The 0 for an empty list is returned without clamping; onScan always adds a reading
            // first, so it does not reach this path.
            return 0;
        }

        // 平均値
        int mResult = 0;
        for (int i : mRSSIArray) {
            mResult += i;
        }
        // Integer division truncates toward zero: readings -71 and -72 sum to -143, and -143 / 2
        // gives -71.
        mResult /= mRSSIArray.size();
        // 範囲内に収める
        mResult = CommonUtil.clamp(mResult, mTargetData.mBLERSSIMin, mTargetData.mBLERSSIMax);

        return mResult;
    }


// --------------------------------------------------------------------------------
// BLE
// --------------------------------------------------------------------------------

    @Override
    public void onScan(JDSBLEPeripheral pPeripheral) {
        // Every advertisement is logged before filtering.
        LogManager.d(pPeripheral.toString());

        if (mDebug) {
            return;
        }

        // Ready以外無視
        if (mState != CommonUtil.State.Ready) {
            // Readings that arrive before Ready are dropped, so the average starts only after the
            // logo has loaded.
            return;
        }

        // 受信君がターゲットで無ければはじく
        if (!StringUtil.isEqual(mTargetData.mBLEMajor, pPeripheral.mMajor)) {
            // The target is matched by string equality on both major and minor; any other beacon
            // is ignored.
            return;
        }
        if (!StringUtil.isEqual(mTargetData.mBLEMinor, pPeripheral.mMinor)) {
            return;
        }

        // スキャン最終受信日
        mScanLastDate = new Date();

        // RSSI平均の取得
        mRSSIArray.add(pPeripheral.mRSSI);
        // The new reading joins the recent readings, and the display is driven by their clamped
        // average rather than the raw value.
        RSSISet(RSSIArrayAVG());
    }

}
