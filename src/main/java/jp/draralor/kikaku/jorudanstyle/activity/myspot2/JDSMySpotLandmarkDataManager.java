/*
 * Converts between JDSMySpotData and LandmarkData, and refreshes the saved landmark favourites
 * against fresh data from LandmarkDataLoader. Update reads the saved ids, loads all of them in one
 * request, removes favourites the result lacks and rewrites those it contains, then records the
 * time. UpdateIsNeed compares that time with a three-minute interval, so callers can skip
 * refreshing again too soon.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

// ランドマークの要素のみ扱う感じ
public class JDSMySpotLandmarkDataManager {

    private static final JDSMySpotLandmarkDataManager ourInstance = new JDSMySpotLandmarkDataManager();

    /**
     * 3 * 1000 * 60 = 180000 milliseconds.
     */
    private final static long UPDATE_DURATION = 3 * 1000 * 60;  //3分

    public static JDSMySpotLandmarkDataManager getInstance() {
        return ourInstance;
    }

    private JDSMySpotLandmarkDataManager() {
        // -1 means no update has completed yet, which makes UpdateIsNeed return true.
        mLastUpdateTime = -1;
    }


    /**
     * Only these six fields are copied; the item type and name for route search are not carried,
     * and the other landmark fields keep their defaults.
     */
    public LandmarkData MySpotData2LandmarkData( JDSMySpotData data ){

        LandmarkData landmarkData = new LandmarkData();
        landmarkData.ItemId = data.mItemID;
        landmarkData.Title = data.mName;
        landmarkData.MainText = data.mDetailText;
        landmarkData.LatLon = data.mLatLng;
        landmarkData.AreaIds = data.mAreaIDs;
        landmarkData.LogoImageUrl = data.mThumbnailURL;

        return  landmarkData;
    }

    /**
     * The item type is always set to landmark, whatever the source entry was.
     */
    public JDSMySpotData LandmarkData2MySpotData( LandmarkData data ){
        JDSMySpotData mydata = new  JDSMySpotData();
        mydata.mItemID = data.ItemId;
        mydata.mName = data.Title;
        mydata.mDetailText = data.MainText;
        mydata.mLatLng = data.LatLon;
        mydata.mAreaIDs = data.AreaIds;
        mydata.mThumbnailURL = data.LogoImageUrl;
        mydata.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        return  mydata;
    }

    /**
     * Returns an empty list rather than null when nothing is saved.
     */
    public ArrayList<LandmarkData> Landmarks(Context context){
        ArrayList<JDSMySpotData> mydatas = JDSMySpotDataManager.getInstance().Data(context,MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
        ArrayList<LandmarkData> landmarkDatas = new ArrayList<LandmarkData>();

        if( CommonUtil.isListEmpty(mydatas)){
            return landmarkDatas;
        }

        for (JDSMySpotData myData: mydatas){
            LandmarkData landmarkData = MySpotData2LandmarkData( myData );
            landmarkDatas.add(landmarkData);
        }

        return  landmarkDatas;
    }


    //************************************************************
    //! 更新
    //************************************************************
     public void Update( Context context ){

        // Both early returns below skip recording the time, so UpdateIsNeed stays true after an
        // empty or failed load.
        ArrayList<String> idarray = JDSMySpotDataManager.getInstance().ItemIDArray(context, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
        if( CommonUtil.isListEmpty(idarray)){
            LogManager.d("list is empty.");
            return;
        }

        LogManager.d("update");

        LandmarkDataLoader loader = new LandmarkDataLoader();
        // Ids are joined with commas, e.g. ["a","b"] becomes "a,b", so one load covers every
        // favourite.
        loader.setItemId(StringUtil.array2SeparateString(idarray,","));
        // If the load gives an empty or null list, nothing is changed.
        List<LandmarkData> list = loader.doLoadLandmark( context );
        if( CommonUtil.getListSize(list) == 0 ){
            LogManager.d("load result is empty.");
            return;
        }

        // Each saved id is looked up by a linear search through the loaded list.
        for( int i = 0; i <  CommonUtil.getListSize(idarray); i++){

            String id = idarray.get(i);
            LandmarkData landmarkData = null;

            for( int j = 0; j <  CommonUtil.getListSize(list); j++) {

                LandmarkData data = list.get(j);
                if( StringUtil.isEqual(data.ItemId,id)){
                    landmarkData = data;
                    break;
                }
            }

            // A saved id absent from a non-empty load result is taken as no longer existing and
            // removed from the favourites.
            if( landmarkData == null ){

                //存在しない場合は削除処理
                JDSMySpotData mySpotData = JDSMySpotDataManager.getInstance().ItemID2Data(context, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK,id);
                JDSMySpotDataManager.getInstance().DataRemove(context,MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK,mySpotData);
                LogManager.d(String.format("remove[%s]",mySpotData.mItemID));
            }
            else{

                //書き換え処理
                JDSMySpotData data = LandmarkData2MySpotData(landmarkData);
                // DataReplace matches on the id, so the refreshed entry keeps its position; only
                // the fields copied by LandmarkData2MySpotData are refreshed.
                JDSMySpotDataManager.getInstance().DataReplace(context,MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK,data);
            }
        }

         // Time is recorded only after every saved id has been processed.
         UpdateSetLastTime( System.currentTimeMillis() );

     }

    //************************************************************
    //! 更新の必要あり？
    //************************************************************
    private long mLastUpdateTime;
    /**
     * Guards mLastUpdateTime, which Update writes and UpdateIsNeed reads, possibly from different
     * threads.
     */
    private Object mLockForLastUpdateTime = new Object();

    /**
     * Example: last update at 1000 gives false up to 181000 inclusive and true from 181001 on;
     * never having updated gives true.
     */
    public boolean UpdateIsNeed(){

        long lastUpdatetime = -1;
        synchronized (mLockForLastUpdateTime){
            lastUpdatetime = mLastUpdateTime;
        }
        if( lastUpdatetime < 0 ){
            return true;
        }

        long now = System.currentTimeMillis();

        if( now <= (lastUpdatetime + UPDATE_DURATION)){
            return  false;
        }

        return true;
    }

    private void UpdateSetLastTime(long lastupdatetime){
        synchronized (mLockForLastUpdateTime){
            mLastUpdateTime = lastupdatetime;
        }
    }
}
