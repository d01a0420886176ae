/*
 * Singleton that keeps the favorites list as one JSON array string in AppSetting under
 * APPSETTING_KEY. Each change reads the whole list afresh through Data(), edits it and writes all
 * of it back through DataSave. No copy is kept between calls, so an index means a position in the
 * stored order at the time of the call.
 */
package jp.selravo.thru.kansai.fragment.favorite.data;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPFavoriteDataManager {

    private static final APPFavoriteDataManager ourInstance = new APPFavoriteDataManager();

    public static APPFavoriteDataManager getInstance() {
        return ourInstance;
    }

    private static final String APPSETTING_KEY = "GUNMA_FAVORITE";

    private APPFavoriteDataManager() {

    }

    /**
     * Returns -1 for an empty list; otherwise indexOf finds the first entry that
     * APPFavoriteData.equals accepts, or -1.
     */
    public int DataIndexOf(APPFavoriteData data) {
        ArrayList<APPFavoriteData> list = Data();
        if (CommonUtil.getListSize(list) == 0)
            return -1;
        return list.indexOf(data);
    }

    public void DataAdd(APPFavoriteData data)
    {
        ArrayList<APPFavoriteData> list;

        list = Data();
        list.add(data);
        DataSave(list);
    }

    public void DataSet(int idx,APPFavoriteData data)
    {
        ArrayList<APPFavoriteData> list;

        list = Data();
        // idx must lie between 0 and size minus one, or ArrayList.set throws before anything is
        // saved.
        list.set(idx, data);
        DataSave(list);
    }

    public void DataRemove(int idx)
    {
        ArrayList<APPFavoriteData> list;

        list = Data();

        // An idx at or past the end removes nothing, yet the unchanged list is still written back;
        // a negative idx makes remove throw.
        if (idx < CommonUtil.getListSize(list))
            list.remove(idx);

        DataSave(list);
    }

    /**
     * Builds a new list on every call; an unset or empty setting gives an empty list.
     */
    public ArrayList<APPFavoriteData> Data()
    {
        ArrayList<APPFavoriteData> list = new ArrayList<APPFavoriteData>();
        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String str = appSetting.GetString(APPSETTING_KEY);

        if (StringUtil.isEmpty(str))
            return list;

        try {
            JSONArray objects = new JSONArray(str);
            for (int j = 0 ; j < JSONUtil.getArrayLength(objects) ; j++) {
                JSONObject json = JSONUtil.getArrayElement(objects,j);
                APPFavoriteData data = new APPFavoriteData(json);
                list.add(data);
            }
        }
        catch (JSONException e) {
            // Malformed stored text yields an empty or partial list instead of an exception.
            e.printStackTrace();
        }

        return list;
    }

    private void DataSave(ArrayList<APPFavoriteData> list) {
        JSONArray array = new JSONArray();
        // Entries are written in list order, the same order Data() reads them back in.
        for (int j = 0 ; j < CommonUtil.getListSize(list) ; j++) {
            APPFavoriteData data = list.get(j);
            array.put(data.JSONObject());
        }

        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String str =  array.toString();
        appSetting.SetString(APPSETTING_KEY,str);
    }

}
