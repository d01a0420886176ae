/*
 * Holds one selectable place for route search: its formal, route-search and reading names, an ID,
 * a kind, and the map marker options together with the markers made from them. position reads the
 * location from markerOptions, and iconSize maps the kind to a drawable whose size is measured
 * through ImageUtil. The constructor fills only the names, ID, kind and markerOptions;
 * markerOptionsMin, marker and markerMin stay null until other code assigns them.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;

/**
 * マーカーと名称、IDを保持するクラス
 */
public class NorikaeMarker implements Serializable {
    public enum ITEM_TYPE {
        ITEM_TYPE_UNKNOWN,      // 未設定
        ITEM_TYPE_STATION,      // 駅
        ITEM_TYPE_BUSSTOP,      // バス停
        ITEM_TYPE_LANDMARK,     // ランドマーク（緯度経度情報だけ）
        ITEM_TYPE_FERRY,        // 港
    }

    /**
     * Shared fallback returned by position when there are no marker options, so callers always get
     * a non-null LatLng.
     */
    private static final LatLng ZERO_LATLNG = new LatLng(0.0, 0.0);


    public String name; // 正式名称
    public String nameForRouteSearch; // 経路検索用名称
    public String yomi; // 読み
    public String itemID; // ID
    public ITEM_TYPE itemType; // 種類
    public MarkerOptions markerOptions;
    public MarkerOptions markerOptionsMin;
    public Marker marker;
    public Marker markerMin;

    /**
     * Uses this marker's own itemType; see the static overload.
     */
    public Point iconSize(Context context) {
        return iconSize(context, this.itemType);
    }

    // 便利関数
    public static Point iconSize(Context context, ITEM_TYPE itemType) {
        Point ret;
        // Stations, bus stops and ports each have their own icon; landmarks, ITEM_TYPE_UNKNOWN and
        // a null type all fall through to the generic marker icon.
        if (itemType == ITEM_TYPE.ITEM_TYPE_STATION) {
            ret = ImageUtil.ImageGetSize(context, R.drawable.ico_map_station);
        } else if (itemType == ITEM_TYPE.ITEM_TYPE_BUSSTOP) {
            ret = ImageUtil.ImageGetSize(context, R.drawable.ico_busstop);
        } else if (itemType == ITEM_TYPE.ITEM_TYPE_FERRY) {
            ret = ImageUtil.ImageGetSize(context, R.drawable.ico_ferry);
        } else {
            ret = ImageUtil.ImageGetSize(context, R.drawable.ico_marker);
        }
        return ret;
    }

    /**
     * Returns (0, 0) rather than null when markerOptions is missing, so callers cannot tell a real
     * (0, 0) position from no position.
     */
    public LatLng position() {
        if (markerOptions == null) {
            return ZERO_LATLNG;
        }
        return markerOptions.getPosition();
    }

    /**
     * マーカー、表示用、経路検索用の名称、IDとマーカーの位置を保持するクラス
     * @param name 正式名称
     * @param nameForRouteSearch 経路検索用名称
     * @param yomi 読み
     * @param itemID itemID
     * @param itemType 種類
     * @param markerOptions 保持するマーカーオプション
     */
    public NorikaeMarker(String name, String nameForRouteSearch, String yomi, String itemID, ITEM_TYPE itemType, final MarkerOptions markerOptions) {
        // markerOptions is stored as the same object that was passed in, so later changes to it
        // show up in position.
        this.name = name;
        this.nameForRouteSearch = nameForRouteSearch;
        this.itemType = itemType;
        this.markerOptions = markerOptions;
        this.yomi = yomi;
        this.itemID = itemID;
    }
}
