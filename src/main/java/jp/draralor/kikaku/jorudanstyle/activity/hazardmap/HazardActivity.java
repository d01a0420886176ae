/*
 * Shows a hazard map with markers for evacuation sites. loadHinanLandmark reads two asset JSON
 * arrays, indoor first and then outdoor, into mHinanLandmarks, and tags each entry In or Out by
 * its position. When the map is ready, MapInitOnReady sets up the info window, the CategoryManager
 * callbacks and the buttons, and loads the landmarks. Picking a hazard category turns on the
 * matching HZTileOverlays, folds the choice into a byte of _FLAG_ bits, and passes it to
 * updateHinanLandmark, which swaps the old markers for new ones. Markers can appear only after
 * loadHinanLandmark has filled the list.
 */
package jp.draralor.kikaku.jorudanstyle.activity.hazardmap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.hazardbase.HazardBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HazardActivity extends HazardBaseActivity
		implements GoogleMap.OnCameraChangeListener{

	/**
	 * Holds one evacuation site with an icon, title and detail text for each hazard case. clone
	 * starts from super.clone, gives the copy its own WGSLatLon, and passes each copied string
	 * through StringUtil.StringNoNull. If cloning throws, it returns null.
	 */
	public class HinanLandmarkData implements Cloneable{
		public String		Name;		//名称
		public HinanInOut	inOut;		//屋内 or 屋外
		public WGSLatLon	LatLon;		//緯度経度 WGS方式
		public String		SubText;	//補足
		public String		DosyaIcon;	//土砂の場合のアイコン
		public String		DosyaTitle;
		public String		DosyaDetail;
		public String		KozuiIcon;	//洪水の場合のアイコン
		public String		KozuiTitle;
		public String		KozuiDetail;
		public String		TsunamiIcon;//津波の場合のアイコン
		public String		TsunamiTitle;
		public String		TsunamiDetail;
		public String		AllIcon;	//全ての場合のアイコン
		public String		AllTitle;
		public String		AllDetail;

		@Override
		public HinanLandmarkData clone(){
			HinanLandmarkData instance = null;
			try{
				instance = (HinanLandmarkData)super.clone();
				instance.Name		= StringUtil.StringNoNull(Name);
				instance.LatLon		= new WGSLatLon(LatLon);
				instance.DosyaIcon	= StringUtil.StringNoNull(DosyaIcon);
				instance.DosyaTitle	= StringUtil.StringNoNull(DosyaTitle);
				instance.DosyaDetail= StringUtil.StringNoNull(DosyaDetail);
				instance.KozuiIcon	= StringUtil.StringNoNull(KozuiIcon);
				instance.KozuiTitle	= StringUtil.StringNoNull(KozuiTitle);
				instance.KozuiDetail= StringUtil.StringNoNull(KozuiDetail);
				instance.TsunamiIcon	= StringUtil.StringNoNull(TsunamiIcon);
				instance.TsunamiTitle	= StringUtil.StringNoNull(TsunamiTitle);
				instance.TsunamiDetail	= StringUtil.StringNoNull(TsunamiDetail);
				instance.AllIcon	= StringUtil.StringNoNull(AllIcon);
				instance.AllTitle	= StringUtil.StringNoNull(AllTitle);
				instance.AllDetail	= StringUtil.StringNoNull(AllDetail);
				instance.inOut		= inOut;
			}catch(Exception e){
				e.printStackTrace();
			}
			return instance;
		}
	}

	/**
	 * numberToHZFlagValue maps 0, 1 and 2, in that order, to these values.
	 */
	enum HZFlagValue {
		Visible,	//カテゴリ表示
		Warning,
		Invisible,	//非表示
	}
	enum HinanInOut{
		In,
		Out,
	}

	/**
	 * These are the keys read from each object in the two hinangps asset files.
	 */
	static final String _MARKER_KEY_NAME		="name";
	static final String _MARKER_KEY_LAT			="lat";
	static final String _MARKER_KEY_LON			="lon";
	static final String _MARKER_KEY_DOSYA_ICON	="dosya_icon";
	static final String _MARKER_KEY_DOSYA_TITLE	="dosya_title";
	static final String _MARKER_KEY_DOSYA_DETAIL="dosya_detail";
	static final String _MARKER_KEY_KOZUI_ICON	="kozui_icon";
	static final String _MARKER_KEY_KOZUI_TITLE	="kozui_title";
	static final String _MARKER_KEY_KOZUI_DETAIL="kozui_detail";
	static final String _MARKER_KEY_TSUNAMI_ICON	="tsunami_icon";
	static final String _MARKER_KEY_TSUNAMI_TITLE	="tsunami_title";
	static final String _MARKER_KEY_TSUNAMI_DETAIL="tsunami_detail";
	static final String _MARKER_KEY_ALL_ICON	="all_icon";
	static final String _MARKER_KEY_ALL_TITLE	="all_title";
	static final String _MARKER_KEY_ALL_DETAIL="all_detail";

	/**
	 * The plain icons are used for indoor sites and the blue icons for outdoor sites. The keikoku
	 * (W) icons are used for the △ symbols.
	 */
	static final int _IMAGE_MARKER			= R.drawable.ico_marker;
	static final int _IMAGE_MARKER_BLUE		= R.drawable.ico_marker_blue;
	static final int _IMAGE_MARKER_W		= R.drawable.ico_marker_keikoku;
	static final int _IMAGE_MARKER_W_BLUE	= R.drawable.ico_marker_keikoku_blue;

	CategoryManager mCategoryManager;
	//避難地点
	List<HinanLandmarkData> mHinanLandmarks;
	List<Marker> mMarkers;

	/**
	 * These bits are combined into one byte for updateHinanLandmark. For example, DOSYA|TSUNAMI =
	 * 1|4 = 5.
	 */
	private final byte _FLAG_DOSYA   = 1<<0;
	private final byte _FLAG_KOUZUI  = 1<<1;
	private final byte _FLAG_TSUNAMI = 1<<2;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		// The base class takes the layout as an extra argument. That is why the one-argument super
		// call is absent and the lint check is suppressed.
		super.onCreate(savedInstanceState, R.layout.activity_hazard);
	}

	@Override
	protected void onStart() {
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("ハザードマップ");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	void loadHinanLandmark(){
		// The list is replaced rather than appended to, so calling this again does not duplicate
		// sites.
		mHinanLandmarks = new ArrayList<>();
		loadHinanLandmarkNew();
	}

	//避難地点をアセットのJSON(屋内・屋外)から読み込む
	void loadHinanLandmarkNew(){
		InputStream assetsIn ;
		InputStream assetsOut ;
		// If either asset fails to open, the method returns and mHinanLandmarks stays empty.
		try {
			assetsIn = getAssets().open("hinangps_in.json");
			assetsOut= getAssets().open("hinangps_out.json");
		}catch (IOException e) {
			e.printStackTrace();
			return;
		}
		BufferedReader readerIn = new BufferedReader(new InputStreamReader(assetsIn));
		BufferedReader readerOut = new BufferedReader(new InputStreamReader(assetsOut));

		StringBuilder builderIn = new StringBuilder();
		StringBuilder builderOut= new StringBuilder();

		String line ;
		try {
			// Both files are read whole into text, with a newline after each line, before any JSON
			// parsing.
			while ((line = readerIn.readLine()) != null) {
				builderIn.append(line).append("\n");
			}
			while ((line = readerOut.readLine()) != null){
				builderOut.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			JSONArray jonsHinanLandarkIn = new JSONArray(builderIn.toString());
			// Indoor entries come first in the combined array. For example, with 10 indoor
			// entries, indices 0 to 9 are marked In and index 10 onward Out.
			JSONArray jonsHinanLandarkAll = JSONUtil.concat(
					jonsHinanLandarkIn, new JSONArray(builderOut.toString()));
			for(int i = 0; i< jonsHinanLandarkAll.length(); i++){
				HinanLandmarkData data = new HinanLandmarkData();
				JSONObject jsonObject = jonsHinanLandarkAll.getJSONObject(i);
				data.Name = JSONUtil.getString(jsonObject,_MARKER_KEY_NAME);
				data.LatLon = new WGSLatLon(
					JSONUtil.getString(jsonObject,_MARKER_KEY_LAT),
					JSONUtil.getString(jsonObject,_MARKER_KEY_LON));
				data.DosyaIcon			= JSONUtil.getString(jsonObject,_MARKER_KEY_DOSYA_ICON		);
				data.DosyaTitle			= JSONUtil.getString(jsonObject,_MARKER_KEY_DOSYA_TITLE	);
				data.DosyaDetail		= JSONUtil.getString(jsonObject,_MARKER_KEY_DOSYA_DETAIL	);
				data.KozuiIcon			= JSONUtil.getString(jsonObject,_MARKER_KEY_KOZUI_ICON	);
				data.KozuiTitle			= JSONUtil.getString(jsonObject,_MARKER_KEY_KOZUI_TITLE	);
				data.KozuiDetail		= JSONUtil.getString(jsonObject,_MARKER_KEY_KOZUI_DETAIL	);
				data.TsunamiIcon		= JSONUtil.getString(jsonObject,_MARKER_KEY_TSUNAMI_ICON);
				data.TsunamiTitle		= JSONUtil.getString(jsonObject,_MARKER_KEY_TSUNAMI_TITLE);
				data.TsunamiDetail		= JSONUtil.getString(jsonObject,_MARKER_KEY_TSUNAMI_DETAIL);
				data.AllIcon			= JSONUtil.getString(jsonObject,_MARKER_KEY_ALL_ICON);
				data.AllTitle			= JSONUtil.getString(jsonObject,_MARKER_KEY_ALL_TITLE);
				data.AllDetail			= JSONUtil.getString(jsonObject,_MARKER_KEY_ALL_DETAIL);
				if(i < jonsHinanLandarkIn.length())
					data.inOut = HinanInOut.In;
				else
					data.inOut = HinanInOut.Out;

				mHinanLandmarks.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the markers from the previous call and builds new ones from mHinanLandmarks for the
	 * given hazard bits.
	 */
	void updateHinanLandmark(byte flags){

		// Nothing is drawn until loadHinanLandmark has run.
		if (mHinanLandmarks == null)
			return;
		if (mMarkers != null)
			for(Marker marker:mMarkers){
				marker.remove();
			}
		mMarkers = new ArrayList<>();
		for(HinanLandmarkData data : mHinanLandmarks){
			String icon = "";
			String title = "";
			String snippet = "";
			int draw = 0;

				// When all three bits are set, the All fields are used. Otherwise the first set
				// bit in the order dosya, kozui, tsunami decides. For example, flags 6
				// (kozui+tsunami) picks the Kozui fields, and flags 0 leaves icon empty, so that
				// site gets no marker.
				if(CommonUtil.hasBit(flags,_FLAG_DOSYA) &&
						CommonUtil.hasBit(flags,_FLAG_KOUZUI) &&
						CommonUtil.hasBit(flags,_FLAG_TSUNAMI)) {
					icon		= data.AllIcon;
					title		= data.AllTitle;
					snippet		= data.AllDetail;
				}else if(CommonUtil.hasBit(flags,_FLAG_DOSYA)){
					icon		= data.DosyaIcon;
					title		= data.DosyaTitle;
					snippet		= data.DosyaDetail;
				}else if(CommonUtil.hasBit(flags,_FLAG_KOUZUI)){
					icon		= data.KozuiIcon;
					title		= data.KozuiTitle;
					snippet		= data.KozuiDetail;
				}else if(CommonUtil.hasBit(flags,_FLAG_TSUNAMI)){
					icon		= data.TsunamiIcon;
					title		= data.TsunamiTitle;
					snippet		= data.TsunamiDetail;
				}

			// The icon symbol picks the drawable, and indoor or outdoor picks the colour. A symbol
			// other than ○, △ or △2 leaves draw at 0.
			if(data.inOut == HinanInOut.In){
				if(StringUtil.isEqual(icon, "○")){
					draw = _IMAGE_MARKER;
				}else if(StringUtil.isEqual(icon, "△") ||
						StringUtil.isEqual(icon,"△2")){
					draw = _IMAGE_MARKER_W;
				}
			}else{
				if(StringUtil.isEqual(icon, "○")){
					draw = _IMAGE_MARKER_BLUE;
				}else if(StringUtil.isEqual(icon, "△") ||
						StringUtil.isEqual(icon,"△2"))
					draw = _IMAGE_MARKER_W_BLUE;
			}
			// Sites with no matching icon are skipped and never added to mMarkers.
			if(draw == 0)
				continue;

			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(data.LatLon.Lat,data.LatLon.Lon));
			options.title(title);
			options.icon(BitmapDescriptorFactory.fromResource(draw));

			// The snippet is set only when non-empty, which lets the info window hide its
			// subtitle.
			if(!StringUtil.isEmpty(snippet))
				options.snippet(snippet);
			mMarkers.add(mMap.addMarker(options));
		}
	}

	@Override
	protected void MapInitOnReady(GoogleMap map){
		super.MapInitOnReady(map);
		InfoWindowInit();

		mCategoryManager = new CategoryManager(this);
		mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect() {
			@Override
			public void OnSelect(int resourceId, CategoryManager.CodeAndName code) {
				// resourceId 1 is the area category, 3 the hazard category and 4 home. Any other
				// id does nothing.
				switch(resourceId){
					case 1:	//エリアカテゴリ
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(code.WGS.Lat,code.WGS.Lon),
								code.Zoom));
						break;
					case 3:	//ハザードカテゴリ
					{
						// Each entry in code.Flags must be at least 1 and no larger than the
						// HZTileOverlays length, because flag-1 indexes that array.
						int[] flags = code.Flags;

						//一旦すべてのハザードタイルを非表示
						for(TileOverlay tile : HZTileOverlays)
							tile.setVisible(false);

						// For example, Flags {1,3} shows tiles 0 and 2 and gives flag_hajard 1|4 =
						// 5. Flag values other than 1 to 3 turn on a tile but add no bit.
						byte flag_hajard = 0;
						for(int flag:flags){
							HZTileOverlays[flag-1].setVisible(true);
							if(flag == 1)
								flag_hajard |= _FLAG_DOSYA;
							if(flag == 2)
								flag_hajard |= _FLAG_KOUZUI;
							if(flag == 3)
								flag_hajard |= _FLAG_TSUNAMI;
						}
						// Choosing all three hazards shows a warning dialog whose OK button only
						// closes it. The markers are rebuilt whether or not the dialog appears.
						if( CommonUtil.hasBit(flag_hajard,_FLAG_DOSYA) &&
								CommonUtil.hasBit(flag_hajard,_FLAG_KOUZUI) &&
								CommonUtil.hasBit(flag_hajard,_FLAG_TSUNAMI)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(HazardActivity.this);
							builder.setTitle("※注意事項※");
							builder.setMessage("「①②③すべての災害想定区域」を選択した場合、すべての" +
									"災害想定区域及び緊急避難場所が参考表示されます。そのため、" +
									"災害の種類によっては、敷地の一部などが警戒区域内に入るため、" +
									"原則利用できない緊急避難場所もしくは利用に際し注意が必要な" +
									"緊急避難場所も表示されます（例えば、土砂災害警戒区域内にある" +
									"緊急避難場所）ので、ご注意ください。\n　避難先の検討の際には" +
									"、「災害情報切替」により、災害ごとのハザードマップを" +
									"確認してください。");
							builder.setPositiveButton(R.string.common_kiyaku_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int i){
									return;
								}
							});
							builder.create().show();
						}
						updateHinanLandmark(flag_hajard);
						break;
					}
					case 4:	//ホーム
						// In the Kamomen build, choosing the first extended area reopens area
						// category 1. Any other area moves the camera to it. Other builds ignore
						// home.
						if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Kamomen) {
							if (mCategoryManager.getAreasExt()[0].Code.equals(code.Code))
							//選択された領域が 最初の選択だった場合カテゴリ表示
								mCategoryManager.ShowCategory(1, HazardActivity.this, true);
							else
								mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
										new LatLng(code.WGS.Lat, code.WGS.Lon), code.Zoom));
						}
				}
			}
		});

		((ImageButton)findViewById(R.id.select_category_hazard_image_button)).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view) {
						mCategoryManager.ShowCategory(3, HazardActivity.this, true);
					}
				}
		);

		// In the Kamomen build the area button opens category 4 (home). In other builds it opens
		// category 1.
		ImageButton imageButton = (ImageButton)findViewById(R.id.select_category_area_image_button);
		if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Kamomen){
			imageButton.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View view) {
							mCategoryManager.ShowCategory(4, HazardActivity.this, true);
						}
					}
			);
		}else{
			imageButton.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View view) {
							mCategoryManager.ShowCategory(1, HazardActivity.this, true);
						}
					}
			);
		}
        // These set the arrow position for each category: 0.75 for the area and home panels and
        // 0.25 for the hazard panel.
        mCategoryManager.setUpperArrowPos(1,0.75f);
        mCategoryManager.setUpperArrowPos(4,0.75f);
		mCategoryManager.setUpperArrowPos(3,0.25f);

		//開始カテゴリ
		mCategoryManager.ShowCategory(0, this, true);

		//Resource
		loadHinanLandmark();

		//災害カテゴリ
		mCategoryManager.ShowCategory(
				3,
				this,true);
	}

	private void InfoWindowInit(){
		// Because getInfoWindow returns null, the map keeps its default window frame and uses
		// getInfoContents only for the inner view.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
			@Override
			public View getInfoContents(Marker marker){
				View view = getLayoutInflater().inflate(R.layout.layout_hazard_infowindow,null);
				((TextView)view.findViewById(R.id.title)).setText(marker.getTitle());

				TextView subtext = (TextView)view.findViewById(R.id.subtitle);
				subtext.setVisibility(View.VISIBLE);
				// The subtitle is hidden when the marker has no snippet. updateHinanLandmark sets
				// a snippet only when the detail text is non-empty.
				if(StringUtil.isEmpty(marker.getSnippet()))
					subtext.setVisibility(View.GONE);
				subtext.setText(marker.getSnippet());
				return view;
			}
			@Override
			public View getInfoWindow(Marker marker){
				return null;
			}
		});
	}

	/**
	 * 0 maps to Visible, 1 to Warning and 2 to Invisible. Any value out of range, such as -1 or 5,
	 * falls back to Visible.
	 */
	HZFlagValue numberToHZFlagValue(int value){
		HZFlagValue ret = HZFlagValue.Visible;
		final HZFlagValue[] HZFlagValues = {
				HZFlagValue.Visible,
				HZFlagValue.Warning,
				HZFlagValue.Invisible};
		if(value >= 0 && value < HZFlagValues.length){
			ret = HZFlagValues[value];
		}
		return ret;
	}

}
