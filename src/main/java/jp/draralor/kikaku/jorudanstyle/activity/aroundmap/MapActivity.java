/*
 * Shows a Google map with landmark and shop markers, an optional destination marker and a
 * current-position marker that turns with the compass. onCreate reads the Intent extras into data
 * loaders and a destination coordinate, wires up the category pickers and buttons, then asks for
 * the map asynchronously. Only onMapReady sets mMap and places markers, so all map work depends on
 * that callback having run. Marker data is loaded on a worker thread by updateLandmarkData and
 * drawn by DataApplay, and mLandmarkMarkers links each placed marker to its data for info-window
 * taps. Location and compass callbacks both feed updateMyPos, which keeps a single position marker
 * up to date.
 */
package jp.draralor.kikaku.jorudanstyle.activity.aroundmap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSLandmarkDataManager;

public class MapActivity extends CommonActivity implements OnMapReadyCallback {
	private GoogleMap mMap;
	private CustomSensor mCustomSensor;

	/**
	 * -1 means no compass reading has arrived yet; updateMyPos applies a rotation only once this
	 * is 0 or more.
	 */
	float mCurrentDirection = -1;
	/**
	 * Created on the first location fix and reused after that.
	 */
	private Marker mGpsMarker;

	private CategoryManager mCategoryManager;
	private LandmarkDataLoader mLandmarkDataLoader;
	private ShopDataLoader mShopDataLoader;
	List<LandmarkData> mLandmarkItems;
	/**
	 * Keys are markers currently on the map. DataInitMarkers removes them from the map before
	 * replacing this map, so old markers don't linger.
	 */
	HashMap<Marker, LandmarkData> mLandmarkMarkers;
	WGSLatLon mCoordMarkerLatLon;
	String mCoordMarkerTitle;
	/**
	 * Set to false when the extras name items, a category or a coordinate, so the first GPS fix
	 * doesn't pull the camera away from those markers.
	 */
	private boolean MoveFirstCamera = true;

	/**
	 * These stay empty strings when there are no extras. MarkerInit and CoordMarkerUpdate test
	 * them to decide which markers to show.
	 */
	String landmarkIdsStr;
	String shopIdsStr;
	String landmarkCategoryIdStr;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// DataInit and CoordMarkerInit must run before MapInit, because MarkerInit, reached from
		// onMapReady, reads the loaders and id strings they fill. SensorInit must create
		// mCustomSensor before onResume uses it.
		super.onCreate(savedInstanceState, R.layout.activity_map);

		// Data
		DataInit();

		// CoordMarker
		CoordMarkerInit();

		// Category
		CategoryInit();

		// Buttons
		ButtonsInit();

		// Map
		MapInit();

		// Compass
		SensorInit();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Analytics
		JDSTrackingManager.getInstance().sendScreenName("周辺マップ");
	}

	@Override
	protected void onResume() {
		// Paired with the Pause call in onPause.
		super.onResume();

		// Sensor
		mCustomSensor.Resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Sensor
		mCustomSensor.Pause();
	}

	public void ButtonsInit() {
		// The hazard button works only when the map is not simple and tiles are present; otherwise
		// its frame is hidden.
		boolean isSimple = getResources().getBoolean(R.bool.is_onlinemap_simple);
		boolean has_map_tiles = getResources().getBoolean(R.bool.has_map_tiles);

		if (!isSimple && has_map_tiles) {
			// hazard
			ImageButton button = (ImageButton) findViewById(R.id.go_hazardmap_imagebutton);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					String class_name = getString(R.string.class_hazardmap);
					Class<?> classFromName = CommonUtil.getClassFromName(class_name);
					Intent intent = new Intent(MapActivity.this, classFromName);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					MapActivity.this.startActivity(intent);
				}
			});
		} else {
			findViewById(R.id.HazardButtonFrame).setVisibility(View.GONE);

			// With the hazard frame gone, the north-compass button gets a 10dp top margin,
			// converted to pixels.
			if (JDSBuildConfig.isEnableNorthCompass()) {
				ImageButton b = (ImageButton) findViewById(R.id.imageview_compass_north);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) b.getLayoutParams();
				params.setMargins(params.leftMargin, CommonUtil.DPToPX(this, 10), params.rightMargin, params.bottomMargin);
				b.setLayoutParams(params);
			}
		}

		View b = findViewById(R.id.imagebutton_mapfunc);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Turns tracking on, which onLocationChangedWGS also needs before it moves the
				// camera on the first fix. It then animates to the clipped latest position, or
				// shows a toast when no position comes back.
				locationTrackEnabled = true;

				WGSLatLon gps = clipLimitedArea(getLatestWGS());
				if (gps != null) {
					mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(gps.Lat, gps.Lon)));
				} else {
					Toast.makeText(MapActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private JDSProgressDialog mProgressDialog;

	public void MapInit() {
		// The dialog stays up until onMapReady dismisses it.
		mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
		mProgressDialog.show();

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapViewArea);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
		MapInitOnReady(googleMap);
	}

	private void MapInitOnReady(GoogleMap googleMap) {
		// mMap is assigned only here, so everything that adds markers or moves the camera runs
		// after this.
		mMap = googleMap;

		boolean isSimple = getResources().getBoolean(R.bool.is_onlinemap_simple);
		mMap.getUiSettings().setMapToolbarEnabled(false);

		// 現在地Marker
		initLocationService();

		if (!isSimple) {
			// Only non-simple mode reacts to info-window taps, which matches DataApplay adding the
			// tap-to-detail snippet only in that mode.
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// A marker with no data or no item id opens nothing.
					LandmarkData item = mLandmarkMarkers.get(marker);
					if (item == null) {
						return;
					}
					if (StringUtil.isEmpty(item.ItemId)) {
						return;
					}

					// Shop entries open the shop detail screen and all others the landmark detail
					// screen, both with the id in ITEM_ID.
					Intent intent = new Intent(MapActivity.this, item instanceof ShopData ? ShopDetailActivity.class : LandmarkDetailActivity.class);
					intent.putExtra("ITEM_ID", item.ItemId);
					MapActivity.this.startActivity(intent);
					MapActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			});
		}

		// move position
		setCameraFirstPos(mMap);
		// Markers are placed last, after the first camera position and the tiles are set, so any
		// camera move MarkerInit makes comes after the default one.
		OriginalOnlineMapTileInit(mMap);

		// コードで指定されたマーカー群の表示
		MarkerInit();
	}

	public void SensorInit() {
		mCustomSensor = new CustomSensor(this);
		mCustomSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
			@Override
			public void onDirectionCallBack(float direction) {
				// Redraws the position marker with the new heading without moving the camera. It
				// does nothing until the first location fix.
				mCurrentDirection = direction;
				updateMyPos(false);
			}
		});
	}

	public void CategoryInit() {
		boolean isSimple = getResources().getBoolean(R.bool.is_onlinemap_simple);
		mCategoryManager = new CategoryManager(this);
		if (isSimple) {
			findViewById(R.id.CategoryArea).setVisibility(View.GONE);
			// Simple mode hides the category area but still shows picker 0.
			mCategoryManager.ShowCategory(0, this, true);
		} else {
			mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect() {
				public void OnSelect(int code, CategoryManager.CodeAndName parameter) {
					// Code 2 comes from the category picker and 1 from the area picker; the
					// buttons below open them with those same numbers.
					switch (code) {
					case 2:
						// Choosing a category drops any item-id restriction, so the filter applies
						// to every item. The reload keeps the camera where it is.
						DataClearItemID();
						DataSetCategoryFilter(parameter.Code);
						updateLandmarkData(false);
						break;

					case 1:
						// Jumps to the chosen area's coordinates at the area's own zoom.
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(parameter.WGS.Lat, parameter.WGS.Lon), parameter.Zoom));
						break;
					}
				}
			});

			ImageButton button;
			button = (ImageButton) findViewById(R.id.select_category_category_image_button);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mCategoryManager.ShowCategory(2, MapActivity.this, true);
				}
			});
			button = (ImageButton) findViewById(R.id.select_category_area_image_button);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mCategoryManager.ShowCategory(1, MapActivity.this, true);
				}
			});

			mCategoryManager.setUpperArrowPos(1, 3.f / 4.f);
			mCategoryManager.setUpperArrowPos(2, 1.f / 4.f);
			mCategoryManager.ShowCategory(0, this, true);

			CategoryUpdate();
		}

	}

	private void CategoryUpdate() {
		boolean isDynamicCode = JDSBuildConfig.isEnableDynamicCode();
		// With dynamic codes, the category button stays disabled until the background wait ends
		// and the landmarks are refreshed.
		if (isDynamicCode) {
			findViewById(R.id.select_category_category_image_button).setEnabled(false);
			CategoryUpdateOnBackground();
		}
	}

	@SuppressLint("NewApi")
	private void CategoryUpdateOnBackground() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Blocks the worker thread, not the UI thread.
				CodeManager.getInstance().waitUpdateProcess();
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the UI thread, where views can be changed.
				mCategoryManager.updateLandmarks(MapActivity.this);
				findViewById(R.id.select_category_category_image_button).setEnabled(true);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void DataInit() {
		Bundle extras = this.getIntent().getExtras();

		landmarkIdsStr = "";
		shopIdsStr = "";
		landmarkCategoryIdStr = "";

		// No extras means one landmark loader with no item or category restriction.
		if (extras == null) {
			mLandmarkDataLoader = new LandmarkDataLoader();
			mLandmarkDataLoader.setLimit(-1);
		} else {
			landmarkIdsStr = JDSBundleUtil.getString(extras, "ITEM_ID_LANDMARK");
			shopIdsStr = JDSBundleUtil.getString(extras, "ITEM_ID_SHOP");
			landmarkCategoryIdStr = JDSBundleUtil.getString(extras, "CATEGORY_ID_LANDMARK");

			if (!StringUtil.isEmpty(landmarkIdsStr)) {
				mLandmarkDataLoader = new LandmarkDataLoader();
				mLandmarkDataLoader.setItemId(landmarkIdsStr);
				mLandmarkDataLoader.setLimit(-1);
			}
			if (!StringUtil.isEmpty(shopIdsStr)) {
				mShopDataLoader = new ShopDataLoader();
				mShopDataLoader.setItemId(shopIdsStr);
				mShopDataLoader.setLimit(-1);
			}
			// If both landmark ids and a landmark category arrive, this replaces the id loader, so
			// only the category applies. For example, ITEM_ID_LANDMARK and CATEGORY_ID_LANDMARK
			// both set give a loader with only the category filter.
			if (!StringUtil.isEmpty(landmarkCategoryIdStr)) {
				mLandmarkDataLoader = new LandmarkDataLoader();
				mLandmarkDataLoader.setCategoryFilter(landmarkCategoryIdStr);
				mLandmarkDataLoader.setLimit(-1);
			}
		}

		// Extras that are present but with all three values empty end up the same as having no
		// extras.
		if (mLandmarkDataLoader == null && mShopDataLoader == null) {
			mLandmarkDataLoader = new LandmarkDataLoader();
			mLandmarkDataLoader.setLimit(-1);
		}
	}

	public void DataClearItemID() {
		if (mLandmarkDataLoader != null) {
			// A null id lifts the item restriction on whichever loaders exist.
			mLandmarkDataLoader.setItemId(null);
		}
		if (mShopDataLoader != null) {
			mShopDataLoader.setItemId(null);
		}
	}

	public void DataSetCategoryFilter(String filter) {
		if (mLandmarkDataLoader != null) {
			mLandmarkDataLoader.setCategoryFilter(filter);
		}
		if (mShopDataLoader != null) {
			mShopDataLoader.setCategoryFilter(filter);
		}
	}

	public void DataLoad() {
		// Runs on a worker thread from updateLandmarkData and builds a fresh list each time.
		// Landmarks come first, then shops converted to LandmarkData; an empty result from either
		// is skipped.
		mLandmarkItems = new ArrayList<LandmarkData>();
		if (mLandmarkDataLoader != null) {
			List<LandmarkData> list = JDSLandmarkDataManager.getInstance().loadMap(this, mLandmarkDataLoader.mItemId, mLandmarkDataLoader.mCategoryFilter);
			if (!CommonUtil.isListEmpty(list)) {
				mLandmarkItems.addAll(list);
			}
		}
		if (mShopDataLoader != null) {
			List<LandmarkData> list = ShopDataLoader.landmarkList(mShopDataLoader.doLoadShop(getApplicationContext()));
			if (!CommonUtil.isListEmpty(list)) {
				mLandmarkItems.addAll(list);
			}
		}
	}

	public void DataInitMarkers() {
		if (mLandmarkMarkers != null) {
			for (Marker m : mLandmarkMarkers.keySet()) {
				m.remove();
			}
		}
		mLandmarkMarkers = new HashMap<Marker, LandmarkData>();
	}

	public void DataApplay(boolean moveCamera) {
		// Both error cases return before DataInitMarkers, so markers from an earlier load stay on
		// the map.
		if (mLandmarkItems == null) {
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mLandmarkItems.size() == 0) {
			Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
			return;
		}
		DataInitMarkers();

		boolean isSimple = getResources().getBoolean(R.bool.is_onlinemap_simple);

		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ico_marker);
		for (LandmarkData item : mLandmarkItems) {
			// Items without coordinates get no marker, so the marker count can be lower than the
			// item count.
			if (item.LatLon == null) {
				continue;
			}
			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(item.LatLon.Lat, item.LatLon.Lon));
			options.title(item.Title);
			options.icon(icon);

			// InfoWindow
			if (!isSimple && !StringUtil.isEmpty(item.ItemId)) {
				options.snippet(getString(R.string.map_tap_to_detail));
			}

			Marker m = mMap.addMarker(options);
			mLandmarkMarkers.put(m, item);
		}

		// One marker centers the camera on it at zoom 13. Three markers fit the bounds of all
		// three with 100 px padding. Zero markers, when every item lacked coordinates, leave the
		// camera where it is.
		if (moveCamera) {
			if (mLandmarkMarkers.size() == 1) {
				LatLng latlng = (mLandmarkMarkers.keySet().iterator().next()).getPosition();
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13));
			} else if (mLandmarkMarkers.size() > 1) {
				LatLngBounds.Builder builder = LatLngBounds.builder();
				for (Marker m : mLandmarkMarkers.keySet()) {
					builder.include(m.getPosition());
				}
				mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
			}

		}
	}

	private void MarkerInit() {
		// If any id or category was given, those items are loaded and the camera moves to them.
		// Otherwise only a TO_LATLON coordinate gives a marker.
		if (!(StringUtil.isEmpty(landmarkIdsStr) && StringUtil.isEmpty(shopIdsStr) && StringUtil.isEmpty(landmarkCategoryIdStr))) {
			// コードが指定された場合
			MoveFirstCamera = false;
			if (StringUtil.isEmpty(landmarkCategoryIdStr)) {
				// Without a category id the filter is cleared, so the given ids aren't narrowed by
				// a category.
				DataSetCategoryFilter(null); // コンテンツカテゴリ再指定をされないのなら、allカテゴリにする
			}

			updateLandmarkData(true);
		} else {
			if (mCoordMarkerLatLon != null) {
				MoveFirstCamera = false;
				CoordMarkerUpdate();
			}
		}
	}

	public void CoordMarkerInit() {
		Bundle extras = getIntent().getExtras();
		// TO_LATLON is parsed by WGSLatLon's string constructor; when it is empty, no coordinate
		// marker is made.
		mCoordMarkerTitle = JDSBundleUtil.getString(extras, "TO_NAME");
		String latlon = JDSBundleUtil.getString(extras, "TO_LATLON");
		if (!StringUtil.isEmpty(latlon)) {
			mCoordMarkerLatLon = new WGSLatLon(latlon);
		}

	}

	public void CoordMarkerUpdate() {
		// The coordinate marker is shown only when neither landmark ids nor shop ids were given.
		if (!StringUtil.isEmpty(landmarkIdsStr))
			return;
		if (!StringUtil.isEmpty(shopIdsStr))
			return;
		if (mCoordMarkerLatLon == null)
			return;

		DataInitMarkers();

		// The empty LandmarkData keeps this marker in mLandmarkMarkers, so the next
		// DataInitMarkers removes it as well. The marker has no snippet.
		LandmarkData item = new LandmarkData();
		MarkerOptions options = new MarkerOptions();
		options.position(mCoordMarkerLatLon.toLatLng());
		options.title(mCoordMarkerTitle);
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_marker));
		Marker m = mMap.addMarker(options);
		mLandmarkMarkers.put(m, item);

		moveCamera(mMap, true, mCoordMarkerLatLon);
	}

	private WGSLatLon mCurLocation = null;

	private void updateMyPos(boolean moveCamera) {
		// Nothing is drawn until the first location fix.
		if (mCurLocation == null)
			return;

		LatLng latlng = new LatLng(mCurLocation.Lat, mCurLocation.Lon);

		// The icon is anchored at its center, so rotation turns it around its middle. Later calls
		// only move and rotate the existing marker.
		if (mGpsMarker == null) {

			MarkerOptions options = new MarkerOptions();
			options.position(latlng);
			if (mCurrentDirection >= 0) {
				options.rotation(mCurrentDirection);
			}
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_mypos_for_map));
			options.anchor(0.5f, 0.5f);
			mGpsMarker = mMap.addMarker(options);
		} else {
			mGpsMarker.setPosition(latlng);
			if (mCurrentDirection >= 0) {
				mGpsMarker.setRotation(mCurrentDirection);
			}
		}

		if (moveCamera) {
			// The camera target is clipped with clipLimitedArea before moving.
			moveCamera(mMap, true, clipLimitedArea(mCurLocation));
		}
	}

	@Override
	public void onLocationChangedWGS(WGSLatLon gpsWGS) {
		if (gpsWGS == null) {
			return;
		}

		// Worked out before mCurLocation is assigned, so it can be true only for the first fix.
		// Even then it also needs MoveFirstCamera still set and tracking on.
		boolean movecamera = (mCurLocation == null && MoveFirstCamera && locationTrackEnabled);
		mCurLocation = gpsWGS;
		updateMyPos(movecamera);
	}

	@SuppressLint("NewApi")
	void updateLandmarkData(final boolean moveCamera) {
		new AsyncTask<Void, Void, String>() {

			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				// Shown on the UI thread before the load starts.
				dialog = new JDSProgressDialog(MapActivity.this, true);
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Results come back through mLandmarkItems, not the return value.
				DataLoad();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Markers are updated only while the dialog is still showing. If it was
					// dismissed before the load finished, the markers are left as they were,
					// although mLandmarkItems has already been replaced.
					if (dialog.isShowing()) {
						DataApplay(moveCamera);
					}
					dialog.dismiss();
				} catch (Exception e) {

				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
}
