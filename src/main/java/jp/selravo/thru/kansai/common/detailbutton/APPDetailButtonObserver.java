/*
 * Handles the map and route buttons of a detail page by putting what the root activity should show
 * into shared singletons and then finishing the detail activity. For the map button, only the item
 * ID is passed on when one is given, and otherwise the name and position are passed on. For the
 * route button, the place is stored as the goal marker and a flag is raised to mark that the
 * markers changed.
 */
package jp.selravo.thru.kansai.common.detailbutton;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.detailbutton.JDSDetailButtonInterface;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.activity.root.APPRootActivityParameterManager;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.point_marker.APPPointMarkerManager;

//**********************************************************************
// APPDetailButtonObserver 地図、ルート検索ボタンクリック処理
//**********************************************************************
public class APPDetailButtonObserver implements JDSDetailButtonInterface {

    @Override
    public void onClickMap(CommonActivity activityPageActivity, String name, WGSLatLon latLng, String id) {
        //ItemIDが入ってたら使う
        if (!StringUtil.isEmpty(id)) {
            // Clearing first means that after this call only the item ID is set, with no name or
            // position left from an earlier call.
            APPRootActivityParameterManager.getInstance().Clear();
            APPRootActivityParameterManager.getInstance().ItemIDSet(id);
            // The activity is finished only after the parameters are written, so they are in place
            // by the time control returns to the root activity.
            activityPageActivity.finish();
        } else {
            // 名称と位置を設定
            APPRootActivityParameterManager.getInstance().Clear();
            // When id is null or empty, the name and position are passed on instead.
            APPRootActivityParameterManager.getInstance().NameSet(name);
            APPRootActivityParameterManager.getInstance().LatLngSet(latLng);
            activityPageActivity.finish();
        }
    }

    @Override
    public void onClickRoute(CommonActivity activityPageActivity, String name, WGSLatLon latLng, String id) {
        // 目的地をマーカーに設定
        JDSSuggestAPIData data = new JDSSuggestAPIData();
        // The detail page's place is always sent with the type "Landmark".
        data.mType = "Landmark";
        data.mName = name;
        data.mLatLng = latLng;

        // Replaces whatever is in the goal slot; the start point is left as it is.
        APPPointMarkerManager.getInstance().PointSet(APPCommonUtil.PointType.Goal, data);

        // マーカー変更フラグON
        APPRootActivityParameterManager.getInstance().IsChangedPointMarkerSet(true);

        // Activity 終了
        activityPageActivity.finish();
    }
}
