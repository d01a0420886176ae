/*
 * Runs the top screen: each time it starts it applies the language the user picked to the default
 * locale and the resources, then opens a web view on the main URL on top of itself. It registers a
 * connectivity receiver, and for one build target it asks for location and Bluetooth permissions
 * and starts geofence services. LoadImages fetches feature logos, top images and weather on a
 * background thread, and startTimer then rotates them into the top views through a Handler.
 * prevUpdateTimer gates a five-minute reload window. mLockForViewSize guards the measured view
 * sizes, mImageDatas caches logo bitmaps, and spStore decides whether the feature panel or the
 * disaster panel is shown.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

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
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
 * Extends InitialActivity, which receives the layout in onCreate, and implements
 * ConnectionReceiverInterface so the receiver registered in onCreate can call onConnect and
 * onDisconnect.
 */
public class MainActivityWV extends InitialActivity implements ConnectionReceiverInterface {
	/**
	 * Rotation timer built by startTimer. Any earlier timer is cancelled before it is replaced,
	 * and onDestroy cancels it, so at most one timer runs.
	 */
	private Timer mTimerForSpecial = null;
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper;
	 * timer ticks post through it so that views are only touched on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Written by the background task in LoadImages and read by the timer runnable; it holds only
	 * items whose logo bitmap was loaded into mImageDatas.
	 */
	private List<SpecialData> mSpecialItems;
	private List<TopImageData> mTopImageItems;
	/**
	 * Rotation cursors: startTimer resets them to 0, each tick increments them, and they wrap to 0
	 * once they reach the list size.
	 */
	private int mCurSpecialItem;
	private int mCurTopImageItem;
	/**
	 * Single weather result used when week weather is off; WeatherApplyLegacy hides the weather
	 * views while it is null.
	 */
	private WeatherData mWeatherItem;
	/**
	 * Loaders and results used only when week weather is enabled; the loaders are created in
	 * onCreate under that same condition.
	 */
	private JDSWeatherDataLoader mWeatherHourDataLoader;
	private ArrayList<JDSWeatherData> mWeatherDataHourResp;
	private JDSWeatherDataLoader mWeatherWeekDataLoader;
	private ArrayList<JDSWeatherData> mWeatherDataWeekResp;


	/**
	 * Guards the two size points below; ViewSizeUpdate writes them on the UI thread and LoadImages
	 * copies them on a background thread.
	 */
	private Object mLockForViewSize;
	/**
	 * Both points start at (-1,-1), meaning not measured yet; only positive measurements replace
	 * that value.
	 */
	private Point mTopImageViewSizePX;
	private Point mSpecialImageViewSizePX;
	private ConnectionReceiver connectionReceiver;

	/**
	 * Cleared when a load begins while the web view login flag in APPCommonUtil is off.
	 */
	private boolean mLoginSessionChecked;

	/**
	 * Handed to updateSpecialButton on each tick; it carries the current logo and whether the
	 * feature panel (isSP true) or the disaster panel should be visible.
	 */
	public SPStore spStore;

	/**
	 * The one-argument super.onCreate is not called directly, hence the lint suppression; the
	 * InitialActivity overload below receives the bundle, the layout and the launcher flag
	 * instead.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ビルドターゲットの情報を初期化
		JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));

		// The language is applied before super.onCreate so that the layout inflated there reads
		// resources in the chosen language.
		JDSAppConfigManager.getInstance().load(this.getApplicationContext());
		AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
		String lang = appSetting.GetString("AppSelectedLanguage");
		Locale locale = Locale.getDefault();
		// Maps the stored two-letter code to a Locale; for example "hk" gives TRADITIONAL_CHINESE.
		// A null setting, or an unknown code such as "fr", keeps the current default.
		if (lang != null) {
			if (lang.equals("ja")) {
				locale = Locale.JAPAN;
			} else if (lang.equals("en")) {
				locale = Locale.US;
			} else if (lang.equals("ko")) {
				locale = Locale.KOREA;
			} else if (lang.equals("hk")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (lang.equals("cn")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if (lang.equals("th")) {
				locale = new Locale("th");
			}
		}

		// setDefault changes the JVM-wide locale, which SimpleDateFormat in WeatherApply uses for
		// the weekday name. updateConfiguration makes later getString calls return strings in that
		// language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);

		// Must run before super.onCreate so the lock and the size points exist before anything
		// reads them.
		ViewSizeInit();

		// The final argument is true only when this class is the one named by the class_launcher
		// string resource.
		super.onCreate(savedInstanceState, R.layout.activity_main_wv, true, getClass() == CommonUtil.getClassFromName(this.getString(R.string.class_launcher)));

		// With week weather on, the image load and the week view read these two loaders.
		if (JDSBuildConfig.isEnableWeekWeather()) {
			mWeatherWeekDataLoader = new JDSWeatherDataLoader();
			mWeatherWeekDataLoader.mType = JDSWeatherDataLoader.TYPE.WEEK;
			// Default station for week weather; WeatherWeekLoadOnBackground replaces it with the
			// one-hour-ahead station when the week-weather-station option is on.
			mWeatherWeekDataLoader.mEki = getString(R.string.url_week_weather_eki);
			// The hour loader gets no station here; LoadImages sets mEki from the current hour
			// station before every load.
			mWeatherHourDataLoader = new JDSWeatherDataLoader();
			mWeatherHourDataLoader.mType = JDSWeatherDataLoader.TYPE.HOUR;
		}

		// Registered for CONNECTIVITY_ACTION so that network changes reach onConnect and
		// onDisconnect; onDestroy unregisters the same instance.
		connectionReceiver = new ConnectionReceiver(this);
		registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onStart() {
		// Re-applied on every start so that a language chosen on another screen takes effect when
		// this screen comes back.
		JDSAppConfigManager.getInstance().load(this.getApplicationContext());
		AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
		String lang = appSetting.GetString("AppSelectedLanguage");
		Locale locale = Locale.getDefault();
		if (lang != null) {
			if (lang.equals("ja")) {
				locale = Locale.JAPAN;
			} else if (lang.equals("en")) {
				locale = Locale.US;
			} else if (lang.equals("ko")) {
				locale = Locale.KOREA;
			} else if (lang.equals("hk")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (lang.equals("cn")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if (lang.equals("th")) {
				locale = new Locale("th");
			}
		}

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);

		super.onStart();

		// トラッキング
		JDSTrackingManager.getInstance().sendScreenName("TOP");

		// コードマスターを更新する
		CodeManager.getInstance().update(getApplicationContext());
		// Only the Akita target uses location and beacons. All permission requests here use
		// request code 0, which onRequestPermissionsResult checks.
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita) {
			// On Android Q and later, once fine location and both Bluetooth permissions are
			// granted, background location is requested if it is missing, but the service is
			// started either way.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(this,  android.Manifest.permission.BLUETOOTH)
						== PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN)
						== PackageManager.PERMISSION_GRANTED) {
					if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
							!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 0);
					}
					// A service started with startForegroundService must call startForeground soon
					// after it starts, as the platform requires.
					startForegroundService(new Intent(this, GeofenceTransitionsIntentService.class));
				} else {
					// If any of the three permissions is missing, all three are requested together
					// and the service is not started until the result arrives.
					ActivityCompat.requestPermissions(this, new String[]{
							android.Manifest.permission.ACCESS_FINE_LOCATION,
							android.Manifest.permission.BLUETOOTH,
							android.Manifest.permission.BLUETOOTH_ADMIN}, 0);
				}
			} else {
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(this,  android.Manifest.permission.BLUETOOTH)
						== PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN)
						== PackageManager.PERMISSION_GRANTED) {
					if (android.os.Build.VERSION.SDK_INT >= 26) {
						startService(new Intent(this, GeofenceTransitionsIntentService.class));
					} else {
						startService(new Intent(this, GeofenceTransitionsIntentService.class));
					}
				} else {
					ActivityCompat.requestPermissions(this, new String[]{
							android.Manifest.permission.ACCESS_FINE_LOCATION,
							android.Manifest.permission.BLUETOOTH,
							android.Manifest.permission.BLUETOOTH_ADMIN}, 0);
				}
			}
		}
		// Runs on every onStart, so each return to this screen opens the main web view again.
		MainActivityWVStart();
	}

	/**
	 * Sets the shared login-visible flag, which LoadImages checks, and opens APPWebViewActivity on
	 * the main URL with this activity as its parent.
	 */
	private void MainActivityWVStart(){
		//アプリ立ち上げ時にログイン画面
		APPCommonUtil.APPLoginActivityIsVisible = true;
		//WEBViewActivityの起動を制御する
		Intent webviewIntent = new Intent(this, APPWebViewActivity.class);
		webviewIntent.putExtra("URL_BASE", this.getString(R.string.url_main));
		// The full URL is built by APPWebUtil with ActionType.None and no extra parameters;
		// URL_BASE above keeps the bare resource URL.
		webviewIntent.putExtra("URL", APPWebUtil.URL(this.getString(R.string.url_main), APPWebUtil.ActionType.None, null, null, null, null));
		webviewIntent.putExtra("ENABLE_GPS", "1");//GPSを有効化する場合
		webviewIntent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");//ローディング画面を取り入れる
		webviewIntent.putExtra("CLOSE",true); //閉じるボタンを表示する場合
		webviewIntent.putExtra("LOGIN",true);
		Intent parentIntent = new Intent(this, MainActivityWV.class);
		startIntentOnTop(parentIntent, webviewIntent);
	}

	/**
	 * Unregisters the receiver registered in onCreate and cancels the rotation timer, so that its
	 * thread stops posting runnables that look up views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
		if (mTimerForSpecial != null) {
			mTimerForSpecial.cancel();
			mTimerForSpecial = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Locale is re-applied before super.onResume, matching onStart; the empty log call only
		// records that the method ran.
		JDSAppConfigManager.getInstance().load(this.getApplicationContext());
		AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
		String lang = appSetting.GetString("AppSelectedLanguage");
		Locale locale = Locale.getDefault();
		if (lang != null) {
			if (lang.equals("ja")) {
				locale = Locale.JAPAN;
			} else if (lang.equals("en")) {
				locale = Locale.US;
			} else if (lang.equals("ko")) {
				locale = Locale.KOREA;
			} else if (lang.equals("hk")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (lang.equals("cn")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if (lang.equals("th")) {
				locale = new Locale("th");
			}
		}
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,null);

		super.onResume();
		LogManager.i("");
	}

	/**
	 * Called by the receiver when connectivity returns; it only re-applies the language and
	 * reloads no data.
	 */
	@Override
	public void onConnect() {
		JDSAppConfigManager.getInstance().load(this.getApplicationContext());
		AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
		String lang = appSetting.GetString("AppSelectedLanguage");
		Locale locale = Locale.getDefault();
		if (lang != null) {
			if (lang.equals("ja")) {
				locale = Locale.JAPAN;
			} else if (lang.equals("en")) {
				locale = Locale.US;
			} else if (lang.equals("ko")) {
				locale = Locale.KOREA;
			} else if (lang.equals("hk")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (lang.equals("cn")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if (lang.equals("th")) {
				locale = new Locale("th");
			}
		}
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,null);
		LogManager.i("");
	}

	@Override
	public void onDisconnect() {
		LogManager.i("");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	//-----
	// PermissionCheck コードを許可した時の処理をここでする
	// ------
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Only the Akita target acts on the result, and super is called only in that case when
		// results are present. Only grantResults[0] is checked: when fine location, Bluetooth and
		// Bluetooth admin are requested, a granted fine location starts both services even if
		// Bluetooth was denied.
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita) {
			if (grantResults.length > 0) {
				if (requestCode == 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startService(new Intent(this, GeofenceTransitionsIntentService.class));
					startService(new Intent(this, BeaconIntentService.class));
				}
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Locale is applied before SchemeInit resolves the incoming scheme, so any screen it opens
		// uses the chosen language.
		JDSAppConfigManager.getInstance().load(this.getApplicationContext());
		AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
		String lang = appSetting.GetString("AppSelectedLanguage");
		Locale locale = Locale.getDefault();
		if (lang != null) {
			if (lang.equals("ja")) {
				locale = Locale.JAPAN;
			} else if (lang.equals("en")) {
				locale = Locale.US;
			} else if (lang.equals("ko")) {
				locale = Locale.KOREA;
			} else if (lang.equals("hk")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (lang.equals("cn")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if (lang.equals("th")) {
				locale = new Locale("th");
			}
		}
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,null);

		super.onNewIntent(intent);
		// setIntent is needed because getIntent otherwise keeps returning the intent that created
		// the activity; SchemeInit reads getIntent.
		this.setIntent(intent);

		SchemeInit();
	}

	/**
	 * Re-applies the language, then, if scheme navigation is enabled, asks JDSSchemeManager to
	 * turn the current intent into a target intent. A null result means there is nothing to open.
	 */
	private void SchemeInit() {
		JDSAppConfigManager.getInstance().load(this.getApplicationContext());
		AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
		String lang = appSetting.GetString("AppSelectedLanguage");
		Locale locale = Locale.getDefault();
		if (lang != null) {
			if (lang.equals("ja")) {
				locale = Locale.JAPAN;
			} else if (lang.equals("en")) {
				locale = Locale.US;
			} else if (lang.equals("ko")) {
				locale = Locale.KOREA;
			} else if (lang.equals("hk")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (lang.equals("cn")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if (lang.equals("th")) {
				locale = new Locale("th");
			}
		}
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config,null);

		// URLスキームの利用可否
		if (!JDSBuildConfig.isEnableSchemeNorikae()) {
			return;
		}

		// URLスキームにより遷移
		// ここでactivityの起動を処理する
		Intent activity = JDSSchemeManager.getIntent(this, this.getIntent());
		if (activity == null) {
			return;
		}

		this.startIntent(activity, false);
	}

	/**
	 * Sets the -1 sentinels; ViewSizeIsValid stays false until ViewSizeUpdate records positive
	 * sizes for both views.
	 */
	private void ViewSizeInit() {
		this.mLockForViewSize = new Object();
		this.mTopImageViewSizePX = new Point(-1, -1);
		this.mSpecialImageViewSizePX = new Point(-1, -1);
	}

	/**
	 * Sizes are read outside the lock because views may only be touched on the UI thread. A pass
	 * before layout reads 0, which is skipped, so the earlier value, -1 or a previous size, is
	 * kept.
	 */
	private void ViewSizeUpdate() {
		int topImageWidth = this.findViewById(R.id.top_image_view).getWidth();
		int topImageHeight = this.findViewById(R.id.top_image_view).getHeight();

		int specialImageWidth = this.findViewById(R.id.top_special_button).getWidth();
		int specialImageHeight = this.findViewById(R.id.top_special_button).getHeight();

		synchronized(this.mLockForViewSize) {
			if (topImageWidth > 0 && topImageHeight > 0) {
				this.mTopImageViewSizePX.x = topImageWidth;
				this.mTopImageViewSizePX.y = topImageHeight;
			}

			if (specialImageWidth > 0 && specialImageHeight > 0) {
				this.mSpecialImageViewSizePX.x = specialImageWidth;
				this.mSpecialImageViewSizePX.y = specialImageHeight;
			}

			LogManager.i(String.format("top[%d,%d] special[%d,%d]",
					this.mTopImageViewSizePX.x, this.mTopImageViewSizePX.y,
					this.mSpecialImageViewSizePX.x, this.mSpecialImageViewSizePX.y
			));
		}
	}

	/**
	 * True only when both the top image and the feature button have positive widths and heights.
	 */
	private boolean ViewSizeIsValid() {
		synchronized(this.mLockForViewSize) {
			if (this.mTopImageViewSizePX.x <= 0 || this.mTopImageViewSizePX.y <= 0) {
				return false;
			}

			if (this.mSpecialImageViewSizePX.x <= 0 || this.mSpecialImageViewSizePX.y <= 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Chooses between the title view that sits beside the character and the one without it,
	 * according to has_top_chara_image. Both character image views are hidden first, and only the
	 * view chosen by CharaImageView is shown again.
	 */
	public void TopImageTitleTextViewInit(){
		if(getResources().getBoolean(R.bool.has_top_chara_image)){
			((View)findViewById(R.id.top_image_title)).setVisibility(View.VISIBLE);
			((View)findViewById(R.id.top_image_title_no_chara)).setVisibility(View.INVISIBLE);
			((View)findViewById(R.id.chara_image)).setVisibility(View.GONE);
			((View)findViewById(R.id.chara_image2)).setVisibility(View.GONE);
			this.CharaImageView().setVisibility(View.VISIBLE);
		}
		else{
			((View)findViewById(R.id.top_image_title)).setVisibility(View.INVISIBLE);
			((View)findViewById(R.id.top_image_title_no_chara)).setVisibility(View.VISIBLE);
			((View)findViewById(R.id.chara_image)).setVisibility(View.GONE);
			((View)findViewById(R.id.chara_image2)).setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same flag as TopImageTitleTextViewInit, so the timer writes titles into whichever
	 * title view is visible.
	 */
	public TextView TopImageTitleTextViewGetCurrent(){
		if(getResources().getBoolean(R.bool.has_top_chara_image)){
			return (TextView) findViewById(R.id.top_image_title);
		}
		else{
			return (TextView) findViewById(R.id.top_image_title_no_chara);
		}
	}
	/**
	 * Shows either the full or the mini weather layout and picks the matching title view. A
	 * non-empty top_tag_tenki2_name becomes the title through WeatherTitle; otherwise the raw
	 * top_tag_tenki string is used.
	 */
	private void WeatherInit() {
		findViewById(R.id.layout_weather).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_weather_mini).setVisibility(View.GONE);

		if (JDSBuildConfig.isEnableWeatherMini())
		{
			findViewById(R.id.layout_weather).setVisibility(View.GONE);
			findViewById(R.id.layout_weather_mini).setVisibility(View.VISIBLE);
		}

		TextView tenkiTextView = (TextView) this.findViewById(R.id.tenki_title);
		if (JDSBuildConfig.isEnableWeatherMini())
		{
			tenkiTextView = (TextView) this.findViewById(R.id.textview_weather_mini2_tenki_title);
		}

		if (!StringUtil.isEmpty(this.getString(R.string.top_tag_tenki2_name)))
		{
			String title = this.getString(R.string.top_tag_tenki2_name);
			tenkiTextView.setText(this.WeatherTitle(title, !JDSBuildConfig.isEnableWeatherMini()));
		}
		else
		{
			tenkiTextView.setText(this.getString(R.string.top_tag_tenki));
		}
	}

	/**
	 * The point name comes from the multi-language setting when general area change is on. An
	 * empty name, or the same name as last time, returns early, so the title changes only when the
	 * point changes; lastPointNameStr starts as "" and is reached only with non-empty names.
	 */
	public void WeatherUpdate()
	{
		final AppSetting appSetting = new AppSetting(this);
		String pointName;
		if (JDSBuildConfig.isEnableGeneralAreaChange()) {
			pointName = appSetting.PriorityWeatherPointName2(CommonUtil.getRequestLanguageId());
		} else {
			pointName = appSetting.PriorityWeatherPointName();
		}

		if (StringUtil.isEmpty(pointName)) {
			return;
		}

		if (StringUtil.isEqual(this.lastPointNameStr, pointName)) {
			return;
		}

		this.lastPointNameStr = pointName;

		TextView tenkiTextView = (TextView) this.findViewById(R.id.tenki_title);
		if (JDSBuildConfig.isEnableWeatherMini()) {
			tenkiTextView = (TextView) this.findViewById(R.id.textview_weather_mini2_tenki_title);
		}

		tenkiTextView.setText(this.WeatherTitle(pointName, !JDSBuildConfig.isEnableWeatherMini()));

		// Zeroing the reload time makes the next startTimer call see more than five minutes
		// elapsed, so weather for the new point is reloaded.
		this.prevUpdateTimer = 0;
	}

	/**
	 * newLine is true for the full layout. With station "S" and suffix "T", the full layout gets
	 * "S\nT" and the mini layout "ST". Without top_tag_tenki2 the suffix is the second line of
	 * top_tag_tenki, so that string needs at least one newline or list[1] throws.
	 */
	private String WeatherTitle(String station, boolean newLine)
	{
		if (StringUtil.isEmpty(station))
		{
			return "";
		}

		String value;
		if (!StringUtil.isEmpty(this.getString(R.string.top_tag_tenki2)))
		{
			value = (newLine ? (station + "\n") : station) + this.getString(R.string.top_tag_tenki2);
		}
		else
		{
			String[] list = this.getString(R.string.top_tag_tenki).split("\n") ;
			value = (newLine ? (station + "\n") : station) + list[1];
		}

		return value;
	}

	/**
	 * The weekday in "M/d(E)" follows the default locale set from the language setting.
	 */
	void WeatherApply() {
		TextView dateTextView = (TextView) findViewById(R.id.tenki_date);
		if (JDSBuildConfig.isEnableWeatherMini()) {
			dateTextView = (TextView) findViewById(R.id.textview_weather_mini2_tenki_date);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("M/d(E)");
		dateTextView.setText(sdf.format(new Date()));

		if (JDSBuildConfig.isEnableWeekWeather())
		{
			this.WeatherApplyNew();
		}
		else
		{
			this.WeatherApplyLegacy();
		}
	}

	/**
	 * In the mini layout there is no weather text view, so weatherTextView is null and every use
	 * checks for that.
	 */
	void WeatherApplyNew()
	{
		ImageView iconImageView = (ImageView) findViewById(R.id.top_tenki_icon);
		TextView weatherTextView = (TextView) findViewById(R.id.top_tenki_txt);
		TextView temperatureTextView = (TextView) findViewById(R.id.top_tenki_temp);

		if (JDSBuildConfig.isEnableWeatherMini())
		{
			iconImageView = (ImageView)findViewById(R.id.imageview_weather_mini2_tenki_icon);
			temperatureTextView = (TextView)findViewById(R.id.textview_weather_mini2_tenki_temp);

			weatherTextView = null;
		}

		// Picks the first hourly entry whose hour and day of month match now; for example, at
		// 14:xx on the 5th it takes the first entry with mHour 14 and day 5. The month is not
		// compared.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		JDSWeatherData hourWeather = null;
		if (!CommonUtil.isListEmpty(this.mWeatherDataHourResp))
		{
			for (JDSWeatherData data : this.mWeatherDataHourResp)
			{
				// 時間をチェック
				if (data.mDate == null)
				{
					continue;
				}

				int dataDay = data.mDate.get(Calendar.DAY_OF_MONTH);
				if (!(hour == data.mHour && day  == dataDay))
				{
					continue;
				}

				hourWeather = data;
				break;
			}
		}

		// With no matching entry, or no response at all, the icon, text and temperature are hidden
		// rather than left stale.
		if (hourWeather == null)
		{
			// 最新のデータが存在しない
			iconImageView.setVisibility(View.INVISIBLE);
			if (weatherTextView != null) {
				weatherTextView.setVisibility(View.INVISIBLE);
			}
			temperatureTextView.setVisibility(View.INVISIBLE);

			return;
		}

		temperatureTextView.setText(hourWeather.mTemp + "℃");

		// A resource id of 0 means the code has no icon, so the previous icon image is kept.
		int resIcon = JDSWeatherData.code2ImageResourceTop(hourWeather.mCode);
		if (resIcon != 0) {
			iconImageView.setImageResource(resIcon);
		}

		String weatherStr = JDSWeatherData.stringWithCode(this, hourWeather.mCode);
		if (weatherTextView != null) {
			weatherTextView.setText(weatherStr);
			weatherTextView.setVisibility(View.VISIBLE);
		}

		iconImageView.setVisibility(View.VISIBLE);
		temperatureTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * A null result hides all three views. A weather value outside the four cases below leaves the
	 * previous icon and text while the temperature is still updated.
	 */
	void WeatherApplyLegacy() {
		ImageView iconImageView = (ImageView) findViewById(R.id.top_tenki_icon);
		TextView weatherTextView = (TextView) findViewById(R.id.top_tenki_txt);
		TextView temperatureTextView = (TextView) findViewById(R.id.top_tenki_temp);

		if(mWeatherItem == null) {
			iconImageView.setVisibility(View.INVISIBLE);
			weatherTextView.setVisibility(View.INVISIBLE);
			temperatureTextView.setVisibility(View.INVISIBLE);

			return;
		}

		iconImageView.setVisibility(View.VISIBLE);
		weatherTextView.setVisibility(View.VISIBLE);
		temperatureTextView.setVisibility(View.VISIBLE);

		switch(mWeatherItem.Weather) {
			case SUNNY:
				iconImageView.setImageResource(R.drawable.ico_weather_hare);
				weatherTextView.setText(R.string.top_tag_tenki_hare);
				break;
			case CLOUDY:
				iconImageView.setImageResource(R.drawable.ico_weather_kumori);
				weatherTextView.setText(R.string.top_tag_tenki_kumori);
				break;
			case RAINY:
				iconImageView.setImageResource(R.drawable.ico_weather_ame);
				weatherTextView.setText(R.string.top_tag_tenki_ame);
				break;
			case SNOWY:
				iconImageView.setImageResource(R.drawable.ico_weather_yuki);
				weatherTextView.setText(R.string.top_tag_tenki_yuki);
				break;
		}
		temperatureTextView.setText(mWeatherItem.Temperature + "℃");
	}

	/**
	 * Loads the week forecast on demand; this needs mWeatherWeekDataLoader, which exists only when
	 * week weather is enabled.
	 */
	private void WeatherViewOnClick() {
		WeatherWeekLoadOnBackground();
	}



	/**
	 * onPreExecute runs on the UI thread: it shows the progress dialog and clears the previous
	 * response, so a failed load cannot show old data. The result value is ignored; onPostExecute
	 * decides success by whether the list is empty. THREAD_POOL_EXECUTOR lets this run alongside
	 * other AsyncTasks instead of waiting in the default serial queue.
	 */
	@SuppressLint("NewApi")
	private void WeatherWeekLoadOnBackground() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(MainActivityWV.this, true);
				dialog.show();

				MainActivityWV.this.mWeatherDataWeekResp = null;
				if (JDSBuildConfig.isEnableWeekWeatherStation())
				{
					// 1時間後の最寄駅で照会する
					AppSetting appSetting = new AppSetting(MainActivityWV.this);
					MainActivityWV.this.mWeatherWeekDataLoader.mEki = appSetting.PriorityHourWeatherEki();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// 週間天気を取得する
				MainActivityWV.this.mWeatherDataWeekResp = MainActivityWV.this.mWeatherWeekDataLoader.doLoad(MainActivityWV.this.getApplicationContext());

				return null;
			}

			@Override
			protected void onPostExecute(Boolean param) {
				try {
					// The try block keeps an exception from dismissing the dialog or showing the
					// fragment, for example after the activity has gone, from escaping the
					// callback.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					if (!CommonUtil.isListEmpty(MainActivityWV.this.mWeatherDataWeekResp))
					{
						// 検索が成功
						WeekWeatherFragment.show(MainActivityWV.this, MainActivityWV.this.mWeatherDataWeekResp);
					}
					else
					{
						// 検索が失敗
						Toast.makeText(MainActivityWV.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void WiFiInit() {
	}

	/**
	 * Falls back to the default button setup when the named main-button manager class does not set
	 * the buttons up. When the touch option is on, a subtitle switches from the single main label
	 * to main2 plus sub, and English shrinks both main labels to 11 sp. Otherwise the button
	 * becomes the my-spot button.
	 */
	public void ButtonsSetup() {
		if (!MainButtonManager.setupFromClassName(this.getString(R.string.class_mainbutton_manager), this))
		{
			if(getResources().getBoolean(R.bool.enable_noriake_touch)) {
				if (!hasNorikaeSubTitle()) {
					((TextView) findViewById(R.id.TextViewNorikaeMain)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.GONE);
				} else {
					((TextView) findViewById(R.id.TextViewNorikaeMain)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.VISIBLE);
				}
				if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
					((TextView) findViewById(R.id.TextViewNorikaeMain)).setTextSize(11);
					((TextView) findViewById(R.id.TextViewNorikaeMain2)).setTextSize(11);
				}
			}
			else{
				((TextView) findViewById(R.id.TextViewNorikaeMain)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.TextViewNorikaeMain)).setText(R.string.top_button_myspot);
				((TextView) findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.GONE);
				((ImageButton) findViewById(R.id.top_norikae_button)).setImageResource(R.drawable.icon_mysopt);
			}
		}

		((View)this.findViewById(R.id.img_button_cover6)).setVisibility(View.GONE);
		// The sixth button cover is hidden for every target except Yamaman.
		if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman){
			((View)this.findViewById(R.id.img_button_cover6)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isSP starts true, so the feature panel is shown until DisasterUpdate finds disaster entries.
	 */
	public class SPStore {
		public Class <?> lastActivity = null;
		public Bitmap lastBitmap = null;
		public String lastItemID = null;
		public boolean isSP = true;
	}

	/**
	 * isLoadImages stops a second load from starting while one is running; it is reset at the
	 * start of onPostExecute. DataLoad runs first, and its task opens the main web view again when
	 * it finishes.
	 */
	@SuppressLint("NewApi")
	void LoadImages() {
		if(isLoadImages) return;
		isLoadImages = true;

		if (!APPCommonUtil.APPLoginActivityIsVisible) {
			mLoginSessionChecked = false;
		}


		DataLoad();

		((ProgressBar) findViewById(R.id.top_special_progress)).setVisibility(View.VISIBLE);

		final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				Point topImageSize;
				Point specialImageSize;
				// The size points are copied under the lock so the background work uses one
				// consistent snapshot while the UI thread may update them.
				synchronized(MainActivityWV.this.mLockForViewSize) {
					topImageSize = new Point(MainActivityWV.this.mTopImageViewSizePX);
					specialImageSize = new Point(MainActivityWV.this.mSpecialImageViewSizePX);
				}

				SpecialDataLoader specialDataloader = new SpecialDataLoader();
				specialDataloader.setContentsType(SpecialDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);

				List<SpecialData> tmpSpecialItems = specialDataloader.doLoadSpecial(MainActivityWV.this);
				if (tmpSpecialItems != null) {
					List<SpecialData> finalSpecialItems = new ArrayList<SpecialData>();
					// The logo width is capped at 640: a 480 px button asks for 480 and a 900 px
					// button asks for 640. If the button is unmeasured, the -1 sentinel is passed
					// on.
					int size = 640;
					if (specialImageSize.x < size) {
						size = specialImageSize.x;
					}

					for (SpecialData item : tmpSpecialItems) {
						// Items without a logo URL, or whose bitmap fails to load, are dropped, so
						// every kept item has a bitmap in mImageDatas.
						if (item.LogoImageUrl == null || item.LogoImageUrl.isEmpty()) {
							continue;
						}

						String url = JDSImageManager.URLAddSizeParam(item.LogoImageUrl, size);
						Bitmap logoImage = JDSImageManager.getInstance().LoadSync(url);
						if (logoImage == null) {
							continue;
						}

						// Keyed by the original logo URL, not the sized one, because the timer
						// looks bitmaps up by SData.LogoImageUrl.
						MainActivityWV.this.mImageDatas.put(item.LogoImageUrl, logoImage);

						finalSpecialItems.add(item);
					}

					// Replaced only when the loader returns a list; a null result keeps the
					// previous items in rotation.
					MainActivityWV.this.mSpecialItems = finalSpecialItems;
				}

				// Same capping for the top images, with a limit of 1024 px.
				int size = 1024;
				if (topImageSize.x < size) {
					size = topImageSize.x;
				}

				TopImageDataLoader topImageDataLoader = new TopImageDataLoader();
				MainActivityWV.this.mTopImageItems = topImageDataLoader.load(MainActivityWV.this, true, size);

				if (JDSBuildConfig.isEnableWeekWeather())
				{
					// 1時間毎の天気を取得する
					MainActivityWV.this.mWeatherHourDataLoader.mEki = CommonUtil.currentHourWeatherEki(MainActivityWV.this);
					MainActivityWV.this.mWeatherDataHourResp = MainActivityWV.this.mWeatherHourDataLoader.doLoad(MainActivityWV.this.getApplicationContext());
				}
				else
				{
					// 天気を取得する
					WeatherDataLoader weatherDataLoader = new WeatherDataLoader();
					MainActivityWV.this.mWeatherItem = weatherDataLoader.doLoad(MainActivityWV.this);
				}

				return null;
			}

			@Override
			protected void onPostExecute(String param) {
				// startTimer now falls within the five-minute window, because it set
				// prevUpdateTimer just before calling LoadImages, so it starts the rotation
				// instead of reloading again.
				try {
					isLoadImages = false;
					startTimer();
					WeatherApply();

					// For EKG and Takacho, DataLoad runs again after loading; the catch block
					// repeats this so it also runs when the UI updates throw.
					if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho) {
						if (!APPCommonUtil.APPLoginActivityIsVisible) {
							mLoginSessionChecked = false;
						}
						DataLoad();
					}
				}
				catch (Exception e) {
					if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho) {
						if (!APPCommonUtil.APPLoginActivityIsVisible) {
							mLoginSessionChecked = false;
						}
						DataLoad();
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * Time at which the last reload started; 0 forces the next startTimer call to reload.
	 */
	private long prevUpdateTimer = 0;
	/**
	 * Five minutes in milliseconds, 300000.
	 */
	private static final long UpdateTimeSpan = 1000 * 60 * 5;
	public String lastPointNameStr = "";

	// ロード画像キャッシュ
	private HashMap<String, Bitmap> mImageDatas = new HashMap<String, Bitmap>();
	boolean isLoadImages = false;

	/**
	 * With prevUpdateTimer at 0, any current time exceeds 300000 ms, so the first call stores the
	 * time and starts LoadImages, whose completion calls back here to start rotating. An invalid
	 * view size is only logged and does not stop the load.
	 */
	void startTimer() {
		long currentTimer = System.currentTimeMillis();
		if ((currentTimer - this.prevUpdateTimer) > UpdateTimeSpan)
		{
			if (!this.ViewSizeIsValid()) {
				LogManager.i("view size is invalid.");
			}
			this.prevUpdateTimer = currentTimer;
			this.LoadImages();
			return;
		}

		// Rotation restarts from the first item after each load.
		this.mCurSpecialItem = 0;
		this.mCurTopImageItem = 0;

		// With no feature items no timer starts, so top images are not rotated either.
		if (mSpecialItems == null || mSpecialItems.size() == 0) {
			return;
		}

		if (mTimerForSpecial != null) {
			mTimerForSpecial.cancel();
			mTimerForSpecial = null;
		}

		mTimerForSpecial = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's own thread, so the view work is posted to
				// the main-thread Handler.
				mHandler.post(new Runnable() {
					public void run() {
						if (mSpecialItems != null && mSpecialItems.size() > 0) {
							if (mSpecialItems.size() <= mCurSpecialItem) {
								mCurSpecialItem = 0;
							}

							SpecialData SData = mSpecialItems.get(mCurSpecialItem);
							ImageButton logoButton = (ImageButton) findViewById(R.id.top_special_button);
							ProgressBar progressBar = (ProgressBar) findViewById(R.id.top_special_progress);
							progressBar.setVisibility(View.GONE);

							// 災害発表チェック
							if(getResources().getBoolean(R.bool.enable_disasterinfo)) {
								MainActivityWV.this.DisasterUpdate();
							}

							spStore.lastActivity = SpecialListActivity.class;
							spStore.lastItemID = SData.ItemId;
							spStore.lastBitmap = mImageDatas.get(SData.LogoImageUrl);
							updateSpecialButton(spStore);

							mCurSpecialItem++;
						}

						// Top images rotate on their own cursor: with three features and two top
						// images, the features cycle 0,1,2 while the top images cycle 0,1.
						if (mTopImageItems != null && mTopImageItems.size() > 0) {
							if (mTopImageItems.size() <= mCurTopImageItem) {
								mCurTopImageItem = 0;
							}

							TopImageData TIdata = mTopImageItems.get(mCurTopImageItem);
							ImageView imageView = (ImageView) findViewById(R.id.top_image_view);
							imageView.setImageBitmap(TIdata.LogoImageBitmap);

							// 画像のタイトルを表示
							TextView titleTextView = TopImageTitleTextViewGetCurrent();
							titleTextView.setText(TIdata.Title);

							mCurTopImageItem++;
						}
					}
				});
			}
		};

		// The first tick runs at once (delay 0), then every 5 s for the listed targets and every
		// 15 s for all others.
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Tsugaru) {
			mTimerForSpecial.schedule(timerTask, 0, 5000);
		} else if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin
				|| JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG
				|| JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho ||
				JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity) {
			mTimerForSpecial.schedule(timerTask, 0, 5000);
		} else {
			mTimerForSpecial.schedule(timerTask, 0, 15000);
		}
	}

	/**
	 * When isSP is true it sets the logo and brings the feature panel forward; otherwise it brings
	 * the disaster panel forward. A panel is switched only when it is INVISIBLE, so a GONE panel
	 * is left alone.
	 */
	void updateSpecialButton(SPStore store)
	{
		if(store.isSP){
			ImageButton logoButton = (ImageButton)findViewById(R.id.top_special_button);
			logoButton.setImageBitmap(store.lastBitmap);

			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.layout_special);
			if (frameLayout.getVisibility() == View.INVISIBLE)
			{
				frameLayout.setVisibility(View.VISIBLE);
				FrameLayout disasterLayout = (FrameLayout)findViewById(R.id.layout_disaster);
				disasterLayout.setVisibility(View.INVISIBLE);
			}
		}else{
			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.layout_disaster);
			if (frameLayout.getVisibility() == View.INVISIBLE)
			{
				frameLayout.setVisibility(View.VISIBLE);
				FrameLayout disasterLayout = (FrameLayout)findViewById(R.id.layout_special);
				disasterLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Without a disaster URL the list stays null and isSP becomes true. Any non-empty list
	 * switches the rotation to the disaster panel. Exceptions in onPostExecute are swallowed,
	 * leaving the panels as they were.
	 */
	@SuppressLint("NewApi")
	private void DisasterUpdate() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			List<DisasterInfoData> disasterInfoDataList = null;

			@Override
			protected Boolean doInBackground(Void... params) {
				DisasterInfoDataLoader dataLoader = new DisasterInfoDataLoader();

				// URLが存在するか確認
				if (dataLoader.URL(MainActivityWV.this) == null) {
					return true;
				}
				disasterInfoDataList = dataLoader.doLoad(MainActivityWV.this);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					if (!result) {
						LogManager.e("failed.");
						return;
					}

					spStore.isSP = (disasterInfoDataList == null || disasterInfoDataList.size() <= 0);
					updateSpecialButton(spStore);
				} catch (Exception e) {
				}
			}
		};
		task.execute();
	}

	/**
	 * A wide character image gets wrap_content height with adjustViewBounds, which keeps its
	 * aspect ratio. When the character name is empty, the name view is hidden and the image's
	 * bottom margin is set to 13 px, since setMargins takes pixels. The cast requires
	 * margin-capable layout params.
	 */
	private void CharaInit() {
		int imageID = this.CharaImage();
		this.CharaImageView().setImageResource(imageID);

		// 絵の名前
		String name = getString(R.string.top_char_name);
		if (getResources().getBoolean(R.bool.is_top_chara_wide)) {
			ViewGroup.LayoutParams lp = this.CharaImageView().getLayoutParams();
			lp.height=  ViewGroup.LayoutParams.WRAP_CONTENT;
			this.CharaImageView().setLayoutParams(lp);
			this.CharaImageView().setAdjustViewBounds(true);
		}

		if (name.length() > 0) {
			return;
		}

		// キャラ名が無い場合はサイズを縮める
		((TextView) findViewById(R.id.CharctorTitle)).setVisibility(View.GONE);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)this.CharaImageView().getLayoutParams();
		mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 13);
		this.CharaImageView().setLayoutParams(mlp);
	}

	/**
	 * When the multi-language option is on, the drawable is chosen by the request language id; an
	 * id missing from the map yields null, which throws NullPointerException when unboxed to int.
	 */
	private int CharaImage() {
		if (!JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang())
		{
			return R.drawable.ico_top_chara;
		}

		int imageID = new HashMap<String, Integer>() {
			{
				put(CommonUtil.LANGID_JP, R.drawable.ico_top_chara_external_link_ja);
				put(CommonUtil.LANGID_EN, R.drawable.ico_top_chara_external_link_en);
				put(CommonUtil.LANGID_KO, R.drawable.ico_top_chara_external_link_ko);
				put(CommonUtil.LANGID_ZN_CN, R.drawable.ico_top_chara_external_link_hans);
				put(CommonUtil.LANGID_ZN_HK, R.drawable.ico_top_chara_external_link_hant);
				put(CommonUtil.LANGID_TH, R.drawable.ico_top_chara_external_link_th);
			}
		}.get(CommonUtil.getRequestLanguageId());

		return imageID;
	}

	/**
	 * Ikube in Japanese uses the second character view; every other case uses the first.
	 */
	public ImageView CharaImageView() {
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Ikube && CommonUtil.isRequestLanguageIDJP()) {
			return (ImageView)findViewById(R.id.chara_image2);
		}
		return (ImageView)findViewById(R.id.chara_image);
	}

	/**
	 * The link manager is set up only when a non-empty link URL resolves for the current language.
	 */
	private void CharaLinkInit() {
		if (!this.CharaLinkIsEnable()) {
			return;
		}

		TopCharaLinkManager.setupFromClassName(this.getString(R.string.class_top_charalink_manager), this);
	}

	private boolean CharaLinkIsEnable() {
		if (StringUtil.isEmpty(this.CharaLinkURL())) {
			return false;
		}
		return true;
	}

	/**
	 * Without the multi-language option the single resource URL is returned; otherwise the
	 * per-language URLs are passed to CommonUtil.localizedStringFromMap with the request language
	 * id.
	 */
	private String CharaLinkURL() {
		if (!JDSBuildConfig.isEnableTopCharaExternalLinkMultiLang())
		{
			return this.getResources().getString(R.string.url_top_chara_external_link);
		}

		HashMap<String, String> hashMap = new HashMap<String, String>() {
			{
				put(CommonUtil.LANGID_JP, getString(R.string.url_top_chara_external_link_ja));
				put(CommonUtil.LANGID_EN, getString(R.string.url_top_chara_external_link_en));
				put(CommonUtil.LANGID_KO, getString(R.string.url_top_chara_external_link_ko));
				put(CommonUtil.LANGID_ZN_CN, getString(R.string.url_top_chara_external_link_hans));
				put(CommonUtil.LANGID_ZN_HK, getString(R.string.url_top_chara_external_link_hant));
				put(CommonUtil.LANGID_TH, getString(R.string.url_top_chara_external_link_th));
			}
		};

		String productValue = CommonUtil.localizedStringFromMap(hashMap, CommonUtil.getRequestLanguageId());

		// URLを返す
		return productValue;
	}

	/**
	 * Asks for confirmation in a dialog that cannot be dismissed by tapping outside it. OK
	 * resolves the URL at click time, so it follows the current language, and opens it in a
	 * browser; Cancel does nothing.
	 */
	public void CharaLinkDo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.title_external_link);
		builder.setMessage(getString(R.string.msg_external_link));
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String url = CharaLinkURL();
				launchWebBrowser(url);
			}
		});

		builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Wi-Fi data loads only when the feature is built in, Wi-Fi is on, and free Wi-Fi is enabled.
	 */
	private void WiFiUpdate() {
		if(!JDSBuildConfig.isEnableWiFi()) {
			return;
		}

		// Wi-Fi機能が使用中かどうかの確認
		// (Wi-Fiが使用中かどうか)
		if (!JDSWiFiCommonUtil.WiFiStateIsEnable()) {
			return;
		}

		if (!JDSWiFiCommonUtil.FreeWiFiIsEnabled()) {
			return;
		}

		WiFiDataLoad();
	}

	private void WiFiDataLoad() {
		// The task carries this activity's ID and is registered with JDSAsyncTaskManager; the
		// progress dialog comes from the dialog manager under the same ID.
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(this.ID()) {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				this.dialog = JDSProgressDialogManager.getInstance().dialog(MainActivityWV.this, MainActivityWV.this.ID(), false);
				this.dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Wi-Fi機能が使用中かどうかの確認
				// (Wi-Fiが使用中かどうか)
				if (!JDSWiFiCommonUtil.WiFiStateIsEnable()) {
					return true;
				}
				// The old list is taken before update so the configuration utility can compare the
				// previous and the refreshed data.
				ArrayList<JDSWiFiData> oldData = JDSWiFiDataManager.getInstance().array();
				JDSWiFiDataManager.getInstance().update();
				JDSWiFiConfigurationUtil.update(oldData, JDSWiFiDataManager.getInstance().array());

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				JDSProgressDialogManager.getInstance().dismissIfNeed(this.dialog);

				MainActivityWV.this.WiFiDataLoadComplete();
			}
		};

		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}
	/**
	 * When the device is already on Wi-Fi nothing more happens; otherwise automatic Wi-Fi
	 * selection starts.
	 */
	private void WiFiDataLoadComplete() {
		// ネットワークを確認
		if(JDSNetworkUtil.status(JDSApplicationManager.getInstance().getApplicationContext()) == JDSNetworkUtil.ReachabilityStatus.WiFi) {
			return;
		}
		// 自動接続
		JDSWiFiSelectManager.getInstance().start(this, false);
	}
	/**
	 * The code master is updated on the calling thread before the task is created. The task does
	 * no background work; its onPostExecute opens the main web view again.
	 */
	private void DataLoad() {
		// コードマスターを更新する
		// 同期(update)コール
		CodeManager.getInstance().update(JDSApplicationManager.getInstance().getApplicationContext());

		JDSAsyncTask<Void,Void,Boolean> task = new JDSAsyncTask<Void,Void,Boolean>(ID()){
			JDSProgressDialog dialog;
			boolean loginSession = true;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				MainActivityWVStart();
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.execute();

	}

	/**
	 * "uuid=" plus the device UUID is appended directly to the resource URL, so that URL must
	 * already end with "?" or "&". The result is true only for a response equal to "true" in any
	 * case, such as "TRUE".
	 */
	private boolean LoginSessionDataLoad() {
		String res = JDSNetworkUtil.getStringFromURL(getString(R.string.url_active_login_session) + "uuid=" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID());

		return StringUtil.isEqualIgnoreCase(res, "true");
	}

	/**
	 * Same launch as MainActivityWVStart, but on the login URL; it also sets the shared
	 * login-visible flag.
	 */
	private void LoginActivityStart(){
		//アプリ立ち上げ時にログイン画面
		APPCommonUtil.APPLoginActivityIsVisible = true;

		//WEBViewActivityの起動を制御する
		Intent webviewIntent = new Intent(this, APPWebViewActivity.class);
		webviewIntent.putExtra("URL_BASE", this.getString(R.string.url_login));
		webviewIntent.putExtra("URL", APPWebUtil.URL(this.getString(R.string.url_login), APPWebUtil.ActionType.None, null, null, null, null));
		webviewIntent.putExtra("ENABLE_GPS", "1");//GPSを有効化する場合
		webviewIntent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");//ローディング画面を取り入れる
		webviewIntent.putExtra("CLOSE",true); //閉じるボタンを表示する場合
		webviewIntent.putExtra("LOGIN", true);
		Intent parentIntent = new Intent(this, MainActivityWV.class);
		startIntentOnTop(parentIntent, webviewIntent);
	}

}
