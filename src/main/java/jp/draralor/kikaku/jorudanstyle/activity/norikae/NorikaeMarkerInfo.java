/*
 * Carries the data for one place marker: its location, the names for the from and to text fields,
 * the info window and route search, its kind and an ID. The two constructors fill these fields
 * differently, so which fields are set depends on the constructor used.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

class NorikaeMarkerInfo {
    public WGSLatLon latlon;
    public String nameForTextViewFrom;
    public String nameForTextViewTo;
    public String nameForInfoWindow;
    public String nameForRouteSearch;
    public NorikaeMarker.ITEM_TYPE itemType;
    public String itemID;
    public String name;

    /**
     * Leaves name and nameForRouteSearch null and sets itemID to an empty string rather than null.
     */
    NorikaeMarkerInfo(WGSLatLon latlon, String nameForTextViewFrom, String nameForTextViewTo, String nameForInfoWindow, NorikaeMarker.ITEM_TYPE itemType) {
        this.latlon = latlon;
        this.nameForTextViewFrom = nameForTextViewFrom;
        this.nameForTextViewTo = nameForTextViewTo;
        this.nameForInfoWindow = nameForInfoWindow;
        this.itemType = itemType;
        this.itemID = "";
    }

    /**
     * The single string nameForTextViewFrom is copied into both text-field names, the info window
     * name and the route-search name; only name is kept separately.
     */
    NorikaeMarkerInfo(WGSLatLon latlon, String name, String nameForTextViewFrom, NorikaeMarker.ITEM_TYPE itemType, String itemID) {
        this.latlon = latlon;
        this.nameForTextViewFrom = nameForTextViewFrom;
        this.nameForTextViewTo = nameForTextViewFrom;
        this.nameForInfoWindow = nameForTextViewFrom;
        this.name = name;
        this.nameForRouteSearch = nameForTextViewFrom;
        this.itemType = itemType;
        this.itemID = itemID;
    }
}
