/*
 * Holds one favourite entry: item type, id, position, area ids, display names, detail text and
 * thumbnail URL. Its equals decides how the managers in this package find entries with indexOf,
 * and Type2String with String2Type converts the item type to and from a stored name.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

//お気に入りデータ
public class JDSMySpotData {

    public NorikaeMarker.ITEM_TYPE mItemType;
    public String  mItemID;
    public WGSLatLon mLatLng;
    public String[] mAreaIDs;
    public String  mName;
    public String  mNameForRouteSearch;
    public String  mDetailText;
    public String  mThumbnailURL;

    /**
     * An entry with a non-empty id matches on id alone, so two entries with id "x" are equal even
     * with different names; without an id, both name and item type must match.
     */
    @Override
    public boolean equals(Object o) {

        if( o == null ){
            return false;
        }

        JDSMySpotData data = (JDSMySpotData)o;

        if( !StringUtil.isEmpty(mItemID)){
            return StringUtil.isEqual(mItemID,data.mItemID);
        }

        if( !StringUtil.isEqual(mName,data.mName) ){
            return false;
        }

        return  mItemType == data.mItemType;
    }

    public static String Type2String(NorikaeMarker.ITEM_TYPE type){

        if( type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION ){
            return "STATION";
        }

        if( type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP ){
            return "BUSSTOP";
        }

        if( type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK ){
            return "LANDMARK";
        }

        if( type == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY ){
            return "FERRY";
        }

        return  "UNKNOWN";

    }

    /**
     * Matches str case-insensitively against the four known names, so "busstop" gives
     * ITEM_TYPE_BUSSTOP; anything else, including "UNKNOWN" or null, gives ITEM_TYPE_UNKNOWN.
     */
    public static NorikaeMarker.ITEM_TYPE String2Type(String str){

        NorikaeMarker.ITEM_TYPE types[] = {
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION,
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP,
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK,
                NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY,
        };

        NorikaeMarker.ITEM_TYPE type = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;


        for( int i = 0; i <  types.length; i++){

            if( StringUtil.isEqualIgnoreCase(str,Type2String( types[i]))){
                type = types[i];
                break;
            }
        }

        return type;
    }
}
