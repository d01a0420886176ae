/*
 * Base activity that sets up a screen's common pieces: it sets the layout with no title bar, reads
 * the default map centre and the allowed-area corners from string resources, and wires the back
 * and close buttons, north compass, share panel, drawer menu, menu button and detail buttons,
 * skipping each when its view is missing or the build config turns it off. Location runs from a
 * permission check, to building and connecting a GoogleApiClient, to onConnected asking for fused
 * updates, to onLocationChanged storing the fix in the static LatestWGS and passing it to the
 * overridable onLocationChangedWGS. Map helpers choose a start position, clip it to the area box
 * and move the camera only past position or bearing thresholds.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.menu.MenuFragment2;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigData;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuManager;

/**
 * Acts as the client's connection and failure callbacks and as its location listener, so one
 * object receives both the connection events and the position updates.
 */
public class CommonActivity extends
		FragmentActivity
		implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener
{
	/**
	 * A child started through startActivityOneshotIfNeed uses this code; when it returns,
	 * onActivityResult here finishes this screen as well, so a chain of one-shot screens closes
	 * back down in turn.
	 */
	public static final int ACTIVITY_REQUEST_CODE_ONESHOT = 10001;

	/**
	 * Only this code is routed in onRequestPermissionsResult; results for the camera and storage
	 * codes reach the switch and do nothing in this class.
	 */
	public static final int PERMISSION_REQUEST_CODE_LOCATION = 1000;
	public static final int PERMISSION_REQUEST_CODE_CAMERA   = 1001;
	public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1002;

	/**
	 * setCameraFirstPos sets this false when a saved default centre takes priority over the device
	 * position; nothing in this class sets it back to true.
	 */
	protected boolean      locationTrackEnabled = true; // 位置追従再開可能フラグ
	/**
	 * Read only in onConnected when the LocationRequest is built, so a change takes effect at the
	 * next connection, not on a live one.
	 */
	public    int          LocationRequestPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
	/**
	 * Update interval in milliseconds; 1000 asks for a fix about once a second.
	 */
	public    int          LocationRequestIntervalMs = 1000;

	// --
	private int mID;
	/**
	 * Taken from onCreate; it gates the menu button, the drawer lock and the drawer list fill
	 * together with the build-config menu flags.
	 */
	private boolean mEnableMenu;

	/**
	 * Stays null when the layout has no drawer_layout; onCreate then returns before setting up the
	 * detail image view.
	 */
	private DrawerLayout mDrawer;

	/**
	 * Rebuilt by DrawerUpdate on every onStart; the item-click listener indexes it by position, so
	 * it must be the same list the adapter shows.
	 */
	private ArrayList<CustomData> menuList;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Static, so the last fix reported to any instance outlives the activity and a new screen can
	 * use it before its own client connects.
	 */
	private static WGSLatLon LatestWGS = null;
	/**
	 * Built in onCreate from the two centre string resources; the last fallback in getLatestWGS,
	 * clipLimitedArea and clipLimitedAre2a.
	 */
	protected WGSLatLon DefaultWGS;
	/**
	 * With LimitNE it forms an inclusive box; SW must hold the smaller latitude and longitude,
	 * since clipping tests Lat and Lon against each corner separately.
	 */
	protected WGSLatLon LimitSW;
	protected WGSLatLon LimitNE;
	protected int mAreaImageId;

	// --
	private static final long _NORTH_COMPASS_FADEIN_TIME  = 300;
	/**
	 * With the 300 ms fade-in and the 1500 ms delay below, one compass show cycle lasts about 300
	 * + 1500 + 300 = 2100 ms.
	 */
	private static final long _NORTH_COMPASS_FADEOUT_TIME = 300;
	private static long _NORTH_COMPASS_FADEOUT_DELAY = 1500;
	/**
	 * Last camera target accepted by moveCamera; null until the first call, which makes that first
	 * call always move the camera.
	 */
	private WGSLatLon mTargetCamPos;
	/**
	 * Bearing in degrees clockwise from north; starts at 0 and is reused by the three-argument
	 * moveCamera overload.
	 */
	private float mTargetCamRotate;
	/**
	 * None means idle; FadeIn and FadeOut block new fades, and a fade-in asked for during FadeOut
	 * is remembered in mNorthCompassFadeInReserve.
	 */
	enum _NORTH_COMPASS_STATE {None, FadeIn, FadeOut}
	private _NORTH_COMPASS_STATE mNorthCompassState;
	private boolean mNorthCompassFadeInReserve;
	private Animation mNorthCompassLastAnim;

	/**
	 * Compared with CommonUtil.getLatLngDistance between the old and new camera targets; at or
	 * above it the camera moves.
	 */
	static final float _POSITION_THRESHOLD = 1.0f; // 位置変化のしきい値
	/**
	 * In degrees: a bearing change of 10 is ignored, one of 20 moves the camera.
	 */
	static final float _ROTATE_THRESHOLD   = 15.0f; // 回転のしきい値

	/**
	 * Set by ShareStart and read by the three share actions when their buttons are pressed.
	 */
	private String mShareText;
	private static final String _SHARE_PACKAGE_TWITTER  = "com.twitter.android";
	private static final String _SHARE_PACKAGE_FACEBOOK = "com.facebook.katana";
	private static final String _SHARE_PACKAGE_LINE     = "jp.naver.line.android";

	/**
	 * A format string holding three %d in zoom, x, y order, built by OriginalOnlineMapTileInit and
	 * filled in for each tile request.
	 */
	private String mOriginalOnlineMapTileURL;

	// =================================================
	// オーバーライド
	// =================================================
	protected void onCreate(final Bundle savedInstanceState, final int layoutID) {
		// Screens using this overload always get the menu enabled.
		this.onCreate(savedInstanceState, layoutID, true);
	}

	/**
	 * Subclasses call this from their own onCreate with their layout id, since it sets the content
	 * view itself and then looks up every shared view in it.
	 */
	protected void onCreate(final Bundle savedInstanceState, final int layoutID, final boolean enableMenu) {
		super.onCreate(savedInstanceState);

		// Must run first, because the menu, drawer, compass, share and detail-button setup below
		// all query JDSBuildConfig flags.
		JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this)); // making to init before using JDSBuildConfig

		// -
		this.mID           = JDSIDManager.getInstance().increment(JDSIDManager.Type.Activity);
		// Stored before the init calls below, which read it.
		this.mEnableMenu   = enableMenu;

		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutID);

		// Built from two separate strings for latitude and longitude, while the area corners below
		// each come from a single string.
		this.DefaultWGS = new WGSLatLon(getString(R.string.wgs_default_map_center_latitude), getString(R.string.wgs_default_map_center_longitude));
		this.LimitSW    = new WGSLatLon(getString(R.string.wgs_target_area_southwest));
		this.LimitNE    = new WGSLatLon(getString(R.string.wgs_target_area_northeast));
		this.mAreaImageId = 0;

		// [戻る] ボタン
		ImageButton backButton = this.findViewById(R.id.button_global_back);
		// Layouts without this button skip it; a press finishes the screen and then sets the
		// slide-out transition.
		if (backButton != null) {
			backButton.setOnClickListener(v -> {
				CommonActivity.this.finish();
				// 画面遷移アニメーション
				CommonActivity.this.overridePendingTransition(R.animator.slide_out_right, R.animator.slide_in_left);
			});
		}

		// [閉じる] ボタン
		Button closeButton = this.findViewById(R.id.button_global_close);
		if (closeButton != null) {
			closeButton.setOnClickListener(v -> {
				CommonActivity.this.finish();
				// 画面遷移アニメーション
				CommonActivity.this.overridePendingTransition(R.animator.slide_out_right, R.animator.slide_in_left);
			});
		}

		// DrawerInit runs before MenuButtonInit so mDrawer is assigned before the menu button's
		// click handler can open it.
		this.NorthCompassInit();
		this.ShareInit();
		this.DrawerInit();
		this.MenuButtonInit();
		this.DetailButtonInit();

		// Screens without a drawer have no detail image view to set up, so they stop here.
		if(null == mDrawer ) return;
		final DetailImageView iv = (DetailImageView) findViewById(R.id.detailImageView);
		// Passes the concrete subclass, not CommonActivity, so the helper sees which screen it is
		// in.
		DetailImageViewUtil.InitClass(iv, this.getClass());
	}



	/**
	 * Passes this activity's ID so the progress-dialog and async-task managers act on what was
	 * registered under it.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		LogManager.d("");

		JDSProgressDialogManager.getInstance().onObjectPause(ID());
		JDSAsyncTaskManager.getInstance().onObjectPause(ID());
	}

	/**
	 * The drawer list is rebuilt on each start, and the client is reconnected each time the screen
	 * becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		this.DrawerUpdate();
		JDSGoogleLocationServiceUtil.connect(this.GoogleAPIClient());
	}

	/**
	 * Disconnecting in onStop pairs with connecting in onStart, so location updates stop while the
	 * screen is hidden.
	 */
	@Override
	protected void onStop() {
		JDSGoogleLocationServiceUtil.disconnect(this.GoogleAPIClient());
		super.onStop();
	}

	/**
	 * Same ID hand-off as onPause, but for final teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogManager.d("");
		JDSProgressDialogManager.getInstance().onObjectDestroy(ID());
		JDSAsyncTaskManager.getInstance().onObjectDestroy(ID());
	}

	/**
	 * Runs on each focus gain and loss; by then the views have been laid out, so the detail image
	 * can be sized from real dimensions.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		final DetailImageView iv = (DetailImageView) findViewById(R.id.detailImageView);
		DetailImageViewUtil.InitSize(iv);
	}

	/**
	 * Only the location code is handled, and the superclass method is not called.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode)
		{
			case CommonActivity.PERMISSION_REQUEST_CODE_LOCATION:
				this.LocationOnRequestPermissionsResult(permissions, grantResults);
				return;
		}
	}


	/**
	 * Forwards one-shot closing up the stack: when a one-shot child returns, this screen finishes
	 * too.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == CommonActivity.ACTIVITY_REQUEST_CODE_ONESHOT) {
			// The request code itself is sent back as the result code, and the parent started this
			// screen with the same request code, so its own check passes too.
			this.setResult(requestCode);
			this.finish();
		}
	}

	// =================================================
	// for public
	// =================================================
	public int ID() {
		return this.mID;
	}

	// =================================================
	// for private
	// =================================================
	private void MenuButtonInit() {
		// Menu buttons may sit inside an included layout; when it exists, lookups are done inside
		// it, otherwise in the whole screen.
		final View include = this.findViewById(R.id.include_menu_button);
		final View menuButtonV       = ((include != null) ? include.findViewById(R.id.button_global_menu)           : this.findViewById(R.id.button_global_menu));
		final View menuButtonWithTxt = ((include != null) ? include.findViewById(R.id.button_global_menu_with_text) : this.findViewById(R.id.button_global_menu_with_text));
		final View menuButtonTop2 = ((include != null) ? include.findViewById(R.id.button_global_menu_top2) : this.findViewById(R.id.button_global_menu_top2));

		// A top-screen menu button takes precedence; when present, the other three buttons are
		// left as the layout has them.
		View menuButton = this.findViewById(R.id.button_global_menu_for_top);

		// Without one, all three are hidden and the one chosen by MenuButtonCurrent is used, to be
		// shown again below if the menu is enabled.
		if (menuButton == null) {
			if (menuButtonV       != null) menuButtonV.setVisibility(View.GONE);
			if (menuButtonWithTxt != null) menuButtonWithTxt.setVisibility(View.GONE);
			if (menuButtonTop2 != null) menuButtonTop2.setVisibility(View.GONE);
			menuButton = this.MenuButtonCurrent();
		}

		if (menuButton == null) return;

		// --
		if (this.mEnableMenu && JDSBuildConfig.isEnableGlobalMenu()) {
			// With the top2 style a press opens MenuFragment2; otherwise it opens the drawer from
			// the right.
			menuButton.setVisibility(View.VISIBLE);

			menuButton.setOnClickListener(v -> {
				if(JDSBuildConfig.isEnableTop2() == true) {
					MenuFragment2.show(CommonActivity.this);
				}
				else {
					CommonActivity.this.mDrawer.openDrawer(Gravity.RIGHT);
				}
			});
		} else {
			// INVISIBLE rather than GONE, so the button keeps its space in the layout.
			menuButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Chooses by priority: the top2 button, then the button with text, then the plain button, each
	 * looked up inside the include when it exists.
	 */
	public View MenuButtonCurrent() {
		final View include = this.findViewById(R.id.include_menu_button);
		if(JDSBuildConfig.isEnableTop2() == true) {
			return (include != null) ? include.findViewById(R.id.button_global_menu_top2) : this.findViewById(R.id.button_global_menu_top2);
		}
		else if (JDSBuildConfig.isEnableGlobalMenuWithText())
			return (include != null) ? include.findViewById(R.id.button_global_menu_with_text) : this.findViewById(R.id.button_global_menu_with_text);
		else
			return (include != null) ? include.findViewById(R.id.button_global_menu)           : this.findViewById(R.id.button_global_menu);
	}

	/**
	 * Locks the drawer closed when the top2 menu replaces it, the menu is off, or the terms have
	 * not been agreed to, so it cannot be swiped open.
	 */
	private void DrawerInit() {
		this.mDrawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		if (this.mDrawer == null) return;

		// --
		// 利用規約同意済か
		final boolean confirmedKiyaku = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).ConfirmKiyaku();

		if (JDSBuildConfig.isEnableTop2() || !this.mEnableMenu || !confirmedKiyaku || !JDSBuildConfig.isEnableGlobalMenu()) {
			this.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	/**
	 * Applies the same config checks as DrawerInit but not the terms check, so the list is filled
	 * even when the drawer is locked closed.
	 */
	private void DrawerUpdate() {
		if(JDSBuildConfig.isEnableTop2() == true) {
			return;
		}
		 if(true != this.mEnableMenu) {
			return;
		}
		 if(true != JDSBuildConfig.isEnableGlobalMenu()) {
			return;
		}

		final ListView drawerListView = (ListView) this.findViewById(R.id.drawer_list_view);

		// The menu source is named by a string resource, so each build can supply its own item
		// list to MenuManager.
		String menuClassName = getString(R.string.class_menu_manager);
		this.menuList = MenuManager.listMenuFromClassName(menuClassName, this);

		if (drawerListView != null) {
			final CustomAdapter menuAdapter = new CustomAdapter(this, 0, this.menuList);
			drawerListView.setAdapter(menuAdapter);
			// Closes the drawer before running the item's action; items without an action only
			// close it.
			drawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CommonActivity.this.mDrawer.closeDrawer(Gravity.RIGHT);
					if (CommonActivity.this.menuList.get(position).action != null) {
						CommonActivity.this.menuList.get(position).action.OnSelectedItem();
					}
				}
			});
		}
	}

	// -- Google API Client
	protected GoogleApiClient GoogleAPIClient() { return this.mGoogleApiClient; }

	/**
	 * Only LocationOnRequestPermissionsResultGranted replaces the client, after disconnecting the
	 * old one.
	 */
	private void GoogleAPIClientSet(final GoogleApiClient client) { this.mGoogleApiClient = client; }

	/**
	 * Pushes the last known fix at once, then subscribes for updates with the priority and
	 * interval fields, so the screen gets a position before the first update arrives.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		LogManager.d("");
		try {
			// getLastLocation can return null; onLocationChanged then passes null on to
			// onLocationChangedWGS.
			this.onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(this.GoogleAPIClient()));

			final LocationRequest request = LocationRequest.create();
			request.setPriority(this.LocationRequestPriority);
			request.setInterval(this.LocationRequestIntervalMs);
			LocationServices.FusedLocationApi.requestLocationUpdates(this.GoogleAPIClient(), request, this);
		}
		catch(SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		LogManager.w("GoogleApiClient connection has been suspend");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		LogManager.e("GoogleApiClient connection has failed");
	}

	/**
	 * A non-null fix replaces the static LatestWGS before the hook runs; null leaves LatestWGS
	 * unchanged but still reaches the hook.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			CommonActivity.LatestWGS = new WGSLatLon(location.getLatitude(), location.getLongitude());
			this.onLocationChangedWGS(CommonActivity.LatestWGS);
		}
		else {
			this.onLocationChangedWGS(null);
		}
	}
	/**
	 * Goes through LocationRequestPermission, which on API 29 and later may also ask for
	 * background location.
	 */
	public void initLocationService()
	{
		this.LocationRequestPermission();
	}
	/**
	 * Asks only for fine location on every API level.
	 */
	public void initLocationService2()
	{
		this.LocationRequestPermission2();
	}
	/**
	 * Empty hook; subclasses override it to react to each fix or to null.
	 */
	public void onLocationChangedWGS(WGSLatLon wgs) {
	}

	/**
	 * Prefers a fresh fix from a connected client with permission, then the static LatestWGS, then
	 * the saved setting centre, then DefaultWGS; LatestWGS is tried before the saved setting.
	 */
	public WGSLatLon getLatestWGS() {
		WGSLatLon wgs = this.getWGSOnAppSetting();

		if (this.GoogleAPIClient() == null) {
			if (CommonActivity.LatestWGS != null) {
				wgs = CommonActivity.LatestWGS;
			} else if (wgs == null) {
				wgs = DefaultWGS;
			}
		} else {
			// 緯度/経度取得

			Location location = null;

			// -1 equals PackageManager.PERMISSION_DENIED, so an unchecked permission counts as not
			// granted; below API 29 the background value stays -1.
			int allowFineLocation = -1;
			int allowBackgroundLocation = -1;

			// ACCESS_BACKGROUND_LOCATION exists only from API 29, so it is checked only there.
			if (Build.VERSION.SDK_INT >= 29) {
				allowFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
				allowBackgroundLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
			}
			else
			{
				allowFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			}

			// Until the client has connected there is no fix to ask for.
			if ((allowFineLocation == PackageManager.PERMISSION_GRANTED ||
				allowBackgroundLocation == PackageManager.PERMISSION_GRANTED) && this.GoogleAPIClient().isConnected()
			) {
				location = LocationServices.FusedLocationApi.getLastLocation(this.GoogleAPIClient());
			}

			// Example: connected client but no fix yet, with LatestWGS null and no saved setting,
			// gives DefaultWGS.
			if (location == null) {
				if (CommonActivity.LatestWGS != null) {
					wgs = CommonActivity.LatestWGS;
				} else if (wgs == null) {
					wgs = DefaultWGS;
				}
			} else {
				wgs = new WGSLatLon(location.getLatitude(), location.getLongitude());
			}
		}

		return wgs;
	}
	/**
	 * Bounds are inclusive; outside them, or for null, it returns the saved setting centre or
	 * DefaultWGS, which are not clipped. Example: SW (34, 135), NE (35, 136) and target (34.5,
	 * 137) fail the longitude test and fall back.
	 */
	public WGSLatLon clipLimitedArea(WGSLatLon target) {
		WGSLatLon wgs = this.getWGSOnAppSetting();

		if (target == null) {
			wgs = (wgs != null) ? wgs : this.DefaultWGS;
		}
		else if (target.Lat > this.LimitNE.Lat || target.Lat < this.LimitSW.Lat ||
				 target.Lon > this.LimitNE.Lon || target.Lon < this.LimitSW.Lon) {
			wgs = (wgs != null) ? wgs : this.DefaultWGS;
		}
		else {
			wgs = target;
		}

		return wgs;
	}
	/**
	 * Has the same body as clipLimitedArea and gives the same results.
	 */
	public WGSLatLon clipLimitedAre2a(WGSLatLon target) {
		WGSLatLon wgs = this.getWGSOnAppSetting();

		if (target == null) {
			wgs = (wgs != null) ? wgs : this.DefaultWGS;
		}
		else if (target.Lat > this.LimitNE.Lat || target.Lat < this.LimitSW.Lat ||
				 target.Lon > this.LimitNE.Lon || target.Lon < this.LimitSW.Lon) {
			wgs = (wgs != null) ? wgs : this.DefaultWGS;
		}
		else {
			wgs = target;
		}

		return wgs;
	}
	public WGSLatLon getLimitSW() {
		return this.LimitSW;
	}
	public WGSLatLon getLimitNE() {
		return this.LimitNE;
	}

	/**
	 * Build config chooses between asking only for fine location and asking for background
	 * location too on API 29 and later; when permission is already held, location starts at once
	 * without a dialog.
	 */
	private void LocationRequestPermission() { // 位置情報のパーミッション要求
		LogManager.d("");

		if (Build.VERSION.SDK_INT >= 29)
		{
			// When true, the API 29+ path acts like the pre-29 one and asks only for fine
			// location.
			if (JDSBuildConfig.notAccessBackgroundLocation())
			{
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// 許可されていたら

					this.LocationOnRequestPermissionsResultGranted();
				} else {
					// パーミッション要求

					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATION);
				}
			}
			else
			{
				// When background location is used, this asks for it together with fine location
				// (background alone is never granted) and then, if fine location is
				// already granted, starts location at once without waiting for the answer, so the
				// client may be built twice.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// 許可されていたら

					this.LocationOnRequestPermissionsResultGranted();
				} else {
					// パーミッション要求

					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_CODE_LOCATION);

					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						// 許可されていたら

						this.LocationOnRequestPermissionsResultGranted();
					}
				}
			}
		}
		else
		{
			// Before API 29, only fine location is asked for.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// 許可されていたら

				this.LocationOnRequestPermissionsResultGranted();
			} else {
				// パーミッション要求

				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATION);
			}
		}
	}

	/**
	 * Same flow as the pre-29 branch of LocationRequestPermission, used on any API level.
	 */
	private void LocationRequestPermission2() { // 位置情報のパーミッション要求
		LogManager.d("");

		{
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// 許可されていたら
				this.LocationOnRequestPermissionsResultGranted();
			} else {
				// パーミッション要求
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATION);
			}
		}
	}

	/**
	 * Results come in request order, so index 0 is fine location; granting fine but refusing
	 * background still counts as granted.
	 */
	private void LocationOnRequestPermissionsResult(String permissions[], int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Empty の場合もある
			// 許可

			this.LocationOnRequestPermissionsResultGranted();
		}
		else {
			// 不許可

			this.LocationOnRequestPermissionsResultDenied();
		}
	}

	/**
	 * Only logs; the client is left as it was and no new request is made.
	 */
	private void LocationOnRequestPermissionsResultDenied() {
		LogManager.d("");
	}

	/**
	 * The old client is disconnected before being replaced, so repeated grants do not leave an
	 * earlier client connected; the new one uses this activity for every callback.
	 */
	private void LocationOnRequestPermissionsResultGranted() {
		LogManager.d("");
		JDSGoogleLocationServiceUtil.disconnect(this.GoogleAPIClient());
		this.GoogleAPIClientSet(JDSGoogleLocationServiceUtil.build(this, this));
		JDSGoogleLocationServiceUtil.connect(this.GoogleAPIClient());
	}

	/**
	 * True when the sub-title string resource is not empty, letting builds switch the sub-title on
	 * or off through resources.
	 */
	public boolean hasNorikaeSubTitle() {
		String sub_title = getString(R.string.menu_norikae_sub);
		if (sub_title.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	// ブラウザ起動
	public void launchWebBrowser(String url) {
		// Null or empty URLs are ignored; other strings are parsed and opened by whatever app
		// handles ACTION_VIEW.
		if (url == null) return;
		if (url.length() == 0) return;

		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	// 電話アプリ起動
	public void startDialActivity(String numberStr) {
		// The string is parsed unchanged, so the caller supplies the full URI including its
		// scheme; a failure to start is printed, not thrown.
		if (StringUtil.isEmpty(numberStr)) return;

		Intent intent = new Intent();
		intent.setAction("android.intent.action.DIAL");
		intent.setData(Uri.parse(numberStr));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startGooglePlay(String packageName) {
		// Builds a market details URI for the package, opened by ACTION_VIEW.
		String link = String.format("market://details?id=%s", packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		startActivity(intent);
	}
	public void startActivity(Class<?> cls, boolean useAnimator)
	{
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of cls forward and finishes the
		// activities above it instead of stacking a copy.
		this.startActivity(cls, useAnimator, (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
	public void startActivity(Context ctx, Class<?> cls, boolean useAnimator)
	{
		// Uses a plain intent with no flags, so a new instance is stacked even if one exists.
		this.startActivity(new Intent(ctx, cls));

		if (useAnimator) {
			this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
	}
	public void startActivity(Class<?> cls, boolean useAnimator, int flag)
	{
		final Intent intent = new Intent(this, cls);
		intent.setFlags(flag);

		this.startActivity(intent);

		if (useAnimator) {
			this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
	}
	/**
	 * First clears down to curCls without animation, then starts nextCls above it, so curCls ends
	 * up directly beneath the new screen.
	 */
	public void startActivityOnTop(Class<?> curCls, Class<?> nextCls)
	{
		// 今のActivityを終了、その下のActivityを有効にする
		Intent curIntent = new Intent(this, curCls);

		curIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(curIntent);

		// 次のActivity起動
		Intent nextIntent = new Intent(this, nextCls);
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.startActivity(nextIntent);
	}

	public void startActivityOneshotIfNeed(Intent intent) {
		// This build target and the next always start the intent normally and skip one-shot
		// handling.
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Gunma) {
			this.startActivity(intent);
			return;
		}

		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBEKankyo) { //神戸対応
			this.startActivity(intent);
			return;
		}

		// One-shot mode carries forward: if this screen was started in it, the next screen gets
		// the same extra and is started for result, so its close also closes this one.
		final String str_intent = JDSBundleUtil.getString(getIntent().getExtras(), "KEY_ACTIVITY_MODE");
		final boolean oneshot = StringUtil.isEqualIgnoreCase(str_intent, "VALUE_ACTIVITY_MODE_ONESHOT");

		if (oneshot) {
			intent.putExtra("KEY_ACTIVITY_MODE", "VALUE_ACTIVITY_MODE_ONESHOT");
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ONESHOT);
		}
		else {
			this.startActivity(intent);
		}
	}

	/**
	 * Replaces any flags already on the intent with CLEAR_TOP and SINGLE_TOP.
	 */
	public void startIntent(Intent intent, boolean useAnimator)
	{
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		this.startActivity(intent);

		if (useAnimator) {
			this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
	}

	//AndroidManifest.xmlに定義されたActivityを起動する場合に使用【Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP】設定されているのでIntentを片付けてしまう
	public void startIntent2(Intent intent, boolean useAnimator)
	{
		// Keeps the caller's flags as they are, unlike startIntent.
		this.startActivity(intent);

		if (useAnimator) {
			this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
	}
	public void startIntent(Intent intent, boolean useAnimator, int flag)
	{
		// setFlags replaces, not adds to, any flags already on the intent.
		intent.setFlags(flag);

		this.startActivity(intent);

		if (useAnimator) {
			this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
	}
	public void startIntentOnTop(Intent intent0, Intent intent1)
	{
		// Same two-step stack change as startActivityOnTop, but with ready-made intents.
		this.startIntent(intent0, false, (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
		this.startIntent(intent1, false, (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/**
	 * Returns the saved priority centre if set, else the area's position from its saved code, else
	 * null; the area's zoom is written onto the area's WGS object.
	 */
	public WGSLatLon getWGSOnAppSetting() {
		WGSLatLon wgs      = null;
		AppSetting setting = new AppSetting(this);
		WGSLatLon prio = setting.PriorityDefaultMapCenter();

		if (prio != null) wgs = prio;
		else {
			String areaCode =setting.DefaultAreaCode();
			if (!StringUtil.isEmpty(areaCode)) {
				final CategoryManager catMgr = new CategoryManager(this);
				final CategoryManager.CodeAndName  cn  = catMgr.getArea(areaCode);
				wgs      = cn.WGS;
				wgs.zoom = cn.Zoom;
			}
		}

		return wgs;
	}

	public void setCameraFirstPos(final GoogleMap gmap) {
		final String sz = this.getString(R.string.wgs_default_map_zoom);
		// An empty resource gives -1, which the next overload treats as keeping the current zoom;
		// a non-numeric string throws NumberFormatException.
		final float z = (!StringUtil.isEmpty(sz)) ? new Float(sz).floatValue() : -1; //文字列を実数に変換
		this.setCameraFirstPos(gmap, z);
	}
	/**
	 * Takes the device or cached position, clips it to the area box, then lets a saved default
	 * centre override it and stops location following.
	 */
	public void setCameraFirstPos(final GoogleMap gmap, final float zoom) { // アプリ起動時のカメラの初期位置を設定
		WGSLatLon wgs = this.getLatestWGS();
		wgs = this.clipLimitedArea(wgs);

		// APPセットにの初期中心があるか
		if (this.hasAppSettingDefaultMapCenter()) {
			// The saved centre replaces the clipped value and is not itself clipped.
			wgs = this.getWGSOnAppSetting();
			this.locationTrackEnabled = false; // 追従無効
		}

		// Writes into the returned object, which can be DefaultWGS or LatestWGS itself, so the
		// zoom stays on that object afterwards.
		if (zoom > 0.0) wgs.zoom = zoom;

		// Jumps without animation, using the current mTargetCamRotate.
		this.moveCamera(gmap, false, wgs);
	}

	/**
	 * True when either a priority centre or a default area code is saved, the same two sources
	 * getWGSOnAppSetting reads.
	 */
	public boolean hasAppSettingDefaultMapCenter() {
		AppSetting setting = new AppSetting(this);

		if (setting.PriorityDefaultMapCenter() != null)
			return true;
		else if (!StringUtil.isEmpty(setting.DefaultAreaCode()))
			return true;
		else
			return false;
	}


	/**
	 * Keeps the last bearing, so only a position change can trigger a move.
	 */
	public void moveCamera(GoogleMap gmap, boolean animate, WGSLatLon wgs) {
		this.moveCamera(gmap, animate, wgs, this.mTargetCamRotate);
	}

	/**
	 * Moves on the first call, on a position change at or past _POSITION_THRESHOLD, or on a
	 * bearing change of at least 15 degrees; otherwise it returns without touching the camera.
	 */
	public void moveCamera(GoogleMap gmap, boolean animate, WGSLatLon wgs, float rotate) { // (0 <= r < 360) 北が原点で右回りの角度をしきい値と比較して前回と違っていればコンパス表示・カメラ移動
		if (wgs  == null) return; // 位置チェック
		if (gmap == null) return; // マップチェック

		boolean enable = false;

		LogManager.d("");

		// 位置チェック
		if (this.mTargetCamPos == null) // 初期位置回帰
			enable = true;
		else if(CommonUtil.getLatLngDistance(this.mTargetCamPos.toLatLng(), wgs.toLatLng()) >= CommonActivity._POSITION_THRESHOLD)
			enable = true;

		// 角度変化チェック
		if (!enable)
			if (Math.abs(CommonUtil.rotateSub(rotate, this.mTargetCamRotate)) >= CommonActivity._ROTATE_THRESHOLD)
				enable = true;

		// Below both thresholds the stored target and bearing stay as they were, so small steps
		// add up until one passes a threshold.
		if (!enable) return;

		// --
		this.mTargetCamPos    = wgs;
		this.mTargetCamRotate = rotate;

		// --
		if(this.mTargetCamPos.zoom > 0.0) {
			// A zoom on the target is applied; otherwise -1 keeps the map's current zoom. Animated
			// moves take 1000 ms.
			this.updateCamera(gmap, animate, this.mTargetCamPos, this.mTargetCamRotate, (float) this.mTargetCamPos.zoom, 1000);
		}
		else
		{
			this.updateCamera(gmap, animate, this.mTargetCamPos, this.mTargetCamRotate, -1, 1000);
		}
	}

	/**
	 * Checks only bearing, against 15 degrees, and reuses the stored target; this animation takes
	 * 2000 ms.
	 */
	public void rotateCamera(GoogleMap gmap, boolean animate, float rotate) { // (0 <= r < 360) 回転のみ: 北が原点で右回りの角度をしきい値と比較して前回と違っていればコンパス表示・カメラ移動
		if (Math.abs(CommonUtil.rotateSub(rotate, this.mTargetCamRotate)) < CommonActivity._ROTATE_THRESHOLD) return;

		LogManager.d("");

		this.mTargetCamRotate = rotate;

		this.updateCamera(gmap, animate, this.mTargetCamPos, this.mTargetCamRotate, -1, 2000);
	}

	/**
	 * Starts from the map's current camera, so tilt and any unset zoom are kept, and only bearing,
	 * target and zoom are changed.
	 */
	private void updateCamera(GoogleMap gmap, boolean animate, WGSLatLon wgs, float rotate, float zoom, int ms) {
		LogManager.d("");

		final CameraPosition cpLast = gmap.getCameraPosition();
		final CameraPosition.Builder bld = new CameraPosition.Builder(cpLast).bearing(rotate);

		// Checks the field, not the argument; both callers pass the field, so the target is
		// skipped only before the first accepted moveCamera.
		if(this.mTargetCamPos != null) {
			bld.target(wgs.toLatLng());
		}

		// Zero or negative means keep the current zoom.
		if(zoom > 0.0) {
			bld.zoom(zoom) ;
		}

		final CameraUpdate cu = CameraUpdateFactory.newCameraPosition(bld.build());

		if(animate == true) {
			// Both callbacks are empty, so nothing follows the end or the cancel of the animation.
			gmap.animateCamera(cu, ms, new GoogleMap.CancelableCallback() {
				public void onFinish() {
				}

				public void onCancel() {
				}
			});
		}
		else {
			gmap.moveCamera(cu);
		}
	}

	/**
	 * The state fields are set only when the flag is on and the view exists; the fade methods
	 * check the same two things before reading them.
	 */
	private void NorthCompassInit() {
		if (!JDSBuildConfig.isEnableNorthCompass()) return;

		final View v = this.findViewById(R.id.imageview_compass_north);
		if(null == v) return;

		this.mNorthCompassLastAnim       = null;
		this.mNorthCompassState          = _NORTH_COMPASS_STATE.None;
		this.mNorthCompassFadeInReserve  = false;

		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Ignored during a fade-in; during a fade-out the request is reserved and replayed when that
	 * fade ends.
	 */
	protected void NorthCompassFadeIn() {
		if (!JDSBuildConfig.isEnableNorthCompass()) return;

		final View v = this.findViewById(R.id.imageview_compass_north);
		if(null == v) return;

		if(this.mNorthCompassState == _NORTH_COMPASS_STATE.FadeIn) {
			LogManager.d("already processing");
			return;
		}
		if(this.mNorthCompassState == _NORTH_COMPASS_STATE.FadeOut) {
			LogManager.d("now fadeout.");
			mNorthCompassFadeInReserve = true;
			return;
		}

		this.mNorthCompassState = _NORTH_COMPASS_STATE.FadeIn;

		final Animation a = new AlphaAnimation(0.0f, 1.0f);
		// Fill-after keeps the view at full opacity after the animation, until the fade-out
		// starts.
		a.setFillAfter(true);
		a.setFillEnabled(true);
		a.setDuration(CommonActivity._NORTH_COMPASS_FADEIN_TIME);
		a.setAnimationListener(new Animation.AnimationListener() {
			// On end, the state goes back to None before NorthCompassFadeOut, which refuses to run
			// in any other state.
			public void onAnimationEnd(Animation animation)    { CommonActivity.this.mNorthCompassLastAnim = null; CommonActivity.this.mNorthCompassState = _NORTH_COMPASS_STATE.None; CommonActivity.this.NorthCompassFadeOut(_NORTH_COMPASS_FADEOUT_DELAY); }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation)  { }
		});

		this.mNorthCompassLastAnim = a;
		v.startAnimation(a);
	}

	/**
	 * Runs only from None; the delay is set as a start offset, so the compass stays fully visible
	 * that long before fading.
	 */
	private void NorthCompassFadeOut(long delayedTime) {
		if (!JDSBuildConfig.isEnableNorthCompass()) return;

		final View v = this.findViewById(R.id.imageview_compass_north);
		if(null == v) return;

		if(this.mNorthCompassState != _NORTH_COMPASS_STATE.None) {
			LogManager.d("now processing.");
			return;
		}

		this.mNorthCompassState = _NORTH_COMPASS_STATE.FadeOut;

		final Animation a = new AlphaAnimation(1.0f, 0.0f);
		a.setFillAfter(true);
		a.setFillEnabled(true);
		a.setDuration(CommonActivity._NORTH_COMPASS_FADEOUT_TIME);
		a.setStartOffset(delayedTime);
		a.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation){
				CommonActivity.this.mNorthCompassLastAnim = null;
				CommonActivity.this.mNorthCompassState    = _NORTH_COMPASS_STATE.None;
				// Replays a fade-in requested during the fade-out, so that request is not lost.
				if (CommonActivity.this.mNorthCompassFadeInReserve) {
					CommonActivity.this.mNorthCompassFadeInReserve = false;
					CommonActivity.this.NorthCompassFadeIn();
				}
			}
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation)  { }
		});
		v.startAnimation(a);
	}

	/**
	 * Button listeners are attached only when the share panel is in the layout and sharing is
	 * enabled.
	 */
	private void ShareInit() {
		if (!this.ShareIsEnable()) return;

		LogManager.d("");

		this.ShareActionSet();
	}

	private boolean ShareIsEnable() {
		if(null == this.findViewById(R.id.layout_share)) return false;
		return JDSBuildConfig.isEnableShare();
	}

	/**
	 * Stores the text for the buttons and shows the panel; with sharing off or no panel it does
	 * nothing.
	 */
	public void ShareStart(String text) {
		if (!this.ShareIsEnable()) return;

		LogManager.d(text);

		this.mShareText = text;
		this.findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
	}

	/**
	 * Looks up the three buttons without null checks, so a layout with layout_share must contain
	 * all three.
	 */
	private void ShareActionSet() {
		final Button twitterButton = this.findViewById(R.id.button_share_twitter);
		twitterButton.setOnClickListener(v -> CommonActivity.this.ShareActionTwitter());

		final Button facebookButton = this.findViewById(R.id.button_share_facebook);
		facebookButton.setOnClickListener(v -> CommonActivity.this.ShareActionFacebook());

		final Button lineButton = this.findViewById(R.id.button_share_line);
		lineButton.setOnClickListener(v -> CommonActivity.this.ShareActionLine());
	}

	/**
	 * Without the target app installed the store page opens instead; otherwise the share text goes
	 * by ACTION_SEND to that one package.
	 */
	private void ShareActionTwitter() {
		if (!CommonUtil.PackageIsInstalled(this, _SHARE_PACKAGE_TWITTER)) {
			CommonUtil.PackageOpenGooglePlay(this, _SHARE_PACKAGE_TWITTER);
			return;
		}

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setPackage(_SHARE_PACKAGE_TWITTER);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_TEXT, mShareText);

		this.startActivity(intent);
	}

	/**
	 * Same flow as the first share target, with a text/plain type.
	 */
	private void ShareActionFacebook() {
		if (!CommonUtil.PackageIsInstalled(this, _SHARE_PACKAGE_FACEBOOK)) {
			CommonUtil.PackageOpenGooglePlay(this, _SHARE_PACKAGE_FACEBOOK);
			return;
		}

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setPackage(_SHARE_PACKAGE_FACEBOOK);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, mShareText);
		this.startActivity(intent);
	}

	private void ShareActionLine() {
		if (!CommonUtil.PackageIsInstalled(this, _SHARE_PACKAGE_LINE)) {
			CommonUtil.PackageOpenGooglePlay(this, _SHARE_PACKAGE_LINE);
			return;
		}

		// e.g. line://msg/text/hogehoge
		// e.g. line://msg/image/<contentId>

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The share text is appended directly to the URI prefix and opened with ACTION_VIEW.
		intent.setData(Uri.parse("line://msg/text/" + mShareText));
		this.startActivity(intent);
	}

	// - Detail Button
	protected void DetailButtonInit() {
		// Both frame variants are hidden whatever the build flag, so a screen shows only what its
		// own calls make visible.
		this.DetailButtonFrameSetVisible(false,View.GONE);
		this.DetailButtonFrameSetVisible(true, View.GONE);

		this.DetailButtonMapSetVisible(View.GONE);
		this.DetailButtonRouteSetVisible(View.GONE);
		this.DetailButtonMySpotSetVisible(View.GONE);
		this.DetailButtonWebSetVisible(View.GONE);
		this.DetailButtonTelSetVisible(View.GONE);
		this.DetailButtonBarrierfreeSetVisible(View.GONE);
		this.DetailButtonCouponForKTPSetVisible(View.GONE);

		// Gives each second-style detail button a background built from two colour resources.
		UIUtil.ViewSetBackgroundDrawable(this.findViewById(R.id.button_map2),        CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
		UIUtil.ViewSetBackgroundDrawable(this.findViewById(R.id.button_route2),      CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
		UIUtil.ViewSetBackgroundDrawable(this.findViewById(R.id.button_myspot2),     CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
		UIUtil.ViewSetBackgroundDrawable(this.findViewById(R.id.button_web2),        CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
		UIUtil.ViewSetBackgroundDrawable(this.findViewById(R.id.button_tel2),        CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
		UIUtil.ViewSetBackgroundDrawable(this.findViewById(R.id.button_barrierfree2),CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
		UIUtil.ViewSetBackgroundDrawable(this.findViewById(R.id.button_couponForKTP),CommonUtil.SimpleStateDrawableList(this, R.color.color0, R.color.color_gray2));
	}

	/**
	 * Chooses the frame variant from the build config, so subclasses do not pass the flag
	 * themselves.
	 */
	protected void DetailButtonFrameSetVisible(int visible) {
		this.DetailButtonFrameSetVisible(JDSBuildConfig.isEnableDetailButton2(), visible);
	}

	/**
	 * The second style uses a button row plus spacer; the classic style uses the separate map and
	 * my-spot frames.
	 */
	private void DetailButtonFrameSetVisible(boolean enableDetailButton2, int visible) {
		if(enableDetailButton2 == true) {
			final View view0 = this.findViewById(R.id.layout_button2);
			if (view0 != null) view0.setVisibility(visible);
			final View view1 = this.findViewById(R.id.space_button2);
			if (view1 != null) view1.setVisibility(visible);
		}
		else {
			final View view0 = this.findViewById(R.id.layout_button_map);
			if (view0 != null) view0.setVisibility(visible);
			final View view1 = this.findViewById(R.id.layout_button_myspot);
			if (view1 != null) view1.setVisibility(visible);
		}
	}

	/**
	 * In the classic style visibility goes to frame_map, while DetailButtonMapSetOnClickListener
	 * targets button_map.
	 */
	protected void DetailButtonMapSetVisible(int visible) {
		final View view = (JDSBuildConfig.isEnableDetailButton2() == true) ? this.findViewById(R.id.button_map2) : this.findViewById(R.id.frame_map);
		if(null == view) return;
		view.setVisibility(visible);
	}

	/**
	 * In the classic style the navi frame and the go-map spacers swap: VISIBLE shows
	 * frame_routenavi and its spacer and hides both go-map spacers, and any other value does the
	 * reverse.
	 */
	protected void DetailButtonRouteSetVisible(int visible) {
		if(JDSBuildConfig.isEnableDetailButton2() == true) {
			final View v = this.findViewById(R.id.button_route2);
			if(null == v) return;
			v.setVisibility(visible);
		}
		else {
			int gomapVisible = View.VISIBLE;
			int naviVisible  = View.GONE;
			if (visible == View.VISIBLE) {
				gomapVisible = View.GONE;
				naviVisible  = View.VISIBLE;
			}

			View view;
			view = this.findViewById(R.id.frame_routenavi);
			if (view != null) view.setVisibility(naviVisible);
			view = this.findViewById(R.id.spacer_frame_map_navi);
			if (view != null) view.setVisibility(naviVisible);
			view = this.findViewById(R.id.spacer_frame_gomap0);
			if (view != null) view.setVisibility(gomapVisible);
			view = this.findViewById(R.id.spacer_frame_gomap1);
			if (view != null) view.setVisibility(gomapVisible);
		}
	}

	protected void DetailButtonMySpotSetVisible(int visible) {
		final View v = (JDSBuildConfig.isEnableDetailButton2() == true) ? this.findViewById(R.id.button_myspot2) : this.findViewById(R.id.frame_myspot);
		if(null == v) return;
		v.setVisibility(visible);
	}

	/**
	 * These buttons exist only in the second style, so in the classic style the call does nothing.
	 */
	protected void DetailButtonWebSetVisible(int visible) {
		if(JDSBuildConfig.isEnableDetailButton2() != true) return;
		final View v = this.findViewById(R.id.button_web2);
		if(null == v) return;
		v.setVisibility(visible);
	}

	protected void DetailButtonTelSetVisible(int visible) {
		if(JDSBuildConfig.isEnableDetailButton2() != true) return;
		final View v = this.findViewById(R.id.button_tel2);
		if(null == v) return;
		v.setVisibility(visible);
	}

	protected void DetailButtonBarrierfreeSetVisible(int visible) {
		if(JDSBuildConfig.isEnableDetailButton2() != true) return;
		final View v = this.findViewById(R.id.button_barrierfree2);
		if(null == v) return;
		v.setVisibility(visible);
	}

	protected void DetailButtonCouponForKTPSetVisible(int visible) {
		if(JDSBuildConfig.isEnableDetailButton2() != true) return;
		final View v = this.findViewById(R.id.button_couponForKTP);
		if(null == v) return;
		v.setVisibility(visible);
	}

	/**
	 * The listener goes on the button itself, not on its frame, in both styles.
	 */
	protected void DetailButtonMapSetOnClickListener(View.OnClickListener lis) {
		final View view = (JDSBuildConfig.isEnableDetailButton2() == true) ? this.findViewById(R.id.button_map2) : this.findViewById(R.id.button_map);
		if(null == view) return;
		view.setOnClickListener(lis);
	}

	protected void DetailButtonRouteSetOnClickListener(View.OnClickListener lis) {
		final View view = (JDSBuildConfig.isEnableDetailButton2() == true) ? this.findViewById(R.id.button_route2) : this.findViewById(R.id.button_route);
		if(null == view) return;
		view.setOnClickListener(lis);
	}

	protected void DetailButtonMySpotSetOnClickListener(View.OnClickListener lis) {
		final View view = (JDSBuildConfig.isEnableDetailButton2() == true) ? this.findViewById(R.id.button_myspot2) : this.findViewById(R.id.button_myspot);
		if(null == view) return;
		view.setOnClickListener(lis);
	}

	/**
	 * These listener setters, like their visibility partners, work only in the second style.
	 */
	protected void DetailButtonWebSetOnClicListener(View.OnClickListener lis) {
		if(JDSBuildConfig.isEnableDetailButton2() != true) return;
		final View v = this.findViewById(R.id.button_web2);
		if(null == v) return;
		v.setOnClickListener(lis);
	}

	protected void DetailButtonTelSetOnClicListener(View.OnClickListener lis) {
		if(JDSBuildConfig.isEnableDetailButton2() != true) return;
		final View v = this.findViewById(R.id.button_tel2);
		if(null == v) return;
		v.setOnClickListener(lis);
	}

	protected void DetailButtonBarrierfreeSetOnClicListener(View.OnClickListener lis) {
		if(JDSBuildConfig.isEnableDetailButton2() != true) return;
		final View v = this.findViewById(R.id.button_barrierfree2);
		if(null == v) return;
		v.setOnClickListener(lis);
	}

	protected void DetailButtonCouponForKTPSetOnClicListener(View.OnClickListener lis) {
		if(JDSBuildConfig.isEnableDetailButton2() != true) return;
		final View v = this.findViewById(R.id.button_couponForKTP);
		if(null == v) return;
		v.setOnClickListener(lis);
	}
	/**
	 * Adds a tile overlay from a configured server: its URL is picked for the request language or
	 * taken from a string resource, then turned into a zoom/x/y format string for the provider.
	 */
	public void OriginalOnlineMapTileInit(final GoogleMap gmap) {
		if(JDSBuildConfig.isEnableOriginalOnlineMapTile() != true) return;

		if(null == gmap) return;
		LogManager.d("");

		final JDSAppConfigData data = JDSAppConfigManager.getInstance().Data();
		String url = CommonUtil.localizedStringFromMap(data.mOriginalOnlineMapTileServerMap,
				CommonUtil.getRequestLanguageId());

		// The resource URL is stored without conversion, so it must already hold three %d
		// placeholders; the shared config's tile size is overwritten with 256.
		if(true == JDSBuildConfig.isEnableOriginalOnlineMapTileForXML())
		{
			url = CommonActivity.this.getApplicationContext().getString(R.string.url_osm_tile);
			this.mOriginalOnlineMapTileURL = url;
			data.mOriginalOnlineMapTileSize = 256;
		}
		else
		{
			this.mOriginalOnlineMapTileURL = url;
			// A URL without {z} gets "%d/%d/%d.png" appended; otherwise a base ending in
			// {z}/{x}/{y} becomes one ending in %d/%d/%d.png.
			if(-1 == this.mOriginalOnlineMapTileURL.indexOf("{z}"))
			{
				this.mOriginalOnlineMapTileURL += "%d/%d/%d.png";
			}
			else {
				this.mOriginalOnlineMapTileURL = this.mOriginalOnlineMapTileURL.replace("{z}/{x}/{y}", "%d/%d/%d.png");
			}
		}

		// Checks the picked URL, not the converted field, then requires a positive tile size
		// before changing the map.
		if(StringUtil.isEmpty(url) == true) return;
		if(data.mOriginalOnlineMapTileSize <= 0) return;

		// Sets a normal map with the silver raw style under the overlay, with indoor maps off.
		gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL); // 地図のタイプをセット
		gmap.setIndoorEnabled(false);
		gmap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_silver)); // 地図スタイルを設定
		final TileOverlayOptions tileOptions = new TileOverlayOptions();
		tileOptions.tileProvider(OriginalOnlineMapTileProvider());
		tileOptions.fadeIn(true);
		gmap.addTileOverlay(tileOptions);
	}

	/**
	 * Tile width and height are read from the config once, when the provider is made.
	 */
	private UrlTileProvider OriginalOnlineMapTileProvider() {
		final JDSAppConfigData data = JDSAppConfigManager.getInstance().Data();

		return new UrlTileProvider(data.mOriginalOnlineMapTileSize, data.mOriginalOnlineMapTileSize) {
			@Override
			public URL getTileUrl(int x, int y, int zoom) {
				// URL の書式は zoom/x/y の順
				String url = String.format(mOriginalOnlineMapTileURL, zoom, x, y);

				// A malformed URL is printed and null is returned, which the Maps API treats as no
				// tile at that spot.
				try { return new URL(url); }
				catch (MalformedURLException e) { e.printStackTrace(); }

				return null;
			}
		};
	}

	/**
	 * The label is hidden first, so it stays hidden when online tiles are off; when on, a tap
	 * opens the licence page.
	 */
	public void OSMCopyrightInit(final JDSTextView tv) {
		if(null == tv) return;

		tv.setVisibility(View.GONE);

		if(JDSBuildConfig.isEnableOriginalOnlineMapTile() != true) return;

		tv.setVisibility(View.VISIBLE);
		tv.setText("©OpenStreetMap");
		tv.setTextColor(this.getResources().getColor(R.color.color_gray)); // 目立たないように

		tv.setOnClickListener(v -> CommonActivity.this.OSMCopyrightAction());
	}

	// =================================================
	// for private
	// =================================================
	private void OSMCopyrightAction() {
		// The licence URL comes from a string resource and goes through launchWebBrowser, which
		// ignores an empty value.
		this.launchWebBrowser(this.getString(R.string.url_osm_license));
	}

	// =================================================
	// Classes
	// =================================================
	public class CustomAdapter extends ArrayAdapter<CustomData> {
		private LayoutInflater layoutInflater_;

		/**
		 * The resource id is not used for rows, because getView inflates its own row layout.
		 */
		public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
			super(context, textViewResourceId, objects);

			this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CustomData item = (CustomData) getItem(position);

			// Reuses a recycled row when given one, so every field below is set on each call to
			// overwrite stale content.
			if(convertView == null) {
				convertView = this.layoutInflater_.inflate(R.layout.drawer_list_item, null);
			}

			convertView.setBackgroundResource(item.bgcolorId);

			final ImageView icon = (ImageView) convertView.findViewById(R.id.drawer_list_item_image);
			icon.setImageResource(item.icon);

			final TextView title = (TextView) convertView.findViewById(R.id.drawer_list_item_text);
			String text = "";
			// With a sub-text id the row shows two lines, main then sub; without one, a non-empty
			// literal text replaces the textId string.
			if(item.textSubId != 0) {
				text = CommonActivity.this.getString(item.textId) + '\n' + CommonActivity.this.getString(item.textSubId);
			} else {
				if(item.textId != 0) {
					text = CommonActivity.this.getString(item.textId);
				}
				if(StringUtil.isEmpty(item.text) != true) {
					text = item.text;
				}
			}
			title.setText(text);
			title.setTextColor(CommonActivity.this.getResources().getColor(item.textcolorId));

			return convertView;
		}
	}
}
