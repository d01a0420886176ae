/*
 * Single shared instance handling the newer favourite list, one per MYSPOT_TYPE and current
 * request language. Every operation reloads the list through AppSetting.MySpot2, changes it and
 * writes the whole list back with MySpot2Set, so no list is kept between calls. Entries are
 * located with indexOf, which means JDSMySpotData.equals decides what counts as the same entry:
 * the id when set, otherwise name and type.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

/**
 * 新しい方のマイスポットデータを取り扱う感じ
 */
public class JDSMySpotDataManager {

    private static final JDSMySpotDataManager ourInstance = new JDSMySpotDataManager();

    public static JDSMySpotDataManager getInstance() {
        return ourInstance;
    }

    private JDSMySpotDataManager() {
    }


    /**
     * The new list is only a placeholder that is immediately replaced; callers get whatever
     * AppSetting returns.
     */
    public ArrayList<JDSMySpotData> Data(Context context, MYSPOT_TYPE type){
        ArrayList<JDSMySpotData> mydatas = new ArrayList<JDSMySpotData>();
        AppSetting appSetting = new AppSetting(context);
        mydatas = appSetting.MySpot2(CommonUtil.getRequestLanguageId(),type);
        return mydatas;
    }

    //************************************************************
    //! 追加
    //************************************************************
    public int DataAdd( Context context, MYSPOT_TYPE type, JDSMySpotData data ){

        // An entry already equal to data is not added again; its existing index is returned.
        // Otherwise data is appended and saved, and the last index is returned, e.g. 3 when 3
        // entries were stored before.
        ArrayList<JDSMySpotData> mydatas = Data(context, type );

        //1個のみ登録対応
        int num = DataIndexOf(context,type,data);
        if( num >= 0 ){
            return num;
        }

        mydatas.add(data);
        AppSetting appSetting = new AppSetting( context );
        appSetting.MySpot2Set(CommonUtil.getRequestLanguageId(),type,mydatas);

        return CommonUtil.getListSize(mydatas)-1;
    }

    //************************************************************
    //! 書き換え
    //************************************************************
    public void DataReplace( Context context,  MYSPOT_TYPE type, JDSMySpotData data ){

        //ItemIDが一致する物を書き換え
        ArrayList<JDSMySpotData> mydatas = Data(context, type );

        // Matched through equals, so by id when data has one; the replacement keeps the old
        // entry's position in the list.
        int index = DataIndexOf(context,type,data);
        if( index < 0 ){
            return;
        }

        mydatas.set(index,data);
        AppSetting appSetting = new AppSetting( context );
        appSetting.MySpot2Set(CommonUtil.getRequestLanguageId(), type, mydatas);
    }

    //************************************************************
    //! 削除
    //************************************************************
    public void DataRemove(Context context,   MYSPOT_TYPE type, JDSMySpotData data ){
        ArrayList<JDSMySpotData> mydatas = Data(context, type );

        // Removal shifts later entries down by one before the list is saved.
        int index = DataIndexOf(context,type,data);
        if( index < 0 ){
            return;
        }

        mydatas.remove(index);
        AppSetting appSetting = new AppSetting( context );
        appSetting.MySpot2Set(CommonUtil.getRequestLanguageId(), type, mydatas);
    }

    //************************************************************
    //! インデックス取得
    //************************************************************
    private int DataIndexOf(Context context,  MYSPOT_TYPE type,JDSMySpotData data){

        // Loads its own fresh copy of the list; null data or an empty list gives -1.
        if( data == null ){
            return -1;
        }

        ArrayList<JDSMySpotData> mydatas = Data(context, type );
        if( CommonUtil.isListEmpty(mydatas)){
            return -1;
        }

        int num = mydatas.indexOf(data);
        return num;
    }

    //************************************************************
    //! アイテムIDに一致するデータを返す
    //************************************************************
    public JDSMySpotData ItemID2Data(Context context,  MYSPOT_TYPE type,String id){

        // A probe holding only the id; indexOf calls the probe's equals, which with a non-empty id
        // compares ids only, and null is returned when nothing matches.
        JDSMySpotData data = new JDSMySpotData();
        data.mItemID = id;
        ArrayList<JDSMySpotData>  mydatas = Data(context, type);
        int num = mydatas.indexOf(data);
        if( num < 0 ){
            return null;
        }
        return mydatas.get(num);
    }

    //************************************************************
    //! マイスポットに登録済みアイテムIDの配列を返す
    //************************************************************
    public ArrayList<String> ItemIDArray(Context context,  MYSPOT_TYPE type){

        // Ids come out in stored order, including null ones.
        ArrayList<String> array = new ArrayList<String>();

        ArrayList<JDSMySpotData>  mydatas = Data(context, type);
        for( JDSMySpotData data: mydatas){
            array.add(data.mItemID);
        }

        return  array;
    }
}
