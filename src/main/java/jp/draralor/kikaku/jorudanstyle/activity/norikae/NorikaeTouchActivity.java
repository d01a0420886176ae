/*
 * Shows a map on which the user picks a route search start and end point, by tapping station, bus
 * stop, ferry and landmark markers, by long-pressing, or by typing, and then starts a route search
 * screen with both points. onCreate applies the saved language, wires the UI and sensors, and asks
 * for the map asynchronously; onMapReady configures the map and info window and then loads nodes
 * and landmarks in the background. loadMarker sorts those points into a grid of blocks, and every
 * camera change puts only the 3x3 blocks around the camera target on the map, with normal, small
 * or hidden icons chosen by zoom level. The info window buttons, the text input dialog and intent
 * extras all go through setFromToPoint, which fills the FROM or TO slot of mMarkers, the history
 * and the text views that SearchStartActivity later reads. Marker and block methods need mMap, so
 * they only work after onMapReady, and isReadyMarkerBlock stays false until the blocks are filled.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.WorkerThread;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.initial.InitialActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker.ITEM_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.OnInfoWindowElemTouchListener;
import jp.draralor.kikaku.jorudanstyle.activity.question.JDSQuestionUtil;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader2;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.IsInsideAreaDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NormalizeYomiganaManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.YomiganaLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * マップ表示し、指で経路検索始点と終点を決める経路検索
 */
public class NorikaeTouchActivity extends InitialActivity
		implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener, DiagramDataLoader.OnLoadCompleteListener, NorikaeTimetableDialogFragment.OnItemClickListener, NorikaeTimetableDirectionDialogFragment.OnItemClickListener, SearchSettingDialog.OnItemClickListener, SelectNearNodeDialog.OnItemClickListener, NorikaeTextInputDialogFragment.OnItemClickListener {
	/**
	 * Keys of the map built by SearchMapFromMarker; SearchStartActivity and
	 * SearchCheckMarkerIsInsideArea read the position and the title back with these same keys.
	 */
	private static final String _SEARCH_MAP_KEY_LATLNG = "latlng";
	private static final String _SEARCH_MAP_KEY_TITLE = "title";

    /**
     * Largest length passed to StringUtil.substring when a user-typed place name is stored as a my
     * spot in InfoWindowActionMyspotUserSet.
     */
    private static final int _PLACE_NAME_MAX = 32;

	// *******************************************************************************************
	// *************************************** 標準系 ***************************************
	// ********************************************************************************************

	private static final int _CAMERA_DURATION_LONG = 1000;
	private static final int _CAMERA_DURATION_NORMAL = 500;

	public static String TotalSuggest;

	/**
	 * Null until onMapReady runs MapInitOnReady; every marker, camera and block method
	 * dereferences it, so none of them may run before the map is ready.
	 */
	public GoogleMap mMap;
	/**
	 * Holds the wrapper layout that passes touches to the info window buttons and knows which
	 * marker currently shows the window.
	 */
	private MySupportMapFragment mapFragment;

	/**
	 * The annotation silences the missing-super lint check, because this overrides
	 * onCreate(Bundle) but calls InitialActivity's four-argument onCreate. The saved language must
	 * be applied before that call inflates the layout, and MapInit must come last because it
	 * starts the asynchronous map request that leads to onMapReady.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// アプリで設定した言語に切り替える
		JDSAppConfigManager.getInstance().load(getApplicationContext());
		// Reads the saved language: "ja" selects Locale.JAPAN, "en" selects Locale.US, and null or
		// any other value keeps the current default locale.
		String locale = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).GetString("AppSelectedLanguage");
		Locale appLocale = Locale.getDefault();
		if (locale != null) {
			if (locale.equals("ja"))
				appLocale = Locale.JAPAN;
			else if (locale.equals("en"))
				appLocale = Locale.US;
		}
		// Sets both the JVM default locale and the resource configuration, so every getString call
		// and the layout inflated afterwards use the chosen language.
		Locale.setDefault(appLocale);
		Configuration tempConfig = new Configuration();
		tempConfig.locale = appLocale;
		getResources().updateConfiguration(tempConfig, null);

		SetCheckedNodeList(false);
		
		// The layout id, true, and a flag that is true only when the R.string.class_launcher class
		// name resolves to this class, are passed to InitialActivity.
		super.onCreate(savedInstanceState, R.layout.activity_norikae_touch,
				true,
				CommonUtil.getClassFromName(getString(R.string.class_launcher)) == getClass());

		// Timetable results arrive through diagramListener; pointing it at this activity makes
		// each DiagramDataLoader started from the info window call back onLoadComplete here.
		diagramDataTotals = null;
		diagramListener = this; 

		// The questionnaire and traffic flags start false; the background load in startLoadData
		// may set them, and onNewIntent shows the matching screen only when they are true.
		QuestionInit();
		TrafficInfoInit();

		// 発着時刻表示のセット
		searchTimeType = TimeType.DEPARTING;
		searchCalender = Calendar.getInstance();
		// setSearchInfo keeps the Calendar it receives, clears its seconds and milliseconds and
		// writes the date text onto the date button.
		setSearchInfo(TimeType.DEPARTING, Calendar.getInstance());

		// マーカー初期化
		mMarkers = new Marker[3];
		// Three slots indexed by MARKER_TYPE ordinal: FROM is 0, TO is 1 and TEMP (the long-press
		// or selected point) is 2; UNKNOWN, ordinal 3, has no slot.
		for (int i = 0; i < 3; i++) {
			mMarkers[i] = null;
		}

		// センサーの設定
		SensorInit();

		// UI設定系
		TextView textview;
		textview = (TextView)findViewById(R.id.textview_title);
		TextView textviewSub = (TextView)findViewById(R.id.textview_titlesub);		
		// The main title is always shown; the subtitle line appears only when hasNorikaeSubTitle
		// returns true.
		if (!hasNorikaeSubTitle()) {
			textview.setVisibility(View.VISIBLE);
			textviewSub.setVisibility(View.GONE);
		} else {
			textview.setVisibility(View.VISIBLE);
			textviewSub.setVisibility(View.VISIBLE);
		}

		// 発着入力
		if (JDSBuildConfig.isEnablePhoneNumber()) {
			((TextView)findViewById(R.id.toStationValue)).setHint(R.string.norikae_input_hint_tel);
		}

		// 現在地表示
		ImageButton buttonMyPos = (ImageButton)findViewById(R.id.imagebutton_mapfunc);
		// The current-position button turns tracking on and animates the camera to the latest fix,
		// passed through clipLimitedArea unless the build asks for the raw location; with no fix a
		// toast is shown instead.
		buttonMyPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// カメラを現在地へ移動させる
				locationTrackEnabled = true;

				WGSLatLon loc = clipLimitedArea(getLatestWGS());
				if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
					// 実際の位置情報を利用する
					loc = getLatestWGS();
				}
				if (loc != null) {
					mMap.animateCamera(CameraUpdateFactory.newLatLng(
							new LatLng(loc.Lat, loc.Lon)
							));
				} else {
					Toast.makeText(NorikaeTouchActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();					
				}
			}
		});

		// ボタン
		((Button)findViewById(R.id.button_date)).setOnClickListener(this);
		((Button)findViewById(R.id.button_search)).setOnClickListener(this);
		((TextView)findViewById(R.id.fromStationValue)).setOnClickListener(this);
		((TextView)findViewById(R.id.toStationValue)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.imagebutton_swap)).setOnClickListener(this);

		// Thai labels get a smaller text size of 14 for the from and to captions.
		if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_TH)) {
			((TextView)findViewById(R.id.fromStation)).setTextSize(14);
			((TextView)findViewById(R.id.toStation)).setTextSize(14);
		}		

		// 読み仮名取得
		YomiganaInit();
		
		
		// 地図初期化
		MapInit();
	}

	/**
	 * Applies the saved language again before super.onStart, then reports the screen name to
	 * tracking.
	 */
	@Override
	protected void onStart() {
		// アプリで設定した言語に切り替える
		String locale = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).GetString("AppSelectedLanguage");
		Locale appLocale = Locale.getDefault();
		if (locale != null) {
			if (locale.equals("ja"))
				appLocale = Locale.JAPAN;
			else if (locale.equals("en"))
				appLocale = Locale.US;
		}
		Locale.setDefault(appLocale);
		Configuration tempConfig = new Configuration();
		tempConfig.locale = appLocale;
		getResources().updateConfiguration(tempConfig, null);

		super.onStart();
		
		JDSTrackingManager.getInstance().sendScreenName("経路検索TOP");
	}


	/**
	 * Applies the saved language, resumes the direction and location sensor, and starts the
	 * traffic-information check, which does nothing until the marker blocks are ready.
	 */
	@Override
	protected void onResume() {
		// アプリで設定した言語に切り替える
		String locale = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).GetString("AppSelectedLanguage");
		Locale appLocale = Locale.getDefault();
		if (locale != null) {
			if (locale.equals("ja"))
				appLocale = Locale.JAPAN;
			else if (locale.equals("en"))
				appLocale = Locale.US;
		}
		Locale.setDefault(appLocale);
		Configuration tempConfig = new Configuration();
		tempConfig.locale = appLocale;
		getResources().updateConfiguration(tempConfig, null);

        super.onResume();

		mCustomSensor.Resume();

		TrafficInfoLoadOnBackground();
	}

	/**
	 * Applies the saved language, then stores the intent with setIntent so getIntent returns it.
	 * Bundle parameters are applied only once isReadyMarkerBlock is true, because BundleSetParam
	 * looks markers up by route name; startLoadData calls this method itself with getIntent()
	 * after loading, so the launch extras are processed at that point.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		
		// アプリで設定した言語に切り替える
		String locale = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).GetString("AppSelectedLanguage");
		Locale appLocale = Locale.getDefault();
		if (locale != null) {
			if (locale.equals("ja"))
				appLocale = Locale.JAPAN;
			else if (locale.equals("en"))
				appLocale = Locale.US;
		}
		Locale.setDefault(appLocale);
		Configuration tempConfig = new Configuration();
		tempConfig.locale = appLocale;
		getResources().updateConfiguration(tempConfig, null);

		super.onNewIntent(intent);
		setIntent(intent);

		if (isReadyMarkerBlock) {
			BundleSetParam();
		}
		
		// Each of these shows its screen only when the background load found a questionnaire or
		// traffic information, and each clears its own flag first.
		QuestionStartActivityIfNeed();
		TrafficInfoStartActivityIfNeed();
	}



	@Override
	protected void onPause() {
		// Pausing the sensor here pairs with Resume in onResume.
		super.onPause();

		mCustomSensor.Pause();
	}

	@Override
	public void onLocationChangedWGS(WGSLatLon ll) {
		// A null fix is ignored and keeps the previous location and marker.
		if (ll == null) {
			return;
		}

		// The camera follows only the first fix, when no location was known yet, MoveFirstCamera
		// is set and tracking is on; later fixes only move the position marker.
		boolean moveCamera = (mCurLocation == null) 
				&& MoveFirstCamera && locationTrackEnabled;

		mCurLocation = ll;
		updateMyPos(moveCamera);
	}

	/**
	 * mCurrentDirection starts at -1, meaning no heading yet; updateMyPos applies rotation only
	 * for values of zero or more.
	 */
	private CustomSensor mCustomSensor;
	float mCurrentDirection = -1;
	WGSLatLon mCurLocation = null;

	/**
	 * センサーの設定
	 */
	public void SensorInit() {
		// Each heading reading is stored and the position marker is redrawn without moving the
		// camera.
		mCustomSensor = new CustomSensor(this);
		mCustomSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
			@Override
			public void onDirectionCallBack(float direction) {
				mCurrentDirection = direction;
				updateMyPos(false);
			}
		});
	}

	private boolean MoveFirstCamera = true; //デフォルトの表示場所へカメラを移動させる

	/**
	 * 地図マーカー更新（方向センサーにより更新）
	 * @param moveCamera カメラ位置を変更するかどうか
	 *      true:現在地にカメラを移動する
	 *      false:カメラを移動しない
	 */
	private void updateMyPos(boolean moveCamera)
	{
		// Nothing is drawn until a location has arrived, even if the direction sensor calls first.
		if (mCurLocation == null) {
			return;
		}

		//現在地のマーカー
		LatLng pos = new LatLng(mCurLocation.Lat, mCurLocation.Lon);

		// The position marker is created once and reused; anchor 0.5, 0.5 puts the centre of the
		// icon on the location, so rotation turns the icon around the exact point.
		if (mGpsMarker == null){
			MarkerOptions opt = new MarkerOptions();
			opt.position(pos);
			if (mCurrentDirection >= 0) {
				opt.rotation(mCurrentDirection);
			}
			opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
			opt.anchor(0.5f, 0.5f);
			mGpsMarker = mMap.addMarker(opt);
		}  else {
			mGpsMarker.setPosition(pos);
			if (mCurrentDirection >= 0) {
				mGpsMarker.setRotation(mCurrentDirection);
			}
		}

		// The camera target is clipped with clipLimitedArea unless the build flag asks for the raw
		// location, matching the current-position button.
		if (moveCamera) {
			WGSLatLon loc = clipLimitedArea(mCurLocation);
			if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
				// 実際の位置情報を利用する
				loc = mCurLocation;
			}
			moveCamera(mMap, true, loc);
		}
	}

	/**
	 * カメラ初期位置設定
	 * オーバーライドしている
	 * @param map
	 */
	@Override
	public void setCameraFirstPos(GoogleMap map) {
		// Without the real-location build flag the parent's default first position is used;
		// otherwise tracking is switched off and the camera moves straight to the latest fix.
		if (!JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
			super.setCameraFirstPos(map);
			return;
		}

		locationTrackEnabled = false;
		moveCamera(map, false, getLatestWGS());
	}
	

	// 初期値セット
	private void BundleSetParam() {
		// Reads the FROM and TO points, the search time and a run mode from the intent extras;
		// with no intent or no extras nothing changes.
		Intent intent = this.getIntent();
		if (intent == null) { 
			return;
		} 

		Bundle bundle = intent.getExtras();
		if (bundle == null) { 
			return; 
		}
		
		// カメラを移動させるための経度・緯度のリストを設定
		ArrayList<WGSLatLon> listCamera = new ArrayList<>();

		// 発着時刻
		setSearchInfo(
				JDSBundleUtil.getTimeTypeInteger(bundle),
				JDSBundleUtil.getCalendarInteger(bundle)
				);
		
		// 出発地
		String loc = JDSBundleUtil.getString(bundle, "FROM_NAME");
		// A FROM point is set only when FROM_NAME is not empty. An empty FROM_NR means a landmark
		// whose route name is its display name; otherwise the item type is copied from the first
		// block marker with that route name, staying LANDMARK when none matches.
		if (!StringUtil.isEmpty(loc)) {
			String latlon = JDSBundleUtil.getString(bundle,"FROM_LATLON");
			listCamera.add(new WGSLatLon(latlon));

			// 出発地を設定
			String nr = JDSBundleUtil.getString(bundle, "FROM_NR");
			ITEM_TYPE itemType = ITEM_TYPE.ITEM_TYPE_LANDMARK;
			if (StringUtil.isEmpty(nr)) {
				itemType = ITEM_TYPE.ITEM_TYPE_LANDMARK;
				nr = loc;
			} else {
				NorikaeMarker obj = MarkerBlockMarkerNR(nr);
				if (obj != null) {
					itemType = obj.itemType;
				}
			}

			// Passing false for myspot means the point is also written to the history, unless its
			// type is UNKNOWN.
			setFromToPoint(MARKER_TYPE.FROM, loc, new WGSLatLon(latlon), itemType, nr, false);
		}

		// 目的地
		loc = JDSBundleUtil.getString(bundle, "TO_NAME");
		if (!StringUtil.isEmpty(loc)) {			
			String latlon = JDSBundleUtil.getString(bundle,"TO_LATLON");			
			listCamera.add(new WGSLatLon(latlon));

			// 目的地を設定
			String nr = JDSBundleUtil.getString(bundle, "TO_NR");
			ITEM_TYPE itemType = ITEM_TYPE.ITEM_TYPE_LANDMARK;
			if (StringUtil.isEmpty(nr)) {
				itemType = ITEM_TYPE.ITEM_TYPE_LANDMARK;
				nr = loc;
			} else {
				NorikaeMarker obj = MarkerBlockMarkerNR(nr);
				if (obj != null) {
					itemType = obj.itemType;
				}
			}

			setFromToPoint(MARKER_TYPE.TO, loc, new WGSLatLon(latlon), itemType, nr, false);
		}

		// カメラ移動
		if (listCamera.size() == 1) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					listCamera.get(0).toLatLng(),
					13));
		} else if (listCamera.size() == 2) {
			LatLngBounds.Builder builder = LatLngBounds.builder();
			// Moves the two points 0.1 degrees apart on each axis, so the bounds are never empty,
			// even for identical points. For example latitudes 35.10 and 35.00 become 35.20 and
			// 34.90, and two equal latitudes 35.00 become 34.90 and 35.10.
			if (listCamera.get(0).Lat > listCamera.get(1).Lat) {
				listCamera.get(0).Lat += 0.1;
				listCamera.get(1).Lat -= 0.1;				
			} else {
				listCamera.get(1).Lat += 0.1;
				listCamera.get(0).Lat -= 0.1;					
			}
			
			if (listCamera.get(0).Lon > listCamera.get(1).Lon) {
				listCamera.get(0).Lon += 0.1;
				listCamera.get(1).Lon -= 0.1;				
			} else {
				listCamera.get(1).Lon += 0.1;
				listCamera.get(0).Lon -= 0.1;					
			}
			
			for (WGSLatLon latlon : listCamera) {
				builder.include(latlon.toLatLng());				
			}
			// The bounds are fitted with 100 pixels of padding on each side.
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
		}

		// A non-zero NORIKAE_RUN_MODE presses the search button at once, unless a questionnaire is
		// pending; onNewIntent opens that questionnaire right after this method returns.
		if (JDSBundleUtil.getInteger(bundle,"NORIKAE_RUN_MODE") != 0) {
			// 実行モードが指定されていたら、検索を実行
			if (!QuestionExist()) {
				findViewById(R.id.button_search).performClick();
			}
		}
	}

	// 経路始点
	ITEM_TYPE fromItemType = ITEM_TYPE.ITEM_TYPE_UNKNOWN;
	// 経路終点
	ITEM_TYPE toItemType = ITEM_TYPE.ITEM_TYPE_UNKNOWN;

	/**
	 * 探索地点をセット。履歴へ追加も行う
	 * @param markerType 始点なのか終点なのか
	 * @param name 地点名
	 * @param latlon 地点位置
	 * @param itemType アイテムの種類（駅かどうか）
	 * @param nr 経路検索用の名称
	 * @param myspot マイスポットに登録済み
	 */
	public void setFromToPoint(MARKER_TYPE markerType, String name, WGSLatLon latlon, 
			ITEM_TYPE itemType, String nr, boolean myspot) {
		// The marker goes first, replacing any existing FROM or TO marker through setMarkerFromTo,
		// then the history entry, then the text view and the stored route name.
		if (markerType == MARKER_TYPE.FROM) {
			addMarkerFromTo(MARKER_TYPE.FROM, latlon, name);
		} else {			
			addMarkerFromTo(MARKER_TYPE.TO,latlon, name);
		}
		
		// マイスポットに登録の場合は、履歴に追加しない
		if (!myspot) {
			// 履歴へ追加
			HistoryAdd(name, nr, latlon, itemType);
		}
		
		// 発着地点の表示更新
		setFromToTextView(markerType, name, itemType, nr);
	}
	
	/**
	 * 発着地点の表示文字列を設定（変更）する
	 * @param markerType 出発地か到着地か
	 * @param name 地点名
	 * @param itemType アイテムの種類
	 * @param nr 経路検索用の名称
	 */
	public void setFromToTextView(MARKER_TYPE markerType, 
			String name, ITEM_TYPE itemType, String nr) {
		// Besides the text, this stores the item type and route name of the side that
		// SearchStartActivity sends as FROM_NR or TO_NR. name must not be null, because equals is
		// called on it.
		TextView view = null;

		// A placeholder meant for the other side is swapped, so a point named with the goal
		// placeholder shows the start placeholder when it becomes FROM, and the reverse for TO.
		if (markerType == MARKER_TYPE.FROM) {
			view = (TextView)findViewById(R.id.fromStationValue);
			if (name.equals(getString(R.string.norikae_marker_goal)))
				name = getString(R.string.norikae_marker_start);
			fromItemType = itemType;
			fromNameForRouteSearch = nr;
		} else { // TO
			view = (TextView)findViewById(R.id.toStationValue);
			if (name.equals(getString(R.string.norikae_marker_start)))
				name = getString(R.string.norikae_marker_goal);
			toItemType = itemType;
			toNameForRouteSearch = nr;
		}

		// The shown text goes through localizedString, so a route name from the data is displayed
		// in the app language.
		view.setText(JDSTranslateDataManager.getInstance().localizedString(name));
	}

	/**
	 * The position marker; created lazily by updateMyPos and never placed in mMarkers.
	 */
	private Marker mGpsMarker; //ＧＰＳの現在地のマーカー

	/**
	 * A tap on empty map clears the selection, which also removes the temporary marker.
	 */
	@Override
	public void onMapClick(LatLng point) {
		setSelectedMarker(null);
	}

	/**
	 * マップの長押し処理
	 */
	@Override
	public void onMapLongClick(LatLng point) {
		// A long press while something is selected only clears the selection. Otherwise it
		// describes the raw point with placeholder names and the UNKNOWN type, puts a temporary
		// marker there, and the info window opens when the camera animation finishes.
		if (isSelectedMarker()) {
			setSelectedMarker(null);
			return;
		}
		
		// マーカーを設置
		selectedMarkerInfo = new NorikaeMarkerInfo(
				new WGSLatLon(point),
				getString(R.string.norikae_marker_start),
				getString(R.string.norikae_marker_goal),
				getString(R.string.norikae_marker_position),
				ITEM_TYPE.ITEM_TYPE_UNKNOWN);
		Marker marker = addMarkerFromTo(MARKER_TYPE.TEMP, new WGSLatLon(point),"");
		moveCamera2Marker(marker, _CAMERA_DURATION_NORMAL);
	}
	
	@Override
	public void onMarkerDragStart(Marker marker) {
	}
	@Override
	public void onMarkerDrag(Marker marker) {
	}
	/**
	 * マーカードラッグ終了時
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Only FROM and TO markers are draggable. After a drag the point no longer matches the
		// named place, so its text falls back to the placeholder with UNKNOWN type and an empty
		// route name, and the marker title becomes the position placeholder.
		MARKER_TYPE markerType = getMarkerType(marker);
		if (markerType == MARKER_TYPE.FROM) {
			setFromToTextView(MARKER_TYPE.FROM,getString(R.string.norikae_marker_start),ITEM_TYPE.ITEM_TYPE_UNKNOWN,"");
			mMarkers[markerType.ordinal()].setTitle(getString(R.string.norikae_marker_position));
		} else if (markerType == MARKER_TYPE.TO) {
			setFromToTextView(MARKER_TYPE.TO,getString(R.string.norikae_marker_goal),ITEM_TYPE.ITEM_TYPE_UNKNOWN,"");
			mMarkers[markerType.ordinal()].setTitle(getString(R.string.norikae_marker_position));
		}
	}

	/**
	 * Pairs a block marker with the visibility to give it; the stack lists collect these and
	 * MarkerStackListFlushInner applies them.
	 */
	public class MarkerStack {
		NorikaeMarker marker;
		NorikaeMarkerState markerState;
	}
	/**
	 * The ordinals of FROM, TO and TEMP index mMarkers, so the order of these constants must not
	 * change.
	 */
	public static enum MARKER_TYPE {
		FROM,
		TO,
		TEMP,
		UNKNOWN
	}

	// インフォウィンドウで発着地点に設定時に使う情報
	private NorikaeMarkerInfo selectedMarkerInfo;

	// *******************************************************************************************
	// *********************************** マップマーカーアクション系 ********************************
	// *******************************************************************************************

	private boolean mMarkerIsInsideArea;
	//0番目は出発地、1番目は到着地、2番目はその他の位置のマーカーが入る。
	private Marker[] mMarkers;
	//選択されているマーカーが入る。初期値はnull
	private Marker mSelectedMarker = null;

	/**
	 * 出発地・到着地・一時マーカーを地図に追加し、種類ごとに保持する
	 * @param type マーカーの種類
	 * @param latlon 位置
	 * @param title タイトル
	 * @return 追加したマーカー
	 */
	public Marker addMarkerFromTo(MARKER_TYPE type, WGSLatLon latlon, String title) {
		// FROM and TO get the start or goal icon and can be dragged; TEMP and any other type get
		// the plain marker icon and stay fixed. The new marker replaces whatever held its slot.
		int icon = R.drawable.ico_marker;
		boolean draggable = true;
		if (type == MARKER_TYPE.FROM) {
			icon = R.drawable.ico_start;
		} else if (type == MARKER_TYPE.TO) {
			icon = R.drawable.ico_goal;
		} else {
			draggable = false;
		}

		MarkerOptions opt = new MarkerOptions();
		opt.position(latlon.toLatLng());
		opt.title(title);
		opt.icon(BitmapDescriptorFactory.fromResource(icon));
		opt.draggable(draggable);
		Marker marker = mMap.addMarker(opt);
		setMarkerFromTo(type, marker);
		return marker;
	}

	/**
	 * マーカーの種類を取得する getMarkerType
	 * @param marker 種類を知りたいマーカー
	 * @return マーカーの種類
	 */
	public MARKER_TYPE getMarkerType(Marker marker) {
		// Looks the marker up by id in the three slots and returns UNKNOWN when it holds none of
		// them, for example a block marker; marker must not be null.
		MARKER_TYPE ret = MARKER_TYPE.UNKNOWN;

		for (int i = 0; i < 3; i++) {
			if (mMarkers[i] != null){
				if (mMarkers[i].getId().equals(marker.getId())){
					if (i == MARKER_TYPE.FROM.ordinal()) {
						ret = MARKER_TYPE.FROM;
					}
					if (i == MARKER_TYPE.TO.ordinal()) {
						ret = MARKER_TYPE.TO;
					}
					if (i == MARKER_TYPE.TEMP.ordinal()) {
						ret = MARKER_TYPE.TEMP;
					}
					break;  
				}
			}
		}
		return ret;
	}

	/**
	 * 既存のマーカーを除去して、mMarkersのtypeの位置に代入する。
	 * @param type MARKER_TYPEのFROMかTOなど
	 * @param marker 設定するマーカー
	 */
	public void setMarkerFromTo(MARKER_TYPE type, Marker marker) {
		// The old marker is removed before the new one is stored, so each slot holds at most one
		// map marker; passing null just empties the slot.
		int type2 = type.ordinal();
		removeMarkerFromTo(type);
		mMarkers[type2] = marker;
	}

	/**
	 * 引数に渡された種類のマーカーをremoveする。
	 * @param type removeしたいマーカーの種類
	 */
	public void removeMarkerFromTo(MARKER_TYPE type) {
		// The info window is hidden before the marker is removed from the map and the slot
		// emptied; an empty slot is left as it is.
		int type2 = type.ordinal();
		if (mMarkers[type2] != null){
			mMarkers[type2].hideInfoWindow();
			mMarkers[type2].remove();
			mMarkers[type2] = null;
		}
	}

	/**
	 * 選ばれたマーカーを選択状態に設定する。
	 * @param marker 選ばれたマーカーオブジェクト
	 */
	public void setSelectedMarker(Marker marker) {
		// When something was selected, its info window is hidden and the TEMP slot is always
		// emptied, so the long-press marker disappears with any change of selection while FROM and
		// TO stay.
		if (mSelectedMarker != null){
			mSelectedMarker.hideInfoWindow();
			setMarkerFromTo(MARKER_TYPE.TEMP, null);
		}
		mSelectedMarker = marker;
	}

	/**
	 * マーカーが選ばれているかを確認する
	 * @return 選ばれていたならtrueで、選ばれていないならfalse
	 */
	public boolean isSelectedMarker() {
		return mSelectedMarker != null;
	}

	/**
	 * 出発地・到着地を入れ替える。
	 */
	public void swapFromToMarker() {
		// With both markers the positions, titles, item types and route names change sides; with
		// one marker it moves to the other side and the side it left gets an empty name; with none
		// nothing happens.
		Marker fromMarker = getMarkerFromTo(MARKER_TYPE.FROM);
		Marker toMarker = getMarkerFromTo(MARKER_TYPE.TO);
		TextView toView = (TextView)findViewById(R.id.toStationValue);
		TextView fromView = (TextView)findViewById(R.id.fromStationValue);

		if (fromMarker == null && toMarker == null) {
			return;
		}

		if (fromMarker != null && toMarker != null) {
			addMarkerFromTo(MARKER_TYPE.FROM, new WGSLatLon(toMarker.getPosition()), toView.getText().toString());
			addMarkerFromTo(MARKER_TYPE.TO, new WGSLatLon(fromMarker.getPosition()), fromView.getText().toString());
			// The from text has to be captured here, because the first setFromToTextView call
			// below rewrites the from view.
			String fromTitle = fromView.getText().toString();
			String nameForRouteSearch = toNameForRouteSearch;
			String nameForRouteSearch2 = fromNameForRouteSearch;
			// These locals hold the field values before the first setFromToTextView call
			// overwrites the FROM type and route name.
			ITEM_TYPE toItemType = this.toItemType;
			ITEM_TYPE fromItemType = this.fromItemType;
			setFromToTextView(MARKER_TYPE.FROM,toView.getText().toString(),toItemType,nameForRouteSearch);
			setFromToTextView(MARKER_TYPE.TO,fromTitle,fromItemType,nameForRouteSearch2);
		} else if (fromMarker != null) {
            addMarkerFromTo(MARKER_TYPE.TO, new WGSLatLon(fromMarker.getPosition()), fromView.getText().toString());
            removeMarkerFromTo(MARKER_TYPE.FROM);
			setFromToTextView(MARKER_TYPE.TO,fromView.getText().toString(),fromItemType,fromNameForRouteSearch);
			setFromToTextView(MARKER_TYPE.FROM,"",ITEM_TYPE.ITEM_TYPE_UNKNOWN,"");

		} else if (toMarker != null) {
            addMarkerFromTo(MARKER_TYPE.FROM, new WGSLatLon(toMarker.getPosition()), toView.getText().toString());
            removeMarkerFromTo(MARKER_TYPE.TO);
			setFromToTextView(MARKER_TYPE.FROM,toView.getText().toString(),toItemType,toNameForRouteSearch);
			setFromToTextView(MARKER_TYPE.TO,"",ITEM_TYPE.ITEM_TYPE_UNKNOWN,"");

		}
	}

	/**
	 * Returns the marker in that slot, or null when that side is not set.
	 */
	public Marker getMarkerFromTo(MARKER_TYPE type) {
		int type2 = type.ordinal();
		return mMarkers[type2];
	}

	/**
	 * 駅・ランドマークのマーカーを読み込み、ブロックに振り分ける
	 */
	public void loadMarker(ArrayList<RMNode> nodeList, ArrayList<LandmarkData> landmarkList) {
		// Builds the marker blocks from the loaded nodes and landmarks, normalises their readings,
		// marks the blocks ready and shows the blocks around the current camera position.
		LogManager.d("start");	
		ArrayList<String> yomiList = new ArrayList<>();

		BitmapDescriptor bitmapLandMark = BitmapDescriptorFactory.fromResource(R.drawable.ico_marker);
		BitmapDescriptor bitmapStation = BitmapDescriptorFactory.fromResource(R.drawable.ico_busstop);
		BitmapDescriptor bitmapStationMin = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_station);
		BitmapDescriptor bitmapStation2 = BitmapDescriptorFactory.fromResource(R.drawable.ico_ferry);
		BitmapDescriptor bitmapLandMarkMin = BitmapDescriptorFactory.fromResource(R.drawable.busminiicon_red);
		BitmapDescriptor bitmapStationMin2 = BitmapDescriptorFactory.fromResource(R.drawable.busminiicon_blue);

		// In the all-markers build the grid covers the data's own bounding box, padded by 0.01
		// degrees, for example a northernmost latitude of 35.30 gives a north-east corner of
		// 35.31; these corners then decide the grid size in MarkerBlockInit.
		if (JDSBuildConfig.isEnableNorikaeMarkerAll()) {
			// すべてのマーカーを表示する場合、地点の幅を取得しておく
			List list = new ArrayList();
			if (!CommonUtil.isListEmpty(nodeList)) {
				list.addAll(nodeList);
			}
			if (!CommonUtil.isListEmpty(landmarkList)) {
				list.addAll(landmarkList);
			}
			ArrayList<LatLng> markerEnd = markerEnd(list);
			mCoordNE = new LatLng(markerEnd.get(0).latitude + 0.01, markerEnd.get(0).longitude + 0.01);
			mCoordSW = new LatLng(markerEnd.get(1).latitude - 0.01, markerEnd.get(1).longitude - 0.01);
		}

		// MarkerBlockInit creates the empty block lists, so it must run before the two load
		// methods add markers into them.
		MarkerBlockInit();

		loadMarkerNode(nodeList, yomiList,
				bitmapStationMin, bitmapStation, bitmapStation2, bitmapStationMin2);
		loadMarkerLandmark(landmarkList, yomiList, bitmapLandMark, bitmapLandMarkMin);

		// 読み仮名の正規化
		YomiganaNormalize(yomiList);
		
		// The flag is set only after every block is filled; it unlocks MarkerBlockUpdate,
		// BundleSetParam through onNewIntent, and the traffic check.
		isReadyMarkerBlock = true;
		
		MarkerBlockUpdate(mMap.getCameraPosition());

		LogManager.d("end");		
	}
	
	/**
	 * ノード（駅・バス停・フェリー）のマーカーを作成してブロックに追加する
	 *
	 * @param nodeList ノード一覧
	 * @param yomiList 読み仮名の追加先
	 * @param bitmap32 駅のアイコン
	 * @param bitmap44 バス停のアイコン
	 * @param bitmap64 フェリーのアイコン
	 * @param bitmap44min バス停・フェリーの縮小表示用アイコン
	 */
	private void loadMarkerNode(ArrayList<RMNode> nodeList, ArrayList<String> yomiList,
			BitmapDescriptor bitmap32, BitmapDescriptor bitmap44, BitmapDescriptor bitmap64, BitmapDescriptor bitmap44min) {
		// Only marker options are built here; the real map markers are created lazily when a block
		// is flushed. Stations use the station icon at both sizes, ferries the ferry icon with the
		// small blue icon, and all other node types count as bus stops with the bus stop icon and
		// the small blue icon.
		LogManager.d("start");
		LogManager.d(String.format("num[%d]", CommonUtil.getListSize(nodeList)));
		JDSTranslateDataManager transdateDM = JDSTranslateDataManager.getInstance();
		for(RMNode data : nodeList) {
			LatLng latlng = new LatLng(data.coord.Lat, data.coord.Lon);
			String name = data.nameForRouteSearch;
			String title = transdateDM.localizedString(name);

			ITEM_TYPE itemType = ITEM_TYPE.ITEM_TYPE_BUSSTOP;
			BitmapDescriptor image32 = bitmap44min;
			BitmapDescriptor image44 = bitmap44;
			if (data.type == RMNode.Type.Station) {
				itemType = ITEM_TYPE.ITEM_TYPE_STATION;
				image32 = bitmap32;
				image44 = bitmap32;
			} else if (data.type == RMNode.Type.Ferry) {
				itemType = ITEM_TYPE.ITEM_TYPE_FERRY;
				image32 = bitmap44min;
				image44 = bitmap64;
			}

			MarkerOptions opt = new MarkerOptions();
			opt.position(latlng);
			opt.title(title);
			opt.icon(image44);
			opt.draggable(false);
			
			// Empty readings are not added to the list passed to the normaliser.
			String yomigana = YomiganaGet(name);
			// Nodes pass an empty string in the position where landmarks pass their ItemId.
			NorikaeMarker marker = new NorikaeMarker(data.name, name, yomigana, "", itemType, opt);
			if (!StringUtil.isEmpty(yomigana)) {
				yomiList.add(yomigana);
			}
			
			MarkerOptions optMin = new MarkerOptions();
			optMin.position(latlng);
			optMin.icon(image32);
			optMin.draggable(false);
			
			// The small-icon options are stored next to the normal ones so the zoom state can
			// switch between them without rebuilding the marker.
			marker.markerOptionsMin = optMin;
			MarkerBlockAddMarkerToBlock(marker, latlng);

		}

		LogManager.d("end");
	}
	
	
	/**
	 * ランドマークのマーカーを作成してブロックに追加する
	 * @param landmarkList ランドマーク一覧
	 * @param yomiList 読み仮名の追加先
	 * @param bitmapLandMark ランドマークのアイコン
	 * @param bitmapStationMin 縮小表示用アイコン
	 */
	private void loadMarkerLandmark(ArrayList<LandmarkData> landmarkList, ArrayList<String> yomiList,
			BitmapDescriptor bitmapLandMark, BitmapDescriptor bitmapStationMin) {
		// Every landmark uses the same two icons, and its title serves as both display name and
		// route name.
		LogManager.d("start");
		LogManager.d(String.format("num[%d]", CommonUtil.getListSize(landmarkList)));
		for(LandmarkData data : landmarkList) {
			LatLng latlng = data.LatLon.toLatLng();
			String title = data.Title;
			String yomiganaData = data.Yomi;

			MarkerOptions opt = new MarkerOptions();
			opt.position(latlng);
			opt.title(title);
			opt.icon(bitmapLandMark);
			opt.draggable(false);

			NorikaeMarker marker = new NorikaeMarker(title, title, yomiganaData,
					data.ItemId, ITEM_TYPE.ITEM_TYPE_LANDMARK, opt);
			if (!StringUtil.isEmpty(yomiganaData)) {
				yomiList.add(yomiganaData);
			}
			
			MarkerOptions optMin = new MarkerOptions();
			optMin.position(latlng);
			optMin.icon(bitmapStationMin);
			optMin.draggable(false);
			
			marker.markerOptionsMin = optMin;
			MarkerBlockAddMarkerToBlock(marker, latlng);
		}
		LogManager.d("end");
	}

	/**
	 * 地点群の北東端（0番目）と南西端（1番目）を求める
	 */
	private ArrayList<LatLng> markerEnd(List markerList) {
		// The extremes start inverted, so the first valid point sets all four bounds; invalid
		// positions are skipped. With no valid point the result stays at (-90, -180) and (90,
		// 180). Any item that is not an RMNode is cast to LandmarkData.
		LogManager.d("start");		
		double latMax = -90;
		double longMax = -180;
		double latMin = 90;
		double longMin = 180;

		for (Object object : markerList) {
			WGSLatLon position;
			if (object instanceof  RMNode) {
				position = ((RMNode)object).coord;
			} else {
				position = ((LandmarkData)object).LatLon;
			}
			if (!WGSLatLon.isValid(position)) {
				continue;
			}
			double latitude = position.Lat;
			double longitude = position.Lon;

			if (latitude > latMax) {
				latMax = latitude;
			}

			if (longitude > longMax) {
				longMax = longitude;
			}
			if (latitude  < latMin) {
				latMin = latitude;
			}
			if (longitude < longMin) {
				longMin = longitude;
			}
		}

		// LatLngに変換
		ArrayList<LatLng> latLngList = new ArrayList<>();
		latLngList.add(new LatLng(latMax, longMax));
		latLngList.add(new LatLng(latMin, longMin));

		LogManager.d("end");
		return latLngList;
	}

	/**
	 * A negative screen offset moves the camera centre upward, so the marker ends up 50 dp below
	 * the centre, below the info window that opens over it.
	 */
	static final int _MOVE_CAM_Y_PLUS = -50;

	/**
	 * カメラを選択したマーカーの位置に合わせて移動し、移動後にinfoWindowを表示
	 * @param marker
	 */
	private void moveCamera2Marker(Marker marker, int duration) {
		// The info window opens only in onFinish; a cancelled animation leaves it closed.
		if (marker == null) {
			LogManager.e("marker is null.");
			return;
		}

		LatLng markerPoint = marker.getPosition();

		// マーカーより50dp上の位置をカメラの中心にする
		Point screenPoint = mMap.getProjection().toScreenLocation(markerPoint);
		// The offset is converted from dp to pixels before being added, so the gap is the same on
		// screens of any density.
		screenPoint.y += CommonUtil.DPToPX(this, _MOVE_CAM_Y_PLUS);
		LatLng newMarkerPoint = mMap.getProjection().fromScreenLocation(screenPoint);

		//カメラを移動します
		mMap.animateCamera(CameraUpdateFactory.newLatLng(newMarkerPoint),
				duration, new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						// カメラ移動が終わったら、InfoWindowを表示
						InfoWindowShow(marker);
					}
					@Override
					public void onCancel() {
						// 何もしない
					}
				});
	}
	
    /**
     * The three display modes of block markers: hidden, normal icon, and small icon.
     */
    public enum NorikaeMarkerState {
    	InVisivle,
    	VisibleNormal,
    	VisibleMin
    }
    
    // 可視化する境界位置のズームレベル
    final float markerZoomLimit = 13;
    /**
     * A zoom above 16.5 shows normal icons, above 13 up to 16.5 small icons, and 13 or less hides
     * them; at zoom 14, for example, the small icons are shown.
     */
    final float markerZoomMinLimit = 16.5f;
    
    /**
     * The mode last applied to the map; MarkerBlockUpdateZoom compares against it to skip work
     * when the mode does not change.
     */
    NorikaeMarkerState markerState = NorikaeMarkerState.InVisivle;

    /**
     * Both stay null outside the all-markers build; when set, the south-west corner is the grid
     * origin and the pair fixes the grid size.
     */
    private LatLng mCoordSW; //地点群の南西端
    private LatLng mCoordNE; //地点群の北東端

    /**
     * 現在の表示状態で地図に表示されているマーカーを取得する
     * @param marker 対象のマーカー
     * @return 表示中のマーカー。非表示ならnull
     */    
    Marker currentVisibleMarker(NorikaeMarker marker) {
    	// Returns the map marker matching the current mode, or null when markers are hidden or
    	// that size has not been created yet.
    	Marker result = null;
    	switch (markerState) {
		case VisibleMin:
			{
				result = marker.markerMin;
			}
			break;
		case VisibleNormal:
			{
				result = marker.marker;
			}
			break;
		default:
			break;
		}
    	return result;
    }
    
    /**
     * マーカーの表示・非表示をコントロールする
     * @param marker
     * @param isFlag
     */
    public void MarkerSetVisible(Marker marker, boolean isFlag) {
    	// Null markers are skipped, because a block marker's normal or small map marker may not
    	// exist yet.
    	if (marker == null)
    		return;
		marker.setVisible(isFlag);
    }

	// *******************************************************************************************
	// *************************************** インフォウインドウ系 ***************************************
	// *******************************************************************************************

	private ViewGroup infoWindow;
	/**
	 * One inflated view is reused for every info window, so each field is reset in getInfoWindow
	 * on every show.
	 */
	private TextView infoTitle;
	private ImageView infoImageViewMyspot;
	private Button infoButtonFrom;
	private Button infoButtonTo;
	private Button infoButtonTimetable;
	private Button infoButtonSekkin;
	private OnInfoWindowElemTouchListener infoButtonFromListener ;
	private OnInfoWindowElemTouchListener infoButtonToListener;
	private OnInfoWindowElemTouchListener infoButtonTimetableListener;
	private OnInfoWindowElemTouchListener infoButtonSekkinListener;
	private OnInfoWindowElemTouchListener infoImageViewMyspotListener;
	private GoogleMap.InfoWindowAdapter infoWindowAdapter;	

	/**
	 * インフォウィンドウの初期化処理
	 */
	private void InfoWindowInit() {
        //アイコンのサイズ分tap判定範囲を広げる
		mapFragment.mMapWrapperLayout.init(mMap,NorikaeMarker.iconSize(this, ITEM_TYPE.ITEM_TYPE_LANDMARK).y);
		
        // Google Maps draws an info window as a still image, so each button is wired through an
        // OnInfoWindowElemTouchListener and registered with the wrapper layout, which turns
        // touches on the map into button clicks; the wrapper's tap area is widened by the landmark
        // icon height.
        infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.node_infowindow, null);
        infoTitle = (TextView)infoWindow.findViewById(R.id.node_title);
        infoButtonFrom = (Button)infoWindow.findViewById(R.id.button_node_from);
        infoButtonTo = (Button)infoWindow.findViewById(R.id.button_node_to);
        infoButtonTimetable = (Button)infoWindow.findViewById(R.id.button_node_timetable);
        infoButtonSekkin = (Button)infoWindow.findViewById(R.id.button_node_sekkin);        
        infoImageViewMyspot = (ImageView)infoWindow.findViewById(R.id.imageview_myspot);

        // English button labels get a smaller text size of 14 to fit.
        if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
        	infoButtonFrom.setTextSize(14);
        	infoButtonTo.setTextSize(14);
        }

        infoButtonFromListener = new OnInfoWindowElemTouchListener(infoButtonFrom,
                mapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                InfoWindowActionFrom();
            }
        };
        infoButtonFrom.setOnTouchListener(infoButtonFromListener);
        mapFragment.mMapWrapperLayout.ClickableViewAdd(infoButtonFrom);

        infoButtonToListener = new OnInfoWindowElemTouchListener(infoButtonTo,
                mapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                InfoWindowActionTo();
            }
        };
        infoButtonTo.setOnTouchListener(infoButtonToListener);
        mapFragment.mMapWrapperLayout.ClickableViewAdd(infoButtonTo);

        infoButtonTimetableListener = new OnInfoWindowElemTouchListener(infoButtonTimetable,
                mapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                InfoWindowActionTimetable();
            }
        };
        infoButtonTimetable.setOnTouchListener(infoButtonTimetableListener);
        mapFragment.mMapWrapperLayout.ClickableViewAdd(infoButtonTimetable);
        
        infoButtonSekkinListener = new OnInfoWindowElemTouchListener(infoButtonSekkin,
                mapFragment.mMapWrapperLayout) {
            @Override
            protected void onClickConfirmed() {
                InfoWindowActionSekkin();
            }
        };
        infoButtonSekkin.setOnTouchListener(infoButtonSekkinListener);
        mapFragment.mMapWrapperLayout.ClickableViewAdd(infoButtonSekkin);

        // The my-spot icon is made visible and wired only in builds with MySpot2 enabled.
        if (JDSBuildConfig.isEnableMySpot2()) {
        	infoImageViewMyspot.setVisibility(View.VISIBLE);          	
	        infoImageViewMyspotListener = new OnInfoWindowElemTouchListener(infoImageViewMyspot,
	                mapFragment.mMapWrapperLayout) {
	            @Override
	            protected void onClickConfirmed() {
	                InfoWindowActionMyspot();
	            }
	        };
	        infoImageViewMyspot.setOnTouchListener(infoImageViewMyspotListener);
	        mapFragment.mMapWrapperLayout.ClickableViewAdd(infoImageViewMyspot);
        }

        // Called by the map whenever an info window is drawn; it fills the shared view, registers
        // it with the wrapper for touch routing, marks the marker as selected and decides which
        // buttons appear.
        infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
			@Override
			public ViewGroup getInfoWindow(final Marker marker) {

				// When nothing was prepared for this marker, a free-point description of its
				// position with placeholder names and the UNKNOWN type is used.
				if (selectedMarkerInfo == null) {
					// 何も選択されていなかった場合、
					// マーカー情報を生成
					selectedMarkerInfo = new NorikaeMarkerInfo(
							new WGSLatLon(marker.getPosition()),
							getString(R.string.norikae_marker_start),
							getString(R.string.norikae_marker_goal),
							getString(R.string.norikae_marker_position),
							ITEM_TYPE.ITEM_TYPE_UNKNOWN);
				}

				// タイトル部に地点名表示
				infoTitle.setText(
						JDSTranslateDataManager.getInstance().localizedString(
								selectedMarkerInfo.nameForInfoWindow));

				
				// The tap area is widened by the icon height only when the marker is a normal-size
				// block marker around the current block; otherwise the offset stays 0.
				int infoMarkerHeightOffset = 0;
				NorikaeMarker markerNode = MarkerBlockMarker(marker, currentBlockPoint);
				if (markerNode != null) {
					// iconのサイズ分tap判定範囲を広げる
					infoMarkerHeightOffset = markerNode.iconSize(NorikaeTouchActivity.this).y;
				}

				mapFragment.mMapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow, infoMarkerHeightOffset);
				
				// 選択されたマーカーを設定
				setSelectedMarker(marker);            	
				
				// The timetable button appears only for stations, bus stops and ferries, and then
				// only when the area check passed in the all-markers build, or otherwise when
				// either the route name or the display name has a timetable.
				int visibility = View.GONE;
				if ((selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION
						|| selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP
						|| selectedMarkerInfo.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY)
						&& ((JDSBuildConfig.isEnableNorikaeMarkerAll()) ? 
								mMarkerIsInsideArea : 
									CommonUtil.isTimetableEnableWithStationName(NorikaeTouchActivity.this, selectedMarkerInfo.nameForRouteSearch)
									|| CommonUtil.isTimetableEnableWithStationName(NorikaeTouchActivity.this, selectedMarkerInfo.name)))
					visibility = View.VISIBLE;
				// 各ボタンの有効・無効化の設定
				int visibility2 = View.GONE;
				// The approach button appears only for bus stops.
				if (selectedMarkerInfo.itemType == ITEM_TYPE.ITEM_TYPE_BUSSTOP) {
					visibility2 = View.VISIBLE;
				}

				// The view is reused and drawn as an image, so pressed states are cleared each
				// time to stop a previous tap's highlight showing.
				infoButtonTimetable.setVisibility(visibility);
				infoButtonTimetable.setPressed(false);

				infoButtonSekkin.setVisibility(visibility2);
				infoButtonSekkin.setPressed(false);
				
				infoButtonFrom.setPressed(false);
				infoButtonTo.setPressed(false);

                return infoWindow;

			}
			// Returning null here is fine, because getInfoWindow always returns a view and the map
			// uses that one.
			@Override
			public View getInfoContents(Marker marker) {
				// getInfoWindowの表示を使う
				return null;
			}
		};
		mMap.setInfoWindowAdapter(infoWindowAdapter);
	}
	/**
	 * インフォウィンドウでの「出発地」ボタン
	 */
	private void InfoWindowActionFrom() {
		// Uses the info's from-side text, then clears the prepared info and the selection, which
		// also removes the temporary marker now replaced by the FROM marker.
		setFromToPoint(MARKER_TYPE.FROM, 
				selectedMarkerInfo.nameForTextViewFrom,
				selectedMarkerInfo.latlon,
				selectedMarkerInfo.itemType,
				selectedMarkerInfo.nameForRouteSearch,false);

		selectedMarkerInfo = null;
		setSelectedMarker(null);
	}
	/**
	 * インフォウィンドウでの「到着地」ボタン
	 */
	private void InfoWindowActionTo() {
		// The same as the from action but for the TO side, using the info's to-side text.
		setFromToPoint(MARKER_TYPE.TO, 
				selectedMarkerInfo.nameForTextViewTo,
				selectedMarkerInfo.latlon,
				selectedMarkerInfo.itemType,
				selectedMarkerInfo.nameForRouteSearch,false);
		selectedMarkerInfo = null;
		setSelectedMarker(null);
	}

	/**
	 * インフォウィンドウでの「時刻表」ボタン
	 */
	private void InfoWindowActionTimetable() {
		// The NagoyaKotsu build opens a timetable page in the browser; every other build loads the
		// timetable in the app.
		LogManager.d("");

    	if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
    		InfoWindowActionTimetableNagoyaKotsu();
    	} else {
    		InfoWindowActionTimetableGeneral();    		
    	}
	}
	/**
	 * インフォウィンドウでの「接近」ボタン
	 */
	private void InfoWindowActionSekkin() {
		// As with the timetable button, the NagoyaKotsu build opens a browser page and the others
		// load data in the app.
		LogManager.d("");

    	if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
    		InfoWindowActionSekkinNagoyaKotsu();
    	} else {
    		InfoWindowActionSekkinGeneral();    		
    	}
	}
	/**
	 * 選択地点の時刻表データを非同期で取得する
	 */
   	private void InfoWindowActionTimetableGeneral() {
   		// The name is read before the selection is cleared, because clearing drops
   		// selectedMarkerInfo. The loader runs asynchronously with the current search time and
   		// reports back through diagramListener to onLoadComplete.
   		LogManager.d("");
		String name = selectedMarkerInfo.nameForInfoWindow;
		selectedMarkerInfo = null;
		setSelectedMarker(null);

		DiagramDataLoader loader = new DiagramDataLoader();
		loader.mKeyTime = searchCalender;
		loader.mFromEkiName = name;
		loader.listener = diagramListener;
		loader.loadAsync(this,
				DiagramDataLoader.APIType.GetDiagramForStation);
	}
	
	/**
	 * 時刻表をブラウザで表示する
	 */
	private void InfoWindowActionTimetableNagoyaKotsu() {
		// Only route names ending in "(agency)" for an agency listed in
		// R.array.timetable_enable_agencys give a page; the suffix is removed to get the name, so
		// with an agency X, "Foo(X)" becomes "Foo". Names with no listed suffix return before the
		// selection is cleared.
		LogManager.d("");

		String name = "";

		String[] agencys = getResources().getStringArray(R.array.timetable_enable_agencys);
		for (String endString : agencys) {
			endString = "(" + endString +")";
			if (selectedMarkerInfo.nameForRouteSearch.endsWith(endString)) {
				name = selectedMarkerInfo.nameForRouteSearch.replace(endString, "");
				break;
			}
		}

		if (name.length() == 0) {
			return;
		}

		String url = "";

		// Bus stops and ferries use the bus timetable URL and stations the station URL; any other
		// type leaves the URL empty, and after the selection is cleared nothing is opened.
		if (selectedMarkerInfo.itemType == ITEM_TYPE.ITEM_TYPE_BUSSTOP
        		|| selectedMarkerInfo.itemType == ITEM_TYPE.ITEM_TYPE_FERRY) {
        	url = getString(R.string.url_browser_timetable_bus)
        			+ "&name=" + JDSNetworkUtil.encodeURL(name);
        } else if (selectedMarkerInfo.itemType == ITEM_TYPE.ITEM_TYPE_STATION) {
        	url = getString(R.string.url_browser_timetable_station)
        			+ "&name=" + JDSNetworkUtil.encodeURL(name);
        }

		selectedMarkerInfo = null;
		setSelectedMarker(null);

		LogManager.d("URL : " + url);
		if (url.length() == 0) {
			return;
		}

		launchWebBrowser(url);
	}

	/**
	 * 選択地点の時刻表データを非同期で取得する
	 */	
	private void InfoWindowActionSekkinGeneral() {
		// This loads the same station timetable as the timetable button and goes through the same
		// direction and timetable dialogs.
		LogManager.d("");

		String name = selectedMarkerInfo.nameForInfoWindow;
		selectedMarkerInfo = null;
		setSelectedMarker(null);

		DiagramDataLoader loader = new DiagramDataLoader();
		loader.mKeyTime = searchCalender;
		loader.mFromEkiName = name;
		loader.listener = diagramListener;
		loader.loadAsync(this,
				DiagramDataLoader.APIType.GetDiagramForStation);
	}
	
	/**
	 * 接近情報をブラウザで表示する
	 */
	private void InfoWindowActionSekkinNagoyaKotsu() {
		// The agency suffix is handled exactly as for the browser timetable, and the stripped name
		// becomes the start parameter of the approach page URL.
		LogManager.d("");

		String name = "";

		String[] agencys = getResources().getStringArray(R.array.timetable_enable_agencys);
		for (String endString : agencys) {
			endString = "(" + endString +")";
			if (selectedMarkerInfo.nameForRouteSearch.endsWith(endString)) {
				name = selectedMarkerInfo.nameForRouteSearch.replace(endString, "");
				break;
			}
		}

		if (name.length() == 0) {
			return;
		}

		String url = getString(R.string.url_browser_sekkin)
				+ "?start=" + JDSNetworkUtil.encodeURL(name);

		// 選択を解除
		selectedMarkerInfo = null;
		setSelectedMarker(null);

		LogManager.d("URL : " + url);
		if (url.length() == 0) {
			return;
		}

		// アクセス
		launchWebBrowser(url);
	}

	/**
	 * インフォウィンドウでの「マイスポット」ボタン
	 */
	private void InfoWindowActionMyspot() {
		// The needed fields are copied before the selection is cleared. Landmarks, free points
		// with the UNKNOWN type, and nodes each take their own path to the my spot list.
		LogManager.d("");
		
		NorikaeMarker.ITEM_TYPE itemType = selectedMarkerInfo.itemType;
		String itemId = selectedMarkerInfo.itemID;
		String title = selectedMarkerInfo.name;
		String nr = selectedMarkerInfo.nameForRouteSearch;
		WGSLatLon latlon = selectedMarkerInfo.latlon;
		
		selectedMarkerInfo = null;
		setSelectedMarker(null);

		if (itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
			// ランドマーク
			InfoWindowActionMyspotLandmark(itemId, title, latlon);
    	} else if (itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN) {
			// 未設定の場合は、地点名を設定させる
			InfoWindowActionMyspotUserSet(latlon);
    	} else  {
			InfoWindowActionMyspotStation(nr, latlon, itemType);
		}

	}
	
	/**
	 * マイスポットにランドマークを登録
	 */
	private void InfoWindowActionMyspotLandmark(final String itemID, final String name, final WGSLatLon latLng) {
		// An empty item id stops here with only a log entry. Otherwise the landmark is loaded in
		// the background; when nothing comes back the point is stored as a plain place with the
		// given name and position, and either way the my spot screen opens at the new entry.
		if (StringUtil.isEmpty(itemID)) {
			LogManager.e("itemID is empty.");
	        return;
		}
		 new AsyncTask<Void, Void, Boolean>() {
			private JDSProgressDialog dialog;
			LandmarkData data2;

			@Override
			protected void onPreExecute() {
				LogManager.d("start");
		        dialog = new JDSProgressDialog(NorikaeTouchActivity.this, false);
		        dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				LandmarkDataLoader loader = new LandmarkDataLoader();
				loader.setItemId(itemID);
				List<LandmarkData> landmarkDateList = loader.doLoadLandmark(NorikaeTouchActivity.this);
				if (CommonUtil.isListEmpty(landmarkDateList)) {
					return false;
				}
				data2 = landmarkDateList.get(0);

				try {
					// Waits 500 ms after a successful load, so the progress dialog stays up at
					// least that long.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

		        return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				LogManager.d("end");
		        dialog.dismissIfNeed();

				MyspotActivity2.Type addedType;
				int addedIndex;

				// マイスポット登録
				if (data2 == null) {
					JDSMySpotData data = new JDSMySpotData();
					data.mName = name;
					data.mLatLng = latLng;
					data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;
					addedIndex = JDSMySpotDataManager.getInstance().DataAdd(
							getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, data);
					addedType = MyspotActivity2.Type.Place;
				} else {
					JDSMySpotData data = JDSMySpotLandmarkDataManager.getInstance().LandmarkData2MySpotData(data2);
					addedIndex = JDSMySpotDataManager.getInstance().DataAdd(
							getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, data);
					addedType = MyspotActivity2.Type.Landmark;
				}
				Intent intent = new Intent(NorikaeTouchActivity.this, MyspotActivity2.class);
				intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, addedType.ordinal());
				intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, addedIndex);
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		 }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * マイスポットに駅登録
	 */
	private void InfoWindowActionMyspotStation(final String nameForRouteSearch, 
			final WGSLatLon latLng, final ITEM_TYPE itemType) {
		// A station, bus stop or ferry is stored as a place entry with its localised name and also
		// its route name, so a later search from the my spot list can use the node name.
		JDSMySpotData data = new JDSMySpotData();
		data.mName = JDSTranslateDataManager.getInstance().localizedString(nameForRouteSearch);
		data.mNameForRouteSearch = nameForRouteSearch;
		data.mLatLng = latLng;
		data.mItemType = itemType;
		int addedIndex = JDSMySpotDataManager.getInstance().DataAdd(
				getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, data);

		Intent intent = new Intent(this, MyspotActivity2.class);
		intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, MyspotActivity2.Type.Place.ordinal());
		intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, addedIndex);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}
	
	/**
	 * マイスポットにユーザーが名前を付けた地点を登録
	 */
	private void InfoWindowActionMyspotUserSet(final WGSLatLon latLon) {
		// Asks for a name for a free point. Empty input leaves the dialog open; otherwise the name
		// is cut to _PLACE_NAME_MAX characters, stored with the UNKNOWN type, and the my spot
		// screen opens at the new entry.
		final EditText editText = new EditText(this);

		editText.setHint(getString(R.string.place_name));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.button_title_add_myspot));
		builder.setView(editText);
		builder.setPositiveButton(getString(R.string.common_comfirm_ok), null);
		builder.setNegativeButton(getString(R.string.common_cancel), null);

		final AlertDialog dialog = builder.show();

		// 未入力時にダイアログが閉じないよう、リスナーをここで設定
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = editText.getText().toString();

				if (StringUtil.isEmpty(name)) {
					return;
				}

				// ダイアログを閉じる
				dialog.dismiss();

				JDSMySpotData data = new JDSMySpotData();
				data.mName = StringUtil.substring(name, 0, _PLACE_NAME_MAX);
				data.mLatLng = latLon;
				data.mItemType = ITEM_TYPE.ITEM_TYPE_UNKNOWN;
				int addedIndex = JDSMySpotDataManager.getInstance().DataAdd(
						getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, data);

				Intent intent = new Intent(NorikaeTouchActivity.this, MyspotActivity2.class);
				intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, MyspotActivity2.Type.Place.ordinal());
				intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, addedIndex);
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ダイアログを閉じる
				dialog.dismiss();
			}
		});
	}

	/**
	 * infoWindowを表示
	 */
	private void InfoWindowShow(Marker marker) {
        // A null marker or a window that is already open is ignored.
        if (marker == null) {
            return;
        }

        if (marker.isInfoWindowShown()) {
            // すでに表示されていたら処理をしない
        	return;
        }
		// In the all-markers build, stations, bus stops and ferries first go through the area
		// check so the timetable button can use its result; every other case opens the window
		// directly. selectedMarkerInfo must be set in that build.
		boolean isShow = JDSBuildConfig.isEnableNorikaeMarkerAll();
		if (isShow) {
			if (selectedMarkerInfo.itemType == ITEM_TYPE.ITEM_TYPE_STATION
					|| selectedMarkerInfo.itemType == ITEM_TYPE.ITEM_TYPE_BUSSTOP
					|| selectedMarkerInfo.itemType == ITEM_TYPE.ITEM_TYPE_FERRY) {
			} else {
				isShow = false;
			}
		}

		if (isShow) {
			InfoWindowShowOnAll(marker);
		} else {
			marker.showInfoWindow();
		}
	}
	/**
	 * エリア内かどうかを確認してからinfoWindowを表示
	 */
	@SuppressLint("NewApi")
	void InfoWindowShowOnAll(final Marker marker) {
		// Marker methods must be called on the main thread, so the position is read in
		// onPreExecute. The inside flag is reset before the check, so getInfoWindow never sees a
		// stale result from another marker.
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			private JDSProgressDialog dialog;
			LatLng latLng;
			@Override
			protected void onPreExecute() {
		        dialog = new JDSProgressDialog(NorikaeTouchActivity.this, false);
		        dialog.show();

		        latLng = marker.getPosition();
		        mMarkerIsInsideArea = false;
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				IsInsideAreaDataLoader loader = new IsInsideAreaDataLoader();
				loader.mLatLng = latLng;
				// The loader's answer decides whether the timetable button appears; the 500 ms
				// wait keeps the progress dialog up at least that long.
				Boolean result = new Boolean(loader.load(getApplicationContext()));

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

		        return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
		        dialog.dismissIfNeed();

		        mMarkerIsInsideArea = result;
		        marker.showInfoWindow();
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	// *******************************************************************************************
	// *************************************** ブロック系 ***************************************
	// *******************************************************************************************

	public int MARKERBLOCK_MAX_LAT = 24;
	/**
	 * Default grid of 24 by 24 blocks, used when no data bounds were computed, that is outside the
	 * all-markers build.
	 */
	public int MARKERBLOCK_MAX_LON = 24;
	
	private int mMarkerBlockMaxLat;
	private int mMarkerBlockMaxLng;
	private int mMarkerBlockElemsNum;
	public double blockLat = 0.0;
	public double blockLon = 0.0;
	/**
	 * Block edge in degrees when the grid follows the data bounds.
	 */
	private double MARKERBLOCK_UNIT = 0.05;
	
	/**
	 * MarkerBlockInit sets this to (-1, -1), so the first MarkerBlockUpdate always sees a new
	 * block and fills the map.
	 */
	public Point currentBlockPoint = null;
	
	/**
	 * Stays false until loadMarker has filled the blocks; MarkerBlockUpdate, onNewIntent and the
	 * traffic check all wait for it.
	 */
	public boolean isReadyMarkerBlock = false;
	
	/**
	 * Flat list of blocks, one per grid cell, indexed as y times the latitude block count plus x.
	 */
	public ArrayList<ArrayList<NorikaeMarker>> blockList;
	public List<Point> addedBlockList;
	
	/**
	 * マーカーブロックの初期化
	 */
	public void MarkerBlockInit() {
		// Rebuilds the grid from empty lists. With data bounds each block is 0.05 degrees;
		// otherwise the limited area is split into 24 parts per axis, so a latitude span of 1.2
		// degrees gives blocks of 0.05 degrees. x counts latitude blocks and y longitude blocks.
		LogManager.d("start");
		
		this.currentBlockPoint = new Point(-1, -1);
		this.addedBlockList = new ArrayList<Point>();
		this.blockList = (new ArrayList<ArrayList<NorikaeMarker>>());
		
		if (mCoordNE != null && mCoordSW != null) {
			// Grid size is the bounding box divided by the fixed cell size, plus one. For example, a
			// span of 0.62 degrees of latitude gives (int)(0.62 / 0.05) + 1 = 13 rows, so points on
			// the far edge still fall inside the last row.
			mMarkerBlockMaxLat = (int)Math.abs((mCoordNE.latitude - mCoordSW.latitude) / MARKERBLOCK_UNIT) + 1;
			mMarkerBlockMaxLng = (int)Math.abs((mCoordNE.longitude - mCoordSW.longitude) / MARKERBLOCK_UNIT) + 1;			
			
			blockLat = MARKERBLOCK_UNIT;
			blockLon = MARKERBLOCK_UNIT;
		} else {
			mMarkerBlockMaxLat = MARKERBLOCK_MAX_LAT;
			mMarkerBlockMaxLng = MARKERBLOCK_MAX_LON;
			
			
			WGSLatLon sw = getLimitSW();
			WGSLatLon ne = getLimitNE();
	        double lenLat = ne.Lat - sw.Lat;
	        double lenLon = ne.Lon - sw.Lon;
	        
			blockLat = lenLat / MARKERBLOCK_MAX_LAT;
			blockLon = lenLon / MARKERBLOCK_MAX_LON;
		}
		
		for (int y = 0; y < mMarkerBlockMaxLng; y++)
			for(int x = 0; x < mMarkerBlockMaxLat; x++)
				blockList.add(new ArrayList<NorikaeMarker>(0));
		
		mMarkerBlockElemsNum = mMarkerBlockMaxLat * mMarkerBlockMaxLng;
		LogManager.d("end");
	}
	public int MarkerBlockPointToNo(Point pt) {
        // Cell (x, y) maps to y * mMarkerBlockMaxLat + x, clamped into the list. With 13 latitude
        // blocks, (2, 3) gives 41; any point off the grid is clamped, so a negative result uses
        // block 0.
        return CommonUtil.clampInt(pt.y * mMarkerBlockMaxLat + pt.x,0, mMarkerBlockElemsNum-1);
	}
	public List<Point> MarkerBlockAroundList(Point pt) {
		// Returns the cell and its eight neighbours that lie inside the grid, column by column
		// from x-1 to x+1; at the corner (0, 0) only four cells come back, and a cell far outside
		// the grid gives an empty list.
		List<Point> list = new ArrayList<Point>();
        
        if (((pt.x-1) >= 0 && (pt.x-1) < mMarkerBlockMaxLat) && ((pt.y-1) >= 0 && (pt.y-1) < mMarkerBlockMaxLng))
        	list.add(new Point(pt.x-1,pt.y-1));
        if (((pt.x-1) >= 0 && (pt.x-1) < mMarkerBlockMaxLat) &&((pt.y) >= 0 && (pt.y) < mMarkerBlockMaxLng))
        	list.add(new Point(pt.x-1,pt.y));
        if (((pt.x-1) >= 0 && (pt.x-1) < mMarkerBlockMaxLat) &&((pt.y+1) >= 0 && (pt.y+1) < mMarkerBlockMaxLng))
	        list.add(new Point(pt.x-1,pt.y+1));

        if (((pt.x) >= 0 && (pt.x) < mMarkerBlockMaxLat) && ((pt.y-1) >= 0 && (pt.y-1) < mMarkerBlockMaxLng))
        	list.add(new Point(pt.x,pt.y-1));
        if (((pt.x) >= 0 && (pt.x) < mMarkerBlockMaxLat) &&((pt.y) >= 0 && (pt.y) < mMarkerBlockMaxLng))
        	list.add(new Point(pt.x,pt.y));
        if (((pt.x) >= 0 && (pt.x) < mMarkerBlockMaxLat) &&((pt.y+1) >= 0 && (pt.y+1) < mMarkerBlockMaxLng))
	        list.add(new Point(pt.x,pt.y+1));

        if (((pt.x+1) >= 0 && (pt.x+1) < mMarkerBlockMaxLat) && ((pt.y-1) >= 0 && (pt.y-1) < mMarkerBlockMaxLng))
        	list.add(new Point(pt.x+1,pt.y-1));
        if (((pt.x+1) >= 0 && (pt.x+1) < mMarkerBlockMaxLat) &&((pt.y) >= 0 && (pt.y) < mMarkerBlockMaxLng))
        	list.add(new Point(pt.x+1,pt.y));
        if (((pt.x+1) >= 0 && (pt.x+1) < mMarkerBlockMaxLat) &&((pt.y+1) >= 0 && (pt.y+1) < mMarkerBlockMaxLng))
	        list.add(new Point(pt.x+1,pt.y+1));
		return list;
	}
	
	/**
	 * 位置からマーカーブロック番号を取得
	 * @param pos 位置
	 * @return ブロック番号
	 */
	public Point MarkerBlockNoFromPosition(LatLng pos) {
		// Offsets from the south-west corner are divided by the block size and truncated toward
		// zero. For example with an origin at 35.00, latitude 35.12 and 0.05-degree blocks, x is
		// 2. Latitude sets x and longitude sets y.
		double lat = pos.latitude;
		double lng = pos.longitude;

		WGSLatLon sw = getLimitSW();
		if (mCoordSW != null) {
			sw = new WGSLatLon(mCoordSW);
		}
		double lenLat = lat - sw.Lat;
		double lenLon = lng - sw.Lon;

		int x = (int)(lenLat / blockLat);
		int y = (int)(lenLon / blockLon);
		
		return new Point(x,y);
	}

	
	public void MarkerBlockAddMarkerToBlock(NorikaeMarker marker, LatLng pos) {
		// A marker whose cell falls outside the grid goes to the block chosen by the clamp in
		// MarkerBlockPointToNo.
		List<NorikaeMarker> list = MarkerBlockList(MarkerBlockNoFromPosition(pos));
		list.add(marker);
	}
	
	/**
	 * マーカーブロック取得
	 * @param pt
	 * @return
	 */
	public List<NorikaeMarker> MarkerBlockList(Point pt) {
		// The point must be non-null; off-grid cells are clamped to the first or last block.
		return blockList.get(MarkerBlockPointToNo(pt));
	}
	
	public List<NorikaeMarker> MarkerBlockMergedList() {
		// Collects markers from every block in grid order, for whole-data searches such as by
		// route name or by title.
		List<NorikaeMarker> list = new ArrayList<NorikaeMarker>();
		
		for (int y = 0; y < mMarkerBlockMaxLng; y++)
			for(int x = 0; x < mMarkerBlockMaxLat; x++) {
				List<NorikaeMarker> added = MarkerBlockList(new Point(x,y));
				list.addAll(added);
			}
				
		return list;
	}
    /**
	 * タイトルが一致するマーカーの緯度経度の平均を取得
	 * @param title
	 * @return 一致するマーカーが無い場合はnull
	 */
	public WGSLatLon MarkerBlockAnnotationAVGCoord(String title) {
		// Averages the positions of every block marker whose options title equals title; two
		// markers at latitudes 35.0 and 35.2 give 35.1. For nodes the compared title is the
		// localised name.
		List<NorikaeMarker> markerList = MarkerBlockMergedList();
		int count = 0;
		double lat = 0, lng = 0;
		for (NorikaeMarker marker : markerList) {
			if (!StringUtil.isEqual(marker.markerOptions.getTitle(), title)) {
				continue;
			}
			count ++;
			lat += marker.position().latitude;
			lng += marker.position().longitude;
			
		}
		if (count == 0) {
			return null;
		}
		return new WGSLatLon(lat / count, lng / count);
	}
	
	/**
	 * 追加済みのブロック番号を追加・マーカーも追加
	 * @param pt
	 */
	public void MarkerBlockAddAddedBlock(Point pt) {
		// Each marker of the block is queued with the current display mode, and the block is
		// recorded as shown; the map changes only at the next MarkerStackListFlush.
		List<NorikaeMarker> list = MarkerBlockList(pt);
		
		for(NorikaeMarker marker : list) {
			MarkerStack obj = new MarkerStack();
			obj.marker = marker;
			obj.markerState = markerState;
			
			MarkerStackListAdd(obj);
		}

		addedBlockList.add(pt);
	}
	
	public void MarkerBlockRemoveAddedBlock(Point pt) {
		// Both sizes of each marker are removed from the map and their references cleared, so a
		// later flush builds them again from the stored options. Point compares by value, so the
		// equal entry is taken out of addedBlockList.
		List<NorikaeMarker> list = MarkerBlockList(pt);
		
		for (NorikaeMarker marker : list) {
			if (marker.marker != null) {
				marker.marker.remove();
				marker.marker = null;
			}
			
			if (marker.markerMin != null) {
				marker.markerMin.remove();
				marker.markerMin = null;
			}
		}
		 
		addedBlockList.remove(pt);
	}
	
	/**
	 * ブロックのマーカーを地図に追加
	 * @param listNew
	 */
	public void MarkerBlockAddListToMap(List<Point> listNew) {
        // The stack lists must exist before blocks are added, because MarkerBlockAddAddedBlock
        // queues into them. Blocks no longer in the new list are removed, working on a copy
        // because removal changes addedBlockList; blocks not yet shown are added; then the queue
        // is applied and the lists dropped.
        MarkerStackListInit();
        
		// 新しいリストに含まれない追加済みブロックを除去
		List<Point> listRemove = new ArrayList<Point>(addedBlockList);
		for (Point pt : listRemove) {
			int removeNo = listNew.indexOf(pt);
			if (removeNo >= 0) {
				continue;
			}
			MarkerBlockRemoveAddedBlock(pt);
		}
		
		// 追加
		for(Point pt : listNew) {
			int addedNo = addedBlockList.indexOf(pt);
			if (addedNo >= 0) {
				// 既に追加済みだったら、次へ
				continue;
			}
			MarkerBlockAddAddedBlock(pt);
        }
		
		MarkerStackListFlush();
		MarkerStackListFinalize();
	}

	/**
	 * 現在追加されているマーカーのリストを取得
	 * @return
	 */
	public List<NorikaeMarker> MarkerBlockAddedList() {
		// Returns the markers of every shown block, in the order the blocks were added.
		List<NorikaeMarker> markerList = new ArrayList<NorikaeMarker>();
		for (Point pt : addedBlockList) {
			List<NorikaeMarker> added = MarkerBlockList(pt);
			for (NorikaeMarker marker : added) {
				markerList.add(marker);
			}
		}
		return markerList;
	}

	public NorikaeMarker getMarkerFromBlock(String id, Point pt) {
		// Searches only the 3x3 blocks around pt and matches either the normal or the small map
		// marker by id; markers farther away, and FROM, TO, TEMP or position markers, give null.
		List<Point> list = MarkerBlockAroundList(pt);
		for (Point pt2: list) {
			List<NorikaeMarker> blockList = MarkerBlockList(pt2);
			for (NorikaeMarker marker : blockList) {
				if (marker.marker != null && marker.marker.getId().equals(id)) {
					return marker;
				} else if (marker.markerMin != null && marker.markerMin.getId().equals(id)) {
					return marker;
				}
			}
		}
		return null;
	}
	public NorikaeMarker MarkerBlockMarker(String name, Point pt) {
		// Matches the marker's name field exactly, searching only the 3x3 blocks around pt; the
		// timetable selection passes a platform table id here.
		List<Point> list = MarkerBlockAroundList(pt);
		for (Point pt2: list) {
			List<NorikaeMarker> blockList = MarkerBlockList(pt2);
			for (NorikaeMarker marker : blockList) {
				if (!marker.name.equals(name)) {
					continue;
				}
				return marker;
			}
		}	
		return null;
	}
	public NorikaeMarker MarkerBlockMarkerNR(String nr) {
		// Scans every block and returns the first marker with that route name, or null when none
		// matches.
		NorikaeMarker ret = null;
		List<NorikaeMarker> markerList = MarkerBlockMergedList();
		for (NorikaeMarker marker : markerList) {
			if (StringUtil.isEqual(marker.nameForRouteSearch, nr)) {
				ret = marker;
				break;
			}
		}
		return ret;
	}
	public NorikaeMarker MarkerBlockMarker(Marker marker, Point pt) {
		// Only the normal-size map marker is compared, in the 3x3 blocks around pt; a small icon
		// or a null marker gives null.
		List<Point> list = MarkerBlockAroundList(pt);
		if (marker == null) {
			return null;
		}
		
		for (Point pt2: list) {
			List<NorikaeMarker> blockList = MarkerBlockList(pt2);
			for (NorikaeMarker hitMarker : blockList) {
				if (hitMarker.marker == null || !hitMarker.marker.equals(marker)) {
					continue;
				}
				return hitMarker;
			}
		}	
		return null;
	}
	
	/**
	 * マーカーブロック更新（ズームレベルの変化）
	 * @param cameraPos
	 */
	public void MarkerBlockUpdateZoom(CameraPosition cameraPos) {
		// Above 16.5 the mode is normal, above 13 small, otherwise hidden; zoom 17, for example,
		// gives normal. When the mode changes, every shown marker is queued again with the new
		// mode and applied.
		List<NorikaeMarker> list = MarkerBlockAddedList();
		
		NorikaeMarkerState markerStateTo = NorikaeMarkerState.InVisivle;
		
        if (cameraPos.zoom > markerZoomMinLimit) {
        	markerStateTo = NorikaeMarkerState.VisibleNormal;
        } else if (cameraPos.zoom > markerZoomLimit) {
        	markerStateTo = NorikaeMarkerState.VisibleMin;
        }

        if (markerState == markerStateTo) {
        	// ズームレベルに変化無し
        	return;
        }
        
        markerState = markerStateTo;
        
        MarkerStackListInit();
		for(NorikaeMarker marker : list) {
			MarkerStack obj = new MarkerStack();
			obj.markerState = markerState;
			obj.marker = marker;
			MarkerStackListAdd(obj);
		}
		MarkerStackListFlush();
		MarkerStackListFinalize();
	}

	/**
	 * マーカーブロック更新
	 * @param cameraPos
	 */
	public void MarkerBlockUpdate(CameraPosition cameraPos) {
		// Ignored until the blocks are ready. When the camera target moves into another block, the
		// 3x3 blocks around it replace the shown ones; the zoom check comes after, so newly added
		// blocks may first get the old mode and are then switched.
		if (!isReadyMarkerBlock) {
			return;
		}
		
		LogManager.d("zoom: " + cameraPos.zoom + ",pos:" + cameraPos.target.toString()); 
        
        // 現在のブロック番号を取得
		Point newBlockPoint = MarkerBlockNoFromPosition(cameraPos.target);
        if (!this.currentBlockPoint.equals(newBlockPoint)) {
        	this.currentBlockPoint = newBlockPoint;
        	// 周囲のブロックで更新
        	List<Point> listRecent = MarkerBlockAroundList(this.currentBlockPoint);
			MarkerBlockAddListToMap(listRecent);
        }
        
        // ズームレベル
        MarkerBlockUpdateZoom(cameraPos);		
	}
	
	/**
	 * These lists exist only between MarkerStackListInit and MarkerStackListFinalize;
	 * MarkerStackListAdd and MarkerStackListFlush may only run in that window.
	 */
	public List<MarkerStack> MarkerStackListLandmark = null;
	public List<MarkerStack> MarkerStackListBusStop = null;
	public List<MarkerStack> MarkerStackListStation = null;
	
	public void MarkerStackListInit() {
		MarkerStackListLandmark = new ArrayList<MarkerStack>();
		MarkerStackListBusStop = new ArrayList<MarkerStack>();		
		MarkerStackListStation = new ArrayList<MarkerStack>();
	}
	public void MarkerStackListFinalize() {
		MarkerStackListLandmark = null;
		MarkerStackListBusStop = null;
		MarkerStackListStation = null;
	}
	public void MarkerStackListAdd(MarkerStack obj) {
		// Markers are sorted by item type; the UNKNOWN type fits no list and is never shown.
		if (obj == null) {
			return;
		}
		if (obj.marker.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
			MarkerStackListLandmark.add(obj);
		} else if (obj.marker.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP
        		|| obj.marker.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {
			MarkerStackListBusStop.add(obj);
		} else if (obj.marker.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {
			MarkerStackListStation.add(obj);
		} else {
			// 何もしない
		}		
	}
	public void MarkerStackListFlush() {
		// Landmarks are applied first, then bus stops and ferries, then stations.
		MarkerStackListFlushInner(MarkerStackListLandmark);
		MarkerStackListFlushInner(MarkerStackListBusStop);
		MarkerStackListFlushInner(MarkerStackListStation);
	}
	public void MarkerStackListFlushInner(List<MarkerStack> list) {
		// Map markers are created from the stored options the first time their size is needed; the
		// other size is only hidden, not removed, so switching back reuses it.
		for (MarkerStack obj : list) {
			NorikaeMarker marker = obj.marker;
			
			switch (obj.markerState) {
			case InVisivle: {
	        	MarkerSetVisible(marker.marker, false);
				MarkerSetVisible(marker.markerMin,false);
			}
				break;
			case VisibleNormal: {
				MarkerSetVisible(marker.markerMin, false);
				if (marker.marker == null) {
					marker.marker = mMap.addMarker(marker.markerOptions);
				}
				MarkerSetVisible(marker.marker, true);
			}
				break;
			case VisibleMin: {
				MarkerSetVisible(marker.marker, false);
				if (marker.markerMin == null) {
					marker.markerMin = mMap.addMarker(marker.markerOptionsMin);
				}
				MarkerSetVisible(marker.markerMin, true);
			}
				break;
			default:
				break;
			}
		}
	}

	// *******************************************************************************************
	// ************************************* 経路・出発地到着地設定系 **************************************
	// *******************************************************************************************

	// 出発地
	String fromNameForRouteSearch;
	// 到着地
	String toNameForRouteSearch;

	/**
	 * 出発地・到着地を履歴に追加
	 * @param name 地点名
	 * @param nameForRouteSearch 経路検索用の名称
	 * @param latlon 位置情報
	 * @param itemType アイテムの種類
	 */
	private void HistoryAdd(String name, String nameForRouteSearch,
			WGSLatLon latlon, 
			ITEM_TYPE itemType) {

		// Free points with the UNKNOWN type are not saved. The name is stored localised, the route
		// name only for stations, bus stops and ferries, and the entry is kept per request
		// language with the current time.
		if (itemType == ITEM_TYPE.ITEM_TYPE_UNKNOWN) {
			return;
		}

		JDSNorikaeHistoryData data = new JDSNorikaeHistoryData();
		data.mName = JDSTranslateDataManager.getInstance().localizedString(name);

		if (itemType == ITEM_TYPE.ITEM_TYPE_BUSSTOP
        		|| itemType == ITEM_TYPE.ITEM_TYPE_STATION
        		|| itemType == ITEM_TYPE.ITEM_TYPE_FERRY) {
			// 駅は経路検索用の名称も設定
			data.mNameForRouteSearch = nameForRouteSearch;
		}

		data.mLatLng = latlon;
		data.mItemType = itemType;
		data.mDate = Calendar.getInstance();

		JDSNorikaeHistoryDataManager.getInstance().DataAdd(
				getApplicationContext(),
				CommonUtil.getRequestLanguageId(), data);
	}


	/**
	 * マップの初期化を開始
	 */
	private void MapInit() {
		// 地図の準備ができるまでプログレスダイアログを表示
		mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
		mProgressDialog.show();

		mapFragment = (MySupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.MapViewArea);
		// Sleeps 600 ms on the calling thread before asking for the map; getMapAsync sits inside
		// the try, so it runs only when the sleep finishes.
		try {
			Thread.sleep(600);
			mapFragment.getMapAsync(this);				
		} catch (InterruptedException e) {
			// 何もしない
		}
	}


	/**
	 * The progress dialog shown by MapInit is closed before the map is configured.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
		MapInitOnReady(googleMap);
	}

	/**
	 * マップ（GoogleMap）の設定を行う
	 */
	private void MapInitOnReady(GoogleMap googleMap) {
		// Camera changes call MarkerBlockUpdate, which does nothing until the blocks are ready.
		// The location service starts here only outside the top-norikae build. The info window
		// needs mMap, so it is set up here, and data loads only when the node list URL is not
		// empty.
		mMap = googleMap;
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.setOnMapLongClickListener(this);
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerDragListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				MarkerBlockUpdate(cameraPosition);
			}
		});

		OriginalOnlineMapTileInit(mMap);

		if (!JDSBuildConfig.isEnableTopNorikae()) {
			initLocationService();
		}

        setCameraFirstPos(mMap);

		// 初期化
		InfoWindowInit();

		if (!StringUtil.isEmpty(getString(R.string.url_railmap_nodelist))) {
			// URLが空でない場合のみデータ読み込み
			LogManager.i("before startLoadData");
			startLoadData();
		}
	}

	@SuppressLint("NewApi")
	private void startLoadData() {
		// Loads all data in the background behind a progress dialog, then builds markers, prunes
		// history and runs onNewIntent so the launch extras are applied once markers exist. A
		// missing landmark list counts as a network error, with a dialog that retries in the
		// top-norikae build and otherwise finishes the activity.
		final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			private JDSProgressDialog dialog;
			ArrayList<RMNode> nodeList;
			ArrayList<LandmarkData> landmarkList;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(NorikaeTouchActivity.this, false);
				dialog.show();	
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				LogManager.i("start");
				nodeList = null;
				landmarkList = null;
				// Polls every 1 ms until the node manager's state is None. Only the sleep time is
				// counted, so the wait ends after at least 30000 ms of sleeping; an interrupted
				// sleep is not counted and polls again.
				int sleepTime = 1;
				int maxSpanms = 30000;
				int sleepSpan = 0;
				// ノードデータの読み込み状態が None になるまで待つ
				while (true) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}

					if (sleepSpan > maxSpanms) {
						// 長時間かかったので待つのを終わり
						LogManager.e("NodeDataLoad state is processing. longtime.");
						break;
					}
					sleepSpan += sleepTime;

					if (JDSNodeDataManager.getInstance().state() != CommonUtil.State.None) {
						// 読み込み中
						continue;
					}
					LogManager.i("NodeDataLoad state == is none.");
					break;
				}

				nodeList = JDSNodeDataManager.getInstance().load(NorikaeTouchActivity.this);
				landmarkList = JDSLandmarkDataManager.getInstance().loadMap(NorikaeTouchActivity.this, null, null);

				// 翻訳データの読み込み
				JDSTranslateDataManager.getInstance().load(NorikaeTouchActivity.this);

				// 読み仮名の読み込み
				YomiganaLoad();

				QuestionExistLoad();

				// 検索可能日を取得
				SearchPossibleDateLoad();

				// 交通情報の存在チェック
				TrafficInfoLoad();

				// Only a null landmark list means failure; an empty node list still returns true,
				// and loadMarker then builds blocks from the landmarks alone.
				if (landmarkList == null) {
					// landmark のデータがない時は、ネットワークエラー
					LogManager.e("landmarkList is empty");
					return false;
				}
				if (CommonUtil.isListEmpty(nodeList)) {
					LogManager.e("nodeList is empty");
					return true;
				}
				LogManager.i("node:" + nodeList.size() +
						" landmark:" + landmarkList.size());

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					// If the progress dialog is no longer showing when loading ends, the activity
					// finishes instead of using the data.
					if (dialog.isShowing()) {
						if (result) {				    	
							// 初期化
							loadMarker(nodeList, landmarkList);

							// 履歴をチェック
							checkHistoryData(nodeList, landmarkList);

							// 処理を行う
							onNewIntent(getIntent());
						} else {
							// 失敗
                            if (landmarkList == null) {
							    // ランドマークデータを読み込めなかった場合はネットワークエラー
                                AlertDialog.Builder dialog = new AlertDialog.Builder(NorikaeTouchActivity.this);
                                dialog.setTitle(R.string.app_name);
                                dialog.setMessage(R.string.err_msg_network_error2);
                                // In the top-norikae build OK starts the whole load again;
                                // otherwise it finishes the activity.
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int what) {
                                        if (JDSBuildConfig.isEnableTopNorikae()) {
                                            startLoadData(); //再読み込み
                                        } else {
                                            finish();
                                        }
                                    }
                                });
                                dialog.show();
                            } else {
                                //それ以外
                                Toast.makeText(getApplicationContext(),R.string.err_msg_route_found_faild, Toast.LENGTH_SHORT).show();
                            }
						}
					} else {
						// アクティビティを終了
						finish();
					}


					// Any exception in the steps above is caught below, which closes the progress
					// dialog through dismissIfNeed.
					dialog.dismiss();

				}  catch (Exception e) {					
					e.printStackTrace();
					dialog.dismissIfNeed();
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 先頭10件の履歴のうち、現在のノード・ランドマークに該当するものだけを保存し直す
	 * @param nodeList
	 * @param landmark
	 */
	private void checkHistoryData(ArrayList<RMNode> nodeList, ArrayList<LandmarkData> landmark) {
		// Keeps only those of the first 10 history entries that still match loaded data: a node
		// name containing the title, a localised node route name containing the stored route name
		// or the title, or a landmark title equal to the title. The kept entries replace the
		// stored history, so an empty history or no match saves an empty list.
		ArrayList<JDSNorikaeHistoryData> historyList =
				JDSNorikaeHistoryDataManager.getInstance().Data(
						getApplicationContext(), CommonUtil.getRequestLanguageId());

		ArrayList<HashMap<String, String>> addedDataList =
				new ArrayList<HashMap<String, String>>();

		JDSTranslateDataManager transdateDM = JDSTranslateDataManager.getInstance();

		if (!CommonUtil.isListEmpty(historyList)) {
			for (int i = 0 ; i < historyList.size() && i < 10; i++) {
				JDSNorikaeHistoryData data = historyList.get(i);

				String title = data.mName;
				String code = data.mNameForRouteSearch;

				boolean isHit = false;

				for (RMNode node : nodeList) {
					String nodeName = node.name;

					String nodeCode = transdateDM.localizedString(node.nameForRouteSearch);

					if (nodeName != null && title != null && nodeName.contains(title)) {
						addedDataList.add(data.map());
						isHit = true;
						break;
					} else if (nodeCode != null && code != null && nodeCode.contains(code)) {
						addedDataList.add(data.map());
						isHit = true;
						break;
					} else if (nodeCode != null && title != null && nodeCode.contains(title)) {
						addedDataList.add(data.map());
						isHit = true;
						break;
					}
				}

				for (LandmarkData landmarkData : landmark) {
					if (isHit) {
						break;
					}

					if (title.equals(landmarkData.Title)) {
						addedDataList.add(data.map());
						isHit = true;
						break;
					}
				}
			}
		}

		new AppSetting(getApplicationContext()).NorikaeHistorySet(
				CommonUtil.getRequestLanguageId(),
				addedDataList);
	}

	// *******************************************************************************************
	// ************************************* UI View系 *************************************
	// ********************************************************************************************

	/**
	 * 発着
	 */
	@Override
	public void onClick(View view) {
		// Each branch compares the clicked view with the view found by id. The date button opens
		// the time setting dialog, either station field opens text input over all block markers
		// for that side, the swap button swaps the points and the search button starts a search.
		if (view == findViewById(R.id.button_date)) {
			// 発着時刻設定
			UIUtil.ViewSetDisableTime(view);
			SearchSettingDialog.show(this, searchTimeType, searchCalender);
		} else if (view == findViewById(R.id.fromStationValue)
				|| view == findViewById(R.id.toStationValue)) {
			// 発着地入力
			UIUtil.ViewSetDisableTime(view);

			MARKER_TYPE markerType = MARKER_TYPE.UNKNOWN;
			if (view == findViewById(R.id.fromStationValue)) {
				markerType = MARKER_TYPE.FROM;
			} else if (view == findViewById(R.id.toStationValue)) {
				markerType = MARKER_TYPE.TO;
			}

			// 全マーカーを渡す
			List<NorikaeMarker> markerList = MarkerBlockMergedList();

			// インタフェースを利用して、選択時に返答する
			NorikaeTextInputDialogFragment.show(
					this, markerType, markerList);
		} else if (view == findViewById(R.id.imagebutton_swap)) {
			// 出発地到着地をswap
			swapFromToMarker();
		} else if (view == findViewById(R.id.button_search)) {
			// 経路検索
			UIUtil.ViewSetDisableTime(view);
			SearchOnButtonClick();
		}

	}

	// *******************************************************************************************
	// ************************************* 経路検索系 *************************************
	// ********************************************************************************************

	/**
	 * 現在の発着
	 */
	TimeType searchTimeType;
	/**
	 * 現在の日時
	 */
	Calendar searchCalender;

	/**
	 * 検索の設定を行う
	 * @param timeType 発着
	 * @param calender 日時
	 */
	public void setSearchInfo(TimeType timeType, Calendar calender) {
		// The Calendar is kept and modified, not copied; its seconds and milliseconds are zeroed,
		// so 10:15:42.500 becomes 10:15:00.000 before it is shown and used.
		this.searchTimeType = timeType;
		this.searchCalender = calender;

		// 秒は0にしておく
		searchCalender.set(Calendar.SECOND, 0);
		searchCalender.set(Calendar.MILLISECOND, 0);

		// 各UIへ設定
		SpannableStringBuilder builder =
				(SpannableStringBuilder) CommonUtil.getCalenderToString(
						this, searchCalender, searchTimeType, true,
						true);
		((Button)findViewById(R.id.button_date)).setText(builder);
	}

	/**
	 * 経路検索開始ボタン押された時
	 */
	public void SearchOnButtonClick() {

		// スタートとゴールのピン
		Marker from = getMarkerFromTo(MARKER_TYPE.FROM);
		// A search needs a TO marker; a missing FROM marker is allowed and is replaced by the
		// current position in SearchMapFromMarker.
		Marker to = getMarkerFromTo(MARKER_TYPE.TO);

		if (to == null) {
			LogManager.w("to noset");
			return ;
		}

		if (JDSBuildConfig.isEnableNorikaeMarkerAll()) {
			// 発着地点がエリア内かを確認してから検索
			SearchCheckMarkerIsInsideArea(searchTimeType, from, to);
		} else {
			// 経路検索起動
			SearchStartActivity(from, to);
		}
	}
	/**
	 * 実際に経路検索Activityを起動する
	 */
	private void SearchStartActivity(Marker from, Marker to) {
		
		// With the outer-app build the target is the route search package's launch intent; any
		// exception there, such as when it is not installed and the launch intent is null, opens
		// its store page and stops. Otherwise the Yamashina build uses NorikaeMapActivity2 and
		// every other build NorikaeMapActivity.
		Intent intent = null;
		
		if (JDSBuildConfig.isEnableNorikaeOuterApp()) {
			try {
				intent = this.getPackageManager().getLaunchIntentForPackage(
						getString(R.string.url_routesearch_app_id));
				intent.setClassName(getString(R.string.url_routesearch_app_id), MainActivity.class.getName());
			} catch (Exception e) {
				// GooglePlayを表示させる
				startGooglePlay(getString(R.string.url_routesearch_app_id));
				return;
			}				
		} else {
			if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamashina) { 
				intent = new Intent(NorikaeTouchActivity.this, NorikaeMapActivity2.class);
			} else {
				intent = new Intent(NorikaeTouchActivity.this, NorikaeMapActivity.class);
			}
		}
		
		// 始点地点
		HashMap<String, Object> map;

		// Without a FROM marker the current position is used; with no position either, a toast is
		// shown and no search starts.
		map = SearchMapFromMarker(from);
		WGSLatLon latlonFrom = (WGSLatLon) map.get(_SEARCH_MAP_KEY_LATLNG);
		if (latlonFrom == null) {
			Toast.makeText(this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtra("FROM_NAME", (String)map.get(_SEARCH_MAP_KEY_TITLE));
		intent.putExtra("FROM_LATLON", latlonFrom.toString());


		// The route name is sent only for stations, bus stops and ferries, and an empty value is
		// sent as an empty string.
		if (fromItemType == ITEM_TYPE.ITEM_TYPE_BUSSTOP
        		|| fromItemType == ITEM_TYPE.ITEM_TYPE_STATION
        		|| fromItemType == ITEM_TYPE.ITEM_TYPE_FERRY) {
			// 駅は経路検索用の名称も渡す
			intent.putExtra("FROM_NR",
					StringUtil.isEmpty(fromNameForRouteSearch) ? "" : fromNameForRouteSearch);
		}

		// 終点地点
		if (to != null) {
			// The TO name is localised like FROM; the else branch falls back to the current
			// position in the same way as SearchMapFromMarker.
			WGSLatLon loc = new WGSLatLon(to.getPosition().latitude,
					to.getPosition().longitude);
			intent.putExtra("TO_NAME",
					JDSTranslateDataManager.getInstance().localizedString(to.getTitle()));
			intent.putExtra("TO_LATLON", loc.toString());
		} else {
			WGSLatLon loc = clipLimitedArea(getLatestWGS());
			if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
				// 実際の位置情報を利用する
				loc = getLatestWGS();
			}
			intent.putExtra("TO_NAME", getString(R.string.common_mypos));
			intent.putExtra("TO_LATLON", loc.toString());
		}

		if (toItemType == ITEM_TYPE.ITEM_TYPE_BUSSTOP
	    		|| toItemType == ITEM_TYPE.ITEM_TYPE_STATION
				|| toItemType == ITEM_TYPE.ITEM_TYPE_FERRY) {
			// 駅は経路検索用の名称も渡す
			intent.putExtra("TO_NR",
					StringUtil.isEmpty(toNameForRouteSearch) ? "" : toNameForRouteSearch);
		}

		// 発着・時刻

		JDSIntentUtil.setTimeTypeInteger(intent, searchTimeType);
		// The walk-route flag is true only for departing and arriving searches and false for every
		// other time type.
		JDSIntentUtil.setCalendarInteger(intent, searchCalender);
		// 徒歩ルート
		intent.putExtra("WITH_WALK_ROUTE", false);
		if (searchTimeType == TimeType.DEPARTING || searchTimeType == TimeType.ARRIVING) {
			// 発・着のみ徒歩ルートを指定可能
			intent.putExtra("WITH_WALK_ROUTE", true);
		}
		
		intent.putExtra("TO_MARKER_ICO_GOAL", true);

		if (JDSBuildConfig.isEnableNorikaeOuterApp()) {
			// Run mode 1 is the value that makes BundleSetParam press search at once when the
			// receiving screen reads these extras. The norikae scheme data and the clear-top,
			// single-top and new-task flags go with this launch into the other package.
			intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));

			// norikae:// スキームのデータを付けて起動する
			intent.setData(
					Uri.parse(String.format("%s://", "norikae")));

			intent.setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					Intent.FLAG_ACTIVITY_SINGLE_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
		} else {
			startActivity(intent);

			overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
		}
	}
	/**
	 * 発着地点がエリア内かを確認し、発着時刻の指定が合わなければ時刻の再設定を促す
	 */
	@SuppressLint("NewApi")
	void SearchCheckMarkerIsInsideArea(final TimeType timeType, final Marker fromMarker, final Marker toMarker) {
		// Checks whether each end lies inside the service area. If only the goal is inside, the
		// time type must be arriving or last; if only the start is inside, it must be departing or
		// first. For example, a start outside and a goal inside with a departing search asks for
		// an arrival time instead of searching.
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			private JDSProgressDialog dialog;
			boolean insideFrom;
			boolean insideTo;
			WGSLatLon latLngFrom;
			WGSLatLon latLngTo;
			@Override
			protected void onPreExecute() {
		        dialog = new JDSProgressDialog(NorikaeTouchActivity.this, false);
		        dialog.show();
		        
		        // Positions are read on the main thread before the background work; a missing FROM
		        // marker becomes the current position here too.
		        latLngFrom = (WGSLatLon)SearchMapFromMarker(fromMarker).get(_SEARCH_MAP_KEY_LATLNG);
		        latLngTo = (WGSLatLon)SearchMapFromMarker(toMarker).get(_SEARCH_MAP_KEY_LATLNG);
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				IsInsideAreaDataLoader loader = new IsInsideAreaDataLoader();
				loader.mLatLng = latLngFrom.toLatLng();
				insideFrom = loader.load(getApplicationContext());
				
				loader.mLatLng = latLngTo.toLatLng();
				insideTo = loader.load(getApplicationContext());
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

		        return Boolean.TRUE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
		        dialog.dismissIfNeed();

		        TimeType errTimeType = TimeType.UNKNOWN;
		        // When both ends are inside or both are outside, no time type is required and the
		        // search starts directly.
		        if (!insideFrom && insideTo && timeType != TimeType.ARRIVING && timeType != TimeType.LAST) {
		        	errTimeType = TimeType.ARRIVING;
		        } else if (insideFrom && !insideTo && timeType != TimeType.DEPARTING && timeType != TimeType.FIRST) {
		        	errTimeType = TimeType.DEPARTING;
		        }
		        if (errTimeType == TimeType.UNKNOWN) {
		        	SearchStartActivity(fromMarker, toMarker);
		        } else {
		        	SearchShowAlertSetTime(errTimeType);
		        }
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private HashMap<String, Object> SearchMapFromMarker(Marker marker) {
		// A marker gives its position and localised title; null gives the current position,
		// clipped unless the build uses the raw location, titled with the current position label.
		HashMap<String, Object> ret = new HashMap<String, Object>();
		if (marker != null) {
			// マーカーの座標地点
			WGSLatLon position = new WGSLatLon(marker.getPosition().latitude,
					marker.getPosition().longitude);
			ret.put(_SEARCH_MAP_KEY_LATLNG, position);
			ret.put(_SEARCH_MAP_KEY_TITLE, JDSTranslateDataManager.getInstance().localizedString(marker.getTitle()));
		} else {
			// マーカーが無いときは、現在地を使う
			WGSLatLon loc = clipLimitedArea(getLatestWGS());
			if (JDSBuildConfig.isEnableNorikaeUserLocationReal()) {
				// 実際の位置情報を利用する
				loc = getLatestWGS();
			}
			ret.put(_SEARCH_MAP_KEY_LATLNG, loc);
			ret.put(_SEARCH_MAP_KEY_TITLE, getString(R.string.common_mypos));
		}
		return ret;
	}
	/**
	 * Shows the message for the required time type; OK reopens the time setting dialog with that
	 * type and the current search calendar, and the new choice comes back through onItemClick.
	 */
	private void SearchShowAlertSetTime(final TimeType timeType) {
		String message = "";
		if (timeType == TimeType.ARRIVING) {
			message = getString(R.string.norikae_error_input_arrive_time);
		} else if (timeType == TimeType.DEPARTING) {
			message = getString(R.string.norikae_error_input_departure_time);
		}
		final Calendar calendar = searchCalender;
		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage(message)
		.setPositiveButton(getString(R.string.common_comfirm_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SearchSettingDialog.show(NorikaeTouchActivity.this,
								timeType, calendar);
					}
				})
		.show();
	}
	
	// *******************************************************************************************
	// *********************************** リスナー系 *************************************
	// ********************************************************************************************

	/**
	 * 発着時刻がセットされた
	 */
	@Override
	public void onItemClick(SearchSettingDialog dialog) {
		// The chosen calendar passes through setSearchInfo, which clears its seconds and updates
		// the date button.
		Calendar calendar = dialog.getCurrentCalender();

		setSearchInfo(dialog.BundleTimeType(), calendar);
	}

	/**
	 * 方面が選択された
	 */
	@Override
	public void onItemClick(NorikaeTimetableDirectionDialogFragment dialog,
			DiagramDataTotal data) {
		// The stored list, station name and calendar are reloaded from the dialog's arguments
		// under ARRAY, NAME and CALENDAR2, so a later back step from the timetable can reopen this
		// dialog with the same data.
		diagramDataTotals = (ArrayList<DiagramDataTotal>)
				JDSBundleUtil.getSerializable(dialog.getArguments(), "ARRAY");

		diagramEkiName = JDSBundleUtil.getString(dialog.getArguments(), "NAME");
		diagramCalender = (Calendar) JDSBundleUtil.getSerializable(
				dialog.getArguments(), "CALENDAR2");

		//  選択されたデータと一緒にダイアログを表示
		NorikaeTimetableDialogFragment.show(this,
				DiagramDataLoader.APIType.GetDiagramForStation, data);
	}

	/**
	 * 時刻表の項目が選択された
	 */
	@Override
	public void onItemClick(NorikaeTimetableDialogFragment dialog,
			DiagramData data) {
		// A null item goes back to the direction dialog with the stored data. Otherwise the marker
		// whose name equals the platform table id is searched in the blocks around the current
		// block, selected, and the camera recentres on it; a hidden or missing marker stops after
		// logging.
		dialog.dismiss();

		if (data == null) {
			// 方面選択に戻る
			NorikaeTimetableDirectionDialogFragment.show(this,
					diagramEkiName, searchCalender, diagramCalender, diagramDataTotals);
			return;
		}

		// マーカー表示
		String tableId = data.platformImmuTableID;
		if (StringUtil.isEmpty(tableId)) {
			LogManager.w("platformImmutableID is Empty");
			return;
		}

		NorikaeMarker markerHit = MarkerBlockMarker(tableId, currentBlockPoint);
		if (markerHit == null) {
			LogManager.e("MarkerBlockMarker() is null");
			return;
		}

		// 選択状態にする
		setSelectedMarker(null);

		selectedMarkerInfo = new NorikaeMarkerInfo(
				new WGSLatLon(markerHit.position()),
				markerHit.name, markerHit.nameForRouteSearch,
				markerHit.itemType, markerHit.itemID);

		Marker visibleMarker = currentVisibleMarker(markerHit);
		if (visibleMarker == null) {
			// マーカーが表示されていないので対象なし
			return;
		}

		moveCamera2Marker(visibleMarker, _CAMERA_DURATION_NORMAL);
	}

	/**
	 * 近くのノード選択ダイアログでノードが選択されたとき
	 */
	@Override
	public void onItemClick(NorikaeMarker node) {
		// The chosen node is selected and the camera recentres on it, which opens its info window;
		// when the current mode has no map marker for it, nothing more happens.
		setSelectedMarker(null);
		selectedMarkerInfo = new NorikaeMarkerInfo(
				new WGSLatLon(node.position()),
				node.name, node.nameForRouteSearch,
				node.itemType, node.itemID);

		Marker visibleMarker = currentVisibleMarker(node);
		if (visibleMarker == null) {
			// マーカーが表示されていないので対象なし
			return;
		}

		moveCamera2Marker(visibleMarker, _CAMERA_DURATION_NORMAL);
	}

	/**
	 * 発着選択画面で地点が選択された
	 */
	@Override
	public void onItemClick(MARKER_TYPE markerType,
			NorikaeSuggestListData data) {

		// History entries, the suggest service build, phone entries and the NagoyaKotsu build
		// bring their own coordinate; otherwise the point is the average of all block markers with
		// the same title, and no match stops here.
		WGSLatLon posDelta;
		if (data.isHistory) {
			// 履歴からの選択の場合
			posDelta = data.latLon;
		} else if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
			posDelta = data.latLon;
		} else if (data.isPhone) {
			posDelta = data.latLon;
		} else if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
			posDelta = data.latLon;
        } else {
			// 同名マーカーの平均座標を使う
			posDelta = MarkerBlockAnnotationAVGCoord(data.text);	        
        }

		if (posDelta == null) {
			LogManager.e("posDelta is null");
			return;
		}

		setFromToPoint(markerType, data.text, posDelta, data.itemType, data.nameForRouteSearch,
				data.isMyspot);

		mMap.animateCamera(CameraUpdateFactory.newLatLng(posDelta.toLatLng()));
	}

	// *******************************************************************************************
	// ****************************** DiagramDataLoader系 *******************************
	// ********************************************************************************************

	ArrayList<DiagramDataTotal> diagramDataTotals; //　時刻表
	String diagramEkiName; //　駅名
	Calendar diagramCalender; //カレンダー
	DiagramDataLoader.OnLoadCompleteListener diagramListener;

	// *******************************************************************************************
	// ********************************* DiagramDataLoaderリスナー *************************************
	// ********************************************************************************************	

	/**
	 * 時刻表取得完了
	 */
	@Override
	public void onLoadComplete(
			ArrayList<DiagramDataTotal> datas, String eki,
			Calendar calender) {
		// A null result leaves the stored timetable data and the screen as they are.
		if (datas == null) {
			// 何もできない
			return;
		}

		diagramDataTotals = datas;
		diagramEkiName = eki;
		diagramCalender = calender;

		// 方面選択を表示
		NorikaeTimetableDirectionDialogFragment.show(this,
				eki, searchCalender, calender, datas);
	}
	
	/**
	 * 指定位置から一定距離内のノードを、経路検索用の名称ごとに最も近いものでまとめる
	 */	
	public HashMap<String, NorikaeMarker> getNearNodeGroup(WGSLatLon coord){
		// Finds block markers in the 3x3 blocks around coord within the radius from
		// R.integer.near_node_grouping_radius, keeping the nearest marker per route name; on an
		// equal distance the later one replaces the earlier. Landmarks are included, with their
		// title as route name.
		HashMap<String, NorikaeMarker> nearNodeGroup = new HashMap<String, NorikaeMarker>();
		
		float NODE_GROUPING_RADIUS = getResources().getInteger(R.integer.near_node_grouping_radius);
		String nameForRouteSearch;
		List<Point> aroundPos = MarkerBlockAroundList(this.MarkerBlockNoFromPosition(coord.toLatLng())); 
		for (Point each : aroundPos) {
			for (NorikaeMarker node : this.MarkerBlockList(each)) {
				if (CommonUtil.getLatLngDistanceFast(coord.Lat, coord.Lon, node.position().latitude, node.position().longitude) > NODE_GROUPING_RADIUS)
					continue;
				
				nameForRouteSearch = node.nameForRouteSearch;
				if (nearNodeGroup.containsKey(node.nameForRouteSearch)) {
					NorikaeMarker reservedNode = nearNodeGroup.get(node.nameForRouteSearch); 
					
					float newDistance = CommonUtil.getLatLngDistanceFast(coord.Lat, coord.Lon, node.position().latitude, node.position().longitude);
					float oldDistance = CommonUtil.getLatLngDistanceFast(coord.Lat, coord.Lon, reservedNode.position().latitude, reservedNode.position().longitude);
					if (oldDistance < newDistance)
						continue;
				}				
				nearNodeGroup.put(nameForRouteSearch, node);
			}
		}
		
		return nearNodeGroup;
	}
	
	// *******************************************************************************************
	// *********************************** アノテーションタッチ系 ********************************
	// ********************************************************************************************

	@Override
	public boolean onMarkerClick(final Marker marker) {

		// Always returns true, which stops the map's default centring and info window. Only block
		// markers around the current block are found, so FROM, TO, TEMP and position markers end
		// here with no action.
		final NorikaeMarker hitMarker = getMarkerFromBlock(marker.getId(), currentBlockPoint);

		if (hitMarker == null) {
			LogManager.i("hitMarker == null");
			return true;
		}

		if (markerState ==  NorikaeMarkerState.VisibleMin) {
			// 選択されたマーカーにズーム
			LatLng newMarkerPoint = hitMarker.position();
			// Zooming to 16.6, just above the 16.5 limit, switches the blocks to normal icons, and
			// the info window opens on the normal marker after the animation.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					newMarkerPoint, markerZoomMinLimit + 0.1f),_CAMERA_DURATION_LONG, new GoogleMap.CancelableCallback() {

						@Override
						public void onFinish() {
							// カメラの状態を更新
							MarkerBlockUpdate(mMap.getCameraPosition());

							if (hitMarker == null) {
								return;
							}

							if (hitMarker.marker == null) {
								return;
							}

							selectedMarkerInfo = new NorikaeMarkerInfo(
									new WGSLatLon(hitMarker.position()),
									hitMarker.name,
									hitMarker.nameForRouteSearch,
									hitMarker.itemType,
									hitMarker.itemID);

							// 少しディレイをかけないとinfoWindowが出ない
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									// 表示
									InfoWindowShow(hitMarker.marker);
								}
							});
							
							// マーカーを地図の良い感じの位置に
							moveCamera2Marker(hitMarker.marker, _CAMERA_DURATION_LONG);
						}

						@Override
						public void onCancel() {
							// 何もしない
						}
					});
		} else {
			HashMap<String, NorikaeMarker> nearNodeGroup = getNearNodeGroup(new WGSLatLon(hitMarker.position()));
			// When nearby markers carry more than one route name, a chooser dialog opens instead
			// of an info window.
			if (nearNodeGroup.size() > 1) {
				// インフォウィンドウを出さずにダイアログを表示
				SelectNearNodeDialog.show(this, nearNodeGroup);
				return true;
			}
			selectedMarkerInfo = new NorikaeMarkerInfo(
					new WGSLatLon(hitMarker.position()), hitMarker.name, hitMarker.nameForRouteSearch, hitMarker.itemType,
					hitMarker.itemID);

			
			// マーカーを地図の良い感じの位置に。
			moveCamera2Marker(marker, _CAMERA_DURATION_NORMAL);
		}

        return true;

	}

	// *******************************************************************************************
	// ************************************* 経路案内用の読み仮名取得系 ***************************************
	// *******************************************************************************************

	private YomiganaLoader yomiganaLoader = null;

	/**
	 * 読み仮名を取得する初期化
	 */
	private void YomiganaInit() {
    	// With the suggest service API no loader is created, and every reading method returns
    	// early or returns an empty string.
    	if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
    		return;
    	}
    	
		yomiganaLoader = new YomiganaLoader();
	}
	/**
	 * 読み仮名を読み込む
	 */
	private void YomiganaLoad() {
    	// The reading data comes from the language dictionary when the build keeps readings in
    	// i18n, otherwise from the network.
    	if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
    		return;
    	}
    	
    	if (JDSBuildConfig.isYomiganaInI18n()) {
    		yomiganaLoader.doLoadLangDictLoader();    		
    	} else {
        	yomiganaLoader.doLoadNetwork(
        			getApplicationContext());
    	}
	}
	
	/**
	 * 読み仮名を取得する
	 * @param name
	 * @return
	 */
	private String YomiganaGet(String name) {
    	if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
    		return "";
    	}

		return yomiganaLoader.get(name);
	}

	/**
	 * 読み仮名の正規化（表記揺れの吸収）
	 */
	private void YomiganaNormalize(ArrayList<String> yomiganaList) {
    	if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
    		return;
    	}

		NormalizeYomiganaManager.getInstance().normalize(yomiganaList);
	}


	// *******************************************************************************************
	// *********************************** プログレスダイアログ ************************************
	// ********************************************************************************************

	private JDSProgressDialog mProgressDialog;

    /**
     * Kept so TrafficInfoLoadOnBackground can skip starting another check while this dialog is
     * showing.
     */
    private AlertDialog mTrafficInfoAlertDialog;
	private boolean mTrafficInfo;

    private void QuestionInit() {
    	// 初期は存在なし
    	QuestionExistSet(false);
    }
    
    private boolean mQuestionExist;
    /**
     * Set during the background load and read in BundleSetParam and onNewIntent.
     */
    private boolean QuestionExist() {
    	return mQuestionExist;
    }
    private void QuestionExistSet(boolean enable) {
    	mQuestionExist = enable;
    }
    /**
     * アンケートが存在しているか確認
     */
    @WorkerThread
    private void QuestionExistLoad() {
    	// Runs on the background thread of startLoadData; outside builds with the norikae
    	// questionnaire the flag keeps its current value.
    	if (!JDSBuildConfig.isEnableQuestionNorikae()) {
    		return;
    	}
    	
    	// アンケートが存在しているか確認
    	QuestionExistSet(
    			(new QuestionDataLoader2().load(JDSQuestionUtil.Type.Default)));
    }
    private void QuestionStartActivityIfNeed() {
    	// The flag is cleared before the questionnaire opens, so later onNewIntent calls do not
    	// open it again.
    	if (!QuestionExist()) {
    		return;
    	}
    	QuestionExistSet(false);
    	
        Intent intent = new Intent(this, QuestionActivity.class);
        intent.putExtra("TYPE", JDSQuestionUtil.Type.Default.ordinal());
        startIntent(intent, true);    	
    }
    
    @WorkerThread
    private void SearchPossibleDateLoad() {
    	// Runs on the background thread of startLoadData.
    	SearchPossibleDateLoader loader = new SearchPossibleDateLoader();
        loader.load(getApplicationContext());    	
    }
    
    /**
     * 交通情報の存在可否を初期化
     */
    private void TrafficInfoInit() {
    	// 初期は存在なし
    	TrafficInfoSet(false);
    }
    /**
     * 交通情報が存在するか
     */
    private boolean TrafficInfo() {
    	return mTrafficInfo;
    }
    /**
     * 交通情報が存在するか設定
     */
    private void TrafficInfoSet(boolean enable) {
    	mTrafficInfo = enable;
    }
    
    /**
     * 交通情報が存在しているか確認
     */
    @WorkerThread
    private void TrafficInfoLoad() {
    	// Only the NagoyaKotsu build checks for traffic information; other builds keep the flag
    	// unchanged.
    	if (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.NagoyaKotsu) {
    		return;
    	}
    	
    	// 交通情報存在のチェック
    	TrafficInfoSet((new NorikaeTrafficDataLoader().load()));
    }
    
    /**
     * バックグラウンドで交通情報を確認し、存在すればダイアログを表示する
     */
    private void TrafficInfoLoadOnBackground() {
    	// Runs only in the NagoyaKotsu build, after the blocks are ready, and never while the
    	// traffic dialog is already showing.
    	if (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.NagoyaKotsu) {
    		return;
    	}

    	if (!isReadyMarkerBlock) {
    		return;
    	}
    	
    	if (mTrafficInfoAlertDialog != null && mTrafficInfoAlertDialog.isShowing()) {
    		// ダイアログ表示中なら何もしない
    		return;
    	}
    	
    	LogManager.d("");
    	AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Boolean doInBackground(Void... params) {
		    	TrafficInfoLoad();
		    	
		        return Boolean.TRUE;
			}
	        @Override
	        protected void onPostExecute(Boolean result) {
	        	TrafficInfoStartActivityIfNeed();
	        }
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * 交通情報が存在する場合、表示するかを確認するダイアログを出す
     */
    private void TrafficInfoStartActivityIfNeed() {
    	// Shows the question once per positive check, because the flag is cleared first; the
    	// dialog cannot be dismissed with back, and yes opens the traffic page in a web view.
    	if (!TrafficInfo()) {
    		return;
    	}
    	TrafficInfoSet(false);
    	
    	 // ダイアログ表示
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this);
        String defaultMessage = getString(R.string.common_traffic_question);
        alertDlgBuilder.setTitle(""); // タイトル
        alertDlgBuilder.setMessage(defaultMessage); // 内容
        alertDlgBuilder.setCancelable(false); // 「戻」で閉じない
        // YESボタン
        alertDlgBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int claas) {
            	Intent intent = new Intent(NorikaeTouchActivity.this, WebViewActivity.class);
				intent.putExtra("URL", getString(R.string.url_web_traffic));
				intent.putExtra("TITLE", getString(R.string.common_traffic_information));
				startIntent(intent, true);
            }
        });
        // NOボタン
        alertDlgBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int claas) {
            }
        });
        
        mTrafficInfoAlertDialog = alertDlgBuilder.create();
        mTrafficInfoAlertDialog.show(); // AlertDialog表示
    }
}
