/*
 * Runs the app's top screen. onCreate sets up the buttons, the weather area, the character image
 * and link, and a connectivity receiver. onStart refreshes the buttons, the weather title, codes,
 * Wi-Fi data and the login-session check. startTimer is the hub: once five minutes have passed
 * since the last load, it starts LoadImages, which fetches special items, top images and weather
 * into fields on a worker thread; otherwise it starts a Timer that cycles those images through a
 * Handler on the main thread. View sizes are measured in onWindowFocusChanged and guarded by
 * mLockForViewSize, and they must be valid before any load, because they set the size of the
 * requested images. Treasure-hunt members keep a marker-to-data map that onScan searches for a
 * beacon matching a scanned peripheral.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoData;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.initial.InitialActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialData;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.weather.WeatherData;
import jp.draralor.kikaku.jorudanstyle.activity.weather.WeatherDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.weather.WeekWeatherFragment;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiver;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiverInterface;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSRequestParam;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.mainbutton.MainButtonManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.scheme.JDSSchemeManager;
import jp.draralor.kikaku.jorudanstyle.common.topcharalink.TopCharaLinkManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.configuration.JDSWiFiConfigurationUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiDataManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.select.JDSWiFiSelectManager;

/**
 * Through ConnectionReceiverInterface it receives onConnect/onDisconnect from mReceiver. Through
 * JDSBLEManager.OnScanCallback it receives onScan for each scanned peripheral.
 */
public class MainActivity3 extends InitialActivity implements ConnectionReceiverInterface, JDSBLEManager.OnScanCallback {

    /**
     * Holds what the special slot is showing. The timer writes the current special item here, and
     * DisasterUpdate flips isSP; updateSpecialButton reads both.
     */
    public class SPStore
    {
        /**
         * Set to SpecialListActivity.class on each timer tick that shows a special item.
         */
        public Class<?> lastActivity = null;
        public Bitmap lastBitmap = null;
        public String lastItemID = null ;
        /**
         * true shows the special layout and false shows the disaster layout; it starts true, so
         * specials show until a disaster list arrives.
         */
        public boolean isSP = true ;
    }
    /**
     * Created in onCreate before any timer or disaster task can touch it.
     */
    public SPStore spStore;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the pair spans the activity's whole
     * life.
     */
    private ConnectionReceiver mReceiver;

    /**
     * Cancelled in onPause and again by startTimer before a new one is made, so at most one
     * rotation timer is scheduled at a time.
     */
    private Timer mTimerForSpecial = null;
    /**
     * Lets onConnect defer starting the timer while the activity is paused; onResume then starts
     * it.
     */
    private boolean mIsResumed = false;
    /**
     * Created during construction on the main thread; timer ticks post through it so view updates
     * run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * 1000*60*5 = 300000 ms, five minutes between full reloads in startTimer.
     */
    private static final long UpdateTimeSpan = 1000*60*5;
    /**
     * Time of the last reload start. Resetting it to 0 makes the next startTimer see a difference
     * far above UpdateTimeSpan and reload.
     */
    private long prevUpdateTimer = 0L;

    // 前回表示した天気の地点
    public String lastPointNameStr = "";

    //強制表示画像
    private List<SpecialData> mSpecialItems;
    /**
     * Index of the next special item to show; the tick wraps it to 0 when it reaches the list
     * size.
     */
    private int mCurSpecialItem;
    private List<TopImageData> mTopImageItems;
    /**
     * Index of the next top image, wrapped the same way as mCurSpecialItem.
     */
    private int mCurTopImageItem;

    /**
     * Keyed by the special item's original LogoImageUrl, not the size-suffixed URL that was
     * fetched, so the timer can look up bitmaps by item.
     */
    private HashMap<String, Bitmap> mImageDatas = new HashMap<String, Bitmap>();

    /**
     * Re-entry guard for LoadImages; cleared in its onPostExecute.
     */
    boolean isLoadImages = false;

    /**
     * SensorUpdate returns early while this is null.
     */
    private WGSLatLon mCurLocation = null;
    /**
     * -1 means no heading yet; rotation is applied only for values >= 0.
     */
    private float mCurrentDirection = -1.0f;
    /**
     * Once true, DataLoad skips the network session check. onStart and LoadImages reset it unless
     * the login screen is showing.
     */
    private boolean mLoginSessionChecked;
    /**
     * Filled by LoadImages only when week weather is disabled; read by WeatherApplyLegacy.
     */
    private WeatherData mWeatherItem;
    /**
     * Hourly entries that WeatherApplyNew searches for the current hour and day.
     */
    private ArrayList<JDSWeatherData> mWeatherDataHourResp;
    /**
     * Week forecast for WeekWeatherFragment; nulled before each load so a failed load shows the
     * error toast instead of old data.
     */
    private ArrayList<JDSWeatherData> mWeatherDataWeekResp;

    /**
     * Both loaders exist only when week weather is enabled, and every use sits under that same
     * flag.
     */
    private JDSWeatherDataLoader mWeatherHourDataLoader;
    private JDSWeatherDataLoader mWeatherWeekDataLoader;

    /**
     * Guards both size points, which the main thread writes and the LoadImages worker reads.
     */
    private Object mLockForViewSize;
    /**
     * -1 in either coordinate means not yet measured; ViewSizeIsValid needs all four values
     * positive.
     */
    private Point mTopImageViewSizePX;
    private Point mSpecialImageViewSizePX;

    /**
     * Configures build settings, then lays out and wires the screen. The weather loaders, spacers
     * and click listener exist only in week-weather builds, and the treasure hunt starts only for
     * one build target.
     */
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and every BUILD_TARGET or isEnable check below, so those
        // checks see the configured target.
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));
        // The last argument is true only when the class named by the class_launcher resource is
        // this class.
        super.onCreate(savedInstanceState, R.layout.activity_main, true, CommonUtil.getClassFromName(getString(R.string.class_launcher)) == getClass());

        // Must come before anything that locks mLockForViewSize, such as onWindowFocusChanged or
        // startTimer.
        ViewSizeInit();

        spStore = new SPStore();

        ButtonsSetup();

        WeatherInit();
        WeatherUpdate();

        WiFiInit();

        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita){
            StartTreasure();
        }

        // Shrinks the disaster texts for English by converting the current pixel size to dp and
        // subtracting: a 16 dp text becomes 11 dp, and the second text becomes 13 dp.
        if (getResources().getBoolean(R.bool.enable_disasterinfo) && StringUtil.isEqual(CommonUtil.getRequestLanguageId(), CommonUtil.LANGID_EN)){
            TextView disasterText = (TextView) findViewById(R.id.disaster_text) ;
            disasterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonUtil.PXToDP(MainActivity3.this, disasterText.getTextSize()) - 5 );

            TextView disasterText2 = (TextView) findViewById(R.id.disaster_text2) ;
            disasterText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonUtil.PXToDP(MainActivity3.this, disasterText2.getTextSize()) - 3);
        }

        // In week-weather builds, a tap on the visible weather layout (full or mini) opens the
        // week forecast, and the two weather spacers are removed.
        if (JDSBuildConfig.isEnableWeekWeather())
        {
            View wetherView = findViewById(R.id.layout_weather);
            if (JDSBuildConfig.isEnableWeatherMini())
            {
                wetherView = findViewById(R.id.layout_weather_mini);
            }
            wetherView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeatherViewOnClick();
                }
            });

            View weatherSpcace = findViewById(R.id.weather_spcace);
            weatherSpcace.setVisibility(View.GONE);
            View weatherSpcace2 = findViewById(R.id.weather_spcace2);
            weatherSpcace2.setVisibility(View.GONE);

            mWeatherWeekDataLoader = new JDSWeatherDataLoader();
            mWeatherWeekDataLoader.mType = JDSWeatherDataLoader.TYPE.WEEK;
            // Default station for the week forecast; in station builds WeatherWeekLoadOnBackground
            // overwrites it with the stored hourly station.
            mWeatherWeekDataLoader.mEki = getString(R.string.url_week_weather_eki);;

            mWeatherHourDataLoader = new JDSWeatherDataLoader();
            mWeatherHourDataLoader.mType = JDSWeatherDataLoader.TYPE.HOUR;
        }

        TopImageTitleTextViewInit();

        CharaInit();
        CharaLinkInit();

        // Connectivity changes reach onConnect/onDisconnect through ConnectionReceiver.
        IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new ConnectionReceiver(this);
        registerReceiver(mReceiver, filter);

        // Handles the launch intent the same way as later intents delivered to onNewIntent, so a
        // scheme link opens its target on first launch too.
        onNewIntent(getIntent());
    }

    /**
     * Refreshes data that can change while the screen is hidden, then runs the login-session
     * check.
     */
    @Override
    protected void onStart() {
        super.onStart();

        JDSTrackingManager.getInstance().sendScreenName("TOP");

        ButtonsSetup();

        WeatherUpdate();
        CodeManager.getInstance().update(getApplicationContext());

        WiFiUpdate();

        // The session is rechecked on every start except while the login web screen flagged by
        // LoginActivityStart is showing.
        if (APPCommonUtil.APPLoginActivityIsVisible == false) {
            mLoginSessionChecked = false;
        }
        DataLoad();
    }

    @Override
    protected void onDestroy() {

        unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    /**
     * Only cancels the timer; the field keeps the cancelled Timer until startTimer replaces it.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsResumed = false;
        LogManager.i("");

        if (null != mTimerForSpecial) {
            mTimerForSpecial.cancel();
        }
    }

    /**
     * Either reloads (if five minutes have passed or a reset forced it) or restarts the rotation
     * from index 0.
     */
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        LogManager.i("");

        startTimer();
    }

    /**
     * A new connection forces a reload by zeroing prevUpdateTimer. The reload runs now if resumed,
     * otherwise at the next onResume.
     */
    @Override
    public void onConnect() {
        LogManager.i("");

        prevUpdateTimer = 0;

        if (!mIsResumed) {
            return;
        }
        startTimer();
    }

    @Override
    public void onDisconnect() {
        LogManager.i("");
    }

    /**
     * Measures the image views the first time the window has valid sizes. startTimer refuses to
     * reload while sizes are invalid, so this call starts the first load when onResume ran before
     * layout; after the sizes are valid it returns at once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogManager.i("");

        if (ViewSizeIsValid()) {
            return;
        }
        ViewSizeUpdate();
        if (ViewSizeIsValid() == false) {
            return;
        }

        startTimer();
    }

    /**
     * setIntent must come before SchemeInit, because SchemeInit reads getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        SchemeInit();
    }

    /**
     * When scheme routing is enabled, JDSSchemeManager turns the current intent into a target
     * intent; a null result means nothing to open.
     */
    private void SchemeInit() {
        if (JDSBuildConfig.isEnableSchemeNorikae() == false) {
            return;
        }

        Intent intent = JDSSchemeManager.getIntent(this, getIntent());
        if (intent == null) {
            return;
        }

        startIntent(intent, false);
    }

    /**
     * Resets both sizes to the -1 unmeasured sentinel.
     */
    private void ViewSizeInit() {
        mLockForViewSize = new Object();
        mTopImageViewSizePX = new Point(-1, -1);
        mSpecialImageViewSizePX = new Point(-1, -1);
    }
    /**
     * Each point is stored only when both of its dimensions are positive, so a partial measure
     * leaves the earlier value in place. For example, a top view of 1080x600 with a special view
     * of 0x0 updates only the top point.
     */
    private void ViewSizeUpdate() {
        int topW = findViewById(R.id.top_image_view).getWidth();
        int topH = findViewById(R.id.top_image_view).getHeight();
        int specialW = findViewById(R.id.top_special_button).getWidth();
        int specialH = findViewById(R.id.top_special_button).getHeight();
        synchronized (mLockForViewSize) {
            if (0 < topW && 0 < topH) {
                mTopImageViewSizePX.x = topW;
                mTopImageViewSizePX.y = topH;
            }
            if (0 < specialW && 0 < specialH) {
                mSpecialImageViewSizePX.x = specialW;
                mSpecialImageViewSizePX.y = specialH;
            }
            LogManager.i(String.format("top[%d,%d] special[%d,%d]", mTopImageViewSizePX.x, mTopImageViewSizePX.y, mSpecialImageViewSizePX.x, mSpecialImageViewSizePX.y));
        }
    }
    /**
     * Reads under the same lock as the writers, so a half-written pair is never seen.
     */
    private boolean ViewSizeIsValid() {
        synchronized (mLockForViewSize) {
            return (0 < mTopImageViewSizePX.x && 0 < mTopImageViewSizePX.y && 0 < mSpecialImageViewSizePX.x && 0 < mSpecialImageViewSizePX.y);
        }
    }

    /**
     * Picks one of two title views by has_top_chara_image. Both chara_image views are hidden
     * first; in the character variant CharaImageView then re-shows whichever one applies.
     */
    public void TopImageTitleTextViewInit()
    {
        if (getResources().getBoolean(R.bool.has_top_chara_image))
        {
            findViewById(R.id.top_image_title).setVisibility(View.VISIBLE);
            findViewById(R.id.top_image_title_no_chara).setVisibility(View.INVISIBLE);

            findViewById(R.id.chara_image).setVisibility(View.GONE);
            findViewById(R.id.chara_image2).setVisibility(View.GONE);
            CharaImageView().setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.top_image_title).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_image_title_no_chara).setVisibility(View.VISIBLE);

            findViewById(R.id.chara_image).setVisibility(View.GONE);
            findViewById(R.id.chara_image2).setVisibility(View.GONE);
        }
    }
    /**
     * Uses the same flag as TopImageTitleTextViewInit, so the timer writes titles into the view
     * that was made visible.
     */
    public TextView TopImageTitleTextViewGetCurrent()
    {
        if (getResources().getBoolean(R.bool.has_top_chara_image))
        {
            return (TextView) findViewById(R.id.top_image_title);
        }
        else
        {
            return (TextView) findViewById(R.id.top_image_title_no_chara);
        }
    }

    /**
     * Shows either the full or the mini weather layout and sets the title in whichever is visible.
     * A non-empty top_tag_tenki2_name is used as the point name; otherwise the plain top_tag_tenki
     * text is shown.
     */
    private void WeatherInit()
    {
        findViewById(R.id.layout_weather).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_weather_mini).setVisibility(View.GONE);
        if (JDSBuildConfig.isEnableWeatherMini())
        {
            findViewById(R.id.layout_weather).setVisibility(View.GONE);
            findViewById(R.id.layout_weather_mini).setVisibility(View.VISIBLE);
        }

        TextView weatherTitle = (TextView) findViewById(R.id.tenki_title);
        if (JDSBuildConfig.isEnableWeatherMini()) {
            weatherTitle = (TextView) findViewById(R.id.textview_weather_mini2_tenki_title);
        }
        if (!StringUtil.isEmpty(getString(R.string.top_tag_tenki2_name))) {
            weatherTitle.setText(WeatherTitle(getString(R.string.top_tag_tenki2_name), !JDSBuildConfig.isEnableWeatherMini()));
        } else {
            weatherTitle.setText(getString(R.string.top_tag_tenki));
        }
    }
    /**
     * Takes the stored weather point name, from the area-change setting in the request language or
     * from the plain setting. It returns without change when the name is empty or equals
     * lastPointNameStr.
     */
    public void WeatherUpdate() {
        String pointName;
        AppSetting appset = new AppSetting(this);
        if (JDSBuildConfig.isEnableGeneralAreaChange()) {
            pointName = appset.PriorityWeatherPointName2(CommonUtil.getRequestLanguageId());
        } else {
            pointName = appset.PriorityWeatherPointName();
        }

        if (StringUtil.isEmpty(pointName)) {
            return;
        }

        if (StringUtil.isEqual(lastPointNameStr, pointName)) {
            return;
        }
        lastPointNameStr = pointName;

        TextView weatherTitle = (TextView) findViewById(R.id.tenki_title);
        if (JDSBuildConfig.isEnableWeatherMini()) {
            weatherTitle = (TextView) findViewById(R.id.textview_weather_mini2_tenki_title);
        }
        weatherTitle.setText(WeatherTitle(pointName, !JDSBuildConfig.isEnableWeatherMini()));

        // A new point forces the next startTimer to reload, so the weather is fetched for the new
        // point.
        prevUpdateTimer = 0L;
    }
    /**
     * Builds "point + suffix" with a line break between them when isBreak is true, as in the full
     * layout. For point "X" and suffix "S" that gives "X\nS", or "XS" in the mini layout. The
     * suffix is top_tag_tenki2 if set, otherwise the second line of top_tag_tenki.
     */
    private String WeatherTitle(String pointName, boolean isBreak) {
        if (StringUtil.isEmpty(pointName)) {
            return "";
        }

        String title = "";
        if (!StringUtil.isEmpty(getString(R.string.top_tag_tenki2))) {
            title = isBreak ? (pointName + "\n") : pointName;
            title += (getString(R.string.top_tag_tenki2));
        } else {
            // Index 1 needs top_tag_tenki to contain a line break.
            String[] weatherTitleStrings = (getString(R.string.top_tag_tenki)).split("\n",0);

            title = isBreak ? (pointName+"\n") : pointName;
            title += (weatherTitleStrings[1]);
        }
        return title;
    }
    /**
     * Stamps today's date in the device locale (for example "3/9(Mon)" in an English locale), then
     * fills the icon, text and temperature from whichever weather source this build loads.
     */
    void WeatherApply()
    {
        TextView tenkiViewDate = (TextView) findViewById(R.id.tenki_date);
        if (JDSBuildConfig.isEnableWeatherMini())
        {
            tenkiViewDate = (TextView) findViewById(R.id.textview_weather_mini2_tenki_date);
        }
        tenkiViewDate.setText(new SimpleDateFormat("M/d(E)").format(new Date()));

        if (JDSBuildConfig.isEnableWeekWeather())
        {
            WeatherApplyNew();
        }
        else
        {
            WeatherApplyLegacy();
        }
    }
    /**
     * Picks the hourly entry whose hour and day of month both equal now. At 14:20 on the 9th it
     * matches mHour 14 with an mDate on day 9; entries with a null mDate are skipped. With no
     * match, the weather views are hidden.
     */
    void WeatherApplyNew()
    {
        ImageView weatherView = (ImageView) findViewById(R.id.top_tenki_icon);
        TextView weatherTextView = (TextView) findViewById(R.id.top_tenki_txt);
        TextView weatherTempView = (TextView) findViewById(R.id.top_tenki_temp);
        if (JDSBuildConfig.isEnableWeatherMini())
        {
            weatherView = (ImageView) findViewById(R.id.imageview_weather_mini2_tenki_icon);
            weatherTempView = (TextView) findViewById(R.id.textview_weather_mini2_tenki_temp);
            // The mini layout has no weather text, so the null here is checked before each text
            // update below.
            weatherTextView = null;
        }

        JDSWeatherData wdata = null;
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        if (CommonUtil.isListEmpty(mWeatherDataHourResp) == false) {
            for (JDSWeatherData data : mWeatherDataHourResp) {
                if (data.mDate == null) {
                    continue;
                }
                int dataDay = data.mDate.get(Calendar.DAY_OF_MONTH);

                if (nowHour != data.mHour || nowDay != dataDay) {
                    continue;
                }

                wdata = data;
                break;
            }
        }

        if (wdata == null) {
            weatherView.setVisibility(View.INVISIBLE);
            if (weatherTextView != null) {
                weatherTextView.setVisibility(View.INVISIBLE);
            }
            weatherTempView.setVisibility(View.INVISIBLE);
            return;
        }

        weatherTempView.setText(wdata.mTemp + "℃");

        // A 0 resource id leaves the previous icon in place.
        int resId = JDSWeatherData.code2ImageResourceTop(wdata.mCode);
        if (resId != 0) {
            weatherView.setImageResource(resId);
        }

        final String strWeek = JDSWeatherData.stringWithCode(this, wdata.mCode);
        if (weatherTextView != null) {
            weatherTextView.setText(strWeek);
            weatherTextView.setVisibility(View.VISIBLE);
        }

        weatherView.setVisibility(View.VISIBLE);
        weatherTempView.setVisibility(View.VISIBLE);
    }
    /**
     * Drives the views from mWeatherItem's enum. A null item hides them, and a value outside the
     * four cases leaves the old icon and text.
     */
    void WeatherApplyLegacy()
    {
        ImageView weatherView = (ImageView) findViewById(R.id.top_tenki_icon);
        TextView weatherTextView = (TextView) findViewById(R.id.top_tenki_txt);
        TextView weatherTempView = (TextView) findViewById(R.id.top_tenki_temp);

        if (mWeatherItem == null)
        {
            weatherView.setVisibility(View.INVISIBLE);
            weatherTextView.setVisibility(View.INVISIBLE);
            weatherTempView.setVisibility(View.INVISIBLE);
        }
        else
        {
            weatherView.setVisibility(View.VISIBLE);
            weatherTextView.setVisibility(View.VISIBLE);
            weatherTempView.setVisibility(View.VISIBLE);

            switch (mWeatherItem.Weather)
            {
                case SUNNY:
                    weatherView.setImageResource(R.drawable.ico_weather_hare);
                    weatherTextView.setText(R.string.top_tag_tenki_hare);
                    break;
                case CLOUDY:
                    weatherView.setImageResource(R.drawable.ico_weather_kumori);
                    weatherTextView.setText(R.string.top_tag_tenki_kumori);
                    break;
                case RAINY:
                    weatherView.setImageResource(R.drawable.ico_weather_ame);
                    weatherTextView.setText(R.string.top_tag_tenki_ame);
                    break;
                case SNOWY:
                    weatherView.setImageResource(R.drawable.ico_weather_yuki);
                    weatherTextView.setText(R.string.top_tag_tenki_yuki);
                    break;
            }
            weatherTempView.setText(mWeatherItem.Temperature + "℃");
        }
    }

    /**
     * Tapping the weather area loads and shows the week forecast.
     */
    private void WeatherViewOnClick()
    {
        WeatherWeekLoadOnBackground();
    }
    /**
     * Shows a progress dialog, fetches the week forecast on a pool thread, then shows
     * WeekWeatherFragment or a network-error toast. executeOnExecutor keeps this tap-driven load
     * from queueing behind LoadImages, which uses the serial execute().
     */
    @SuppressLint("NewApi")
    private void WeatherWeekLoadOnBackground()
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute()
            {
                dialog = new JDSProgressDialog(MainActivity3.this, true);
                dialog.show();

                mWeatherDataWeekResp = null;

                // Station builds use the stored hourly weather station rather than the fixed
                // resource one.
                if (JDSBuildConfig.isEnableWeekWeatherStation())
                {
                    AppSetting appset = new AppSetting(MainActivity3.this);
                    mWeatherWeekDataLoader.mEki = appset.PriorityHourWeatherEki();
                }
            }
            @Override
            protected Boolean doInBackground(Void... args)
            {
                JDSWeatherDataLoader loader = mWeatherWeekDataLoader;
                mWeatherDataWeekResp = loader.doLoad(getApplicationContext());
                return null;
            }
            @Override
            protected void onPostExecute(Boolean result)
            {
                // Exceptions from dismissing or showing are caught and printed so a late result
                // cannot crash the screen.
                try {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }

                    if (!CommonUtil.isListEmpty(mWeatherDataWeekResp))
                    {
                        WeekWeatherFragment.show(MainActivity3.this, mWeatherDataWeekResp);
                    }
                    else
                    {
                        Toast.makeText(MainActivity3.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 主要ボタンの初期化
    public void ButtonsSetup(){

        if(!MainButtonManager.setupFromClassName(getString(R.string.class_mainbutton_manager), this)){

            if (getResources().getBoolean(R.bool.enable_noriake_touch)) {
                if(!hasNorikaeSubTitle()) {
                    ((TextView) findViewById(R.id.TextViewNorikaeMain)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.GONE);
                }else{
                    ((TextView) findViewById(R.id.TextViewNorikaeMain)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.VISIBLE);
                }
                // setTextSize(float) uses sp, so English labels become 11 sp.
                if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN))
                {
                    ((TextView) findViewById(R.id.TextViewNorikaeMain)).setTextSize(11.0f);
                    ((TextView) findViewById(R.id.TextViewNorikaeMain2)).setTextSize(11.0f);
                }
            } else {
                TextView norikaeMain = (TextView) findViewById(R.id.TextViewNorikaeMain);
                norikaeMain.setVisibility(View.VISIBLE);
                norikaeMain.setText(R.string.top_button_myspot);
                ((TextView) findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.GONE);

                // アイコン
                ImageButton norikaeBtn = (ImageButton) findViewById(R.id.top_norikae_button);
                norikaeBtn.setImageResource(R.drawable.icon_mysopt);
            }
        }

        // ボタンカバー6はYamamanのみ表示
        findViewById(R.id.img_button_cover6).setVisibility(View.GONE);
        // The cover is hidden first, so it is visible only for this one build target.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            findViewById(R.id.img_button_cover6).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes all rotating content on a worker thread. It first checks the login session, then
     * loads special items, top images and weather into fields; onPostExecute applies the weather
     * and starts the rotation.
     */
    @SuppressLint("NewApi")
    void LoadImages() {

        if (isLoadImages) {
            return;
        }
        isLoadImages = true;

        if (APPCommonUtil.APPLoginActivityIsVisible == false) {
            mLoginSessionChecked = false;
        }
        DataLoad();


        ProgressBar progress = (ProgressBar) findViewById(R.id.top_special_progress);
        progress.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... arg0) {

                Point topPx;
                Point specialPx;
                synchronized (mLockForViewSize) {
                    // Copies the sizes under the lock so later main-thread updates cannot change
                    // them mid-load.
                    topPx = new Point(mTopImageViewSizePX);
                    specialPx = new Point(mSpecialImageViewSizePX);
                }

                {
                    SpecialDataLoader loader = new SpecialDataLoader();
                    loader.setContentsType(SpecialDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);

                    List<SpecialData> itemTemp = loader.doLoadSpecial(MainActivity3.this);
                    if (itemTemp != null) {
                        List<SpecialData> items = new ArrayList<>();
                        // Caps the requested width at 640 px: a 1080 px view asks for 640, a 480
                        // px view asks for 480.
                        int sizePx = (specialPx.x > 640 ? 640 : specialPx.x);
                        for (SpecialData itemData : itemTemp) {
                            // Items without a logo URL, or whose image fails to load, are dropped,
                            // so every kept item has a bitmap in mImageDatas.
                            if (itemData.LogoImageUrl == null || itemData.LogoImageUrl.isEmpty()) {
                                continue;
                            }
                            String url = JDSImageManager.URLAddSizeParam(itemData.LogoImageUrl, sizePx);
                            Bitmap image = JDSImageManager.getInstance().LoadSync(url);
                            if (image == null) {
                                continue;
                            }
                            mImageDatas.put(itemData.LogoImageUrl, image);
                            items.add(itemData);
                        }
                        // The list is replaced only when the loader returns non-null; otherwise
                        // the previous specials keep rotating.
                        mSpecialItems = items;
                    }
                }

                // Top images are capped at 1024 px the same way, e.g. 1440 becomes 1024.
                int sizePx = (topPx.x > 1024 ? 1024 : topPx.x);
                TopImageDataLoader loader = new TopImageDataLoader();
                mTopImageItems = loader.load(MainActivity3.this, true, sizePx);

                if (JDSBuildConfig.isEnableWeekWeather())
                {
                    mWeatherHourDataLoader.mEki = CommonUtil.currentHourWeatherEki(MainActivity3.this);
                    mWeatherDataHourResp = mWeatherHourDataLoader.doLoad(getApplicationContext());
                } else {
                    WeatherDataLoader weatherLoader = new WeatherDataLoader();
                    mWeatherItem = weatherLoader.doLoad(MainActivity3.this);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Cleared first so a later startTimer can load again even if the calls below
                    // throw; their exceptions are swallowed.
                    isLoadImages = false;

                    // startTimer set prevUpdateTimer just before this load, so unless the load
                    // took over five minutes this call takes the rotation branch.
                    startTimer();

                    WeatherApply();
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    // 強制表示アクティビティ表示タイマー
    void startTimer()
    {
        long diff = System.currentTimeMillis() - prevUpdateTimer;
        if (diff > UpdateTimeSpan) {
            if (!ViewSizeIsValid()) {
                LogManager.i("view size is invalid.");
                return;
            }
            // Stamped before LoadImages, so calls in the next five minutes, including LoadImages'
            // own callback, go to the rotation branch.
            prevUpdateTimer = System.currentTimeMillis();

            LoadImages();
            return;
        }


        // Every restart begins both rotations from the first item.
        mCurSpecialItem = 0;
        mCurTopImageItem = 0;

        // With no special items no timer is scheduled, so top images also rotate only when at
        // least one special item exists.
        if (mSpecialItems == null || mSpecialItems.size() == 0){
            return;
        }

        if(mTimerForSpecial != null) {
            mTimerForSpecial.cancel();
            mTimerForSpecial = null;
        }
        mTimerForSpecial = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own thread; the work is posted to mHandler because
                // it touches views.
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mSpecialItems != null && mSpecialItems.size() > 0) {
                            // Wraps the index: with 3 items, after showing index 2 it becomes 3,
                            // and the next tick resets it to 0.
                            if (mSpecialItems.size() <= mCurSpecialItem) {
                                mCurSpecialItem = 0;
                            }
                            SpecialData itemData = mSpecialItems.get(mCurSpecialItem);
                            ImageButton button = (ImageButton) findViewById(R.id.top_special_button);
                            ProgressBar progressbar = (ProgressBar) findViewById(R.id.top_special_progress);
                            progressbar.setVisibility(View.GONE);

                            // When enabled, each tick also rechecks disaster info, which may
                            // switch the slot to the disaster layout.
                            if(getResources().getBoolean(R.bool.enable_disasterinfo))
                                DisasterUpdate();

                            spStore.lastActivity = SpecialListActivity.class;
                            spStore.lastItemID = itemData.ItemId;
                            spStore.lastBitmap = mImageDatas.get(itemData.LogoImageUrl);
                            updateSpecialButton(spStore);

                            mCurSpecialItem++;
                        }

                        if (mTopImageItems != null && mTopImageItems.size() > 0) {
                            if (mTopImageItems.size() <= mCurTopImageItem) {
                                mCurTopImageItem = 0;
                            }
                            ImageView image = (ImageView) findViewById(R.id.top_image_view);
                            image.setImageBitmap(mTopImageItems.get(mCurTopImageItem).LogoImageBitmap);

                            TextView title = TopImageTitleTextViewGetCurrent();
                            title.setText(mTopImageItems.get(mCurTopImageItem).Title);

                            mCurTopImageItem++;
                        }
                    }
                });
            }
        };

        // The first tick runs at once (delay 0), then every 5 s for one build target or every 15 s
        // otherwise.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Tsugaru)
        {
            mTimerForSpecial.schedule(mTimerTask, 0, 5000);
        } else {
            mTimerForSpecial.schedule(mTimerTask, 0, 15000);
        }
    }

    /**
     * Swaps between the special and disaster layouts by store.isSP, changing visibility only when
     * the wanted layout is INVISIBLE, so repeated ticks do not flicker. The bitmap is updated only
     * in the special case.
     */
    void updateSpecialButton(SPStore store)
    {
        if (store.isSP) {
            ImageButton disasterButton = (ImageButton) findViewById(R.id.top_special_button);
            disasterButton.setImageBitmap(store.lastBitmap);

            FrameLayout specialLayout = (FrameLayout) findViewById(R.id.layout_special);
            if (specialLayout.getVisibility() == View.INVISIBLE)
            {
                specialLayout.setVisibility(View.VISIBLE);
                FrameLayout disasterLayout = (FrameLayout) findViewById(R.id.layout_disaster);
                disasterLayout.setVisibility(View.INVISIBLE);
            }

        }else{

            FrameLayout disasterLayout = (FrameLayout) findViewById(R.id.layout_disaster);

            if (disasterLayout.getVisibility() == View.INVISIBLE)
            {
                disasterLayout.setVisibility(View.VISIBLE);
                FrameLayout specialLayout = (FrameLayout) findViewById(R.id.layout_special);
                specialLayout.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Fetches disaster info in the background. An empty or missing list sets isSP true and a
     * non-empty list sets it false, then updateSpecialButton applies the change. With no disaster
     * URL, the list stays null and specials show.
     */
    @SuppressLint("NewApi")
    private void DisasterUpdate () {

        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            List<DisasterInfoData> disasterInfoDataList = null;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {

                DisasterInfoDataLoader loader = new DisasterInfoDataLoader();
                if (loader.URL(MainActivity3.this) == null)
                    return true;

                disasterInfoDataList = loader.doLoad(MainActivity3.this);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    if (result ==  false) {
                        LogManager.e("failed.");
                        return;
                    }


                    if (disasterInfoDataList == null || disasterInfoDataList.size() <= 0) {
                        spStore.isSP = true ;
                    }else{
                        spStore.isSP = false ;
                    }

                    updateSpecialButton(spStore);

                } catch (Exception e) {
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Sets the language-specific character image and, for wide images, lets its height wrap to the
     * image's aspect ratio. When the character name is empty, it hides the name title and sets the
     * image's bottom margin to 13 px.
     */
    private void CharaInit() {

        int imageRes = CharaImage();
        CharaImageView().setImageResource(imageRes);

        String CharName = getString(R.string.top_char_name);

        if (getResources().getBoolean(R.bool.is_top_chara_wide)) {
            ViewGroup.LayoutParams layoutParams;
            layoutParams = CharaImageView().getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            CharaImageView().setLayoutParams(layoutParams);
            CharaImageView().setAdjustViewBounds(true);
        }

        if (CharName.length() > 0 ) {
            return;
        }

        ((TextView)findViewById(R.id.CharctorTitle)).setVisibility(View.GONE);

        ViewGroup.MarginLayoutParams layoutParams;
        layoutParams = (ViewGroup.MarginLayoutParams)CharaImageView().getLayoutParams();
        // setMargins takes pixels, so this 13 is raw px, not dp.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 13);
        CharaImageView().setLayoutParams(layoutParams);
    }
    /**
     * Without the multi-language flag, returns the single character drawable; otherwise picks the
     * drawable for the request language id from the six listed.
     */
    private int CharaImage() {
        if (JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang() == false) {
            return R.drawable.ico_top_chara;
        }
        return new HashMap<String, Integer>() {{
            put(CommonUtil.LANGID_JP, R.drawable.ico_top_chara_external_link_ja);
            put(CommonUtil.LANGID_EN, R.drawable.ico_top_chara_external_link_en);
            put(CommonUtil.LANGID_KO, R.drawable.ico_top_chara_external_link_ko);
            put(CommonUtil.LANGID_ZN_CN, R.drawable.ico_top_chara_external_link_hans);
            put(CommonUtil.LANGID_ZN_HK, R.drawable.ico_top_chara_external_link_hant);
            put(CommonUtil.LANGID_TH, R.drawable.ico_top_chara_external_link_th);
        }}.get(CommonUtil.getRequestLanguageId());
    }

    /**
     * Shared by CharaInit and TopImageTitleTextViewInit so both act on the same view: chara_image2
     * for one build target in Japanese, chara_image otherwise.
     */
    public ImageView CharaImageView()
    {
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Ikube && CommonUtil.isRequestLanguageIDJP())
        {
            return (ImageView) findViewById(R.id.chara_image2);
        }
        else
        {
            return (ImageView) findViewById(R.id.chara_image);
        }
    }

    /**
     * Sets up the link manager only when a link URL exists for the current language.
     */
    private void CharaLinkInit() {
        if (!CharaLinkIsEnable()) {
            return;
        }

        TopCharaLinkManager.setupFromClassName(getString(R.string.class_top_charalink_manager), this);
    }
    private boolean CharaLinkIsEnable()
    {
        if(StringUtil.isEmpty(CharaLinkURL()) ){
            return false;
        }else{
            return true;
        }
    }
    /**
     * The URL comes from one resource, or per language through CommonUtil.localizedStringFromMap
     * when the multi-language flag is set.
     */
    private String CharaLinkURL()
    {
        if (JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang() == false) {
            return getResources().getString(R.string.url_top_chara_external_link);
        }
        return CommonUtil.localizedStringFromMap(new HashMap<String, String>() {{
            put(CommonUtil.LANGID_JP, getString(R.string.url_top_chara_external_link_ja));
            put(CommonUtil.LANGID_EN, getString(R.string.url_top_chara_external_link_en));
            put(CommonUtil.LANGID_KO, getString(R.string.url_top_chara_external_link_ko));
            put(CommonUtil.LANGID_ZN_CN, getString(R.string.url_top_chara_external_link_hans));
            put(CommonUtil.LANGID_ZN_HK, getString(R.string.url_top_chara_external_link_hant));
            put(CommonUtil.LANGID_TH, getString(R.string.url_top_chara_external_link_th));
        }}, CommonUtil.getRequestLanguageId());
    }

    /**
     * Asks for confirmation before leaving the app. The dialog cannot be dismissed by back or an
     * outside tap; OK resolves the URL at tap time and opens it in a browser, and Cancel does
     * nothing.
     */
    public void CharaLinkDo()
    {
        android.app.AlertDialog.Builder mCharaLinkConfirm = new android.app.AlertDialog.Builder(MainActivity3.this);
        mCharaLinkConfirm.setCancelable(false);
        mCharaLinkConfirm.setTitle(R.string.title_external_link);
        mCharaLinkConfirm.setMessage(getString(R.string.msg_external_link));
        mCharaLinkConfirm.setPositiveButton(R.string.common_ok,new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // 選択された場合の処理
                String url = CharaLinkURL();
                launchWebBrowser(url);
            }
        });

        mCharaLinkConfirm.setNegativeButton(R.string.common_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        mCharaLinkConfirm.show();
    }



    // Wi-Fiの初期化（処理なし）
    private void WiFiInit () {
    }
    /**
     * Loads Wi-Fi data only when the build enables Wi-Fi, Wi-Fi is on, and free Wi-Fi is enabled.
     */
    private void WiFiUpdate () {
        if (JDSBuildConfig.isEnableWiFi() == false) {
            return;
        }
        if (JDSWiFiCommonUtil.WiFiStateIsEnable() == false) {
            return;
        }
        if (JDSWiFiCommonUtil.FreeWiFiIsEnabled() == false) {
            return;
        }

        WiFiDataLoad();
    }
    /**
     * Snapshots the Wi-Fi list before and after an update, passes both to
     * JDSWiFiConfigurationUtil.update, then offers network selection. The task is registered with
     * JDSAsyncTaskManager under this screen's ID().
     */
    private void WiFiDataLoad () {
        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(MainActivity3.this, ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                // Rechecked on the worker because Wi-Fi may have been turned off since WiFiUpdate.
                if (JDSWiFiCommonUtil.WiFiStateIsEnable() == false) {
                    return true;
                }

                ArrayList<JDSWiFiData> befData;
                ArrayList<JDSWiFiData> aftData;

                befData = JDSWiFiDataManager.getInstance().array();
                {
                    JDSWiFiDataManager.getInstance().update();
                }
                aftData = JDSWiFiDataManager.getInstance().array();

                JDSWiFiConfigurationUtil.update(befData, aftData);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                WiFiDataLoadComplete();
            }
        };
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.exec();
    }
    /**
     * Skips the selection prompt when the device is already reachable over Wi-Fi.
     */
    private void WiFiDataLoadComplete () {
        JDSNetworkUtil.ReachabilityStatus status = JDSNetworkUtil.status(JDSApplicationManager.getInstance().getApplicationContext());
        if(status == JDSNetworkUtil.ReachabilityStatus.WiFi){
            return;
        }

        JDSWiFiSelectManager.getInstance().start(this, false);
    }

    /**
     * Refreshes codes, then checks the login session on a worker at most once per reset of
     * mLoginSessionChecked. A failed check opens the login screen.
     */
    private void DataLoad() {
        CodeManager.getInstance().update(JDSApplicationManager.getInstance().getApplicationContext());

        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            JDSProgressDialog dialog;

            // Defaults to true so a skipped check never triggers the login screen.
            boolean loginSession = true;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {

                if (!mLoginSessionChecked) {
                    loginSession = LoginSessionDataLoad();
                }
                // Marked checked even when the session is gone, so the login screen is not opened
                // again until onStart or LoadImages resets the flag.
                mLoginSessionChecked = true;

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (!loginSession) {
                    LoginActivityStart();
                }
            }
        };
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.execute();
    }

    /**
     * Calls the active-session URL with this install's UUID. A null response or "false" in any
     * case (e.g. "FALSE") counts as logged out; any other text counts as logged in.
     */
    private boolean LoginSessionDataLoad() {
        AppSetting appset = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());

        String urlString = getString(R.string.url_active_login_session) + "uuid=" + appset.UUID();
        String result = JDSNetworkUtil.getStringFromURL(urlString);

        boolean isLogin = !StringUtil.isEqualIgnoreCase(result, "false");

        return result != null && isLogin;
    }

    /**
     * Opens the login web view above a fresh top screen. Setting APPLoginActivityIsVisible first
     * stops onStart and LoadImages from resetting the session check while login is showing.
     */
    private void LoginActivityStart() {
        APPCommonUtil.APPLoginActivityIsVisible = true;

        Intent webIntent = null;
        {
            webIntent = new Intent(this, APPWebViewActivity.class);

            String baseUrl = getString(R.string.url_login);
            String url = APPWebUtil.URL(baseUrl, APPWebUtil.ActionType.None, null, null, null, null);

            webIntent.putExtra("URL_BASE", baseUrl);
            webIntent.putExtra("URL", url);
            webIntent.putExtra("ENABLE_GPS", "1");
            webIntent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            webIntent.putExtra("CLOSE", true);
            webIntent.putExtra("LOGIN", true);
        }

        Intent mainIntent = new Intent(this, MainActivity3.class);

        startIntentOnTop(mainIntent, webIntent);
    }



    // 宝探し
    private State mState;

    private boolean mYetLoadData;

    /**
     * Set by onScan to the matched treasure; SetHantItem and SetHantItemComplete read its item ID.
     */
    private JDSTreasureData mTargetData;



    /**
     * Runs once from onCreate for one build target. On a worker it sets up the sensor and a fresh
     * marker map, starts a second load through BLEDataLoad, loads the treasure list and 96 px
     * logos, and sends a screen GPS log. Then DataLoadComplete handles the list.
     */
    private void StartTreasure () {
        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            JDSProgressDialog dialog;

            ArrayList<JDSTreasureData> dataArray;
            ArrayList<Bitmap> imageArray;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                SensorInit();
                MarkerInit();

                BLEDataLoad();

                dataArray = new JDSTreasureDataLoader().load(JDSApplicationManager.getInstance().getApplicationContext(), JDSTreasureDataLoader.Type.Hant, null);
                imageArray = new ArrayList<Bitmap>();
                // A null image is still added, so imageArray index i always matches dataArray
                // index i.
                if(dataArray != null) {
                    for (JDSTreasureData data : dataArray) {
                        Bitmap image = null;
                        if (!StringUtil.isEmpty(data.LogoImageUrl)) {
                            String url = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, 96);
                            image = JDSImageManager.getInstance().LoadSync(url);
                        }
                        imageArray.add(image);
                    }
                }

                GPSLogSend();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                DataLoadComplete(dataArray, imageArray);
            }
        };
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.exec();
    }

    /**
     * Repeats the treasure list and logo load as its own managed task and hands the result to
     * DataLoadComplete. LocationServiceCheckOSSetting calls it after a fresh MarkerInit.
     */
    private void BLEDataLoad() {
        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            JDSProgressDialog dialog;

            ArrayList<JDSTreasureData> dataArray;
            ArrayList<Bitmap> imageArray;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                try {
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                }



                dataArray = new JDSTreasureDataLoader().load(JDSApplicationManager.getInstance().getApplicationContext(), JDSTreasureDataLoader.Type.Hant, null);
                imageArray = new ArrayList<Bitmap>();
                if(dataArray != null) {
                    for (JDSTreasureData data : dataArray) {
                        Bitmap image = null;
                        if (!StringUtil.isEmpty(data.LogoImageUrl)) {
                            String url = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, 96);
                            image = JDSImageManager.getInstance().LoadSync(url);
                        }
                        imageArray.add(image);
                    }
                }

                GPSLogSend();

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                DataLoadComplete(dataArray, imageArray);
            }
        };
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.exec();
    }

    /**
     * A null list means the load failed, so a network-error toast shows; an empty list shows the
     * no-item toast; otherwise the entries go into the marker map.
     */
    private void DataLoadComplete(ArrayList<JDSTreasureData> dataArray, ArrayList<Bitmap> imageArray) {
        mYetLoadData = true;

        if(dataArray == null){
            Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
            return ;
        }

        if(CommonUtil.isListEmpty(dataArray)){
            Toast.makeText(this, R.string.treasure_message_no_item, Toast.LENGTH_SHORT).show();
        }else{
            MarkerSet(dataArray, imageArray);
        }
    }

    /**
     * Logs a screen view with the latest position when one exists, or a null location otherwise.
     */
    private void GPSLogSend(){
        Location location = null;

        if(getLatestWGS() != null) {
            location = new Location("");
            WGSLatLon currentLatLon = getLatestWGS();
            location.setLatitude(currentLatLon.Lat);
            location.setLongitude(currentLatLon.Lon);
        }

        JDSGPSRequestParam param = new JDSGPSRequestParam();
        param.mType = JDSGPSLogManager.TYPE.SCREEN;
        param.mScreenName = "スタンプをさがす";
        param.mScreenItemID = "";
        param.mScreenItemName = "";
        JDSGPSLogManager.doAPI(location, param);
    }

    // Hant
    public void onScan(JDSBLEPeripheral peripheral) {

        LogManager.d(peripheral.toString());

        // Nothing can match before MarkerInit has created the map.
        if (mMarkerMap == null) {
            return;
        }
        JDSTreasureData data = null;
        Iterator iterator1 = mMarkerMap.values().iterator();
        while (iterator1.hasNext()) {
            JDSTreasureData _data = (JDSTreasureData) iterator1.next();
            if (StringUtil.isEqual(_data.mBLEMajor, peripheral.mMajor) && StringUtil.isEqual(_data.mBLEMinor, peripheral.mMinor)) {
                data = _data;
                break;
            }
        }
        if (data == null) {
            return;
        }

        if (peripheral.mRSSI < data.mBLERSSIMin) {
            return;
        }

        ScanStop();

        mTargetData = data;
        SetHantItem();

        return;
    }

    /**
     * Stops the shared BLE scan and records ScanStop in mState.
     */
    protected void ScanStop()
    {
        JDSBLEManager.getInstance().stop();
        StateSet(State.ScanStop);
    }

    /**
     * Asks the server to grant mTargetData's item; an empty or null response list counts as
     * failure.
     */
    private void SetHantItem() {
        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                List dataArray = new JDSTreasureDataLoader().load(MainActivity3.this, JDSTreasureDataLoader.Type.Get, mTargetData.mItemID);

                if(CommonUtil.isListEmpty(dataArray)){
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                SetHantItemComplete(result);
            }
        };
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.exec();
    }

    /**
     * On failure, shows an error toast and finishes the activity. On success, shows a toast and
     * opens the item's detail screen with ITEM_ID.
     */
    private void SetHantItemComplete(boolean result) {
        if (result == false) {
            Toast.makeText(this, getString(R.string.err_msg_network_error2), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Toast.makeText(this, getString(R.string.treasure_message_get_item), Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, JDSTreasureDetailActivity.class);
        intent.putExtra("ITEM_ID", mTargetData.mItemID);
        startIntent(intent, true);
    }


    /**
     * Scan lifecycle states for the treasure hunt; ScanStop sets the only one assigned here.
     */
    protected enum State {
        Init,
        RequestAuth,
        ScanRun,
        ScanStop,
    }

    protected State State() {
        return mState;
    }
    private void StateSet(State state) {
        mState = state;
    }

    // ここまで宝探し

    private HashMap<Marker, JDSTreasureData> mMarkerMap;

    /**
     * Removes every marker from the previous map before replacing it, so a reload does not leave
     * old markers behind.
     */
    private void MarkerInit() {
        if (mMarkerMap != null) {
            HashMap<Marker, JDSTreasureData> map;
            Iterator iterator;
            map = mMarkerMap;
            iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                Marker marker = (Marker) iterator.next();
                marker.remove();
            }
        }
        mMarkerMap = new HashMap<Marker, JDSTreasureData>();
    }
    /**
     * Adds each treasure entry to mMarkerMap, whose values onScan searches by beacon major and
     * minor.
     */
    private void MarkerSet(ArrayList<JDSTreasureData> dataArray, ArrayList<Bitmap> images) {
        for (int i = 0; i < dataArray.size(); i++) {
            JDSTreasureData data = dataArray.get(i);

            Marker marker = null;

            mMarkerMap.put(marker, data);
        }
    }

    /**
     * Non-cancelable notice that location service is needed; OK closes the activity.
     */
    private void LocationServiceCheckShowAlertAppSetting() {
        new AlertDialog.Builder(MainActivity3.this)
                .setCancelable(false)
                .setTitle("")
                .setMessage(getString(R.string.treasure_use_location_service_message))
                .setPositiveButton(R.string.common_comfirm_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
    private boolean mLocationServiceCheckOSProcessing;
    /**
     * Asks Play services whether location settings meet a high-accuracy request at a 1 s interval,
     * with setAlwaysShow asking for the prompt to be shown. The flag keeps overlapping checks out.
     * On SUCCESS the markers are reset, the treasure data reloaded, and the flag cleared.
     */
    private void LocationServiceCheckOSSetting() {
        if (mLocationServiceCheckOSProcessing) {
            return;
        }
        mLocationServiceCheckOSProcessing = true;

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(GoogleAPIClient(), builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        MarkerInit();
                        BLEDataLoad();
                        mLocationServiceCheckOSProcessing = false;

                        break;
                }
            }
        });
    }

    /**
     * Each heading from CustomSensor is stored and applied to the position marker without
     * animation.
     */
    private void SensorInit() {
        mSensor = new CustomSensor(this);
        mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float direction) {
                MainActivity3.this.mCurrentDirection = direction;
                MainActivity3.this.SensorUpdate(false);
            }
        });
    }
    private CustomSensor mSensor;
    private Marker mGpsMarker;
    /**
     * Safe to call before SensorInit; it does nothing until the sensor exists.
     */
    private void SensorOnResume() {
        if (mSensor == null) {
            return;
        }

        mSensor.Resume();

    }
    private void SensorOnPause() {
        if (mSensor == null) {
            return;
        }

        mSensor.Pause();
    }
    /**
     * Needs mCurLocation. With no marker yet, it builds options at the current position, centred
     * with anchor 0.5/0.5; otherwise it moves the existing marker. Rotation is set only for a
     * known heading (>= 0), and animate also calls clipLimitedArea with the position.
     */
    private void SensorUpdate(boolean animate) {
        if (mCurLocation == null) {
            return;
        }
        LatLng latLng = new LatLng(mCurLocation.Lat, mCurLocation.Lon);
        if (mGpsMarker == null) {

            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            if (mCurrentDirection >= 0) {
                options.rotation(mCurrentDirection);
            }

            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
            options.anchor(0.5f, 0.5f);
        } else {
            mGpsMarker.setPosition(latLng);
            if (mCurrentDirection >= 0) {
                mGpsMarker.setRotation(mCurrentDirection);
            }

        }
        if (animate) {
            clipLimitedArea(mCurLocation);
            if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
            }

        }
    }

}
