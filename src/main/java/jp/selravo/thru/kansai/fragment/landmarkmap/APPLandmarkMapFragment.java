/*
 * Shows landmarks and route-search stations as markers on a Google map in one tab, and a filtered
 * landmark list sorted by distance in another tab. From a map marker's info window the user can
 * open details or set the place as route start or goal. onViewCreated wires the tabs, filter
 * buttons and a shared category manager. The map itself is requested the first time the fragment
 * becomes visible. Selections that arrive before the map is ready are parked in the mParam fields
 * and mCameraLatLng, then replayed in MapModeMapOnReady. Area and type decisions, keyword edits
 * and location or heading callbacks all feed back into the marker managers and the list loader
 * through background tasks.
 */
package jp.selravo.thru.kansai.fragment.landmarkmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.OnInfoWindowElemTouchListener;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.areamanager.JDSAreaManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.category.JDSCategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.category.JDSCategoryManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.filter.JDSFilterStateLayout;
import jp.draralor.kikaku.jorudanstyle.common.filter.JDSFilterStateLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayout;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarker;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarkerManagerArgument;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivityInterface;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.location.APPLocationInterface;
import jp.selravo.thru.kansai.common.location.APPSensorInterface;
import jp.selravo.thru.kansai.common.marker.APPMarkerLandmarkManager;
import jp.selravo.thru.kansai.common.marker.APPMarkerStationManager;
import jp.selravo.thru.kansai.common.point_marker.APPPointMarkerManager;

/**
 * Acts as listener for map taps, long presses and marker taps, and as observer for the keyword,
 * category picker and filter-state widgets. It also receives location and heading callbacks, and
 * lets the host push selections through APPLandmarkMapFragmentInterface.
 */
public class APPLandmarkMapFragment extends Fragment implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener,
		OnMapReadyCallback, JDSKeywordLayoutInterface,
		JDSCategoryManagerInterface, JDSFilterStateLayoutInterface,
		APPLocationInterface, APPSensorInterface,
		APPLandmarkMapFragmentInterface {
		/**
		 * Duration in ms of the second, short camera step that nudges the view after the main zoom
		 * in MapModeCameraMove2Marker.
		 */
		private static final int _CAMERA_DURATION_SHORT = 500;

	/**
	 * Duration in ms of the main zoom-to-marker animation, and of the camera move in
	 * MapModePointMarkerSet.
	 */
	private static final int _CAMERA_DURATION = 1000;
	/**
	 * Offset in dp added to a marker's screen y before recentring. A negative value aims the
	 * camera above the marker, so the marker ends up below screen centre, leaving room for its
	 * info window.
	 */
	private static final int _MOVE_CAM_Y_PLUS = -50;
	/**
	 * Stays null until TabInit sets None and then Map. TabSetSelected compares against it to
	 * ignore repeated selection of the current tab.
	 */
	private TabMode mTabMode;
	/**
	 * Pending camera target with zoom. onSelectItemPoint sets it, and it is either used at once
	 * when the map exists or consumed and nulled in MapModeMapOnReady.
	 */
	private WGSLatLon mCameraLatLng;
	private JDSProgressDialog mProgressDialog;

	/**
	 * Item ID parked by onSelectItemID while mMap is null. MapModeMarkerLoadUseParam replays it
	 * and then clears it.
	 */
	private String mParamItemID;
	/**
	 * Coordinate and name parked by onSelectItemLatLng while mMap is null. They are used only when
	 * no item ID is parked.
	 */
	private WGSLatLon mParamLatLng;
	private String mParamName;

	/**
	 * Last non-null fix from onChange(WGSLatLon). It is also the sort origin for the list loader.
	 */
	private WGSLatLon mCurrentLocation = null;
	/**
	 * Heading in degrees passed as marker rotation. It stays -1 until the first onChange(float).
	 */
	private float mCurrentDirection = -1;
	/**
	 * Self-position marker, created on the first SensorUpdate that has both a fix and a map.
	 * Afterwards it is only moved and rotated.
	 */
	private Marker mGpsMarker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.app_fragment_landmarkmap,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters here. FilterStateInit hands over CategoryManager(), so the manager must
		// exist first. TabInit ends in TabSetSelected(Map), which cancels the category manager and
		// updates the filter-state layouts, so it must run after both.
		CategoryManagerInit();
		FilterStateInit();
		TabInit();
		FilterButtonInit();
		ListModeInit();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	/**
	 * Only acts when the fragment becomes visible and its view exists. The map is not created in
	 * onViewCreated but here, the first time mMap is null. Later visits only redraw the start and
	 * goal markers.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (!isVisibleToUser) {
			return;
		}

		if (getView() == null) {
			return;
		}

		// Reports a fixed screen name to the analytics tracker on each visible transition.
		JDSTrackingManager.getInstance().sendScreenName("\u65bd\u8a2d\u30de\u30c3\u30d7");
		
		CategoryManager().updateLandmarks(getActivity());
		CategoryManager().updateLandmarks(getActivity());

		// mMap stays null until onMapReady, so this branch also runs again if the fragment becomes
		// visible before the map has finished loading.
		if (mMap == null) {
			MapModeInit();
		} else {
			MapModePointMarkerUpdate();
		}
	}
	
	// ///////////////////////////////////////////////////////////////////////
	// APPLandmarkMapFragmentInterface.

	private MapPointType PointType2MapPointType(APPCommonUtil.PointType type) {
		// Builds a fresh two-entry map on each call. Any PointType other than Start or Goal maps
		// to null.
		return new HashMap<APPCommonUtil.PointType, MapPointType>() {
			{
				put(APPCommonUtil.PointType.Start, MapPointType.Start);
				put(APPCommonUtil.PointType.Goal, MapPointType.Goal);
			}
		}.get(type);
	}

	/**
	 * A null fix is ignored, so the last good location and marker position are kept.
	 */
	@Override
	public void onChange(WGSLatLon location) {
		if (location == null) {
			return;
		}

		mCurrentLocation = location;

		SensorUpdate(mCurrentLocation, mCurrentDirection);
	}

	/**
	 * Headings arrive independently of fixes. Each one redraws with the stored location, which
	 * does nothing until a first fix exists.
	 */
	@Override
	public void onChange(float direction) {
		mCurrentDirection = direction;
		SensorUpdate(mCurrentLocation, mCurrentDirection);
	}
	
	/**
	 * Does nothing without both a fix and a map. The first call creates a 64x64 px icon anchored
	 * at its centre with zIndex 0.6. That draws it above landmark markers (0.5) and
	 * start/goal/temp markers (0.4). Later calls only move and rotate it.
	 */
	private void SensorUpdate(WGSLatLon location, float direction) {
		if (location == null) {
			return;
		}
		if (mMap == null) {
			return;
		}

		LatLng latLng = new LatLng(location.Lat, location.Lon);
		if (mGpsMarker == null) {
			MarkerOptions options = new MarkerOptions();
			options.position(latLng);
			options.rotation(direction);
			options.icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.ImageResize(
					getResources(), R.drawable.ico_mypos_for_map, 64, 64)));
			options.anchor(0.5f, 0.5f);
			options.zIndex(0.6f);
			mGpsMarker = mMap.addMarker(options);
		} else {
			mGpsMarker.setPosition(latLng);
			mGpsMarker.setRotation(direction);
		}
	}

	/**
	 * Switches to the Map tab and targets the stored start or goal, or the area default when that
	 * point is empty, always at zoom 15. If the map is not ready, mCameraLatLng is left set so
	 * MapModeMapOnReady moves there instead of the default.
	 */
	@Override
	public void onSelectItemPoint(APPCommonUtil.PointType type) {
		LogManager.d("");
		TabSetSelected(TabMode.Map);
		JDSSuggestAPIData data = APPPointMarkerManager.getInstance()
				.Point(type);
		if (data.isEmpty()) {
			mCameraLatLng = JDSAreaManager.getInstance().defaultWGS(
					(CommonActivity) getActivity());
			mCameraLatLng.zoom = 15.0f;
		} else {
			mCameraLatLng = data.mLatLng;
			mCameraLatLng.zoom = 15.0f;
		}

		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					mCameraLatLng.toLatLng(), mCameraLatLng.zoom));
			// Cleared after animating, so a later MapModeMapOnReady does not reuse a stale target.
			mCameraLatLng = null;
		}
	}

	/**
	 * With a map, loads markers now with a progress dialog and focuses the item. Otherwise the ID
	 * waits for MapModeMarkerLoadUseParam.
	 */
	@Override
	public void onSelectItemID(String itemID) {
		LogManager.d("");
		if (mMap != null) {
			MapModeMarkerLoad(itemID, true);
		} else {
			mParamItemID = itemID;
		}
	}

	/**
	 * Same deferral as onSelectItemID, but for a named coordinate that gets a synthetic marker
	 * once markers load.
	 */
	@Override
	public void onSelectItemLatLng(String name, WGSLatLon latLng) {
		LogManager.d("");
		if (mMap != null) {
			MapModeMarkerLoad(name, latLng, true);
		} else {
			mParamName = name;
			mParamLatLng = latLng;
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// CategoryManager.
	private JDSCategoryManager mCategoryManager;

	/**
	 * Uses the application context, and single selection so each category group holds at most one
	 * choice.
	 */
	private void CategoryManagerInit() {
		mCategoryManager = new JDSCategoryManager(JDSApplicationManager.getInstance().getApplicationContext());
		mCategoryManager.SelectedMapSetMode(CategoryManager.SelectMode.Single);
	}

	private JDSCategoryManager CategoryManager() {
		return mCategoryManager;
	}

	// ///////////////////////////////////////////////////////////////////////
	// Tab.
	private enum TabMode {
		None, Map, List
	}

	/**
	 * Both tab handlers also hide the bus-stop picker before switching.
	 */
	private void TabInit() {
		mTabMode = TabMode.None;
		getView().findViewById(R.id.layout_tab_map).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goneBusstopListView();
						TabSetSelected(TabMode.Map);
					}
				});
		getView().findViewById(R.id.layout_tab_list).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goneBusstopListView();
						TabSetSelected(TabMode.List);
					}
				});
		int color_tab = getResources().getColor(R.color.color_white);
		int color_bg = getResources().getColor(R.color.color_lightgray);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				getView().findViewById(R.id.layout_tab_map), color_bg,
				color_tab, 3, UIUtil.CournerRadius(), 0, 0);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				getView().findViewById(R.id.layout_tab_list), color_bg,
				color_tab, 3, UIUtil.CournerRadius(), 0, 0);

		// Runs only after mTabMode is None, so it always goes through the full switch and starts
		// Map mode.
		TabSetSelected(TabMode.Map);
	}

	/**
	 * Selected uses text color and the normal icon; unselected uses white text and the white icon
	 * variant.
	 */
	private void TabMapSetSelected(boolean selected) {
		getView().findViewById(R.id.layout_tab_map).setSelected(selected);
		if (selected) {
			((TextView) getView().findViewById(R.id.textview_tab_map))
					.setTextColor(getResources()
							.getColor(R.color.color_text));
			((ImageView) getView().findViewById(R.id.imageview_tab_map))
					.setImageResource(R.drawable.ico_tab_map);
		} else {
			((TextView) getView().findViewById(R.id.textview_tab_map))
					.setTextColor(getResources().getColor(R.color.color_white));
			((ImageView) getView().findViewById(R.id.imageview_tab_map))
					.setImageResource(R.drawable.ico_tab_map_white);
		}
	}

	/**
	 * Mirror of TabMapSetSelected for the list tab's views.
	 */
	private void TabListSetSelected(boolean selected) {
		getView().findViewById(R.id.layout_tab_list).setSelected(selected);
		if (selected) {
			((TextView) getView().findViewById(R.id.textview_tab_list))
					.setTextColor(getResources()
							.getColor(R.color.color_text));
			((ImageView) getView().findViewById(R.id.imageview_tab_list))
					.setImageResource(R.drawable.ico_tab_list);
		} else {
			((TextView) getView().findViewById(R.id.textview_tab_list))
					.setTextColor(getResources().getColor(R.color.color_white));
			((ImageView) getView().findViewById(R.id.imageview_tab_list))
					.setImageResource(R.drawable.ico_tab_list_white);
		}
	}

	/**
	 * Skips when the mode is unchanged. Otherwise it resets both tabs, reshapes the filter header
	 * for the new mode, cancels any open category picker, deselects every filter button and stops
	 * keyword input, then shows one pane. FilterButtonUpdate runs before FilterButtonSelect so the
	 * keyword button's visibility matches the mode before buttons are reset.
	 */
	private void TabSetSelected(TabMode mode) {
		if (mTabMode == mode) {
			return;
		}

		mTabMode = mode;
		TabListSetSelected(false);
		TabMapSetSelected(false);
		FilterButtonUpdate(mTabMode);
		CategoryManager().cancel();
		FilterButtonSelect(FilterMode.None);
		((JDSKeywordLayout) getView().findViewById(R.id.layout_keyword))
				.stop();

		if (mTabMode == TabMode.Map) {
			TabMapSetSelected(true);
			getView().findViewById(R.id.layout_map).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.layout_list).setVisibility(View.GONE);
			MapModeStart();
		} else {
			TabListSetSelected(true);
			getView().findViewById(R.id.layout_map).setVisibility(View.GONE);
			getView().findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
			// ListModeStart loads only when no list has been loaded yet, so returning to this tab
			// keeps earlier results.
			ListModeStart();
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// FilterButton.
	private enum FilterMode {
		None, Area, Type, Keyword
	}

	/**
	 * Area and type taps also hide the bus-stop picker, but the keyword tap does not.
	 */
	private void FilterButtonInit() {
		getView().findViewById(R.id.layout_filterheader_area)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goneBusstopListView();
						FilterButtonSelect(FilterMode.Area);
					}
				});
		getView().findViewById(R.id.layout_filterheader_type)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goneBusstopListView();
						FilterButtonSelect(FilterMode.Type);
					}
				});
		getView().findViewById(R.id.layout_filterheader_keyword)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FilterButtonSelect(FilterMode.Keyword);
					}
				});
		int white = getResources().getColor(R.color.color_white);
		int button = getResources().getColor(R.color.color_button);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				getView().findViewById(R.id.layout_filterheader_area), white,
				button, 5, UIUtil.CournerRadiusLarge(), 3, button);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				getView().findViewById(R.id.layout_filterheader_type), white,
				button, 10, UIUtil.CournerRadiusLarge(), 3, button);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				getView().findViewById(R.id.layout_filterheader_keyword), white,
				button, 10, UIUtil.CournerRadiusLarge(), 3, button);
		((ImageView) getView().findViewById(R.id.imageview_filterheader_area))
				.setImageResource(R.drawable.ico_filter_area);
		((ImageView) getView().findViewById(R.id.imageview_filterheader_type))
				.setImageResource(R.drawable.ico_filter_type);
		((ImageView) getView().findViewById(R.id.imageview_filterheader_keyword))
				.setImageResource(R.drawable.ico_filter_keyword);
		((TextView) getView().findViewById(R.id.textview_filterheader_area))
				.setTextColor(getResources().getColor(R.color.color_button));
		((TextView) getView().findViewById(R.id.textview_filterheader_type))
				.setTextColor(getResources().getColor(R.color.color_button));
		((TextView) getView()
				.findViewById(R.id.textview_filterheader_keyword))
				.setTextColor(getResources().getColor(R.color.color_button));
		// Applies the current tab's header layout. TabInit has already set mTabMode to Map by this
		// point.
		FilterButtonUpdate(mTabMode);
	}

	/**
	 * On the Map tab the keyword button is hidden and the type button gets a large corner radius.
	 * On the List tab the keyword button shows and the type button is drawn with zero radius
	 * arguments.
	 */
	private void FilterButtonUpdate(TabMode mode) {
		int white = getResources().getColor(R.color.color_white);
		int button = getResources().getColor(R.color.color_button);
		if (mode == TabMode.Map) {
			UIUtil.ViewSetBackgroundDrawableCornerRadius(
					getView().findViewById(R.id.layout_filterheader_type),
					white, button, 10, UIUtil.CournerRadiusLarge(), 3,
					getResources().getColor(R.color.color_button));
			getView().findViewById(R.id.layout_filterheader_keyword)
					.setVisibility(View.GONE);
		} else {
			UIUtil.ViewSetBackgroundDrawableCornerRadius(
					getView().findViewById(R.id.layout_filterheader_type),
					white, button, 0, 0, 3,
					getResources().getColor(R.color.color_button));
			getView().findViewById(R.id.layout_filterheader_keyword)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * `before` records the prior selection so the picker opens only on a false-to-true change. Its
	 * only caller, FilterButtonSelect, clears all buttons first, so every Area tap reopens the
	 * picker.
	 */
	private void FilterButtonAreaSetSelected(boolean selected) {
		View layout = getView().findViewById(R.id.layout_filterheader_area);
		TextView textview = (TextView) getView().findViewById(
				R.id.textview_filterheader_area);
		boolean before = layout.isSelected();
		layout.setSelected(selected);
		if (selected) {
			textview.setTextColor(getResources().getColor(R.color.color_white));
			((ImageView) getView().findViewById(R.id.imageview_filterheader_area))
					.setImageResource(R.drawable.ico_filter_area_white);
		} else {
			textview.setTextColor(getResources().getColor(R.color.color_button));
			((ImageView) getView().findViewById(R.id.imageview_filterheader_area))
					.setImageResource(R.drawable.ico_filter_area);
		}

		if (!before && selected) {
			CategoryManager().SelectedMapSetMode(CategoryManager.SelectMode.Single);
			// Group 1 is the area filter; the list loader passes it to setAreaFilter and onDecide
			// moves the camera for it.
			CategoryManager().open(this, 1);
		}
	}

	/**
	 * Same pattern as the area button, for group 2, the type/category filter used by both loaders.
	 */
	private void FilterButtonTypeSetSelected(boolean selected) {
		View layout = getView().findViewById(R.id.layout_filterheader_type);
		TextView textview = (TextView) getView().findViewById(
				R.id.textview_filterheader_type);
		boolean before = layout.isSelected();
		layout.setSelected(selected);
		if (selected) {
			textview.setTextColor(getResources().getColor(R.color.color_white));
			((ImageView) getView().findViewById(R.id.imageview_filterheader_type))
					.setImageResource(R.drawable.ico_filter_type_white);
		} else {
			textview.setTextColor(getResources().getColor(R.color.color_button));
			((ImageView) getView().findViewById(R.id.imageview_filterheader_type))
					.setImageResource(R.drawable.ico_filter_type);
		}

		// With no landmark categories loaded, the button still changes look, but no picker opens.
		if (CategoryManager().getLandmarks() == null
				|| CategoryManager().getLandmarks().length == 0) {
			return;
		}

		if (!before && selected) {
			CategoryManager().SelectedMapSetMode(CategoryManager.SelectMode.Single);
			CategoryManager().open(this, 2);
		}
	}

	private void FilterButtonKeywordSetSelected(boolean selected) {
		View layout = getView().findViewById(R.id.layout_filterheader_keyword);
		TextView textview = (TextView) getView().findViewById(
				R.id.textview_filterheader_keyword);
		boolean before = layout.isSelected();
		layout.setSelected(selected);
		if (selected) {
			textview.setTextColor(getResources().getColor(R.color.color_white));
			((ImageView) getView().findViewById(
					R.id.imageview_filterheader_keyword))
					.setImageResource(R.drawable.ico_filter_keyword_white);
		} else {
			textview.setTextColor(getResources().getColor(R.color.color_button));
			((ImageView) getView().findViewById(
					R.id.imageview_filterheader_keyword))
					.setImageResource(R.drawable.ico_filter_keyword);
			// Deselecting the keyword button leaves keyword mode. ListModeKeywordEnd returns at
			// once if keyword input was not running.
			ListModeKeywordEnd();
		}

		if (!before && selected) {
			CategoryManager().SelectedMapSetMode(CategoryManager.SelectMode.Single);
			CategoryManager().open(this, 2);
			// The type picker is opened and closed at once before keyword input starts, so no
			// picker stays on screen.
			CategoryManager().close();
			ListModeKeywordStart();
		}
	}

	/**
	 * Clears all three buttons before selecting one, so at most one is ever highlighted; None
	 * leaves all three off.
	 */
	private void FilterButtonSelect(FilterMode mode) {
		FilterButtonAreaSetSelected(false);
		FilterButtonTypeSetSelected(false);
		FilterButtonKeywordSetSelected(false);

		if (mode == FilterMode.Area) {
			FilterButtonAreaSetSelected(true);
		} else if (mode == FilterMode.Type) {
			FilterButtonTypeSetSelected(true);
		} else if (mode == FilterMode.Keyword) {
			FilterButtonKeywordSetSelected(true);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// FilterState.

	private void FilterStateInit() {
		FilterStateLayout(TabMode.Map).setObserver(this);
		FilterStateLayout(TabMode.Map).setCategoryManager(CategoryManager());
		FilterStateLayout(TabMode.Map).setCategorys(
				new ArrayList<Integer>() {
					{
						add(Integer.valueOf(1));
						add(Integer.valueOf(2));
					}
				});

		FilterStateLayout(TabMode.List).setObserver(this);
		FilterStateLayout(TabMode.List).setCategoryManager(CategoryManager());
		FilterStateLayout(TabMode.List).setCategorys(
				new ArrayList<Integer>() {
					{
						add(Integer.valueOf(1));
						add(Integer.valueOf(2));
					}
				});
	}

	/**
	 * Any mode other than Map, including None, returns the list tab's layout.
	 */
	private JDSFilterStateLayout FilterStateLayout(TabMode mode) {
		if (mode == TabMode.Map) {
			return (JDSFilterStateLayout) getView().findViewById(R.id.layout_filter_state_map);
		} else {
			return (JDSFilterStateLayout) getView().findViewById(R.id.layout_filter_state_list);
		}
	}

	@Override
	public void onCancel(int categoryId) {
	}

	/**
	 * After the filters are cleared, station markers become visible again. Both data sets reload,
	 * each with a progress dialog only if its own tab is showing. The list reload without a dialog
	 * goes through the queueing in ListModeDataLoad.
	 */
	@Override
	public void onClear(JDSFilterStateLayout view) {
		APPMarkerStationManager.getInstance().VisibleSet(true);
		MapModeMapInfoSetFilterStateSpace(FilterStateLayout(mTabMode).getVisibility() == View.VISIBLE);
		MapModeMarkerLoad(null, mTabMode == TabMode.Map);
		ListModeDataLoad(null, mTabMode == TabMode.List);
	}

	/**
	 * Called when a category picker closes. Only the type picker (2) keeps the filter button
	 * highlighted. Nothing reloads unless the selection changed.
	 */
	@Override
	public void onDecide(int categoryId, boolean isChanged) {
		if (categoryId != 2) {
			FilterButtonSelect(FilterMode.None);
		}

		if (isChanged != true) {
			return;
		}

		if (categoryId == 2) {
			ArrayList<CategoryManager.CodeAndName> list = CategoryManager().SelectedMap(2);

			// Station markers are shown only while no type is selected. Picking any type hides
			// them, so the map shows only matching landmarks.
			APPMarkerStationManager.getInstance().VisibleSet(CommonUtil.isListEmpty(list));
		}
		FilterStateLayout(mTabMode).update();
		MapModeMapInfoSetFilterStateSpace(FilterStateLayout(mTabMode).getVisibility() == View.VISIBLE);
		MapModeMarkerLoad(null, mTabMode == TabMode.Map);

		if (categoryId == 1) {
			ArrayList<CategoryManager.CodeAndName> list = CategoryManager().SelectedMap(1);
			if (CommonUtil.isListEmpty(list)) {
				// An empty area selection returns here, before the keyword reset and list reload
				// below.
				return;
			}

			// Single selection mode means the first entry is the chosen area. Its stored point and
			// zoom drive the camera.
			CategoryManager.CodeAndName area = list.get(0);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(area.WGS.toLatLng(), area.Zoom));
		}

		// A filter decision ends keyword mode, so the list reload uses filters without a keyword.
		ListModeKeywordEnd();
		FilterStateLayout(mTabMode).update();
		ListModeDataLoad(null, mTabMode == TabMode.List);
	}

	// ///////////////////////////////////////////////////////////////////////
	// Keyword.
	@Override
	public void onChange() {
		String keyword = ((JDSKeywordLayout) getView().findViewById(R.id.layout_keyword)).Keyword();
		if (StringUtil.isEmpty(keyword)) {
			ListModeDataClear();
			ListModeDataLoadComplete(false);
		} else {
			ListModeDataLoad(keyword, false);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Map.
	// ///////////////////////////////////////////////////////////////////////
	private enum MapPointType {
		Unknown, Start, Goal, Temp
	}

	private GoogleMap mMap;
	/**
	 * Landmark markers use 0.5, which draws them above start/goal/temp markers (0.4) and below the
	 * self-position marker (0.6).
	 */
	private static final float MAP_Z_INDEX_DEFAULT = 0.5f;
	private static final float MAP_Z_INDEX_POINT = 0.4f;
	private MySupportMapFragment mMapFragment;

	/**
	 * Holds at most one marker per type; MapModePointMarkerSet removes the old one before adding.
	 */
	private HashMap<MapPointType, Marker> mPointMarkerMap;
	/**
	 * Station nodes from the last marker load, written by the background task. The info window
	 * adapter scans them for nearby stops.
	 */
	private ArrayList<RMNode> sMarkers;
	/**
	 * Stops near the last tapped station, each name once, excluding the tapped name. Row i of the
	 * picker maps to entry i-1.
	 */
	List<RMNode> nNodes = new ArrayList<RMNode>();

	/**
	 * Tag of the marker last passed to getInfoWindow; ShowListviewBusstops reads it.
	 */
	Object obj;
	/**
	 * Tapped station shown as row 0 of the bus-stop picker.
	 */
	private RMNode mBusstopNode;

	/**
	 * MapModeMapOnReady ends by using mPointMarkerMap, so the point marker map is set up here
	 * along with the map request.
	 */
	private void MapModeInit() {
		MapModeMapInfoInit();
		MapModeButtonInit();
		MapModeMapInit();
		MapModePointMarkerInit();
	}

	/**
	 * Refreshes the filter chips, then reserves space in the map info panel only while the chips
	 * are visible.
	 */
	private void MapModeStart() {
		FilterStateLayout(mTabMode).update();
		MapModeMapInfoSetFilterStateSpace(FilterStateLayout(mTabMode).getVisibility() == View.VISIBLE);
	}

	// ///////////////////////////////////////////////////////////////////////
	// MapModeMapInfo.
	private void MapModeMapInfoInit() {
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				getView().findViewById(R.id.view_mapinfo),
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_white),
				UIUtil.CournerRadius(), 0, 0);
	}

	/**
	 * Shows or removes the spacer view so map overlays clear the filter-state chips.
	 */
	private void MapModeMapInfoSetFilterStateSpace(boolean bSetSpace) {
		if (bSetSpace == true) {
			getView().findViewById(R.id.view_mapinfo_filterstate_space)
					.setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.view_mapinfo_filterstate_space)
					.setVisibility(View.GONE);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// MapModeButton.
	private void MapModeButtonInit() {
		getView().findViewById(R.id.view_current_location).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						WGSLatLon location = ((CommonActivity) getActivity())
								.clipLimitedArea(mCurrentLocation);
						if (location != null) {
							mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
									location.Lat, location.Lon)));
						} else {
							Toast.makeText(JDSApplicationManager.getInstance().getApplicationContext(), R.string.err_msg_no_gps,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		getView().findViewById(R.id.view_searchbox_bg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						goneBusstopListView();
					}
				});
		int back = getResources().getColor(R.color.color_button);
		int point = getResources().getColor(R.color.color_select);
		UIUtil.ViewSetBackgroundDrawableOval(getView().findViewById(R.id.view_current_location), back, point);
	}

	/**
	 * Hides both the bus-stop list and its backdrop; ShowListviewBusstops shows them as a pair.
	 */
	private void goneBusstopListView() {
		getView().findViewById(R.id.listview_busstops).setVisibility(
				View.GONE);
		getView().findViewById(R.id.view_searchbox_bg).setVisibility(
				View.GONE);
	}

	// //////////////////////////////////////////////////////////////////////
	// MapModeMap.
	private void MapModeMapInit() {
		mProgressDialog = JDSProgressDialogManager.getInstance().dialog(getActivity(),
				((CommonActivity) getActivity()).ID(), false);
		mProgressDialog.show();

		getView().findViewById(R.id.layout_map_inner).setVisibility(
				View.INVISIBLE);

		mMap = null;
		mMapFragment = (MySupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.fragment_detail_map);
		mMapFragment.getMapAsync(this);
	}

	/**
	 * The order of steps is needed here. Gestures, listeners and tile setup come first. The info
	 * window adapter follows, because it reads mMapFragment's wrapper layout. The initial camera
	 * position is next: zoom 15 at the area default, or a pending mCameraLatLng, consumed once.
	 * Marker managers are then bound to the map before start/goal markers are drawn and parked
	 * selections are replayed.
	 */
	private void MapModeMapOnReady(GoogleMap map) {
		JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

		getView().findViewById(R.id.layout_map_inner).setVisibility(
				View.VISIBLE);

		mMap = map;
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setTiltGesturesEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.setOnMapClickListener(this);
		mMap.setOnMapLongClickListener(this);
		mMap.setOnMarkerClickListener(this);
		// Each camera move lets both marker managers refresh which markers are shown for the new
		// view.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition arg0) {
				APPMarkerLandmarkManager.getInstance().update();
				APPMarkerStationManager.getInstance().update();
			}
		});
		((CommonActivity) getActivity()).OriginalOnlineMapTileInit(mMap);
		((CommonActivity) getActivity()).OSMCopyrightInit((JDSTextView) getView().findViewById(R.id.textview_osm_copyright));

		MapModeInfoWindowInit();

		WGSLatLon latLng = JDSAreaManager.getInstance().defaultWGS((CommonActivity) getActivity());
		latLng.zoom = 15.0f;
		if (mCameraLatLng != null) {
			latLng = mCameraLatLng;
			mCameraLatLng = null;
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng.toLatLng(), latLng.zoom));

		MapModeMarkerInit();
		MapModePointMarkerUpdate();
		MapModeMarkerLoadUseParam();
	}

	private void MapModeMarkerInit() {
		APPMarkerLandmarkManager.getInstance().initialize(mMap);
		APPMarkerStationManager.getInstance().initialize(mMap);
	}

	/**
	 * A parked item ID takes priority over a parked coordinate; with neither, markers load
	 * unfocused. All three params are cleared afterwards so they are not replayed.
	 */
	private void MapModeMarkerLoadUseParam() {
		if (!StringUtil.isEmpty(mParamItemID)) {
			MapModeMarkerLoad(mParamItemID, true);
		} else if (mParamLatLng != null) {
			MapModeMarkerLoad(mParamName, mParamLatLng, true);
		} else {
			MapModeMarkerLoad(null, true);
		}
		mParamItemID = null;
		mParamName = null;
		mParamLatLng = null;
	}

	private void MapModeMarkerLoad(final String itemID, boolean progress) {
		MapModeMarkerLoad(itemID, null, null, progress);
	}

	private void MapModeMarkerLoad(final String name, final WGSLatLon latLng, boolean progress) {
		MapModeMarkerLoad(null, name, latLng, progress);
	}

	/**
	 * Background marker load. doInBackground loads translations, fetches landmarks filtered by
	 * itemID and the type selection, waits for station nodes, and builds marker options.
	 * onPostExecute runs on the UI thread, closes the dialog and hands the two argument lists to
	 * MapModeMarkerOnCompleteLoad. `progress` controls both the dialog and whether completion
	 * switches to the Map tab.
	 */
	private void MapModeMarkerLoad(final String itemID, final String name, final WGSLatLon latLng, final boolean progress) {
			JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(
					((CommonActivity) getActivity()).ID()) {
				ArrayList<JDSMarkerManagerArgument> markerManagerArgument;
				JDSProgressDialog nprogressDialog;
				@Override
				protected void onPreExecute() {
					if (progress) {
						nprogressDialog = JDSProgressDialogManager.getInstance()
								.dialog(getActivity(),
										((CommonActivity) getActivity()).ID(),
										false);
						nprogressDialog.show();
					}

				}
	
				@Override
				protected Boolean doInBackground(Void... params) {
					JDSTranslateDataManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());
					List<LandmarkData> landmarks = MapModeMarkerLoadLandmark(itemID);
					ArrayList<RMNode> Markers = MapModeMarkerLoadStation();
					markerManagerArgument = MapModeMarkerLoadMarkerManagerArgument(landmarks, Markers);
					// Stored for the info window's nearby-stop scan; it is written from the
					// background thread.
					sMarkers = Markers;
					return true;
				}
	
				@Override
				protected void onPostExecute(Boolean aBoolean) {
					super.onPostExecute(aBoolean);
					if (progress) {
							JDSProgressDialogManager.getInstance().dismissIfNeed(nprogressDialog);
					}
					MapModeMarkerOnCompleteLoad(
							markerManagerArgument, itemID, name, latLng, progress);
				}
			};
			JDSAsyncTaskManager.getInstance().add(task);
			task.exec();
	}

	/**
	 * The item ID is used as the search keyword, so a focused load fetches matching landmarks.
	 * Type codes are joined with commas, e.g. codes A and B give "A,B"; with nothing selected the
	 * joined string comes from the category manager.
	 */
	private List<LandmarkData> MapModeMarkerLoadLandmark(String itemID) {
		String keyword = itemID;
		String categoryFilter = CategoryManager().SelectedMapJoinedString(2, ",");

		List<LandmarkData> landmarks = JDSLandmarkDataManager.getInstance().loadMap(JDSApplicationManager.getInstance().getApplicationContext(), keyword, categoryFilter);
		return landmarks;
	}

	private ArrayList<RMNode> MapModeMarkerLoadStation() {
		// Polls every millisecond until node loading is idle, or gives up after about 30000 polls.
		int count = 0;
		// With 1 ms sleeps, 30000 polls take at least about 30 seconds before the loader is called
		// anyway.
		while (true) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupted sleep skips the count increment, so interruptions do not shorten
				// the wait.
				continue;
			}

			if (count > 30000) {
				LogManager.e("NodeDataLoad state is processing. longtime.");

				return JDSNodeDataManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());
			}

			if (JDSNodeDataManager.getInstance().state() == CommonUtil.State.None) {
				LogManager.i("NodeDataLoad state == is none.");
				return JDSNodeDataManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());
			}

			count++;
		}
	}

	/**
	 * Builds marker data as a two-element list: index 0 holds landmarks and index 1 holds
	 * stations. MapModeMarkerOnCompleteLoad depends on that order. A null input returns null,
	 * which becomes the network-error toast. If either list is empty, both entries are default
	 * arguments, so the other list's entries are not shown.
	 */
	private ArrayList<JDSMarkerManagerArgument> MapModeMarkerLoadMarkerManagerArgument(List<LandmarkData> landmarks, List<RMNode> Markers) {
		if (landmarks == null) {
			return null;
		}

		if (Markers == null) {
			return null;
		}

		if (CommonUtil.isListEmpty(landmarks) || CommonUtil.isListEmpty(Markers)) {
			return new ArrayList<JDSMarkerManagerArgument>() {
				{
					add(new JDSMarkerManagerArgument());
					add(new JDSMarkerManagerArgument());
				}
			};
		}

		ArrayList<MarkerOptions> markerOptionList_landmark = new ArrayList<MarkerOptions>();
		ArrayList<Object> objectList_landmark = new ArrayList<Object>();
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_orange);
		HashMap<String, BitmapDescriptor> icon_landmark = MapModeMarkerLandmarkImageMap();
		for (LandmarkData landmark : landmarks) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(landmark.LatLon.toLatLng());
			markerOptions.title(landmark.Title);
			markerOptions.draggable(false);

			markerOptions.zIndex(MAP_Z_INDEX_DEFAULT);

			// A landmark whose first category ID is a key of the image map gets that scaled icon.
			// Any other landmark, including one with an empty CategoryIds array, gets the orange
			// marker.
			markerOptions.icon(landmark.CategoryIds.length > 0 && icon_landmark.containsKey(landmark.CategoryIds[0]) ? icon_landmark.get(landmark.CategoryIds[0]) : icon);

			markerOptionList_landmark.add(markerOptions);
			objectList_landmark.add(landmark);
		}

		ArrayList<MarkerOptions> markerOptionList_marker = new ArrayList<MarkerOptions>();
		ArrayList<Object> objectList_marker = new ArrayList<Object>();
		// Station titles are localized from nameForRouteSearch. No zIndex is set, so stations keep
		// the library default.
		for (RMNode Marker : Markers) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(Marker.coord.toLatLng());
			String name = JDSTranslateDataManager.getInstance().localizedString(Marker.nameForRouteSearch);
			markerOptions.title(name);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));
			markerOptions.draggable(false);

			markerOptionList_marker.add(markerOptions);
			// Options and objects are appended together, so index i of each list describes the
			// same marker.
			objectList_marker.add(Marker);
		}

		final JDSMarkerManagerArgument manager_landmark = new JDSMarkerManagerArgument();
		manager_landmark.mMarkerOptions = markerOptionList_landmark;
		manager_landmark.mObjects = objectList_landmark;

		final JDSMarkerManagerArgument manager_marker = new JDSMarkerManagerArgument();
		manager_marker.mMarkerOptions = markerOptionList_marker;
		manager_marker.mObjects = objectList_marker;

		return new ArrayList<JDSMarkerManagerArgument>() {
			{
				add(manager_landmark);
				add(manager_marker);
			}
		};
	}

	/**
	 * A null result shows a network-error toast and an all-empty result shows a no-contents toast;
	 * in both cases the markers already on the map are left as they are. Otherwise both managers
	 * receive new data. A focused item or coordinate then gets camera focus; with neither, the
	 * managers refresh for the current view.
	 */
	private void MapModeMarkerOnCompleteLoad(ArrayList<JDSMarkerManagerArgument> arguments, final String itemId, final String name, final WGSLatLon latLng, boolean progress) {
		if (arguments == null) {
			Toast.makeText(JDSApplicationManager.getInstance().getApplicationContext(), R.string.err_msg_network_error2,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (arguments.get(0).isEmpty() && arguments.get(1).isEmpty()) {
			Toast.makeText(JDSApplicationManager.getInstance().getApplicationContext(), R.string.err_msg_no_contents,
					Toast.LENGTH_SHORT).show();
			return;
		}

		APPMarkerLandmarkManager.getInstance().set(arguments.get(0));
		APPMarkerStationManager.getInstance().set(arguments.get(1));

		if (progress) {
			// Only loads with a progress dialog force the Map tab. Filter-driven reloads on the
			// List tab leave the tab alone.
			TabSetSelected(TabMode.Map);
		}

		if (!StringUtil.isEmpty(itemId)) {
			MapModeMarkerOnCompleteLoadItemID(itemId);
		} else if (null != latLng) {
			MapModeMarkerOnCompleteLoadItemLatLng(name, latLng);
		} else {
			APPMarkerLandmarkManager.getInstance().update();
			APPMarkerStationManager.getInstance().update();
		}
	}

	/**
	 * Refreshes visibility before focusing, so the manager's marker list reflects the new data
	 * before the item lookup.
	 */
	private void MapModeMarkerOnCompleteLoadItemID(String itemID) {
		APPMarkerLandmarkManager.getInstance().update();
		APPMarkerStationManager.getInstance().update();

		MapModeMarkerOnCompleteLoadSetParamItemID(itemID);
	}

	/**
	 * Creates a one-off marker tagged with a LandmarkData holding only title and position. With no
	 * ItemId, its info window shows no detail button. It is added through the landmark manager so
	 * camera and info window handling match real landmarks.
	 */
	private void MapModeMarkerOnCompleteLoadItemLatLng(String name,
			WGSLatLon latLng) {
		LandmarkData Landmarks = new LandmarkData();
		Landmarks.Title = name;
		Landmarks.LatLon = latLng;

		JDSMarker marker = new JDSMarker();
		marker.mOptions = new MarkerOptions();
		marker.mOptions.position(latLng.toLatLng());
		marker.mOptions.title(name);
		marker.mOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.marker_green));
		marker.mOptions.draggable(false);
		marker.mOptions.zIndex(MAP_Z_INDEX_DEFAULT);
		marker.mObject = Landmarks;

		APPMarkerLandmarkManager.getInstance().MarkerAdd2MapIfNeed(marker);
		APPMarkerLandmarkManager.getInstance().update();

		MapModeMarkerOnCompleteLoadSetParamLatLng(marker, name, latLng);
	}

	/**
	 * Does nothing for an empty ID or when the landmark manager holds no markers. Otherwise it
	 * looks up the landmark by ID, ensures it is on the map and visible, then zooms to it and
	 * opens its info window.
	 */
	private void MapModeMarkerOnCompleteLoadSetParamItemID(String itemId) {
		if (StringUtil.isEmpty(itemId)) {
			return;
		}

		if (APPMarkerLandmarkManager.getInstance().MarkerArray().size() == 0) {
			return;
		}

		JDSMarker marker = APPMarkerLandmarkManager.getInstance()
				.MarkerLandmarkID2Marker(itemId);

		APPMarkerLandmarkManager.getInstance().MarkerAdd2MapIfNeed(marker);

		marker.mMarker.setVisible(true);
		MapModeCameraMove2Marker(marker.mMarker, _CAMERA_DURATION);
	}

	/**
	 * The synthetic marker was already added by the caller. This only forces it visible and runs
	 * the two-step camera move that opens its info window.
	 */
	private void MapModeMarkerOnCompleteLoadSetParamLatLng(JDSMarker marker,
			String name, WGSLatLon latLng) {
		if (null == latLng) {
			return;
		}

		if (APPMarkerLandmarkManager.getInstance().MarkerArray().size() == 0) {
			return;
		}

		marker.mMarker.setVisible(true);
		MapModeCameraMove2Marker(marker.mMarker, _CAMERA_DURATION);
	}

	private Marker mSelectedMarker;

	/**
	 * Closes the previously selected marker's info window before switching. Passing null clears
	 * the selection, as map taps and new point markers do.
	 */
	private void MapModeMarkerSelectedMarkerSet(Marker marker) {
		if (mSelectedMarker != null) {
			mSelectedMarker.hideInfoWindow();
		}

		mSelectedMarker = marker;
	}

	/**
	 * Starts from a generic "Landmarks" entry built from title and position. That entry is
	 * replaced wholesale when the tag is a LandmarkData or RMNode, so it remains only for markers
	 * with other or null tags.
	 */
	private JDSSuggestAPIData MapModeMarker2SuggestData(Marker marker) {
		JDSSuggestAPIData sug = new JDSSuggestAPIData();
		sug.mName = marker.getTitle();
		sug.mType = "Landmarks";
		sug.mLatLng = new WGSLatLon(marker.getPosition());
		if (marker.getTag() instanceof LandmarkData) {
			LandmarkData l = (LandmarkData) marker.getTag();
			sug = JDSSuggestAPIData.LandmarkData2SuggestAPIData(l);
		} else if (marker.getTag() instanceof RMNode) {
			RMNode n = (RMNode) marker.getTag();
			sug = JDSSuggestAPIData.Node2SuggestAPIData(n);
		}
		return sug;
	}

	/**
	 * Decodes and scales one icon to 67% per side on each call; e.g. 90x60 px becomes 60x40 after
	 * int truncation (60.3 and 40.2). The only key is "LNDTYPE10", compared against a landmark's
	 * first category ID.
	 */
	private HashMap<String, BitmapDescriptor> MapModeMarkerLandmarkImageMap() {
		final Bitmap landmarkIcon = BitmapFactory.decodeResource(getResources(),R.drawable.marker_lndtype10);
		final Bitmap bitmapScaled = Bitmap.createScaledBitmap(landmarkIcon, (int)(landmarkIcon.getWidth() * 0.67), (int)(landmarkIcon.getHeight() * 0.67), false);
		return new HashMap<String, BitmapDescriptor>() {
			{
				put("LNDTYPE10", BitmapDescriptorFactory.fromBitmap(bitmapScaled));
			}
		};
	}

	/**
	 * mInfoWindow is one reused view for landmark and single-station windows. bssInfoWindow is
	 * returned when a station has nearby stops.
	 */
	private ViewGroup mInfoWindow;
	private ViewGroup bssInfoWindow;

	/**
	 * Info windows from the maps library are drawn as static images. The wrapper layout gets the
	 * marker icon height and each button's view, and routes touches through
	 * OnInfoWindowElemTouchListener so the detail, start and goal buttons can receive clicks.
	 */
	private void MapModeInfoWindowInit() {
		Point size = ImageUtil.ImageGetSize(JDSApplicationManager.getInstance().getApplicationContext(), R.drawable.marker_green);
		mMapFragment.mMapWrapperLayout.init(mMap, size.y);

		mInfoWindow = (ViewGroup) getActivity().getLayoutInflater()
				.inflate(R.layout.layout_infowindow, null);
		bssInfoWindow = (ViewGroup) getActivity().getLayoutInflater()
				.inflate(R.layout.layout_busstops_infowindow, null);
		View detail = mInfoWindow.findViewById(R.id.button_detail);
		detail.setOnTouchListener(new OnInfoWindowElemTouchListener(detail,
				mMapFragment.mMapWrapperLayout) {
			@Override
			protected void onClickConfirmed() {
				MapModeInfoWindowActionDetail();
			}
		});
		mMapFragment.mMapWrapperLayout.ClickableViewAdd(detail);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				detail,
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_select),
				UIUtil.CournerRadius(),
				3,
				getResources().getColor(R.color.color_lightgray3));

		View start = mInfoWindow.findViewById(R.id.button_start);
		start.setOnTouchListener(new OnInfoWindowElemTouchListener(start,
				mMapFragment.mMapWrapperLayout) {
			@Override
			protected void onClickConfirmed() {
				MapModeInfoWindowActionStart();
			}
		});
		mMapFragment.mMapWrapperLayout.ClickableViewAdd(start);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				start,
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_select),
				UIUtil.CournerRadius(),
				3,
				getResources().getColor(R.color.color_lightgray3));

		View goal = mInfoWindow.findViewById(R.id.button_goal);
		goal.setOnTouchListener(new OnInfoWindowElemTouchListener(goal,
				mMapFragment.mMapWrapperLayout) {
			@Override
			protected void onClickConfirmed() {
				MapModeInfoWindowActionGoal();
			}
		});
		mMapFragment.mMapWrapperLayout.ClickableViewAdd(goal);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				goal,
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_select),
				UIUtil.CournerRadius(),
				3,
				getResources().getColor(R.color.color_lightgray3));

		// The spot icon in the shared info window is kept invisible for every marker.
		mInfoWindow.findViewById(R.id.imageview_myspot).setVisibility(View.INVISIBLE);

		// Returning null from getInfoWindow makes the library fall back to getInfoContents. That
		// also returns null, so markers with a null tag or empty title get the library's default
		// window.
		GoogleMap.InfoWindowAdapter adapter = new GoogleMap.InfoWindowAdapter() {
			@Override
				public ViewGroup getInfoWindow(final Marker marker) {

					// This stores the tag of the marker whose info window was last built.
					// ShowListviewBusstops casts it to RMNode and keeps that stop for the list
					// rows.
					obj= marker.getTag();

					if(obj == null){
						return null;
					}

					String title = null;
					String subtitle = null;
					String buttonText = null;
					Double lat, lon;
					// A landmark gets its title, then a Japanese subtitle only for non-Japanese
					// requests when the build enables it. The detail button text is set only when
					// the landmark has an item ID.
					if(obj instanceof LandmarkData) {

						title = ((LandmarkData) obj).Title;
						if (! CommonUtil.isRequestLanguageIDJP()) {
							if(JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
								String strNameJP = ((LandmarkData) obj).ItemId;
								subtitle = JDSLandmarkDataManager.getInstance().nameJP(strNameJP, ((LandmarkData) obj).Title);
							}
						}
						if(!StringUtil.isEmpty(((LandmarkData)obj).ItemId)) {
							buttonText = getString(R.string.special_file_show);
						}

					}else if(obj instanceof RMNode) {
						lat = ((RMNode) marker.getTag()).coord.Lat;
						lon = ((RMNode) marker.getTag()).coord.Lon;

						nNodes = new ArrayList<RMNode>();

						// Collect other stops within 10 m of the tapped one, each name once.
						for (RMNode node : sMarkers) {

							// Skips every node sharing the tapped station's name, including the
							// tapped node itself.
							if (((RMNode) marker.getTag()).nameForRouteSearch.equals(node.nameForRouteSearch)) {
								continue;
							}

							float[] result = new float[3];
							// result[0] receives the distance in metres between the two
							// coordinates.
							Location.distanceBetween(lat, lon, node.coord.Lat, node.coord.Lon, result);

							// Within 10 m counts as nearby; a stop 8.5 m away is listed, one 12 m
							// away is not.
							if (result[0] <= 10) {

								boolean exist = false;

								for (RMNode busstop : nNodes) {
									if (TextUtils.equals(busstop.nameForRouteSearch, node.nameForRouteSearch)) {
										exist = true;
									}
								}

								if (!exist) {
									nNodes.add(node);
								}

							}
						}

						// With neighbours, the station picker opens and the simple window is
						// returned instead. mSelectedMarker and the wrapper's marker are not
						// updated on this path.
						if (nNodes.size() > 0) {

							ShowListviewBusstops();
							return bssInfoWindow;


						}else{
							// A lone station gets its localized name, its raw name as subtitle
							// under the same language condition as landmarks, and the timetable
							// label on the detail button.
							title = JDSTranslateDataManager.getInstance().localizedString(((RMNode) marker.getTag()).nameForRouteSearch);
							if(! CommonUtil.isRequestLanguageIDJP()) {
								if(JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
									subtitle = ((RMNode) marker.getTag()).nameForRouteSearch;
								}
							}
							buttonText = getString(R.string.norikae_ballon_timetable);
						}

					}else{
						title = null;
						subtitle = null;
						buttonText = null;
					}

					if(StringUtil.isEmpty(title)) {
						return null;
					}

					((TextView)mInfoWindow.findViewById(R.id.textview_title)).setText(title);
					((TextView)mInfoWindow.findViewById(R.id.textview_subtitle)).setText(subtitle);
					// The subtitle and detail button are hidden first and shown again only when
					// they have text, because the view is reused between markers.
					mInfoWindow.findViewById(R.id.textview_subtitle).setVisibility(View.GONE);
					if(!StringUtil.isEmpty(subtitle)) {
						mInfoWindow.findViewById(R.id.textview_subtitle).setVisibility(View.VISIBLE);
					}
					((TextView)mInfoWindow.findViewById(R.id.button_detail)).setText(buttonText);
					mInfoWindow.findViewById(R.id.button_detail).setVisibility(View.GONE);
					if(!StringUtil.isEmpty(buttonText)) {
						mInfoWindow.findViewById(R.id.button_detail).setVisibility(View.VISIBLE);
					}
					// Clears pressed states left from an earlier touch on the reused view.
					mInfoWindow.findViewById(R.id.button_detail).setPressed(false);
					mInfoWindow.findViewById(R.id.button_start).setPressed(false);
					mInfoWindow.findViewById(R.id.button_goal).setPressed(false);

					// Registers this marker and view with the wrapper so its button touches map to
					// the right window, with a 0 px offset.
					mMapFragment.mMapWrapperLayout.setMarkerWithInfoWindow(marker,
							mInfoWindow, CommonUtil.DPToPX(JDSApplicationManager.getInstance().getApplicationContext(),0));

					// The start, goal and detail actions read the marker stored here.
					MapModeMarkerSelectedMarkerSet(marker);

					return mInfoWindow;
				}

				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}
			};

		mMap.setInfoWindowAdapter(adapter);

	}

	private void openBusstopInfowindow(int position){

		// Row 0 maps to the tapped stop held in mBusstopNode. Any other row maps to
		// nNodes.get(position - 1), because the tapped stop takes the first row.
		if(position == 0){
			// The chosen stop becomes a synthetic LandmarkData marker titled with its raw name.
			// Its window therefore shows start and goal but no timetable button.
			MapModeMarkerOnCompleteLoadItemLatLng(mBusstopNode.nameForRouteSearch, mBusstopNode.coord);
		}else {
			MapModeMarkerOnCompleteLoadItemLatLng(nNodes.get(position - 1).nameForRouteSearch, nNodes.get(position - 1).coord);
		}
		goneBusstopListView();
	}

	/**
	 * Builds rows from the tapped stop followed by nNodes. E.g. tapped X with neighbours Y and Z
	 * gives [X, Y, Z], and row 2 maps to nNodes.get(1), which is Z. It is called only from the
	 * adapter's RMNode branch, right after obj is set, so the cast holds. Names are shown raw, not
	 * localized.
	 */
	private void ShowListviewBusstops(){
		String[] busstops = new String[nNodes.size() + 1];
		mBusstopNode = (RMNode) this.obj;
		busstops[0] =  mBusstopNode.nameForRouteSearch;

		int i = 1;
		for (RMNode busstop : nNodes) {
			busstops[i] = busstop.nameForRouteSearch;
			i++;
		}

		ListView listView = ((ListView) getView().findViewById(
				R.id.listview_busstops));
		listView.setAdapter(new ArrayAdapter<String>(JDSApplicationManager.getInstance().getApplicationContext(), android.R.layout.simple_list_item_1, busstops));

		listView.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openBusstopInfowindow(position);
			}
		});

		int back = getResources().getColor(R.color.color_white);
		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				getView().findViewById(R.id.listview_busstops),
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_select),
				UIUtil.CournerRadius(),
				3,
				getResources().getColor(R.color.color_lightgray3));

		// The picker and its backdrop appear together; goneBusstopListView hides them together.
		getView().findViewById(R.id.listview_busstops).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.view_searchbox_bg).setVisibility(View.VISIBLE);
	}

	private void bssInfoClick(int position){
		return;
	}

	/**
	 * Ignores null markers and markers whose window is already open.
	 */
	private void MapModeInfoWindowShow(Marker marker) {
		if (null == marker) {
			return;
		}

		if (marker.isInfoWindowShown()) {
			return;
		}

		marker.showInfoWindow();
	}

	/**
	 * Acts on mSelectedMarker as set by the info window adapter. A landmark opens its detail
	 * screen by ItemId. A station opens the host's timetable view.
	 */
	private void MapModeInfoWindowActionDetail() {
		LogManager.d("");
		Object obj = mSelectedMarker.getTag();
		if (null == obj) {
			return;
		}

		if (obj instanceof LandmarkData) {
			LandmarkData l = (LandmarkData)obj;
			Intent intent = new Intent(getActivity(), LandmarkDetailActivity.class);
			intent.putExtra("ITEM_ID", l.ItemId);
			((CommonActivity) getActivity()).startActivityOneshotIfNeed(intent);
		} else if (obj instanceof RMNode) {
			RMNode n = (RMNode)obj;
			JDSSuggestAPIData sug = JDSSuggestAPIData.Node2SuggestAPIData(n);
			((APPRootActivityInterface)getActivity()).onSelectTimetableAndFloorView(sug);
		}
	}

	/**
	 * Saves the marker as route start and replaces any start marker with one carrying the same
	 * title, position and tag. It then removes the long-press marker and returns to the home tab.
	 * The arguments are read from mSelectedMarker before MapModePointMarkerSet clears the
	 * selection.
	 */
	private void MapModeInfoWindowActionStart() {
		LogManager.d("");
		JDSSuggestAPIData sug = MapModeMarker2SuggestData(mSelectedMarker);
		APPPointMarkerManager.getInstance().PointSet(APPCommonUtil.PointType.Start, sug);
		MapModePointMarkerSet(MapPointType.Start, mSelectedMarker.getTitle(), mSelectedMarker.getPosition(), mSelectedMarker.getTag(), true);
		MapModePointMarkerClear(MapPointType.Temp);
		((APPRootActivityInterface)getActivity()).onSelectHomeTab();
	}

	/**
	 * Same steps as the start action, stored and drawn as the goal.
	 */
	private void MapModeInfoWindowActionGoal() {
		LogManager.d("");
		JDSSuggestAPIData sug = MapModeMarker2SuggestData(mSelectedMarker);
		APPPointMarkerManager.getInstance().PointSet(APPCommonUtil.PointType.Goal, sug);
		MapModePointMarkerSet(MapPointType.Goal, mSelectedMarker.getTitle(), mSelectedMarker.getPosition(), mSelectedMarker.getTag(), true);
		MapModePointMarkerClear(MapPointType.Temp);
		((APPRootActivityInterface)getActivity()).onSelectHomeTab();
	}

	// ///////////////////////////////////////////////////////////////////////
	// OnMapxxxx.
	@Override
	public void onMapReady(GoogleMap map) {
		MapModeMapOnReady(map);
	}

	/**
	 * A map tap closes any open info window and clears the selection.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		MapModeMarkerSelectedMarkerSet(null);
	}

	/**
	 * Drops a temporary marker tagged with a LandmarkData that has no ItemId. Its window offers
	 * start and goal but no detail button. The camera pans to it and its window opens immediately.
	 */
	@Override
	public void onMapLongClick(LatLng latLng) {
		LandmarkData Landmarks = new LandmarkData();
		Landmarks.Title = getString(R.string.norikae_marker_position);
		Landmarks.LatLon = new WGSLatLon(latLng);
		MapModePointMarkerSet(MapPointType.Temp, getString(R.string.norikae_marker_position), latLng, Landmarks, true);

		MapModeInfoWindowShow(mPointMarkerMap.get(MapPointType.Temp));
	}

	/**
	 * Moves in two steps. First it zooms to 15 centred on the marker over `duration`. When that
	 * finishes it reprojects and recentres _MOVE_CAM_Y_PLUS dp away, then opens the info window.
	 * E.g. at 2 px per dp, a marker at (540, 960) gives target (540, 860), so the marker sits 100
	 * px below centre. Cancelling either step skips the info window.
	 */
	private void MapModeCameraMove2Marker(final Marker marker, int duration) {
		if (marker == null) {
			LogManager.e("marker is null.");
			return;
		}

		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15.0f), duration, new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				Projection projection = mMap.getProjection();
				Point markerPoint = projection.toScreenLocation(marker.getPosition());
				Point targetPoint = new Point(markerPoint.x, markerPoint.y + CommonUtil.DPToPX(JDSApplicationManager.getInstance().getApplicationContext(), _MOVE_CAM_Y_PLUS));
				LatLng targetPosition = projection.fromScreenLocation(targetPoint);
				mMap.animateCamera(CameraUpdateFactory.newLatLng(targetPosition), _CAMERA_DURATION_SHORT, new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						MapModeInfoWindowShow(marker);
					}

					@Override
					public void onCancel() {
					}
				});
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Same two-step move with a 400 ms first step, ending without opening an info window.
	 */
	private void MapModeCameraMove2Marker2(final Marker marker) {
		if (marker == null) {
			LogManager.e("marker is null.");
			return;
		}

		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15.0f), 400, new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				Projection projection = mMap.getProjection();
				Point markerPoint = projection.toScreenLocation(marker.getPosition());
				Point targetPoint = new Point(markerPoint.x, markerPoint.y + CommonUtil.DPToPX(JDSApplicationManager.getInstance().getApplicationContext(), _MOVE_CAM_Y_PLUS));
				LatLng targetPosition = projection.fromScreenLocation(targetPoint);
				mMap.animateCamera(CameraUpdateFactory.newLatLng(targetPosition), _CAMERA_DURATION_SHORT, new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onCancel() {
					}
				});
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Returning true stops the library's default centre-and-show behaviour. Start, goal and temp
	 * markers therefore get no response to taps, while every other marker gets the two-step move
	 * and its info window.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (MapModePointMarkerType(marker) == MapPointType.Unknown) {
			MapModeCameraMove2Marker(marker, _CAMERA_DURATION);
		}
		return true;
	}

	// ///////////////////////////////////////////////////////////////////////
	// MapModePointMarker().
	private void MapModePointMarkerInit() {
		mPointMarkerMap = new HashMap<MapPointType, Marker>();
	}

	/**
	 * Point marker with no tag, as used when redrawing stored start and goal points.
	 */
	private void MapModePointMarkerSet(MapPointType type, String title, LatLng latLng, boolean cameraMove) {
		MapModePointMarkerSet(type, title, latLng, null, cameraMove);
	}

	/**
	 * Replaces any existing marker of this type, draws the new one at point z-index with the given
	 * tag, and clears the current selection. When asked, it pans over _CAMERA_DURATION without a
	 * completion callback.
	 */
	private void MapModePointMarkerSet(MapPointType type, String title,
			LatLng latLng, Object object, boolean cameraMove) {
		Marker marker = mPointMarkerMap.get(type);
		if (marker != null) {
			marker.remove();
			mPointMarkerMap.remove(type);
		}

		int iconResId = MapModePointTypeResourceIDMap().get(type);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(iconResId);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title(title);
		markerOptions.position(latLng);
		markerOptions.icon(icon);
		markerOptions.draggable(false);
		markerOptions.zIndex(MAP_Z_INDEX_POINT);
		marker = mMap.addMarker(markerOptions);
		marker.setTag(object);

		mPointMarkerMap.put(type, marker);

		MapModeMarkerSelectedMarkerSet(null);
		if (cameraMove) {
			mMap.animateCamera(
					CameraUpdateFactory.newLatLng(marker.getPosition()),
					_CAMERA_DURATION, null);
		}
	}

	/**
	 * No-op when no marker of this type exists.
	 */
	private void MapModePointMarkerClear(MapPointType type) {
		Marker marker = mPointMarkerMap.get(type);
		if (marker == null) {
			return;
		}

		marker.remove();
		mPointMarkerMap.remove(type);
	}

	/**
	 * Redraws start and goal from the point manager, clearing each first so a point emptied
	 * elsewhere disappears. These markers carry no tag and the camera stays put.
	 */
	private void MapModePointMarkerUpdate() {
		if (mMap == null) {
			return;
		}

		ArrayList<APPCommonUtil.PointType> list = new ArrayList<APPCommonUtil.PointType>() {
			{
				add(APPCommonUtil.PointType.Start);
				add(APPCommonUtil.PointType.Goal);
			}
		};
		for (APPCommonUtil.PointType pointType : list) {
			MapPointType mapType = PointType2MapPointType(pointType);
			JDSSuggestAPIData sug = APPPointMarkerManager.getInstance().Point(
					pointType);
			MapModePointMarkerClear(mapType);
			if (sug.isEmpty()) {
				continue;
			}

			MapModePointMarkerSet(mapType, sug.mName, sug.mLatLng.toLatLng(),
					false);
		}
	}

	/**
	 * Scans the at most three stored point markers; a marker not found reports Unknown.
	 */
	private MapPointType MapModePointMarkerType(Marker marker) {
		MapPointType ret = MapPointType.Unknown;
		for (MapPointType type : mPointMarkerMap.keySet()) {
			if (marker.equals(mPointMarkerMap.get(type))) {
				ret = type;
				break;
			}
		}

		return ret;
	}

	private HashMap<MapPointType, Integer> MapModePointTypeResourceIDMap() {
		return new HashMap<MapPointType, Integer>() {
			{
				put(MapPointType.Start, R.drawable.ico_start);
				put(MapPointType.Goal, R.drawable.ico_goal);
				put(MapPointType.Temp, R.drawable.ico_temp);
			}
		};
	}

	// ///////////////////////////////////////////////////////////////////////
	// List.
	// ///////////////////////////////////////////////////////////////////////
	private CommonUtil.State mListState;
	/**
	 * Null before the first load and after a failed one; an empty list in keyword mode before any
	 * text.
	 */
	private List<LandmarkData> mListLandmarks;

	/**
	 * Latest keyword requested while a dialog-less load was running; an empty string means nothing
	 * waits.
	 */
	private String mListKeywordCanceled;

	private void ListModeInit() {
		getView().findViewById(R.id.textview_sort_comments).setVisibility(View.VISIBLE);
		ListModeDataInit();
	}

	/**
	 * Refreshes the filter chips and loads only on the first visit, since non-null data means a
	 * previous load completed.
	 */
	private void ListModeStart() {
		FilterStateLayout(mTabMode).update();
		if (mListLandmarks != null) {
			return;
		}
		ListModeDataLoad(null, true);
	}

	// ///////////////////////////////////////////////////////////////////////
	// ListModeData.
	private void ListModeDataInit() {
		mListState = CommonUtil.State.None;
		ListModeDataLoadCancelInit();
	}

	private void ListModeDataClear() {
		mListLandmarks = new ArrayList<LandmarkData>();
		ListModeDataLoadCancelClear();
	}

	/**
	 * Loads with a dialog always start. Loads without one are serialized. While one runs, later
	 * requests only overwrite the pending keyword. E.g. typing "a", then "ab", then "abc" during
	 * the first load leaves "abc" pending. It loads once the "a" load finishes, and "ab" is never
	 * fetched.
	 */
	private void ListModeDataLoad(final String keyword,final boolean progress) {
		if (progress != true) {
			ListModeDataLoadCancelUpdate(keyword);
			if (mListState == CommonUtil.State.Processing) {
				return;
			}

			mListState = CommonUtil.State.Processing;
		}

			JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(
					((CommonActivity) getActivity()).ID()) {
				JDSProgressDialog progressDialog;

				@Override
				protected void onPreExecute() {
					if (progress) {
						progressDialog = JDSProgressDialogManager.getInstance()
								.dialog(getActivity(),
										((CommonActivity) getActivity()).ID(),
										false);
						progressDialog.show();
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					// Waits on CodeManager before building the area and type filters below.
					CodeManager.getInstance().waitUpdateProcess();
					LandmarkDataLoader loader = new LandmarkDataLoader();
					loader.setAreaFilter(CategoryManager().SelectedMapJoinedString(1, ","));
					loader.setCategoryFilter(CategoryManager().SelectedMapJoinedString(2, ","));

					loader.keyword = keyword;

					// Sorted by distance from the last fix, which is null before any location
					// arrives.
					loader.setSortType(LandmarkDataLoader.SORTTYPE.WGS_SORT);
					loader.setWgsSort(mCurrentLocation);

					// Assigned on the background thread; onPostExecute reads it on the UI thread.
					mListLandmarks = loader.doLoadLandmark(JDSApplicationManager.getInstance().getApplicationContext());
					return true;
				}

				@Override
				protected void onPostExecute(Boolean aBoolean) {
					super.onPostExecute(aBoolean);
					// The result is rendered before the state resets, so a pending keyword load
					// starts only after this list is shown.
					ListModeDataLoadComplete(progress);
					if (progress) {
						JDSProgressDialogManager.getInstance().dismissIfNeed(progressDialog);
					} else {
						mListState = CommonUtil.State.None;
						ListModeDataLoadCancelKeywordLoad();
					}
				}
			};
			JDSAsyncTaskManager.getInstance().add(task);
			task.exec();
	}

	/**
	 * A failed load shows a network-error toast only when a dialog was shown. Otherwise it leaves
	 * the previous adapter in place. A success builds a new adapter whose rows open landmark
	 * details in one-shot mode.
	 */
	private void ListModeDataLoadComplete(boolean progress) {
		if (mListLandmarks == null && progress) {
			Toast.makeText(JDSApplicationManager.getInstance().getApplicationContext(), R.string.err_msg_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (mListLandmarks == null) {
			return;
		}

		LandmarkAdapter adapter = new LandmarkAdapter(JDSApplicationManager.getInstance().getApplicationContext(), 0,
				mListLandmarks);
		ListView listView = (ListView) getView().findViewById(
				R.id.listview_landmark);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards taps on an emptied list before the adapter is replaced.
				if (mListLandmarks == null || mListLandmarks.size() == 0) {
					return;
				}
				LandmarkData Landmark = mListLandmarks.get(position);
				Intent intent = new Intent(getActivity(),
						LandmarkDetailActivity.class);
				intent.putExtra("ITEM_ID", Landmark.ItemId);
				intent.putExtra(
						"KEY_ACTIVITY_MODE",
						"VALUE_ACTIVITY_MODE_ONESHOT");
				((CommonActivity) getActivity()).startActivityOneshotIfNeed(intent);
			}
		});
	}

	private void ListModeDataLoadCancelInit() {
		ListModeDataLoadCancelClear();
	}

	private void ListModeDataLoadCancelClear() {
		mListKeywordCanceled = "";
	}

	/**
	 * Records the keyword only while a background load runs; otherwise the caller starts a load
	 * directly.
	 */
	private void ListModeDataLoadCancelUpdate(String keyword) {
		if (mListState != CommonUtil.State.Processing) {
			return;
		}

		mListKeywordCanceled = keyword;
	}

	/**
	 * Copies and clears the pending keyword before loading, so the completion of that load does
	 * not replay it again.
	 */
	private void ListModeDataLoadCancelKeywordLoad() {
		if (StringUtil.isEmpty(mListKeywordCanceled)) {
			return;
		}

		String keyword = new String(mListKeywordCanceled);
		ListModeDataLoadCancelClear();
		ListModeDataLoad(keyword, false);
	}

	// ///////////////////////////////////////////////////////////////////////
	// ListModeKeyword.

	private void ListModeKeywordStart() {
		FilterStateLayout(mTabMode).clear();
		ListModeDataClear();
		ListModeDataLoadComplete(false);

		getView().findViewById(R.id.textview_sort_comments).setVisibility(View.GONE);
		getView().findViewById(R.id.textview_keyword_comments).setVisibility(View.VISIBLE);

		((JDSKeywordLayout) getView().findViewById(R.id.layout_keyword)).start(
				this, getView().findViewById(R.id.layout_content));
	}

	/**
	 * Returns unless keyword input is running. Otherwise it empties the list, restores the sort
	 * hint and stops input.
	 */
	private void ListModeKeywordEnd() {
		if (((JDSKeywordLayout) getView().findViewById(R.id.layout_keyword))
				.isStarting() != true) {
			return;
		}

		ListModeDataClear();
		ListModeDataLoadComplete(false);

		getView().findViewById(R.id.textview_sort_comments).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.textview_keyword_comments).setVisibility(View.GONE);

		((JDSKeywordLayout) getView().findViewById(R.id.layout_keyword)).stop();
	}
}
