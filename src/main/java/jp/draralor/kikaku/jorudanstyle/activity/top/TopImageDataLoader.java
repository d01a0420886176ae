/*
 * Fetches the top-image item list from a server URL, parses its JSON array into TopImageData
 * entries and, when asked, downloads each logo synchronously. load blocks on network I/O, so
 * callers such as TopImageManager run it off the UI thread.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopImageDataLoader {

    /**
     * Sent as the Limit request parameter, capping how many items the server is asked for.
     */
    int Limit = 30;

    /**
     * Returns null when the download yields no text or the JSON fails to parse, which includes a
     * missing item_id, item_name or logo_img key. An empty array gives an empty list.
     */
    public List<TopImageData> load(Context context, boolean bBitmap, int maxLenWidth) {
        String url      = context.getString(R.string.url_topimage_list);
        String LANGID   = CommonUtil.getRequestLanguageId();
        // Japanese requests carry no language_id. An English request, for example, ends with
        // &language_id= plus its id and then &Limit=30.
        if (!CommonUtil.LANGID_JP.equals(LANGID)) {
            url += "&language_id=" + LANGID;
        }
        url += "&Limit=" + Limit;
        LogManager.d("URL[" + url + "]");

        String data = JDSNetworkUtil.getStringFromURL(url);
        if (data == null) {
            return null;
        }

        try {
            List<TopImageData> datas=new ArrayList<TopImageData>();

            final JSONObject    base        = new org.json.JSONObject(data);
            final JSONArray     jsondatas   = base.getJSONArray("AppImgItemDataJSONResult");

            for (int n = 0; n < jsondatas.length(); n++) {
                final JSONObject obj = jsondatas.getJSONObject(n);

                TopImageData data2 = new TopImageData();

                data2.ItemId         = obj.getString ("item_id");
                data2.Title          = obj.getString ("item_name");
                data2.UpdateDate    = CalendarUtil.string2CalendarYMDHMS(JSONUtil.getString(obj, "upd_date"));

                String logo_img_hash = obj.getString("logo_img");
                if (logo_img_hash != null && !logo_img_hash.isEmpty()) {
                    // The logo URL is the data base URL followed by hash= and the item's hash.
                    // Items with an empty hash keep a null URL, and with bitmaps requested they
                    // are then dropped below.
                    data2.LogoImageUrl = context.getString(R.string.url_topimage_data) + "hash=" + logo_img_hash;

                    if (bBitmap) {
                        // The requested width is capped at 1024: a maxLenWidth of 2048 asks for
                        // 1024, while 600 asks for 600.
                        final int MAX = 1024;
                        String url2 = JDSImageManager.URLAddSizeParam(data2.LogoImageUrl, Math.min(MAX, maxLenWidth));
                        data2.LogoImageBitmap= JDSImageManager.getInstance().LoadSync(url2);
                    }
                }
                // Entries whose bitmap could not be loaded are skipped when bitmaps are requested
                if (bBitmap && data2.LogoImageBitmap == null) {
                } else {
                    datas.add(data2);
                }
            }
            return datas;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
