/*
 * Shows a hazard map on Google Maps drawn entirely from tiles bundled in the app's assets: a base
 * layer plus one overlay per configured hazard directory, with the camera held inside zoom and
 * latitude/longitude limits. onCreate starts MapInit, which shows a progress dialog and requests
 * the map asynchronously, and SensorInit; onMapReady dismisses the dialog and MapInitOnReady loads
 * the limits and default centre, then runs OverlayInit, which needs mMap set. Location fixes and
 * compass readings both feed updateMyPos, which creates or moves the position marker. Every hazard
 * overlay is created hidden and nothing here shows one; the protected array lets other code do so.
 */
package jp.draralor.kikaku.jorudanstyle.common.hazardbase;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.IOException;
import java.io.InputStream;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/***********************************************************
 * 
 * 災害情報地図の共通処理クラス 地図描画とセンサー処理を継承先に対応する
 * 
 * 
 ***********************************************************/
public class HazardBaseActivity extends CommonActivity implements
		GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

	/**
	 * 表示可能な最低ズームレベル .
	 */
	protected float LimitMinZoom = 12f;

	/** 表示可能な最大ズームレベル. */
	protected float LimitMaxZoom = 16f;

	/** 現在の向き. */
	protected float mCurrentDirection = -1;

	/** マーカークラス. */
	protected Marker mGpsMarker;

	/** 地図マネージャー . */
	protected GoogleMap mMap;

	/** センサー管理クラス. */
	protected CustomSensor mCustomSensor;

	/**
	 * One overlay per entry of R.array.hazardtile_dirs; entry i is drawn at zIndex i + 1, above
	 * the base layer at 0.
	 */
	protected TileOverlay[] HZTileOverlays;
	
	/**
	 * Arguments are passed as zoom, x, y, so zoom 14, x 14550, y 6451 gives "14_14550_6451.png".
	 */
	protected static String OSM_TILES_FILE_FORMAT = "%d_%d_%d.png";

	/**
	 * Returned by both tile providers whenever an asset tile cannot be read; it is null if the raw
	 * resource itself failed to load.
	 */
	protected Tile dummyTile;
	/** アセットマネージャ. */
	private AssetManager mAssetManager;
	
	/**
	 * Asset folder that MapTileProvider reads base tiles from.
	 */
	private String mBaseDir;
	
	/**
	 * Indexed by HZTileProvider.HazardType to pick the asset folder for that hazard layer.
	 */
	private String mTileDirs[];
	/**
	 * Latest fix; it stays null until the first non-null update, which is what triggers the
	 * one-time centring in onLocationChangedWGS.
	 */
	WGSLatLon mCurLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState, int layoutId) {
		super.onCreate(savedInstanceState, layoutId);
		// 地図表示初期化処理
		MapInit();
		SensorInit();
		// 現在地ボタン押下時の地図移動処理
		((ImageButton) findViewById(R.id.imagebutton_mapfunc))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WGSLatLon wgs = getLatestWGS();
						WGSLatLon inLimit = clipLimitedArea(wgs);
						// A null result from clipLimitedArea means there is no usable position, so
						// the user gets a toast instead of a camera move.
						if (inLimit != null) {
							mMap.animateCamera(CameraUpdateFactory
									.newLatLng(new LatLng(inLimit.Lat,
											inLimit.Lon)));
						} else {
							Toast.makeText(HazardBaseActivity.this,
									R.string.err_msg_no_gps, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		// 地図画面への遷移処理
		((ImageButton) findViewById(R.id.go_map_imagebutton))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HazardBaseActivity.this,
								MapActivity.class);
						// SINGLE_TOP reuses a MapActivity already at the top of the task instead
						// of stacking a second one.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				});

		// 凡例ボタン押下時の表示切替処理
		((ImageButton) findViewById(R.id.hanrei_image_button))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageButton ib = (ImageButton) findViewById(R.id.hanrei_image_button_view);
						if (ib.getVisibility() == View.VISIBLE) {
							ib.setVisibility(View.GONE);
						} else {
							ib.setVisibility(View.VISIBLE);
						}
					}
				});

		// 凡例
		ImageButton ib = (ImageButton) findViewById(R.id.hanrei_image_button_view);
		
		// The legend starts hidden; the chain below picks its image by language id, and any id not
		// listed falls back to the plain hanrei drawable.
		ib.setVisibility(View.GONE);

		final String lang = CommonUtil.getRequestLanguageId();

		// 言語によって表示する画像を変更
		if (CommonUtil.LANGID_EN.equals(lang)) {
			ib.setImageResource(R.drawable.hanrei_en_us);
		} else if (CommonUtil.LANGID_KO.equals(lang)) {
			ib.setImageResource(R.drawable.hanrei_ko_kr);
		} else if (CommonUtil.LANGID_ZN_HK.equals(lang)) {
			ib.setImageResource(R.drawable.hanrei_zh_hant_hk);
		} else if (CommonUtil.LANGID_ZN_CN.equals(lang)) {
			ib.setImageResource(R.drawable.hanrei_zh_hans_cn);
		} else {
			ib.setImageResource(R.drawable.hanrei);
		}

		// Tapping the legend image itself runs the same toggle as the legend button, so it hides
		// the legend again.
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton ib = (ImageButton) findViewById(R.id.hanrei_image_button_view);
				if (ib.getVisibility() == View.VISIBLE) {
					ib.setVisibility(View.GONE);
				} else {
					ib.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("ハザードマップ画面");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Sensor updates follow the activity lifecycle: resumed here and paused in onPause.
		if (mCustomSensor != null) {
			mCustomSensor.Resume();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mCustomSensor != null) {
			mCustomSensor.Pause();
		}
	}

	/**
	 * Does nothing until a location is known. The first call creates the marker, centred on the
	 * point by anchor (0.5, 0.5); later calls only move it. Rotation is applied only when
	 * mCurrentDirection is 0 or more, because its initial -1 means no compass reading yet. The
	 * camera moves only when isCenter is true, and then to the position clipped into the limit
	 * area.
	 */
	private void updateMyPos(boolean isCenter) {
		if (mCurLocation != null) {
			LatLng loc = new LatLng(mCurLocation.Lat, mCurLocation.Lon);
			if (mGpsMarker == null) {
				MarkerOptions opt = new MarkerOptions();
				opt.position(loc);
				if (mCurrentDirection >= 0) {
					opt.rotation(mCurrentDirection);
				}
				opt.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ico_mypos_for_map));
				opt.anchor(0.5f, 0.5f);
				mGpsMarker = mMap.addMarker(opt);
			} else {
				mGpsMarker.setPosition(loc);
				if (mCurrentDirection >= 0) {
					mGpsMarker.setRotation(mCurrentDirection);
				}
			}
			// 地図移動。
			if (isCenter) {
				WGSLatLon inLimit = clipLimitedArea(mCurLocation);
				mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
						inLimit.Lat, inLimit.Lon)));
			}
		}
	}

	@Override
	public void onLocationChangedWGS(WGSLatLon wgs) {
		if (wgs == null) {
			return;
		}

		boolean isCenter = false;

		// Only the first fix recentres the map, and only when locationTrackEnabled; later fixes
		// just move the marker.
		if (mCurLocation == null && locationTrackEnabled) {
			isCenter = true;
		}

		mCurLocation = wgs;
		updateMyPos(isCenter);
	}

	/**
	 * Clamps both zoom and target and animates back when either is out of range. For example, zoom
	 * 18 with LimitMaxZoom 16 animates to zoom 16 at the same target. A latitude above
	 * getLimitNE().Lat is pulled to that latitude minus the offset. A lat or lon left at 0 means
	 * that axis was not clamped, so the current value is kept, and a zoomLevel below 0 keeps the
	 * current zoom.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		boolean isChange = false;
		// 地図ズーム処理
		float zoomLevel = -1;
		if (cameraPosition.zoom > LimitMaxZoom) {
			zoomLevel = LimitMaxZoom;
			isChange = true;
		} else if (cameraPosition.zoom < LimitMinZoom) {
			zoomLevel = LimitMinZoom;
			isChange = true;
		}
		// 地図移動範囲制限
		double lat = 0;
		double lon = 0;
		LatLng curLatLng = cameraPosition.target;
		// A clamped coordinate is placed this offset inside the boundary rather than exactly on
		// it.
		float valSm = CommonUtil.getResourceFloat(this,
				R.dimen.hazard_correct_offset);
		if (curLatLng.latitude > getLimitNE().Lat) {
			lat = getLimitNE().Lat - valSm;
			isChange = true;
		} else if (curLatLng.latitude < getLimitSW().Lat) {
			lat = getLimitSW().Lat + valSm;
			isChange = true;
		}

		if (curLatLng.longitude > getLimitNE().Lon) {
			lon = getLimitNE().Lon - valSm;
			isChange = true;
		} else if (curLatLng.longitude < getLimitSW().Lon) {
			lon = getLimitSW().Lon + valSm;
			isChange = true;
		}

		if (isChange) {
			if (lat == 0) {
				lat = curLatLng.latitude;
			}
			if (lon == 0) {
				lon = curLatLng.longitude;
			}

			LatLng newMove = new LatLng(lat, lon);

			if (zoomLevel < 0) {
				zoomLevel = cameraPosition.zoom;
			}
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newMove,
					zoomLevel));
		}
	}
 
	/**
	 * Reads the whole raw resource, sized by available(), into a 512x512 tile; it returns null on
	 * IOException.
	 */
	public Tile createDummyTile() {
		try {
			InputStream is = getResources().openRawResource(
					R.raw.dummy_tile);
			byte[] content = new byte[is.available()];
			is.read(content);
			return new Tile(512, 512, content);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private JDSProgressDialog mProgressDialog;
	
	/**
	 * 地図の表示を行う.
	 */
	private void MapInit() {
		// The dialog stays up until onMapReady dismisses it, covering the wait for getMapAsync.
		mProgressDialog = JDSProgressDialogManager.getInstance()
				.dialog(this, ID(), false);
		mProgressDialog.show();
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.MapViewArea);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// 終了待ちポップアップを破棄
		JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
		MapInitOnReady(map);
	}

	/**
	 * The initial zoom is applied before the min and max limits are loaded from resources. The new
	 * limits are enforced from the next camera change.
	 */
	protected void MapInitOnReady(GoogleMap map) {
		// 地図の描写機能を設定
		mMap = map;
		mMap.setOnCameraChangeListener(this);

		mMap.getUiSettings().setMapToolbarEnabled(false);

		float zoomLevel = getResources().getInteger(R.integer.hazard_zoom_default);
		// 初期表示時のズーム
		mMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
		// 最小表示倍率の設定
		LimitMinZoom = getResources().getInteger(R.integer.hazard_zoom_min);
		// 最大表示倍率の設定
		LimitMaxZoom = getResources().getInteger(R.integer.hazard_zoom_max);
		// 初期表示箇所設定
		DefaultWGS = new WGSLatLon(getString(R.string.wgs_default_map_center_latitude), getString(R.string.wgs_default_map_center_longitude));
		
		// LimitSW and LimitNE are replaced only when both strings are non-empty; otherwise the
		// inherited values stay in force.
		if (!StringUtil.isEmpty(getString(R.string.wgs_target_area_southwest_for_hazard)) && 
				!StringUtil.isEmpty(getString(R.string.wgs_target_area_northeast_for_hazard))) {
			LimitSW = new WGSLatLon(getString(R.string.wgs_target_area_southwest_for_hazard));
			LimitNE = new WGSLatLon(getString(R.string.wgs_target_area_northeast_for_hazard));
		}
		
		LatLng loc = DefaultWGS.toLatLng();
		mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
		// マップタイプの設定（ベース地図はタイルで描画するため地図なし）
		mMap.setMapType(GoogleMap.MAP_TYPE_NONE);

		initLocationService();

		OverlayInit();
	}

	/**
	 * センサー処理を初期化する.
	 */
	private void SensorInit() {
		// センサーの取得
		mCustomSensor = new CustomSensor(HazardBaseActivity.this);
		// 方向取得コールバック設定
		mCustomSensor
				.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
					@Override
					public void onDirectionCallBack(float direction) {
						// 現在の向きを取得
						mCurrentDirection = direction;
						updateMyPos(false);
					}
				});
	}

	/**
	 * mAssetManager, mBaseDir, mTileDirs and dummyTile are set before any provider is added,
	 * because the providers read them on every getTile call.
	 */
	private void OverlayInit() {
		mAssetManager = getResources().getAssets();
		mBaseDir = getString(R.string.hazard_basetile_dir);
		mTileDirs = getResources().getStringArray(R.array.hazardtile_dirs);
		dummyTile = createDummyTile();
		TileProvider baseProvider = new MapTileProvider();
		mMap.addTileOverlay(new TileOverlayOptions().zIndex(0).tileProvider(
				baseProvider));
		
		//  タイル情報の初期化処理.
		String[] hzDirs = getResources().getStringArray(
				R.array.hazardtile_dirs);
		// This reads the same array as mTileDirs, so overlay i and HZTileProvider(i) refer to the
		// same folder.
		HZTileOverlays = new TileOverlay[hzDirs.length];
		for (int i = 0; i < hzDirs.length; i++) {
			HZTileOverlays[i] = mMap.addTileOverlay(new TileOverlayOptions()
					.zIndex(i + 1).tileProvider(new HZTileProvider(i)));
		}
		// Every hazard layer starts hidden; only the base layer is visible at first.
		for (TileOverlay ov : HZTileOverlays) {
			ov.setVisible(false);
		}
	}
	
	/**
	 * Serves base tiles from mBaseDir. Any failure, such as a missing file for a tile outside the
	 * bundled area, yields dummyTile instead of an empty tile. getTile is synchronized per
	 * provider instance, and the stream is closed in finally on both paths.
	 */
	class MapTileProvider implements TileProvider {
		@Override
		public synchronized Tile getTile(int x, int y, int zoom) {
			Tile result = null;
			InputStream is = null;
			try {
				String fileName = String.format(OSM_TILES_FILE_FORMAT,
						zoom, x, y);
				is = mAssetManager.open(mBaseDir + "/" + fileName);
				byte[] content = new byte[is.available()];
				is.read(content);
				result = new Tile(512, 512, content);
			} catch (Exception e) {
				LogManager.d(e.toString());
				result = dummyTile;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Works like MapTileProvider but reads from mTileDirs[HazardType], so each instance serves one
	 * hazard layer.
	 */
	class HZTileProvider implements TileProvider {
		int HazardType = 0;

		public HZTileProvider(int type) {
			HazardType = type;
		}

		@Override
		public synchronized Tile getTile(int x, int y, int zoom) {
			Tile result = null;
			InputStream is = null;
			try {
				String fileName = String.format(OSM_TILES_FILE_FORMAT,
						zoom, x, y);
				is = mAssetManager.open(mTileDirs[HazardType] + "/"
						+ fileName);
				byte[] content = new byte[is.available()];
				is.read(content);
				result = new Tile(512, 512, content);
			} catch (Exception e) {
				LogManager.d(e.toString());
				result = dummyTile;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
	}
	
}
