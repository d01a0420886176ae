/*
 * A process-wide singleton that holds one selected item's ID, name, coordinate and a
 * marker-changed flag. Any caller can set these values and any other caller can read them. The
 * state is shared and lasts until Clear is called. isEmpty reports whether any of the values that
 * count are present, and Clear resets all four fields at once.
 */
package jp.selravo.thru.kansai.activity.root;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * Rootパラメータ管理用クラス
 */
public class APPRootActivityParameterManager {

    /***************************************************/
    /**
     * Instance
     */
    /***************************************************/
    private static final APPRootActivityParameterManager ourInstance = new APPRootActivityParameterManager();

    /**
     * インスタンス取得
     * @return  インスタンス
     */
    public static APPRootActivityParameterManager getInstance() {
        // The instance is created eagerly when the class loads. Every caller therefore gets the
        // same object, and values written by one caller are visible to every other caller.
        return ourInstance;
    }

    /**
     * デフォルトコンストラクタ
     */
    private APPRootActivityParameterManager() {

    }


    /***************************************************/
    /**
     * メンバ変数
     */
    /***************************************************/

    /**
     * 特定アイテムのID
     */
    private String mItemID;

    /**
     * 特定アイテムの名前
     */
    private String mName;

    /**
     * 特定アイテムの座標
     */
    private WGSLatLon mLatLng;

    /**
     * 座標変更フラグ
     */
    private boolean mIsChangedPointMarker;


    /***************************************************/
    /**
     * Setter/Getter
     */
    /***************************************************/


    /**
     * ItemIDを設定する
     * @param[in]   ItemID  特定アイテムID
     */
    public void ItemIDSet(String ItemID) {
        mItemID = ItemID;
    }

    /**
     * ItemIDを取得する
     * @return  特定アイテムID
     */
    public String ItemID() {
        return mItemID;
    }

    /**
     * Nameを設定する
     * @param[in]   name    特定アイテム名
     */
    public void NameSet(String name) {
        mName = name;
    }

    /**
     * Nameを取得する
     * @return  特定アイテム名
     */
    public String Name() {
        return mName;
    }

    /**
     * 座標を設定する
     * @param[in]   latlng  特定座標
     */
    public void LatLngSet(WGSLatLon latlng) {
        mLatLng = latlng;
    }

    /**
     * 座標を取得する
     * @return  特定座標
     */
    public WGSLatLon LatLng() {
        return mLatLng;
    }

    /**
     * 座標変更フラグを設定する
     * @param[in]   flag    座標変更フラグ
     */
    public void IsChangedPointMarkerSet(boolean flag) {
        mIsChangedPointMarker = flag;
    }

    /**
     * 座標変更フラグを取得する
     * @return  座標変更フラグ
     */
    public boolean IsChangedPointMarker() {
        return mIsChangedPointMarker;
    }

    /***************************************************/
    /**
     * Public Method
     */
    /***************************************************/

    /**
     * 空かを調べる
     * @return  空判定
     */
    public boolean isEmpty() {
        // The name is not checked here. An instance with only a name set still counts as empty,
        // while a non-empty ID, any coordinate or a true flag each makes it non-empty.
        if (!StringUtil.isEmpty(ItemID())) {
            return false;
        }
        if (LatLng() != null) {
            return false;
        }
        if (IsChangedPointMarker()) {
            return false;
        }
        return true;
    }

    /**
     * クリアする
     */
    public void Clear() {
        // After these four resets, isEmpty returns true until one of the checked values is set
        // again.
        ItemIDSet(null);
        NameSet(null);
        LatLngSet(null);
        IsChangedPointMarkerSet(false);
    }

}
