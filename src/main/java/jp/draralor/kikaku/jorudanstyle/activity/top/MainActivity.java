/*
 * Drives the app's top screen. It chooses a layout per build target and applies the stored
 * language, then loads banner items, rotating top images, weather and, when login is enabled, the
 * login-session state. Lifecycle and connectivity callbacks all lead into startTimer. If more than
 * five minutes have passed since prevUpdateTimer, startTimer starts a full background reload
 * through LoadImages; otherwise it starts a Timer that posts rotation steps to the main-thread
 * handler. View sizes measured after layout are shared with the background loader under
 * mLockForViewSize and cap the requested image widths. A disaster check on each rotation tick sets
 * spStore.isSP, and updateSpecialButton uses that flag to show either the banner panel or the
 * disaster panel.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoData;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoDetailActivity;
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
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.mainbutton.MainButtonManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.push.JDSFirebaseInstanceIdService;
import jp.draralor.kikaku.jorudanstyle.common.scheme.JDSSchemeManager;
import jp.draralor.kikaku.jorudanstyle.common.topcharalink.TopCharaLinkManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.service.BeaconIntentService;
import jp.draralor.kikaku.jorudanstyle.common.treasure.service.GeofenceTransitionsIntentService;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.configuration.JDSWiFiConfigurationUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiDataManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.select.JDSWiFiSelectManager;

/**
 * onCreate, onStart, onResume, onConnect, onNewIntent and SchemeInit each reload the app config
 * and reapply the stored language before doing their own work, so strings read afterwards come
 * from the chosen language. ConnectionReceiverInterface supplies onConnect and onDisconnect from
 * the receiver registered in onCreate.
 */
public class MainActivity extends InitialActivity implements ConnectionReceiverInterface
{
    /**
     * Static, so it is shared by every instance: set true in onStart and onResume and false in
     * onPause and onStop, so it is true only between those calls.
     */
    public static boolean shouldLoadComImage = true;

    // <editor-fold desc="local class">

    public class SPStore
    {
        /**
         * Set to SpecialListActivity each time the rotation shows a banner item.
         */
        public Class<?> lastActivity = null;
        /**
         * Bitmap of the banner item shown last, taken from mImageDatas by its original logo URL;
         * it is null when that URL has no cached image.
         */
        public Bitmap lastBitmap = null;
        /**
         * ItemId of the banner item shown last, updated on each rotation tick together with
         * lastBitmap.
         */
        public String lastItemID = null;
        /**
         * Chooses the panel updateSpecialButton shows: true shows the banner, false shows the
         * disaster panel. DisasterUpdate sets it to false only when it gets a non-empty disaster
         * list.
         */
        public boolean isSP = true;
    }

    // </editor-fold desc="local class">

    // <editor-fold desc="Weather">

    private JDSWeatherDataLoader mWeatherWeekDataLoader;
    /**
     * Cleared in onPreExecute of the weekly task and filled on the worker thread;
     * WeekWeatherFragment is shown only when it is non-empty.
     */
    private ArrayList<JDSWeatherData> mWeatherDataWeekResp;

    /**
     * Created only when week weather is enabled; its mEki is reset to the current hourly station
     * on every LoadImages run.
     */
    private JDSWeatherDataLoader mWeatherHourDataLoader;
    /**
     * Hourly forecast list searched by WeatherApplyNew for the entry matching the current hour and
     * day.
     */
    private ArrayList<JDSWeatherData> mWeatherDataHourResp;

    /**
     * Legacy single weather result, used only when week weather is disabled; null hides the
     * weather icon, text and temperature.
     */
    private WeatherData mWeatherItem;

    // </editor-fold desc="Weather">

    private List<SpecialData> mSpecialItems;
	/**
	 * Top images that the timer cycles through; replaced as a whole on each reload, so the
	 * rotation reads either the old list or the new one.
	 */
	private List<TopImageData> mTopImageItems;

    // <editor-fold desc="ViewSize">

    private Object mLockForViewSize;
    /**
     * Size in pixels of top_image_view, with -1 meaning not yet measured; it is read by the
     * background loader, so every access holds mLockForViewSize.
     */
    private Point mTopImageViewSizePX;
    /**
     * Size in pixels of the banner button, guarded like mTopImageViewSizePX; its width caps the
     * banner image size.
     */
    private Point mSpecialImageViewSizePX;

    // </editor-fold desc="ViewSize">

    // <editor-fold desc="Timer">

    private Timer mTimerForSpecial = null;
    /**
     * Created while the activity is constructed, so it is bound to the main looper; Timer threads
     * post through it so that views are only touched on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Time of the last full reload in epoch milliseconds. Setting it to 0 makes the next
     * startTimer call reload, because the current time minus 0 is far more than five minutes.
     */
    private long prevUpdateTimer = 0L;
    /**
     * 1000 × 60 × 5 = 300000 ms. startTimer reloads only when more than this has passed since
     * prevUpdateTimer.
     */
    private static final long UpdateTimeSpan = 1000 * 60 * 5L;//5分

    // </editor-fold desc="Timer">

    public String lastPointNameStr = "";

	//バナー/アイコン画像ロード済み
	private HashMap<String, Bitmap> mImageDatas = new HashMap<>();//mSpecialItemsに紐づく画像リスト
	/**
	 * Index of the next banner item to show; it wraps to 0 when it reaches the list size, which
	 * also covers a list that became shorter after a reload.
	 */
	private int mCurSpecialItem;
	/**
	 * Index of the next top image, wrapped the same way as mCurSpecialItem.
	 */
	private int mCurTopImageItem;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the pair lasts exactly as long as
     * the activity.
     */
    private ConnectionReceiver connectionReceiver;

    /**
     * Shared between the rotation tick, DisasterUpdate and updateSpecialButton, all of which run
     * on the main thread.
     */
    public SPStore spStore;


	/**
	 * The language is applied before super.onCreate so that the layout inflated there already uses
	 * the chosen locale.
	 */
	@SuppressLint("MissingSuperCall")
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));

        JDSAppConfigManager.getInstance().load(getApplicationContext());

        // 言語更新
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        // Maps the stored language code to a Locale, for example "hk" to TRADITIONAL_CHINESE and
        // "cn" to SIMPLIFIED_CHINESE; a null or unknown code keeps the current default.
        String str = appSetting.GetString("AppSelectedLanguage");
        Locale locale = Locale.getDefault();
        if (str != null) {
            if (str.equals("ja")) {
                locale = Locale.JAPAN;
            } else if (str.equals("en")) {
                locale = Locale.US;
            } else if (str.equals("ko")) {
                locale = Locale.KOREA;
            } else if (str.equals("hk")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (str.equals("cn")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (str.equals("th")) {
                locale = new Locale("th");
            }
        }
        // Sets both the JVM default and the resource configuration, so getString and date
        // formatting both follow the chosen locale.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);
        // The HyogoEKenmin, Takacho and HimejiCity targets each have their own layout and all
        // other targets share activity_main. The last argument is true when this class is the one
        // named as the launcher class.
        if ( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin ) {
            super.onCreate(savedInstanceState,
                           R.layout.activity_main3,
                           true,
                           (CommonUtil.getClassFromName(getString(R.string.class_launcher)) == this.getClass()));
        } else if ( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho ) {
            super.onCreate(savedInstanceState,
                           R.layout.activity_main5,
                           true,
                           (CommonUtil.getClassFromName(getString(R.string.class_launcher)) == this.getClass()));
        } else if ( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity ) {
            super.onCreate(savedInstanceState,
                           R.layout.activity_main6,
                           true,
                           (CommonUtil.getClassFromName(getString(R.string.class_launcher)) == this.getClass()));
        } else {
            super.onCreate(savedInstanceState,
                           R.layout.activity_main,
                           true,
                           (CommonUtil.getClassFromName(getString(R.string.class_launcher)) == this.getClass()));
        }

        // Must run before anything that may call ViewSizeIsValid or ViewSizeUpdate, because those
        // lock on mLockForViewSize and read the size points created here.
        ViewSizeInit();
        //SP
        spStore = new SPStore();

        // Button setup comes first because WeatherInit and the text-size code below expect the
        // inflated layout.
        ButtonsSetup();

        WeatherInit();
        WeatherUpdate();

        WiFiInit();

        // For English only, shrinks both disaster labels. getTextSize returns pixels, so the size
        // is converted to dp before subtracting; for example 30 px at density 2 is 15 dp, which
        // becomes 10 dp for the first label.
        if ((getResources().getBoolean(R.bool.enable_disasterinfo) &&
                StringUtil.isEqual(CommonUtil.getRequestLanguageId(), CommonUtil.LANGID_EN)))
        {
            ((TextView)findViewById(R.id.disaster_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                                                     CommonUtil.PXToDP(this, ((TextView)findViewById(R.id.disaster_text)).getTextSize()) - 5);
            ((TextView)findViewById(R.id.disaster_text2)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    CommonUtil.PXToDP(this, ((TextView)findViewById(R.id.disaster_text2)).getTextSize()) - 3);
        }
        // The week-weather setup below assumes WeatherInit has already chosen between the full and
        // mini weather layouts.
        if (JDSBuildConfig.isEnableWeekWeather())
        {
            View weatherView = findViewById(R.id.layout_weather);
            if (JDSBuildConfig.isEnableWeatherMini())
            {
                weatherView = findViewById(R.id.layout_weather_mini);
            }
            // Tapping the weather area loads the weekly forecast in the background and opens it
            // when data arrives.
            weatherView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    WeatherViewOnClick();
                }
            });

            // Hides the spacer views when week weather is enabled.
            findViewById(R.id.weather_spcace).setVisibility(View.GONE);
            findViewById(R.id.weather_spcace2).setVisibility(View.GONE);

            // The weekly loader starts with the station from resources;
            // WeatherWeekLoadOnBackground may replace it with the user's preferred station.
            mWeatherWeekDataLoader = new JDSWeatherDataLoader();
            mWeatherWeekDataLoader.mType = JDSWeatherDataLoader.TYPE.WEEK;
            mWeatherWeekDataLoader.mEki = getString(R.string.url_week_weather_eki);

            // The hourly loader gets its station later, in LoadImages, from the current hourly
            // weather station.
            mWeatherHourDataLoader = new JDSWeatherDataLoader();
            mWeatherHourDataLoader.mType = JDSWeatherDataLoader.TYPE.HOUR;
        }

        TopImageTitleTextViewInit();
        CharaInit();
        CharaLinkInit();

        // Listens for connectivity broadcasts so that onConnect can force a reload when the
        // network returns.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new ConnectionReceiver(this);
        registerReceiver(connectionReceiver, filter);

        // Passes the launch intent through onNewIntent so that scheme handling in SchemeInit also
        // runs on first launch, not only when a new intent arrives.
        MainActivity.this.onNewIntent(this.getIntent());
    }


    /**
     * Runs on every return to the screen: it refreshes buttons, weather title, codes and Wi-Fi,
     * runs target-specific steps, and for login targets checks the login session again.
     */
    @Override protected void onStart()
    {
        shouldLoadComImage = true;

        JDSAppConfigManager.getInstance().load(getApplicationContext());

        // 言語更新
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String str = appSetting.GetString("AppSelectedLanguage");
        Locale locale = Locale.getDefault();
        if (str != null) {
            if (str.equals("ja")) {
                locale = Locale.JAPAN;
            } else if (str.equals("en")) {
                locale = Locale.US;
            } else if (str.equals("ko")) {
                locale = Locale.KOREA;
            } else if (str.equals("hk")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (str.equals("cn")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (str.equals("th")) {
                locale = new Locale("th");
            }
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("TOP");

        ButtonsSetup();
        WeatherUpdate();
        CodeManager.getInstance().update(getApplicationContext());
        WiFiUpdate();

        // For HimejiCity, a notification intent carrying type "oshirase:INFOITEM" and an
        // original_id opens that item's detail screen. The extras are removed afterwards so that a
        // later onStart with the same intent does not open it again.
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity){
            String type = getIntent().getStringExtra("type");
            String id = getIntent().getStringExtra("original_id");
            if(type != null && type.equals("oshirase:INFOITEM") && id != null) {
                Intent intent = new Intent(this, InfoDetailActivity.class);
                intent.putExtra("ITEM_ID", id);
                appSetting.SetString("notificationItemId", null);
                getIntent().removeExtra("type");
                getIntent().removeExtra("original_id");
                startActivity(intent);
            }
        }

        // These targets request a push token refresh on each start.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin ||
                JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nagano ||
                JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG ||
                JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho ||
                JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTP ||
                JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTPforCN ||
                JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity) {
            new JDSFirebaseInstanceIdService().onTokenRefresh();
        }

        // On these targets both character views use the same drawable; which of them is visible is
        // decided in TopImageTitleTextViewInit.
        if ( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin ||
             JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG ||
             JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho ||
             JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity ) {
            ((ImageView)findViewById(R.id.chara_image)).setImageResource(R.drawable.habatanroulette);
            ((ImageView)findViewById(R.id.chara_image2)).setImageResource(R.drawable.habatanroulette);
        }

        // On Akita, the geofence service starts only when fine location and both Bluetooth
        // permissions are held; otherwise all three are requested with request code 0.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita)
        {
            // From Android Q on, background location is a separate permission. It is requested on
            // its own, and the service is started as a foreground service either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED))
                {
                    // The background-location request does not block the service start that
                    // follows.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 0);
                    }
                    Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
                    startForegroundService(intent);
                }
                else
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN}, 0);
                }
            }
            else
            {
                // Before Android Q both branches start the service the same way; no extra
                // permission is needed here.
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        startService(new Intent(this, GeofenceTransitionsIntentService.class));
                    }
                    else
                    {
                        startService(new Intent(this, GeofenceTransitionsIntentService.class));
                    }
                }
                else
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN}, 0);
                }
            }
        }

        // For login targets, clears the session-checked flag unless the login screen is already
        // open, so that DataLoad queries the server again.
        if ( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin ||
             JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG ||
             JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho ||
                JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity )
        {
            if ( APPCommonUtil.APPLoginActivityIsVisible == false) mLoginSessionChecked = false;
            DataLoad();
        }
    }

    /**
     * Unregisters the receiver registered in onCreate before the activity is torn down.
     */
    @Override protected void onDestroy() {
        unregisterReceiver(connectionReceiver);
        super.onDestroy();
    }

    @Override public void onPause()
    {
        super.onPause();

        // Ties this flag to the visible lifecycle, together with onStop.
        shouldLoadComImage = false;

        LogManager.i("");

        // Stops the rotation while the screen is not in front; onResume restarts it through
        // startTimer.
        if (mTimerForSpecial != null)
        {
            mTimerForSpecial.cancel();
        }
    }

    @Override public void onStop()
    {
        super.onStop();

        shouldLoadComImage = false;
    }

    @Override public void onResume()
    {
        // Set back to true when the screen comes back to the foreground.
        shouldLoadComImage = true;

        JDSAppConfigManager.getInstance().load(getApplicationContext());

        // 言語更新
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String str = appSetting.GetString("AppSelectedLanguage");
        Locale locale = Locale.getDefault();
        if (str != null) {
            if (str.equals("ja")) {
                locale = Locale.JAPAN;
            } else if (str.equals("en")) {
                locale = Locale.US;
            } else if (str.equals("ko")) {
                locale = Locale.KOREA;
            } else if (str.equals("hk")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (str.equals("cn")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (str.equals("th")) {
                // In this path "th" maps to the Thai locale.
                locale = new Locale("th");
            }
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);
        // super.onResume runs after the locale is applied, so views refreshed there see the new
        // configuration.
        super.onResume();

        LogManager.i("");

        // Reloads if the data is more than five minutes old; otherwise it restarts the rotation
        // from the first item.
        startTimer();
    }

    /**
     * Called by the connection receiver when the network comes back; it reapplies the locale and
     * then forces a full reload.
     */
    @Override public void onConnect() {

        JDSAppConfigManager.getInstance().load(getApplicationContext());

        // 言語更新
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String str = appSetting.GetString("AppSelectedLanguage");
        Locale locale = Locale.getDefault();
        if (str != null) {
            if (str.equals("ja")) {
                locale = Locale.JAPAN;
            } else if (str.equals("en")) {
                locale = Locale.US;
            } else if (str.equals("ko")) {
                locale = Locale.KOREA;
            } else if (str.equals("hk")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (str.equals("cn")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (str.equals("th")) {
                locale = new Locale("th");
            }
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);
        LogManager.i("");
        // Setting the timestamp to 0 makes the startTimer call below take the reload branch, so
        // data that failed offline is fetched again.
        prevUpdateTimer = 0L;
        startTimer();
    }
    /**
     * Only logs; the data already shown stays in place.
     */
    @Override public void onDisconnect() {
        LogManager.i("");
    }

    /**
     * View sizes are known only after layout. This measures them on focus changes until all four
     * values are positive, and then starts the timer once.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        LogManager.i("");

        // Once valid sizes are stored, later focus changes do nothing here.
        if (ViewSizeIsValid())
        {
            return;
        }

        // Stores each size only when it is positive, so a pass where only one view is laid out
        // keeps the -1 markers for the other view.
        ViewSizeUpdate();

        if (!ViewSizeIsValid())
        {
            return;
        }

        // Reached only on the first focus change that produced valid sizes, so the first reload
        // can request images of the right width.
        startTimer();
    }

    /**
     * Used only on the Akita target; for request code 0, a granted first permission starts both
     * the geofence and beacon services.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita) {
            // An empty result array means the request was interrupted, so nothing is started.
            if (grantResults.length <= 0) {
                return;
            }
            // Only the first permission in the request is checked, which is fine location in the
            // three-permission request and background location in the single request.
            if (  (requestCode == 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                startService(new Intent(this, GeofenceTransitionsIntentService.class));
                startService(new Intent(this, BeaconIntentService.class));
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Also called directly from onCreate with the launch intent, so this path handles both the
     * first launch and later intents.
     */
    @Override protected void onNewIntent(Intent newIntent)
    {
        JDSAppConfigManager.getInstance().load(getApplicationContext());

        // 言語更新
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String str = appSetting.GetString("AppSelectedLanguage");
        Locale locale = Locale.getDefault();
        if (str != null) {
            if (str.equals("ja")) {
                locale = Locale.JAPAN;
            } else if (str.equals("en")) {
                locale = Locale.US;
            } else if (str.equals("ko")) {
                locale = Locale.KOREA;
            } else if (str.equals("hk")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (str.equals("cn")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (str.equals("th")) {
                locale = new Locale("th");
            }
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);
        // setIntent must come before SchemeInit, because SchemeInit reads getIntent().
        super.onNewIntent(newIntent);
        this.setIntent(newIntent);

        SchemeInit();
    }

    // <editor-fold desc="Scheme">

    private void SchemeInit()
    {
        // Reapplies the stored language before building the next screen, so the screen opened from
        // the scheme uses it.
        JDSAppConfigManager.getInstance().load(getApplicationContext());

        // 言語更新
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String str = appSetting.GetString("AppSelectedLanguage");
        Locale locale = Locale.getDefault();
        if (str != null) {
            if (str.equals("ja")) {
                locale = Locale.JAPAN;
            } else if (str.equals("en")) {
                locale = Locale.US;
            } else if (str.equals("ko")) {
                locale = Locale.KOREA;
            } else if (str.equals("hk")) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (str.equals("cn")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (str.equals("th")) {
                locale = new Locale("th");
            }
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, null);
        // Scheme handling runs only when the build config enables it.
        if (!JDSBuildConfig.isEnableSchemeNorikae())
        {
            return;
        }

        // A null result means the intent holds nothing to open, and the top screen stays as it is.
        Intent intent = JDSSchemeManager.getIntent(this, this.getIntent());
        if (intent == null)
        {
            return;
        }

        // Opens the screen that JDSSchemeManager built from the incoming intent.
        this.startIntent(intent, false);
    }

    // </editor-fold desc="Scheme">

    // <editor-fold desc="ViewSize">

    private void ViewSizeInit()
    {
        // -1 marks each dimension as not measured; ViewSizeIsValid stays false until all four
        // values are positive.
        mLockForViewSize = new Object();
        mTopImageViewSizePX = new Point(-1, -1);
        mSpecialImageViewSizePX = new Point(-1, -1);
    }

    /**
     * Reads the current sizes of the top image view and the banner button. Zero sizes from views
     * not yet laid out are ignored rather than stored.
     */
    private void ViewSizeUpdate()
    {
        int top_width = findViewById(R.id.top_image_view).getWidth();
        int top_height = findViewById(R.id.top_image_view).getHeight();
        int special_width = findViewById(R.id.top_special_button).getWidth();
        int special_height = findViewById(R.id.top_special_button).getHeight();

        // The same lock is used when LoadImages copies these points on its worker thread, so it
        // never sees a half-written width and height.
        synchronized (mLockForViewSize)
        {
            if ((top_width > 0) && (top_height > 0))
            {
                mTopImageViewSizePX.x = top_width;
                mTopImageViewSizePX.y = top_height;
            }
            if ((special_width > 0) && (special_height > 0))
            {
                mSpecialImageViewSizePX.x = special_width;
                mSpecialImageViewSizePX.y = special_height;
            }

            LogManager.i(String.format("top[%d,%d] special[%d,%d]", mTopImageViewSizePX.x, mTopImageViewSizePX.y, mSpecialImageViewSizePX.x, mSpecialImageViewSizePX.y));
        }
    }

    /**
     * True only when both views have a positive width and height; for example a top size of
     * 1080×600 with a banner size of -1×-1 is still invalid.
     */
    private boolean ViewSizeIsValid()
    {
        synchronized (mLockForViewSize)
        {
            return (mTopImageViewSizePX.x > 0) && (mTopImageViewSizePX.y > 0) && (mSpecialImageViewSizePX.x > 0) && (mSpecialImageViewSizePX.y > 0);
        }
    }

    // </editor-fold desc="ViewSize">

    // <editor-fold desc="TopImageTitle">

    public void TopImageTitleTextViewInit() {
        // With a character image, the title sits next to it and the character view returned by
        // CharaImageView is shown. Without one, the no-chara title is used and both character
        // views are hidden.
        if ( getResources().getBoolean(R.bool.has_top_chara_image) ) {
            findViewById(R.id.top_image_title).setVisibility(View.VISIBLE);
            findViewById(R.id.top_image_title_no_chara).setVisibility(View.INVISIBLE);
            findViewById(R.id.chara_image).setVisibility(View.GONE);
            findViewById(R.id.chara_image2).setVisibility(View.GONE);
            CharaImageView().setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.top_image_title).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_image_title_no_chara).setVisibility(View.VISIBLE);
            findViewById(R.id.chara_image).setVisibility(View.GONE);
            findViewById(R.id.chara_image2).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the title view made visible by TopImageTitleTextViewInit, so the rotation writes its
     * titles into the visible one.
     */
    public TextView TopImageTitleTextViewGetCurrent() {
        if ( getResources().getBoolean(R.bool.has_top_chara_image) ) {
            return (TextView)findViewById(R.id.top_image_title);
        } else {
            return (TextView)findViewById(R.id.top_image_title_no_chara);
        }
    }

    // </editor-fold desc="TopImageTitle">

    // <editor-fold desc="Weather">

    private void WeatherInit()
    {
        // The full weather layout is the default; the mini layout replaces it when it is enabled
        // in the build config.
        findViewById(R.id.layout_weather).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_weather_mini).setVisibility(View.GONE);
        if (JDSBuildConfig.isEnableWeatherMini())
        {
            findViewById(R.id.layout_weather).setVisibility(View.GONE);
            findViewById(R.id.layout_weather_mini).setVisibility(View.VISIBLE);
        }

        // The title goes into the view that belongs to the weather layout shown.
        TextView view = (TextView) findViewById(R.id.tenki_title);
        if (JDSBuildConfig.isEnableWeatherMini())
        {
            view = (TextView) findViewById(R.id.textview_weather_mini2_tenki_title);
        }

        // A configured place name builds the title through WeatherTitle, with a line break only in
        // the full layout; otherwise the generic weather tag is shown.
        if (!StringUtil.isEmpty(getString(R.string.top_tag_tenki2_name)))
        {
            view.setText(WeatherTitle(getString(R.string.top_tag_tenki2_name), !JDSBuildConfig.isEnableWeatherMini()));
        }
        else
        {
            view.setText(getString(R.string.top_tag_tenki));
        }
    }

    /**
     * Updates the title from the user's preferred weather point. A changed point also resets
     * prevUpdateTimer, so the next startTimer call fetches weather for it.
     */
    public void WeatherUpdate()
    {
        AppSetting setting = new AppSetting(this);
        String pointName;
        if (JDSBuildConfig.isEnableGeneralAreaChange())
        {
            pointName = setting.PriorityWeatherPointName2(CommonUtil.getRequestLanguageId());
        }
        else
        {
            pointName = setting.PriorityWeatherPointName();
        }

        // Without a point name, the title set by WeatherInit stays in place.
        if (StringUtil.isEmpty(pointName))
        {
            return;
        }
        // Returns early when the point has not changed since the last call, so a new onStart with
        // the same point does not force a reload.
        if (StringUtil.isEqual(lastPointNameStr, pointName))
        {
            return;
        }
        lastPointNameStr = pointName;


        TextView view = (TextView) findViewById(R.id.tenki_title);
        if (JDSBuildConfig.isEnableWeatherMini())
        {
            view = (TextView) findViewById(R.id.textview_weather_mini2_tenki_title);
        }

        view.setText(WeatherTitle(pointName, !JDSBuildConfig.isEnableWeatherMini()));

        // Resetting the timestamp makes the next startTimer call reload, so weather for the new
        // point is fetched.
        prevUpdateTimer = 0L;
    }

    /**
     * Builds "point, optional newline, suffix". The suffix is top_tag_tenki2 when that string is
     * set; otherwise it is the text after the first line break of top_tag_tenki, so for "A\nB" the
     * result is the point name followed by B.
     */
    private String WeatherTitle(String pointName, boolean isNewLine)
    {
        String title = "";

        if (StringUtil.isEmpty(pointName))
        {
            return "";
        }

        // A non-empty top_tag_tenki2 is used as the suffix directly.
        if (!StringUtil.isEmpty(getString(R.string.top_tag_tenki2)))
        {
            title = pointName;
            if (isNewLine)
            {
                title += '\n';
            }
            title += getString(R.string.top_tag_tenki2);
        }
        else
        {
            // Split with limit 0, so element 1 is the part between the first and second line
            // breaks of top_tag_tenki.
            String[] arrayStr = getString(R.string.top_tag_tenki).split("\n", 0);
            title = pointName;
            if (isNewLine)
            {
                title += '\n';
            }
            title += arrayStr[1];
        }

        return title;
    }

    /**
     * Called after each reload. It writes today's date, then fills the weather from the hourly
     * data or from the legacy item, depending on whether week weather is enabled.
     */
    void WeatherApply()
    {
        TextView tenkiDate = (TextView) findViewById(R.id.tenki_date);
        if (JDSBuildConfig.isEnableWeatherMini())
        {
            tenkiDate = (TextView) findViewById(R.id.textview_weather_mini2_tenki_date);
        }
		// The pattern "M/d(E)" gives a month/day(weekday) label in the default locale set earlier,
		// for example 3/7(Thu) in English.
		tenkiDate.setText((new SimpleDateFormat("M/d(E)")) //todo 日本語表記に変更
                .format(new Date()));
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
     * Looks for the hourly entry for the current hour of today and shows its icon, label and
     * temperature. If there is none, the weather widgets are hidden.
     */
    void WeatherApplyNew()
    {
        ImageView topTenkiIcon = (ImageView) findViewById(R.id.top_tenki_icon);
        TextView topTenkiTxt = (TextView) findViewById(R.id.top_tenki_txt);
        TextView topTenkiTemp = (TextView) findViewById(R.id.top_tenki_temp);

        if (JDSBuildConfig.isEnableWeatherMini())
        {
            topTenkiIcon = (ImageView) findViewById(R.id.imageview_weather_mini2_tenki_icon);
            topTenkiTxt = null;
            topTenkiTemp = (TextView) findViewById(R.id.textview_weather_mini2_tenki_temp);
        }

        JDSWeatherData weatherData = null;

        // Hour and day are read separately from the clock; the match compares hour of day and day
        // of month only, not month or year.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int day = Calendar.getInstance().get(Calendar.DATE);

        if (!CommonUtil.isListEmpty(mWeatherDataHourResp))
        {
            for (JDSWeatherData data : mWeatherDataHourResp)
            {
                if (data.mDate == null){
                    continue;
                }
                int d = data.mDate.get(Calendar.DATE);
                // For example, at 14:20 on the 3rd the entry with mHour 14 and a date on the 3rd
                // is chosen; entries with no date are skipped.
                if ( hour == data.mHour && day == d ) {
                    weatherData = data;
                    break;
                }
            }
        }

        // No hourly data or no matching entry hides the weather widgets instead of showing stale
        // values. topTenkiTxt is null in the mini layout, which has no text view.
        if (weatherData == null)
        {
            topTenkiIcon.setVisibility(View.INVISIBLE);
            if (topTenkiTxt != null)
            {
                topTenkiTxt.setVisibility(View.INVISIBLE);
            }
            topTenkiTemp.setVisibility(View.INVISIBLE);
            return;
        }

        // The temperature is shown as it stands with a ℃ suffix.
        topTenkiTemp.setText(weatherData.mTemp + "℃");

        // A resource id of 0 means the code has no top icon, so the previous icon is kept.
        int imgId = JDSWeatherData.code2ImageResourceTop(weatherData.mCode);
        if (imgId != 0)
        {
            topTenkiIcon.setImageResource(imgId);
        }
        String str = JDSWeatherData.stringWithCode(this, weatherData.mCode);
        if (topTenkiTxt != null)
        {
            topTenkiTxt.setText(str);
            topTenkiTxt.setVisibility(View.VISIBLE);
        }
        topTenkiIcon.setVisibility(View.VISIBLE);
        topTenkiTemp.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the single weather item from WeatherDataLoader by mapping its four Weather values to
     * an icon and a label.
     */
    void WeatherApplyLegacy()
    {
        ImageView topTenkiIcon = (ImageView) findViewById(R.id.top_tenki_icon);
        TextView topTenkiTxt = (TextView) findViewById(R.id.top_tenki_txt);
        TextView topTenkiTemp = (TextView) findViewById(R.id.top_tenki_temp);

        if (mWeatherItem == null)
        {
            topTenkiIcon.setVisibility(View.INVISIBLE);
            topTenkiTxt.setVisibility(View.INVISIBLE);
            topTenkiTemp.setVisibility(View.INVISIBLE);
            return;
        }
        else
        {
            topTenkiIcon.setVisibility(View.VISIBLE);
            topTenkiTxt.setVisibility(View.VISIBLE);
            topTenkiTemp.setVisibility(View.VISIBLE);
        }

        // Only these four states are mapped; any other value leaves the icon and label unchanged.
        switch (mWeatherItem.Weather)
        {
            case SUNNY:
                topTenkiIcon.setImageResource(R.drawable.ico_weather_hare);
                topTenkiTxt.setText(R.string.top_tag_tenki_hare);
                break;
            case CLOUDY:
                topTenkiIcon.setImageResource(R.drawable.ico_weather_kumori);
                topTenkiTxt.setText(R.string.top_tag_tenki_kumori);
                break;
            case RAINY:
                topTenkiIcon.setImageResource(R.drawable.ico_weather_ame);
                topTenkiTxt.setText(R.string.top_tag_tenki_ame);
                break;
            case SNOWY:
                topTenkiIcon.setImageResource(R.drawable.ico_weather_yuki);
                topTenkiTxt.setText(R.string.top_tag_tenki_yuki);
                break;
        }

        topTenkiTemp.setText(mWeatherItem.Temperature + "℃");
    }

    /**
     * The weekly view is loaded on demand each time the weather area is tapped.
     */
    private void WeatherViewOnClick()
    {
        WeatherWeekLoadOnBackground();
    }

    /**
     * 天気情報検索（バックグラウンド）
     */
    @SuppressLint("NewApi") private void WeatherWeekLoadOnBackground()
    {
        // Shows a progress dialog, loads the weekly forecast on a worker thread, and on the main
        // thread either opens WeekWeatherFragment or shows a network-error toast.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
        {
            JDSProgressDialog dialog;

            @Override protected void onPreExecute()
            {
                dialog = new JDSProgressDialog(MainActivity.this, true);
                dialog.show();

                // Cleared first so that a failed load shows the error toast instead of the
                // previous week's data.
                mWeatherDataWeekResp = null;

                // With the station option on, the user's preferred hourly station replaces the
                // station from resources.
                if (JDSBuildConfig.isEnableWeekWeatherStation())
                {
                    AppSetting setting = new AppSetting(MainActivity.this);
                    mWeatherWeekDataLoader.mEki = setting.PriorityHourWeatherEki();
                }
            }

            @Override protected Boolean doInBackground(Void... arg0)
            {
                // Result is left in the field; the Boolean return value is not used by
                // onPostExecute.
                mWeatherDataWeekResp = mWeatherWeekDataLoader.doLoad(getApplicationContext());
                return null;
            }

            @Override protected void onPostExecute(Boolean result)
            {
                try
                {
                    //メッセージダイアログを非表示にする
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }

                    // A null or empty list is treated as a network failure.
                    if (!CommonUtil.isListEmpty(mWeatherDataWeekResp))
                    {
                        WeekWeatherFragment.show(MainActivity.this, mWeatherDataWeekResp);
                    }
                    else
                    {
                        Toast.makeText(MainActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        // Runs on the thread pool, so a tap is not queued behind the reload task, which uses
        // execute and so the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // </editor-fold desc="Weather">

    public void ButtonsSetup() {
        // When MainButtonManager sets up a button class named in resources, it returns true and
        // the default button setup below is skipped.
        if(!MainButtonManager.setupFromClassName(getString(R.string.class_mainbutton_manager),this)) {
            if (getResources().getBoolean(R.bool.enable_noriake_touch)) {
                if (!hasNorikaeSubTitle()) {
                    ((TextView)findViewById(R.id.TextViewNorikaeMain)).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.GONE);
                } else {
                    ((TextView)findViewById(R.id.TextViewNorikaeMain)).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.VISIBLE);
                }
                // English labels are set to 11 sp, the unit setTextSize uses by default.
                if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
                    ((TextView)findViewById(R.id.TextViewNorikaeMain)).setTextSize(11.f);
                    ((TextView)findViewById(R.id.TextViewNorikaeMain2)).setTextSize(11.f);
                }
            } else {
                TextView view = (TextView)findViewById(R.id.TextViewNorikaeMain);
                view.setVisibility(View.VISIBLE);
                view.setText(R.string.top_button_myspot);
                ((TextView)findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.GONE);
                ((ImageButton)findViewById(R.id.top_norikae_button)).setImageResource(R.drawable.icon_mysopt);
            }
        }
        //ボタンのカバー制御
        findViewById(R.id.img_button_cover6).setVisibility(View.GONE);
        // cover6 is hidden on every target except Yamaman.
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            findViewById(R.id.img_button_cover6).setVisibility(View.VISIBLE);
        }
    }

    //バナー画像取得
    boolean isLoadImages = false;
    /**
     * Starts a full background reload of banner items, top images and weather. isLoadImages keeps
     * a second reload from starting until onPostExecute clears it.
     */
    @SuppressLint("NewApi") void LoadImages()
    {
        // Guard against overlapping reloads; startTimer can be reached from several callbacks at
        // once, such as onResume, onConnect and focus changes.
        if (isLoadImages) return;
        isLoadImages = true;

        // Leaves the session flag alone while the login screen is open, so no second check runs
        // and the login screen is not started again.
        if ( APPCommonUtil.APPLoginActivityIsVisible == false) mLoginSessionChecked = false;

        DataLoad();

        ((ProgressBar) findViewById(R.id.top_special_progress)).setVisibility(View.VISIBLE);

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
        {
            @Override protected void onPreExecute()
            {
            }

            @Override protected String doInBackground(Void... params)
            {
                Point special_loadSizePX;
                Point top_image_loadSizePX;

                // Copies the sizes under the lock so the rest of the background work uses one
                // consistent snapshot while the main thread may update the fields.
                synchronized (mLockForViewSize)
                {
                    top_image_loadSizePX = new Point(mTopImageViewSizePX);
                    special_loadSizePX = new Point(mSpecialImageViewSizePX);
                }

                if (JDSBuildConfig.isEnableSpecialData()) {
					SpecialDataLoader specialDataLoader = new SpecialDataLoader();
					specialDataLoader.setContentsType(SpecialDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);
					List<SpecialData> specialItems = specialDataLoader.doLoadSpecial(MainActivity.this);
                    if(specialItems != null) {
						List<SpecialData> loadItems = new ArrayList<>();
						// Banner image width is the button width capped at 640, for example 480
						// stays 480 and 1080 becomes 640.
						int imageSize = 640;
						if (special_loadSizePX.x < 640) {
							imageSize = special_loadSizePX.x;
						}
						for (SpecialData item : specialItems) {
							// Items with no logo URL are dropped, as are items whose image failed
							// to load, so every remaining item has a cached bitmap.
							if ((item.LogoImageUrl == null) || item.LogoImageUrl.isEmpty()) {
								continue;
							}
							// The size parameter is added only to the fetch URL. The cache in
							// mImageDatas is keyed by the original LogoImageUrl, which is the key
							// the rotation uses for lookup.
							String logoImageUrl = JDSImageManager.URLAddSizeParam(item.LogoImageUrl, imageSize);
							Bitmap logoBitmap = JDSImageManager.getInstance().LoadSync(logoImageUrl);
							if (logoBitmap == null) {
								continue;
							}
                            //load済みデータ再利用
							mImageDatas.put(item.LogoImageUrl, logoBitmap);
							loadItems.add(item);
						}
						// Replaces the list only when the loader returned one; a null result keeps
						// the previous items.
						mSpecialItems = loadItems;
					}
				}

                    // Top images are requested at the view width capped at 1024, for example 720
                    // stays 720 and 1440 becomes 1024.
                    int top_image_loadSize = 1024;
                    if (top_image_loadSizePX.x < 1024) {
                        top_image_loadSize = top_image_loadSizePX.x;
                    }

                    TopImageDataLoader topImageDataLoader = new TopImageDataLoader();
                    // Replaces the list used by the rotation.
                    mTopImageItems = topImageDataLoader.load(MainActivity.this, true, top_image_loadSize);

                // With week weather, the hourly station is refreshed before each load so it
                // follows the current setting.
                if (JDSBuildConfig.isEnableWeekWeather()) {
                	mWeatherHourDataLoader.mEki = CommonUtil.currentHourWeatherEki(MainActivity.this);

                    mWeatherDataHourResp = mWeatherHourDataLoader.doLoad(getApplicationContext());
                } else {
                    //SP
                    WeatherDataLoader weatherDataLoader = new WeatherDataLoader();
                    mWeatherItem = weatherDataLoader.doLoad(MainActivity.this);
                }

                return null;
            }

            @Override protected void onPostExecute(String data)
            {
                try {
                    // Cleared first, so that startTimer below and any later trigger may start a
                    // new reload.
                    isLoadImages = false;
                    startTimer();
                    WeatherApply();

                    // These targets also run the login-session check after the reload, with the
                    // same visibility guard on the checked flag.
                    if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG ||
                            JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho ||
                            JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin ||
                            JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity) {
                        if (APPCommonUtil.APPLoginActivityIsVisible == false) mLoginSessionChecked = false;
                        DataLoad();
                    }
                } catch (Exception ex) {
                    // If applying the results throws, these targets still run the login-session
                    // check.
                    if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG ||
                            JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho ||
                            JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin ||
                            JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity) {
                        if (APPCommonUtil.APPLoginActivityIsVisible == false) mLoginSessionChecked = false;
                        DataLoad();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Central trigger for both refresh and rotation. If the last reload is more than five minutes
     * old, it starts LoadImages, whose completion calls this method again. Otherwise it restarts
     * the rotation Timer from the first items.
     */
    void startTimer()
    {
        // For example, with prevUpdateTimer at 0 the difference is the whole epoch time, which is
        // above 300000 ms, so the reload branch is taken.
        if ((System.currentTimeMillis() - prevUpdateTimer) > UpdateTimeSpan)
        {
            if (!ViewSizeIsValid())
            {
                LogManager.i("view size is invalid.");
            }
            // The timestamp is taken before the reload finishes, so when onPostExecute calls
            // startTimer the check fails and the rotation branch runs.
            prevUpdateTimer = System.currentTimeMillis();
            LoadImages();
            return;
        }

        // Each restart shows the items from the beginning.
        mCurSpecialItem = 0;
        mCurTopImageItem = 0;
        // With banner data enabled but no loaded items, no timer is started, so the top images do
        // not rotate either until a reload brings banner items.
        if (JDSBuildConfig.isEnableSpecialData() && (mSpecialItems == null || mSpecialItems.size() == 0))
        {
            return;
        }

        // Cancels any earlier timer so that only one rotation runs at a time.
        if (mTimerForSpecial != null)
        {
            mTimerForSpecial.cancel();
            mTimerForSpecial = null;
        }
        mTimerForSpecial = new Timer();

        TimerTask timerTask = new TimerTask()
        {
            @Override public void run()
            {
                // Timer tasks run on the Timer's own thread, so the view updates are posted to the
                // main-thread handler.
                mHandler.post(new Runnable()
                {
                    @Override public void run()
                    {
                            //TODO SP開始
                            //list中所有special曝出
                            if(mSpecialItems != null && mSpecialItems.size() > 0){
                                // Wraps the index so it stays in range even after a reload
                                // shortened the list.
                                if(mSpecialItems.size() <= mCurSpecialItem){
                                    mCurSpecialItem = 0;
                                }

                                SpecialData item = mSpecialItems.get(mCurSpecialItem);

                                ImageButton view = (ImageButton) findViewById(R.id.top_special_button);
                                ((ProgressBar) findViewById(R.id.top_special_progress)).setVisibility(View.GONE);
                                // When disaster info is enabled, each banner tick also starts a
                                // disaster check, which may switch the panel through spStore.isSP.
                                if (getResources().getBoolean(R.bool.enable_disasterinfo))
                                {
                                    DisasterUpdate();
                                }

                                //要保存的item
                                spStore.lastActivity = SpecialListActivity.class;
                                // Records the item now shown; lastBitmap is null when no image is
                                // cached for its logo URL.
                                spStore.lastItemID = item.ItemId;
                                spStore.lastBitmap = mImageDatas.get(item.LogoImageUrl);

                                // Shows the banner or the disaster panel, depending on the isSP
                                // value set by the last disaster check.
                                updateSpecialButton(spStore);

                                mCurSpecialItem++;
                            }

                            //////////////

                            //TODO mTopImageItems数据逐一曝出
                            if(mTopImageItems != null && mTopImageItems.size() > 0){
                                // The top image index wraps in the same way, independently of the
                                // banner index, so lists of different lengths rotate together
                                // without going out of range.
                                if(mTopImageItems.size() <= mCurTopImageItem){
                                    mCurTopImageItem = 0;
                                }

                                ((ImageView) findViewById(R.id.top_image_view)).setImageBitmap(mTopImageItems.get(mCurTopImageItem).LogoImageBitmap);

                                // Writes into whichever title view TopImageTitleTextViewGetCurrent
                                // selects for the character setting.
                                TextView imgTitle = TopImageTitleTextViewGetCurrent();
                                imgTitle.setText(mTopImageItems.get(mCurTopImageItem).Title);

                                mCurTopImageItem++;
                            }
                        //////////////
                    }
                });
            }
        };
        // The first tick runs at once (delay 0). Tsugaru and the four targets below rotate every
        // 5000 ms; all other targets rotate every 15000 ms.
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Tsugaru){
            mTimerForSpecial.schedule(timerTask, 0, 5000);
        }
        else if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin
				|| JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity
				|| JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG
				|| JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho){
            mTimerForSpecial.schedule(timerTask, 0, 5000);
        }
		//default
        else{
            // Default period for all other targets is 15000 ms.
            mTimerForSpecial.schedule(timerTask, 0, 15000);
        }
    }

    /**
     * Switches the shared area between the banner panel and the disaster panel. Each branch
     * changes visibility only when its own panel is INVISIBLE, so repeated calls with the same
     * flag do nothing beyond updating the banner image.
     */
    void updateSpecialButton(SPStore sp)
    {
        if (sp.isSP) {
            ImageButton view = (ImageButton) findViewById(R.id.top_special_button);
            view.setImageBitmap(sp.lastBitmap);
            FrameLayout layoutSpecial = (FrameLayout)findViewById(R.id.layout_special);
            // The banner bitmap is set on every banner call; the panels are swapped only when
            // coming from the disaster state.
            if (layoutSpecial.getVisibility() == View.INVISIBLE) {
                layoutSpecial.setVisibility(View.VISIBLE);
                ((FrameLayout)findViewById(R.id.layout_disaster)).setVisibility(View.INVISIBLE);
            }
        } else {

            //緊急情報に切り替わる
            FrameLayout layoutDisaster = (FrameLayout)findViewById(R.id.layout_disaster);
            // In disaster mode the banner image is left as it was, and only the panel visibility
            // changes.
            if (layoutDisaster.getVisibility() == View.INVISIBLE) {
                layoutDisaster.setVisibility(View.VISIBLE);
                ((FrameLayout)findViewById(R.id.layout_special)).setVisibility(View.INVISIBLE);
            }
        }
    }

    // <editor-fold desc="Disaster">

    @SuppressLint("NewApi")
    private void DisasterUpdate() {
        // Fetches disaster info on a worker thread and sets spStore.isSP from it on the main
        // thread; a null or empty list means banner mode.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            List<DisasterInfoData> disasterInfoDataList = null;

            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Boolean doInBackground(Void... voids)
            {
                DisasterInfoDataLoader loader = new DisasterInfoDataLoader();
                // When no URL is configured, the list stays null, which leads to banner mode.
                if (loader.URL(MainActivity.this) == null) {
                    return true;
                }

                disasterInfoDataList = loader.doLoad(MainActivity.this);
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result)
            {
                try
                {
                    if (!result)
                    {
                        LogManager.e("failed.");
                        return;
                    }
                    // For example, a list of two entries sets isSP to false and shows the disaster
                    // panel; a null or empty list sets it to true.
                    spStore.isSP = disasterInfoDataList == null || disasterInfoDataList.size() <= 0;
                    updateSpecialButton(spStore);
                }
                catch (Exception ex) {

                }
            }
        };
        task.execute();
    }

    // </editor-fold desc="Disaster">


    // <editor-fold desc="Charactor">

    private void CharaInit()
    {
        // Sets the character drawable, widens the view when configured, and removes the title with
        // a bottom margin of 13 px when no character name is set.
        int idResId = CharaImage();
        CharaImageView().setImageResource(idResId);
        String title = getString(R.string.top_char_name);
        // A wide character uses wrap-content height with adjustViewBounds, so the height follows
        // the image's aspect ratio.
        if (getResources().getBoolean(R.bool.is_top_chara_wide)) {
            ViewGroup.LayoutParams lparam = CharaImageView().getLayoutParams();
            lparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            CharaImageView().setLayoutParams(lparam);
            CharaImageView().setAdjustViewBounds(true);
        }
        // A non-empty name keeps the title and the layout margins unchanged.
        if (title.length() > 0) {
            return;
        }
        ((TextView) findViewById(R.id.CharctorTitle)).setVisibility(View.GONE);
        // Margin values here are in pixels, so 13 is raw pixels, not dp.
        ViewGroup.MarginLayoutParams lparam = (ViewGroup.MarginLayoutParams)CharaImageView().getLayoutParams();
        lparam.setMargins(lparam.leftMargin, lparam.topMargin, lparam.rightMargin, 13);
        CharaImageView().setLayoutParams(lparam);
    }

    private int CharaImage() {

        // With the multi-language external link off, one shared drawable is used; otherwise the
        // drawable is chosen by the request language id from the map below.
        if(!JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang()) {
            return R.drawable.ico_top_chara;
        }

        HashMap<String, Integer> languageImageMap = new HashMap<String, Integer> () {
            {
                put(CommonUtil.LANGID_JP, R.drawable.ico_top_chara_external_link_ja);
                put(CommonUtil.LANGID_EN, R.drawable.ico_top_chara_external_link_en);
                put(CommonUtil.LANGID_KO, R.drawable.ico_top_chara_external_link_ko);
                put(CommonUtil.LANGID_ZN_CN, R.drawable.ico_top_chara_external_link_hans);
                put(CommonUtil.LANGID_ZN_HK, R.drawable.ico_top_chara_external_link_hant);
                put(CommonUtil.LANGID_TH, R.drawable.ico_top_chara_external_link_th);
            }
        };

        // The lookup uses the current request language id as the key.
        return languageImageMap.get(CommonUtil.getRequestLanguageId());
    }

    /**
     * On the Ikube target in Japanese the second character view is used; all other cases use the
     * first.
     */
    public ImageView CharaImageView() {
        if ( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Ikube &&
                CommonUtil.isRequestLanguageIDJP() ) {
            return (ImageView)findViewById(R.id.chara_image2);
        }
        return (ImageView)findViewById(R.id.chara_image);
    }

    // </editor-fold desc="Charactor">

    // <editor-fold desc="TopCharaLink">

    private void CharaLinkInit()
    {
        // Without a link URL for the current language, no link manager is set up.
        if (!CharaLinkIsEnable())
        {
            return;
        }

        TopCharaLinkManager.setupFromClassName(getString(R.string.class_top_charalink_manager), this);
    }

    /**
     * True only when CharaLinkURL returns a non-empty string.
     */
    private boolean CharaLinkIsEnable() {

        if (StringUtil.isEmpty(CharaLinkURL())) {
            return false;
        }

        return true;
    }

    private String CharaLinkURL() {

        // With the multi-language link off, one URL from resources is used; otherwise the URL for
        // the request language is taken from the map.
        if(!JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang()) {
            return getResources().getString(R.string.url_top_chara_external_link);
        }

        HashMap<String, String> languageImageMap = new HashMap<String, String> () {
            {
                put(CommonUtil.LANGID_JP, MainActivity.this.getString(R.string.url_top_chara_external_link_ja));
                put(CommonUtil.LANGID_EN, MainActivity.this.getString(R.string.url_top_chara_external_link_en));
                put(CommonUtil.LANGID_KO, MainActivity.this.getString(R.string.url_top_chara_external_link_ko));
                put(CommonUtil.LANGID_ZN_CN, MainActivity.this.getString(R.string.url_top_chara_external_link_hans));
                put(CommonUtil.LANGID_ZN_HK, MainActivity.this.getString(R.string.url_top_chara_external_link_hant));
                put(CommonUtil.LANGID_TH, MainActivity.this.getString(R.string.url_top_chara_external_link_th));
            }
        };

        // The language-to-URL map is looked up with the current request language id.
        return CommonUtil.localizedStringFromMap(languageImageMap, CommonUtil.getRequestLanguageId());
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside, and opens the
     * character link in the browser only on OK. The URL is read again at tap time, so it follows
     * the current language.
     */
    public void CharaLinkDo()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Makes the user press OK or Cancel to close the dialog.
        builder.setCancelable(false);

        builder.setTitle(R.string.title_external_link);
        builder.setMessage(getString(R.string.msg_external_link));

        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                String url = CharaLinkURL();
                launchWebBrowser(url);
            }
        });

        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        builder.show();
    }

    // </editor-fold desc="TopCharaLink">

    // <editor-fold desc="WiFi">

    private void WiFiInit()
    {

    }

    private void WiFiUpdate()
    {
        // Wi-Fi data is loaded only when the feature is on, Wi-Fi is enabled on the device, and
        // free Wi-Fi is enabled; any failing check skips the load.
        if (!JDSBuildConfig.isEnableWiFi()) {
            return;
        }

        if (!JDSWiFiCommonUtil.WiFiStateIsEnable())
        {
            return;
        }

        if (!JDSWiFiCommonUtil.FreeWiFiIsEnabled())
        {
            return;
        }

        WiFiDataLoad();
    }

    private void WiFiDataLoad()
    {
        // Registered with JDSAsyncTaskManager under this screen's ID, and shows a progress dialog
        // from the shared dialog manager while it runs.
        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID())
        {
            JDSProgressDialog dialog;

            @Override protected void onPreExecute()
            {
                dialog = JDSProgressDialogManager.getInstance().dialog(MainActivity.this, ID(), false);
                dialog.show();
            }

            @Override protected Boolean doInBackground(Void... params)
            {
                if (!JDSWiFiCommonUtil.WiFiStateIsEnable())
                {
                    return true;
                }

                // Takes the list before the update so the configuration step can compare the old
                // entries with the new ones.
                ArrayList<JDSWiFiData> prev = JDSWiFiDataManager.getInstance().array();

                JDSWiFiDataManager.getInstance().update();
                // Passes the old and new Wi-Fi lists together, after the manager has finished
                // updating.
                JDSWiFiConfigurationUtil.update(prev, JDSWiFiDataManager.getInstance().array());

                return true;
            }

            @Override protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                // Runs after the dialog is dismissed, so the selection UI does not open under the
                // progress dialog.
                WiFiDataLoadComplete();
            }
        };
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.exec();
    }

    private void WiFiDataLoadComplete()
    {
        // already on Wi-Fi: no selection needed
        if (JDSNetworkUtil.status(JDSApplicationManager.getInstance().getApplicationContext()) == JDSNetworkUtil.ReachabilityStatus.WiFi)
        {
            return;
        }

        // Offers Wi-Fi selection only when the device is not already connected through Wi-Fi.
        JDSWiFiSelectManager.getInstance().start(this, false);
    }

    // </editor-fold desc="WiFi">

    // <editor-fold desc="Data Load">

    private boolean mLoginSessionChecked;

    /**
     * When login is enabled, checks on a worker thread whether the server still has an active
     * session and opens the login screen if not. mLoginSessionChecked limits this to one server
     * query until a caller clears the flag.
     */
    private void DataLoad() {

    	// Returns before any work, including the code update, when login is disabled.
    	if (! JDSBuildConfig.isEnableLogin() ) {
    		return;
    	}

        // Refreshes codes on the calling thread before the session check starts.
        CodeManager.getInstance().update(JDSApplicationManager.getInstance().getApplicationContext());
        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID())
        {
            JDSProgressDialog dialog;
            // Defaults to true, so when the check is skipped because it already ran, the login
            // screen is not opened.
            boolean loginSession = true;

            @Override protected void onPreExecute()
            {
                dialog = JDSProgressDialogManager.getInstance().dialog(MainActivity.this, ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The flag is set after the query whatever its result, so a failed check is not
                // repeated until onStart, LoadImages or its completion clears it.
                if ( !mLoginSessionChecked ) {
                    loginSession = LoginSessionDataLoad();
                }
                mLoginSessionChecked = true;
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                // Opens the login screen only when the server query ran and did not confirm the
                // session.
                if (!loginSession) {
                    LoginActivityStart();
                }
            }
        };

        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.execute();
    }

    /**
     * Sends a blocking request, so it must be called off the main thread, as DataLoad does in
     * doInBackground.
     */
    private boolean LoginSessionDataLoad() {
        String url = getString(R.string.url_active_login_session);
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        // The resource URL is expected to end ready for a query parameter, because "uuid=" and the
        // device UUID are appended directly.
        url = url + "uuid=" + appSetting.UUID();
        String _data = JDSNetworkUtil.getStringFromURL(url);
        // Only a body of "true", in any letter case, counts as an active session; any other
        // response opens the login screen.
        return StringUtil.isEqualIgnoreCase(_data, "true");
    }

    // </editor-fold desc="Data Load">

    private void LoginActivityStart() {

        // Set before starting the login screen so that the session resets elsewhere skip clearing
        // mLoginSessionChecked while it is showing.
        APPCommonUtil.APPLoginActivityIsVisible = true;

        Intent intent = new Intent(this, APPWebViewActivity.class);
        intent.putExtra("URL_BASE",
                        getString(R.string.url_login));
        intent.putExtra("URL",
                        APPWebUtil.URL(getString(R.string.url_login),
                                       APPWebUtil.ActionType.None,
                                       null,
                                       null,
                                       null,
                                       null));
        intent.putExtra("ENABLE_GPS", "1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
        intent.putExtra("CLOSE", true);
        intent.putExtra("LOGIN", true);
        // Opens the login web view on top of a MainActivity intent, with GPS, the horizontal
        // progress bar, the close action and login mode turned on through extras.
        startIntentOnTop(new Intent(this, MainActivity.class), intent);
    }
}
