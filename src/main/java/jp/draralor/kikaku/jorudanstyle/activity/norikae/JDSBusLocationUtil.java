/*
 * Decides whether a row of the route detail list gets a bus location link, and opens that link.
 * BusLocationIsEnable accepts a row only when the build flag is on, the row is neither the first
 * nor the last, and the row before it has iconFlag 5. BusLocationWebOpen builds the URL with
 * BusLocationWebURL, logs it and passes it to the activity's browser launcher. The URL joins the
 * previous row's stop name with the pole ID and route ID of the current row.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class JDSBusLocationUtil {
    public static boolean BusLocationIsEnable(int index, NorikaeDetailAdapter adapter) {
        if(!JDSBuildConfig.isEnableNorikaeBusLocationLink()) { return false; }

        // index=0のバスロケーションリンクは存在しない
        if(index <= 0) { return false; }

        // リストの最後の行にはリンクはない
        if(index+1 >= adapter.getCount()) { return false; }

        NorikaeDetailData norikaeDetailData = adapter.getItem(index-1);

        // 5 はバスのアイコン
        return norikaeDetailData.iconFlag == 5;
    }

    private static String BusLocationWebURL(int index, NorikaeDetailAdapter adapter) {
        // This default pole ID is sent when the current row has no platform ID or the ID has no
        // "#" in it.
        String poleId = "0";
        String stationName = "";
        String rosenImmutableId = "";

        NorikaeDetailData currentDetailData = adapter.getItem(index);
        NorikaeDetailData beforeDetailData = adapter.getItem(index-1);
        if(currentDetailData == null) { return ""; }
        if(beforeDetailData == null) { return ""; }

        // bus の時, 乗り場 $immutableID からバス停情報を抜き出す
        // 例：fromPlatformImmutableID="4WTT:3DNF:Zs#00000000H000"
        if(StringUtil.isEmpty(currentDetailData.fromPlatformImmutableID) == false) {
            String separator = "#";
            // split takes a regex, but "#" has no special meaning there. For "a#b#c", the second
            // piece "b" becomes poleId.
            String[] strArray = currentDetailData.fromPlatformImmutableID.split(separator);
            if(CommonUtil.lengthStringArray(strArray) > 1) {
                poleId = strArray[1];
            }
        }

        // ひとつ前のバス停の名前
        stationName = beforeDetailData.ekiDepNoLocalize;

        // 路線 immutable id は現在の NorikaeDetailData に格納されている
        rosenImmutableId = currentDetailData.rosenImmutableID;

        String urlString = JDSApplicationManager.getInstance().getApplicationContext().getResources().getString(R.string.url_norikae_buslocation_link);
        // "lang=" is appended right after the resource string, so that string must already end
        // with "?" or "&". Of the parameters, only the stop name is URL-encoded.
        urlString = String.format("%slang=%s", urlString, CommonUtil.getRequestLanguageId());
        urlString = String.format("%s&stationName=%s", urlString, JDSNetworkUtil.encodeURL(stationName)); // URLエンコードする
        urlString = String.format("%s&poleId=%s", urlString, poleId);
        urlString = String.format("%s&rosenImmutableId=%s", urlString, rosenImmutableId);

        return urlString;
    }

    public static void BusLocationWebOpen(CommonActivity activity, int index, NorikaeDetailAdapter adapter){
        String url = BusLocationWebURL(index, adapter);
        LogManager.d(url);
        activity.launchWebBrowser(url);
    }
}
