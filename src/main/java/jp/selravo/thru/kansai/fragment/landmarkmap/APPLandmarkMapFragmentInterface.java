/*
 * Callbacks that a landmark map fragment's listener implements to learn what was selected: an item
 * ID, a name with coordinates, or a point type.
 */
package jp.selravo.thru.kansai.fragment.landmarkmap;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.selravo.thru.kansai.common.APPCommonUtil;

/**
 * ランドマーク周辺MapFragment用リスナ
 */
public interface APPLandmarkMapFragmentInterface {
    // MapFragmentでAvatが選択された
    void onSelectItemID(String strID);
    void onSelectItemLatLng(String strName, WGSLatLon latLon);
    void onSelectItemPoint(APPCommonUtil.PointType pointType);
}
