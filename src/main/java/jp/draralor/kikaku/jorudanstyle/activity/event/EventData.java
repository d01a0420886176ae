/*
 * Holds one event as public fields that the loader fills, for use by the calendar, the lists and
 * the detail screen. hash2Url builds an image URL by appending "hash=" and the hash to the event
 * image base URL from resources; a null or empty hash gives null.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

import android.content.Context;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class EventData extends APIData {
    public String ItemId;
    /**
     * StartDate and EndDate are compared as instants by the calendar count and the adapter. Either
     * may be null, and both places skip the event's date handling then.
     */
    public Calendar StartDate;
    public Calendar EndDate;
    public String Title;
    public String[] AreaIds;
    public String ShopId;
    public WGSLatLon LatLon;
    public String Access;
    public String Place;
    public String ShopName;
    public String Holiday;
    public String Admission;
    public String EventDays;
    public String Inquiry;
    public String Memo;
    public String MainText;
    public CustomDataAction Action;
    public String[] LandmarkIds;


    @Override
    public String hash2Url(Context context, String hash){
        String url = null;
        if(hash != null && !hash.isEmpty()){
            url = context.getString(R.string.url_event_image) + "hash=" + hash;
        }
        return url;
    }

}
