package jp.draralor.kikaku.jorudanstyle.activity.event;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// イベント情報の読み込み
public class EventDataLoader {

    /**
     * Date format of the from/to request parameters and of start_date/end_date in the reply.
     */
    private static final String DATE_FORMAT = "yyyy/MM/dd";

    /**
     * Starting value of Limit for each new loader, so a request carries &Limit=100 unless setLimit
     * changes it.
     */
    public static final int defaultLimit = 100;

    public Calendar mFrom;          // 期間(開始日)
    public Calendar mTo;            // 期間(終了日)
    public String mAreaFilter;      // エリアID(カンマ区切り)
    public String mItemId;          // 固定アイテムの ID(カンマ区切り)
    /**
     * Zero or less sends no Limit, i.e. no limit.
     */
    public int Limit = defaultLimit;

    public EventDataLoader() {
    }

    /**
     * Only the days count: the request carries dates without time, and from == to asks for that
     * single day. Copies are kept, so later changes to the arguments do not affect the loader.
     */
    public void setFromTo(Calendar from, Calendar to) {
        mFrom = (from == null) ? null : (Calendar) from.clone();
        mTo = (to == null) ? null : (Calendar) to.clone();
    }

    public void setLimit(int limit) {
        Limit = limit;
    }

    public void setAreaFilter(String areaId) {
        mAreaFilter = areaId;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    /**
     * Builds the query URL from the current filters, fetches it synchronously and parses the
     * result. Returns null when the response is null or the JSON cannot be parsed, otherwise a
     * list that may be empty. Blocking network call, so run it off the main thread.
     */
    public List<EventData> doLoadEvent(Context context) {
        // Every parameter below is appended with "&", so url_event must already contain the "?"
        // query part.
        String url = context.getString(R.string.url_event);

        // IDs are appended as they are (comma-separated lists).
        if (StringUtil.isEmpty(mItemId) == false) {
            url += "&item_id=" + mItemId;
        }
        if (StringUtil.isEmpty(mAreaFilter) == false) {
            url += "&area_id=" + mAreaFilter;
        }
        // The period is sent only when both ends are set; the server returns the events that
        // overlap it (start <= to and end >= from).
        if (mFrom != null && mTo != null) {
            // Locale.US keeps the digits ASCII on any device. The formatter uses the default time
            // zone rather than the Calendar's own zone to pick the day.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            url += "&from=" + sdf.format(mFrom.getTime());
            url += "&to=" + sdf.format(mTo.getTime());
        }

        // 言語IDを追加(「日本語」は省略可能）
        String requestLangId = CommonUtil.getRequestLanguageId();
        if (CommonUtil.LANGID_JP.equals(requestLangId) == false) {
            url += "&language_id=" + requestLangId;
        }

        // Zero or a negative limit omits the parameter.
        if (Limit > 0) {
            url += "&Limit=" + Limit;
        }

        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        url += "&uuid=" + setting.UUID();

        LogManager.d("load URL[" + url + "]");
        //同期通信の為、Main ThreadでAPI通信しないよう注意してください
        String results = JDSNetworkUtil.getStringFromURL(url);
        // A failed request and an unreadable reply both end in null, so callers cannot tell them
        // apart.
        if (results == null) {
            LogManager.e("results is null.");
            return null;
        }

        try {
            JSONObject jsonobj = new JSONObject(results);
            // A reply without this key, or with a non-array under it, throws and gives null rather
            // than an empty list.
            JSONArray jsonArray = jsonobj.getJSONArray("EventItemDataJSONResult");

            List<EventData> items = new ArrayList<EventData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element throws as well, so one bad entry loses the whole list.
                JSONObject json = jsonArray.getJSONObject(i);

                EventData item = new EventData();
                // item_id is required: an entry without it fails the whole load.
                item.ItemId = json.getString("item_id");
                item.Title = JSONUtil.getString(json, "item_name");
                item.MainText = JSONUtil.getString(json, "explanation");
                // "yyyy/MM/dd" (a trailing time is ignored) at 00:00 of that day, so start/end
                // compare with day cells trimmed the same way; null when empty or unreadable.
                item.StartDate = CalendarUtil.string2CalendarYMD(JSONUtil.getString(json, "start_date"));
                item.EndDate = CalendarUtil.string2CalendarYMD(JSONUtil.getString(json, "end_date"));
                item.AreaIds = JSONUtil.getStringArray(json, "area_id");
                item.ShopId = JSONUtil.getString(json, "shop_id");
                item.LandmarkIds = JSONUtil.getStringArray(json, "landmarks");

                // "lat,lon"; an unreadable or (0,0) position is left null.
                String pos = JSONUtil.getString(json, "spot_position");
                if (StringUtil.isEmpty(pos) == false) {
                    try {
                        WGSLatLon latlon = new WGSLatLon(pos);
                        if (WGSLatLon.isValid(latlon)) {
                            item.LatLon = latlon;
                        }
                    } catch (NumberFormatException e) {
                        LogManager.w("invalid spot_position[" + pos + "]");
                    }
                }

                item.Access = JSONUtil.getString(json, "access");
                item.Place = JSONUtil.getString(json, "place");
                item.Holiday = JSONUtil.getString(json, "holiday");
                item.Admission = JSONUtil.getString(json, "admission");
                item.EventDays = JSONUtil.getString(json, "event_days");
                item.Inquiry = JSONUtil.getString(json, "inquiry");
                item.Memo = JSONUtil.getString(json, "memo");

                // Images come as hashes; EventData.hash2Url turns them into url_event_image URLs.
                item.setImageURLFromHashJSON(context, new JDSJSONObject(json.toString()));

                items.add(item);
            }

            LogManager.d("num[" + items.size() + "]");
            return items;
        } catch (JSONException e) {
            // The error is only printed, and control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
