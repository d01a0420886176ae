package jp.selravo.thru.kansai.activity.root;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.common.APPCommonUtil;

/**
 * Implemented by the root screen so child views can switch tabs or open the landmark map with a
 * target item, route or coordinate.
 */
public interface APPRootActivityInterface {

    /**
     * ホームタブへの変更
     */
    void onSelectHomeTab();

    /**
     * 楽しむタブへの変更
     */
    void onSelectMenuTab();

    /**
     * KTPタブへの変更
     */
    void onSelectKtpTab();

    /**
     * 楽しむ→遊ぶ の直接遷移
     */
    void onSelectEnjoyTabShortcut();

    /**
     * ガイドタブへの変更
     */
    void onSelectGuideTab();

    /**
     * お知らせタブへの変更
     */
    void onSelectOshiraseTab();

    /**
     * ランドマークマップへの地図作成
     * @param[in]   from    出発
     * @param[in]   to      到着
     */
    void onSelectLandmarkMapSearch(JDSSuggestAPIData from, JDSSuggestAPIData to);

    /**
     * ランドマークマップ移動
     * @param[in]   type    ピンタイプ
     */
    void onSelectLandmarkMapTab(APPCommonUtil.PointType type);

    /**
     * ランドマークマップ移動(ItemID)
     * @param[in]   id    ItemID
     */
    void onSelectLandmarkMapItemID(String id);

    /**
     * ランドマークマップ移動(LatLng)
     * @param[in]   name    名前
     * @param[in]   latlng  座標
     */
    void onSelectLandmarkMapItemLatLng(String name, WGSLatLon latlng);

    /**
     * 時刻表と構内図へのビュー表示
     * @param[in]   to      到着
     */
    void onSelectTimetableAndFloorView(JDSSuggestAPIData to);

}
