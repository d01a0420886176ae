/*
 * Singleton that keeps area groups and their areas in memory. init must run first, because it
 * creates the list and map that load and the lookups use. load reads the group asset, then reads
 * "<areaCode>.json" for each group and stores that list under its code. The lookups search these
 * collections, and AppSettingInit/AppSettingUpdate copy one chosen area's group code, names,
 * station and map centre into AppSetting.
 */
package jp.draralor.kikaku.jorudanstyle.common.areachange;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSAreaChangeDataManager {

    private static JDSAreaChangeDataManager ourInstance = new JDSAreaChangeDataManager();

    public static JDSAreaChangeDataManager getInstance()
    {
        return ourInstance;
    }

    // ################################################################################
    // ファイル名
    // ################################################################################

    private final static String FILENAME_GROUP = "AREA_GROUP.json";

    // ################################################################################
    // メンバ変数
    // ################################################################################

    private List<JDSAreaChangeGroupData> mGroups;
    /**
     * Key is a group area code; value is the list returned by loadArea for that group's file,
     * which may be null.
     */
    private HashMap<String, List<JDSAreaChangeData>> mAreas;

    private JDSAreaChangeDataManager()
    {
    }

    public void init()
    {
        LogManager.d("init");
        mGroups = new ArrayList<>();
        mAreas = new HashMap<>();
    }

    public void load(Context context)
    {
        // Once a non-empty group list is loaded, later calls return here, so the assets are read
        // only once.
        if( ! CommonUtil.isListEmpty(groups()) )
            return;

        LogManager.d("");

        JDSAreaChangeDataLoader loader = new JDSAreaChangeDataLoader();
        mGroups = loader.loadGroup(context, FILENAME_GROUP);

        List<JDSAreaChangeData> dataList;
        for( String groupAreaCode : groupAreaCodes() ) {
            // The area file name is the group's area code plus ".json". For example, code "13"
            // reads "13.json".
            dataList = loader.loadArea(context, groupAreaCode + ".json", groupAreaCode);
            mAreas.put(groupAreaCode, dataList);
        }
    }

    // ================================================================================
    // 公開メソッド（プロパティを扱うもの）
    // ================================================================================

    public List<JDSAreaChangeGroupData> groups()
    {
        return mGroups;
    }

    public JDSAreaChangeGroupData groupByAreaCode(String areaCode)
    {
        // Linear search that returns the first group with an equal code, or null when none
        // matches.
        for( JDSAreaChangeGroupData group : groups() ) {
            if( ! StringUtil.isEqual(group.mAreaCode, areaCode) )
                continue;
            return group;
        }
        return null;
    }

    public List<String> groupAreaCodes()
    {
        List<String> areaCodes = new ArrayList<String>();
        for( JDSAreaChangeGroupData group : groups() ) {
            areaCodes.add(group.mAreaCode);
        }
        return areaCodes;
    }

    public HashMap<String,List<JDSAreaChangeData>> areasMap()
    {
        return mAreas;
    }

    public List<JDSAreaChangeData> areaByAreaCode(String areaCode)
    {
        return areasMap().get(areaCode);
    }

    /**
     * Matches only the Japanese name, whatever the display language. The break leaves only the
     * inner loop and the search carries on through the other groups. If several areas share a
     * name, the one found last in the map's key order wins.
     */
    public JDSAreaChangeData areaByNameNoLocalize(String areaName)
    {
        JDSAreaChangeData resultData = null;
        for( String areaCode : areasMap().keySet() ) {
            List<JDSAreaChangeData> dataList = areaByAreaCode(areaCode);
            for( JDSAreaChangeData data : dataList ) {
                if( StringUtil.isEqual(areaName, data.mNameMap.get(CommonUtil.LANGID_JP)) ) { // 地域名は日本語固定で検索
                    resultData = data;
                    break;
                }
            }
        }
        return resultData;
    }

    /**
     * Joins the names in the request language with commas and removes the trailing comma. For
     * example, names A and B become "A,B," and then "A,B". An empty list gives "".
     */
    public String areasJoinedString(String areaCode)
    {
        String requestId = CommonUtil.getRequestLanguageId();

        String joinedString = "";
        for( JDSAreaChangeData data : areaByAreaCode(areaCode) ) {
            joinedString += data.mNameMap.get(requestId) + ",";
        }
        if( ! StringUtil.isEmpty(joinedString) ) {
            joinedString = joinedString.substring(0, joinedString.length() - 1);
        }
        return joinedString;
    }

    /**
     *   AppSettingに設定がなければ適当に設定
     * @param context   コンテキスト
     */
    public void AppSettingInit(Context context, String defaultName)
    {
        // A Japanese name saved earlier in AppSetting takes precedence over the defaultName passed
        // in.
        AppSetting appSetting = new AppSetting(context);

        // 保存済みの地域名があればそちらを優先
        String appSettingName = appSetting.PriorityWeatherPointName2(CommonUtil.LANGID_JP);
        if( ! StringUtil.isEmpty(appSettingName) ) {
            defaultName = appSettingName;
        }

        AppSettingUpdate(context, defaultName);
    }

    public void AppSettingUpdate(Context context, String cityName)
    {
        // The lookup is by Japanese name, so cityName must be the Japanese area name. If no area
        // matches, nothing is written.
        JDSAreaChangeData data = areaByNameNoLocalize(cityName);
        if( data == null ) {
            LogManager.e("area is null.");
            return;
        }

        AppSetting appSetting = new AppSetting(context);

        // Writes four settings from the same area record, so the stored area code, names, station
        // and map centre describe one area.
        appSetting.SetDefaultAreaCode(data.mGroupAreaCode);
        appSetting.SetPriorityWeatherPointName2(data.mNameMap);
        appSetting.SetPriorityHourWeatherEki(data.mStationName);
        appSetting.SetPriorityDefaultMapCenter(data.mLatLng);
    }
}
