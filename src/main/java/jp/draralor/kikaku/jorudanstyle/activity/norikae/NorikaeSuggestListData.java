/*
 * Holds one row of the suggestion list: its display text, kind, position and route-search name,
 * plus flags that say which kind of row it is.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * サジェストリストの1項目
 */
public class NorikaeSuggestListData {

    public String text; // 表示用名称を保持
    public NorikaeMarker.ITEM_TYPE itemType;

    public WGSLatLon latLon;
    public String nameForRouteSearch; // 経路検索用名称

    public boolean isCurrentPos;
    public boolean isSectionHeader;
    public boolean isMyspot;
    public boolean isPhone;
    public boolean isHistory;
    public boolean isEmpty;


    /**
     * Every flag starts false, and the two explicit assignments only repeat the Java default, so
     * any header, empty or other special row must be flagged after construction.
     */
    public NorikaeSuggestListData(String text, WGSLatLon latLon, NorikaeMarker.ITEM_TYPE itemType, String nameForRouteSearch) {
        this.text = text;
        this.nameForRouteSearch = nameForRouteSearch;
        this.itemType = itemType;
        this.latLon = latLon;
        isSectionHeader = false;
        isEmpty = false;
    }
}
