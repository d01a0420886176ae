/*
 * Shared enums, constants and static helpers for route results, search history and map display.
 * Lookup helpers turn ride types into TransportationType and build fresh HashMaps from enum values
 * to colors, strings and drawable IDs. They read resources through the JDSApplicationManager
 * singleton's application context, so that context must be available when they run. The history
 * helpers copy a suggestion into a JDSNorikaeHistoryData, classify its type name and pass it to
 * the history manager singleton, and History2SuggestAPIData converts back. The RouteInfo helpers
 * format a route result's times, fare, label and transfer count or distance, each branching on
 * IsWalkOnly.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;

public class APPCommonUtil {
    /* シーンタイプ */
	public enum Scene {
		Home,					// ホーム
		HomeSubFavorite,		// ホーム内お気に入り
		HomeSubRouteMap,		// ホーム内路線図
		TimetableAndFloor,		// 時刻表とフロア
		TimetableAndFloorSubView,	// 時刻表とフロア内サブView
		LandmarkMap,			// ランドマークマップ
		Enjoy,					// エンジョイ
		KTP,					// KTP
		Menu,					// メニュー
		Guide, 					// 案内
		Oshirase,				// お知らせ
		Menu1,					// メニュー１
		Menu2,					// メニュー２
		Menu3,					// メニュー３
		Menu4,					// メニュー４
		Menu5,					// メニュー５
	}
	
	/* 時刻表＆フロアタイプ */
	public enum PointInformationType {
		StationTimetable,		// 駅の時刻表
		StationInfo,			// フロア案内
		BusTimetable,			// バスの時刻表
	}
	
	/* TransportationType */
	public enum TransportationType {
		/**
		 * Unknown is the fallback that NorikaeRideType2TransportationType returns for ride types
		 * it does not list, and TransportationTypeColorMap colors it gray.
		 */
		Unknown,				// 不明
		Station,				// 駅
		Bus,					// バス
		Walk,					// 徒歩
		Taxi,					// タクシー
	}
	
	/* PointType */
	public enum PointType {
		Start,					// 出発
		Pass,					// 経由
		Goal,					// 到着
	}
	
	/* メニュータブタイプ */
	public enum ViewPageType {
		/**
		 * The five constants have the same names as the last five Scene constants and line up by
		 * number with WEB_ARCHIVE_ID_MENU1 to MENU5.
		 */
		Menu1,					// メニュー１
		Menu2,					// メニュー２
		Menu3,					// メニュー３
		Menu4,					// メニュー４
		Menu5,					// メニュー５
	}

	/**
	 * Maps rail to Station, bus to Bus and taxi to Taxi, while walk, ferry, car and bicycle all
	 * become Walk. Any other value, null included, keeps the Unknown default, since each branch
	 * compares with ==.
	 */
	public static TransportationType NorikaeRideType2TransportationType(
			final NorikaeDetailData.NorikaeDetailItemRideType norikaeRideType){
		TransportationType transportationType=TransportationType.Unknown;
		if(norikaeRideType==NorikaeDetailData.NorikaeDetailItemRideType.rail) {
			transportationType=TransportationType.Station;
		}else if(norikaeRideType==NorikaeDetailData.NorikaeDetailItemRideType.bus){
			transportationType=TransportationType.Bus;
		}else if(norikaeRideType==NorikaeDetailData.NorikaeDetailItemRideType.walk){
			transportationType=TransportationType.Walk;
		}else if(norikaeRideType==NorikaeDetailData.NorikaeDetailItemRideType.ferry){
			transportationType=TransportationType.Walk;			// フェリーは徒歩扱い
		}else if(norikaeRideType==NorikaeDetailData.NorikaeDetailItemRideType.car){
			transportationType=TransportationType.Walk;			// 車は徒歩扱い
		}else if(norikaeRideType==NorikaeDetailData.NorikaeDetailItemRideType.taxi){
			transportationType=TransportationType.Taxi;
		}else if(norikaeRideType==NorikaeDetailData.NorikaeDetailItemRideType.bicycle){
			transportationType=TransportationType.Walk;			// 自転車は徒歩扱い
		}
		return transportationType;
	}
	
	/* OverlayItem PinColorMap */
    public static HashMap<TransportationType, Integer> TransportationTypeColorMap() {
        // Each call builds a new anonymous HashMap subclass and reads the colors from resources at
        // that moment. Walk, Taxi and Unknown share the gray color.
        return new HashMap<TransportationType, Integer>() {{
        	put(TransportationType.Station, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_blue));
            put(TransportationType.Bus, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_green));
            put(TransportationType.Walk, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray));
            put(TransportationType.Taxi, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray));
            put(TransportationType.Unknown, JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_gray));
        }};
    }

    /* 施設名*/
    public static HashMap<TransportationType, String> TransportationTypeInformationNameMap() {
        // Only Station and Bus get entries, so get returns null for Walk, Taxi and Unknown.
        return new HashMap<TransportationType, String>() {{
            put(TransportationType.Station, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.information_station));
            put(TransportationType.Bus, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.information_bus));
        }};
    }

    /* PointType 名*/
    public static HashMap<PointType, String> PointNameMap() {
        return new HashMap<PointType, String>() {{
            put(PointType.Start, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_start));
            put(PointType.Pass, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.pass));
            put(PointType.Goal, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_goal));
        }};
    }
    /* PlaceHolder */
    public static HashMap<PointType, String> PointPlaceholderMap() {
        // Start falls back to the current-position label, while Pass and Goal share the
        // station-category label.
        return new HashMap<PointType, String>() {{
            put(PointType.Start, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_mypos));
            put(PointType.Pass, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_station));
            put(PointType.Goal, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_station));
        }};
    }

    /* PointType リソースIDMap */
    public static HashMap<PointType, Integer> PointTypeResourceIDMap() {
        // Pass has no drawable here, so get(PointType.Pass) returns null.
        return new HashMap<PointType, Integer>() {{
            put(PointType.Start, R.drawable.marker_start);
            put(PointType.Goal, R.drawable.marker_goal);
        }};
    }
    /* PointType IDMap */
    public static HashMap<PointType, String> PointTypeIDMap() {
        // These fixed IDs do not depend on resources, unlike the name and placeholder maps.
        return new HashMap<PointType, String>() {{
            put(PointType.Start, "START");
            put(PointType.Pass, "PASS");
            put(PointType.Goal, "GOAL");
        }};
    }

    /* URLから指定パラメータの値を取り出す */
    public static String QueryParam(String url, String paramName) {
        // パラメータがおかしい
        if (StringUtil.isEmpty(url)) {
            // An empty url gives null before parsing. A url without the parameter also gives null
            // from getQueryParameter, and Android's Uri throws UnsupportedOperationException for
            // an opaque url such as a mailto: one.
            return null;
        }
        // url分解
        Uri uri = Uri.parse(url);
        // パラメータがおかしい
        if (uri == null) {
            return null;
        }
        return uri.getQueryParameter(paramName);
    }
    /* 履歴への登録 */
    public static void HistoryAdd(JDSSuggestAPIData suggest) {
    	// Copies the suggestion's name, route-search name, mYomi and position, and stamps the
    	// record with the current time.
    	JDSNorikaeHistoryData history=new JDSNorikaeHistoryData();
        history.mName=suggest.mName;
        history.mNameForRouteSearch=suggest.mNameRouteSearch;
        history.mYomi=suggest.mYomi;
        history.mLatLng=suggest.mLatLng;
        history.mDate=Calendar.getInstance();
        /*  Station     ->  駅 */
        /*  Busstop     ->  バス停 */
        /*  Landmark    ->  施設 */ 
        history.mItemType= NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
    	// Type names are matched ignoring case. For any name other than these three the method
    	// returns and nothing is saved, so the landmark value set above is kept only when the type
    	// is Landmark.
    	if(StringUtil.isEqualIgnoreCase(suggest.mType,"Station")){
    		history.mItemType= NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
    	}else if(StringUtil.isEqualIgnoreCase(suggest.mType,"Busstop")){
    		history.mItemType= NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
    	}else if(StringUtil.isEqualIgnoreCase(suggest.mType,"Landmark")){
    		history.mItemType= NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
    	}else{
    		return;
    	}

        // Saved under the current request language ID through the shared history manager
        // singleton. HistoryAdd differs from TimetableHistoryAdd only in calling DataAdd instead
        // of TimetableDataAdd.
        JDSNorikaeHistoryDataManager.getInstance().DataAdd(JDSApplicationManager.getInstance().getApplicationContext(),CommonUtil.getRequestLanguageId(),history);
    }
    /* 時刻表履歴への登録 */
    public static void TimetableHistoryAdd(JDSSuggestAPIData suggest) {
    	// Builds the record exactly as HistoryAdd does, but hands it to the manager's timetable
    	// list at the end.
    	JDSNorikaeHistoryData history=new JDSNorikaeHistoryData();
        history.mName=suggest.mName;
        history.mNameForRouteSearch=suggest.mNameRouteSearch;
        history.mYomi=suggest.mYomi;
        history.mLatLng=suggest.mLatLng;
        history.mDate=Calendar.getInstance();
        /*  Station     ->  駅 */
        /*  Busstop     ->  バス停 */
        /*  Landmark    ->  施設 */ 
        history.mItemType= NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
    	if(StringUtil.isEqualIgnoreCase(suggest.mType,"Station")){
    		history.mItemType= NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
    	}else if(StringUtil.isEqualIgnoreCase(suggest.mType,"Busstop")){
    		history.mItemType= NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
    	}else if(StringUtil.isEqualIgnoreCase(suggest.mType,"Landmark")){
    		history.mItemType= NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
    	}else{
    		return;
    	}

        JDSNorikaeHistoryDataManager.getInstance().TimetableDataAdd(JDSApplicationManager.getInstance().getApplicationContext(),CommonUtil.getRequestLanguageId(),history);
    }
    /**
     * Reverse of the two history-add helpers: the item type becomes Station, Busstop or Landmark,
     * the same names those helpers accept, so a saved record converts back to an equal type. Any
     * other item type leaves mType at the new object's initial value.
     */
    public static JDSSuggestAPIData History2SuggestAPIData(JDSNorikaeHistoryData history){
    	JDSSuggestAPIData suggest=new JDSSuggestAPIData();
        suggest.mName=history.mName;
    	suggest.mNameRouteSearch=history.mNameForRouteSearch;
		suggest.mYomi=history.mYomi;
		suggest.mLatLng=history.mLatLng;
		if(history.mItemType== NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION ){
			suggest.mType="Station";
		}else if (history.mItemType== NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP){
			suggest.mType="Busstop";
		}else if (history.mItemType== NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK){
			suggest.mType="Landmark";
		}
		return suggest;
    }
	/* 時刻表とフロアのタイトル文字列 */
    	public static HashMap<String, String> TimetableAndFloorNameMap() {
              // Keys match the suggestion type names, and Station and Busstop both map to the
              // timetable title. A Landmark key gives null.
              return new HashMap<String, String>() {{
                  put("Station", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));
                  put("Busstop", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));
              }};
          }
	/**
	 * Builds "start -> end (duration)" with times as 24-hour HH:mm in the default locale.
	 * startDate and endDate are only read for walk-only results.
	 */
	public static String RouteInfoTimeString(JDSNorikaeRouteResult routeData,Date startDate,Date endDate){
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		String strStartTime,strEndTime;
    	if(routeData.IsWalkOnly){
    		strStartTime = sdf.format(startDate);
    		strEndTime = sdf.format(endDate);
    	}else{
    		// For other results the start is the first Route's getFromDateTime, so NorikaePath
    		// must hold at least one route, and the end is the result's ArrTime.
    		strStartTime = sdf.format(((Route) routeData.NorikaePath.getRoutes().get(0)).getFromDateTime());
    		strEndTime = sdf.format(routeData.ArrTime);
    	}
	    String time_string = "";
	    int mMinuteTime=routeData.DurationMin;
	    // DurationMin 45 gives 45 plus the minute label. 135 gives 2 plus the hour label, a space,
	    // then 15 plus the minute label. 120 drops the zero minutes and gives just 2 plus the hour
	    // label.
	    if ( mMinuteTime < 60 ) {
	        time_string = String.format("%d%s", mMinuteTime, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_min));
	    } else {
	        int mHourTime = mMinuteTime / 60;
	        mMinuteTime = mMinuteTime % 60;

	        if ( mMinuteTime > 0 ) {
	            time_string = String.format("%d%s %d%s", mHourTime, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_hour)
	            		, mMinuteTime, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_min));
	        } else {
	            time_string = String.format("%d%s", mHourTime, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_hour));
	        }
	    }

	    return String.format("%s -> %s (%s)", strStartTime, strEndTime, time_string);
	}
/* RouteInfoFareString*/
	public static String RouteInfoFareString(JDSNorikaeRouteResult routeData){
	    String mFare_str="";
		if(routeData.IsWalkOnly){
			GpSetList gpsetlist = routeData.GpSetLists.get(0);
			if ( routeData.IsUseCar && gpsetlist != null && gpsetlist.TaxiFare > 0 ) {
				// 車のみ経路の場合
				mFare_str = String.format("%s%s%s %sm",
						(routeData.IsOSM ?  JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.rough_fare) : ""), 
						StringUtil.formattedNumber(gpsetlist.TaxiFare), 
						JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_yen), 
							StringUtil.formattedNumber( (int)gpsetlist.DistanceMeter ) );
			}else{
				mFare_str = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_walking_route);
			}
		}else{
            // Other routes show the NorikaePath fare followed by the yen label, with no digit
            // grouping, since %d is used.
            mFare_str = String.format("%d%s", routeData.NorikaePath.getFare(), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_yen));
		}
		return mFare_str;
	}
/* RouteInfoIconString*/
	public static String RouteInfoIconString(JDSNorikaeRouteResult routeData){
	    // Walk-only results get the distance label and all others get the transfer label, matching
	    // the two cases of RouteInfoNorikaeString.
	    String mRoadIcon="";
		if(routeData.IsWalkOnly){
            mRoadIcon = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.distance);
		}else{
            mRoadIcon = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_norikae);
		}
		return mRoadIcon;
	}
	/**
	 * The transfer count is norikaeCountUseSplit minus one, floored at 0. A count of 3 shows 2
	 * transfers, and a count of 1 or 0 shows 0. The count method is called twice.
	 */
	public static String RouteInfoNorikaeString(JDSNorikaeRouteResult routeData){
	    String mNorikae_str="";
		if(routeData.IsWalkOnly){
			GpSetList gpsetlist = routeData.GpSetLists.get(0);
            // Walk-only results show the first GpSetLists entry's distance, truncated to whole
            // meters before formatting.
            mNorikae_str = StringUtil.formattedDistance((int) gpsetlist.DistanceMeter);
		} else {
			/* 徒歩のみ経路以外のとき */
			/* 乗換回数表示 */
            mNorikae_str = String.format("%d%s", ((routeData.norikaeCountUseSplit()) > 1 ? routeData.norikaeCountUseSplit() - 1 : 0),
                    JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_norikae_step));
		}
		return mNorikae_str;
	}
	/*
	 * routemapに重ね書きする線の線幅
	 */
	public static final float POLYLINE_WIDTH = 15;
	/*
	 * routemapに重ね書きする線の縁取りの線幅
	 */
	public static final float POLYLINE_WIDTH_STROKE = POLYLINE_WIDTH+10;


	/*
	 * 現在地マーカーサイズ
	 */
	public static final int MARKER_SIZE_MYPOS = 64;

	/*
	 *地図(OverLayItem)のzIndex
	 */
	public static final float MAP_Z_INDEX_DEFAULT = 0.5f;
	/**
	 * Ordered from highest to lowest: my position 0.6, default 0.5, point 0.4, overlay 0.1 and low
	 * overlay 0.05.
	 */
	public static final float MAP_Z_INDEX_OVERLAY = 0.1f;
	public static final float MAP_Z_INDEX_OVERLAY_LOW = 0.05f;
	public static final float MAP_Z_INDEX_POINT = 0.4f;
	public static final float MAP_Z_INDEX_MYPOS = 0.6f;

	/*
	 * ログイン画面の表示状態
	 */
    public static boolean APPLoginActivityIsVisible = false;

	/*===========================================================================*/
	// フラグメントの切り替え
	/*===========================================================================*/
	/*
	 * ホーム画面のフラグメントタグ
	 */
	public static final String FRAGMENT_TAG_FAVORITE = "fragment_tag_favorite";
	public static final String FRAGMENT_TAG_ROUTEMAP = "fragment_tag_routemap";

	/*
	 * 時刻表とフロアViewのフラグメントタグ
	 */
	public static final String FRAGMENT_TAG_TIMETABLE_AND_FLOOR_VIEW = "fragment_tag_timetable_and_floor_view";

	/*===========================================================================*/
	// アプリの構成
	/*===========================================================================*/
	/*
	 * WebArchiveを引くときに使う識別名
	 */
	public static final String WEB_ARCHIVE_ID_GUIDE = "GUIDE";			//案内ページ

	public static final String WEB_ARCHIVE_ID_ENJOY = "SITE-ENJOY";		//エンジョイページ(汎用)

	public static final String WEB_ARCHIVE_ID_MENU = "MENU";			//メニューページ(汎用)

	/**
	 * MENU1 to MENU5 name the per-tab menu archives, while MENU above is the generic one.
	 */
	public static final String WEB_ARCHIVE_ID_MENU1 = "MENU1";			//メニューページ
	public static final String WEB_ARCHIVE_ID_MENU2 = "MENU2";			//メニューページ
	public static final String WEB_ARCHIVE_ID_MENU3 = "MENU3";			//メニューページ
	public static final String WEB_ARCHIVE_ID_MENU4 = "MENU4";			//メニューページ
	public static final String WEB_ARCHIVE_ID_MENU5 = "MENU5";			//メニューページ

}
