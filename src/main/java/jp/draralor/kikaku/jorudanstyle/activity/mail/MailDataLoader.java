/*
 * Downloads mail JSON and turns it into MailData lists. doLoad appends mItemId to the url_mail
 * resource, so setItemId must be called first, or the text "null" is appended. doLoadList reads
 * the url_mail_list resource. Both methods return null on a network or JSON failure, so callers
 * can tell a failure apart from an empty result.
 */
package jp.draralor.kikaku.jorudanstyle.activity.mail;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// サーバーからのメールデータのダウンロードを行うクラス
public class MailDataLoader {
    /**
     * Set by setItemId and read only by doLoad.
     */
    public String mItemId;

    public MailDataLoader(){

    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public List<MailData> doLoad(Context context) {
        // URLからの文字列データ取得
        String result = JDSNetworkUtil.getStringFromURL(context.getString(R.string.url_mail) + mItemId);
        // 取得に失敗した場合はnullを返す
        if (result == null) {
            // Callers treat null as a network error, so returning an empty list here would be
            // shown as "no contents" instead.
            return null;
        }
        // JSONを解析する
        try {
            List<MailData> list = new ArrayList<MailData>();
            MailData item = new MailData();
            // Expects one JSON object. getString throws if "id", "subject" or "content" is
            // missing, and the whole load then returns null.
            JSONObject json = new JSONObject(result);
            item.ItemId = json.getString("id");
            item.Title = json.getString("subject");
            item.MainText = json.getString("content");
            // リストに追加
            list.add(item);
            // The result always holds exactly one item, so callers can read index 0.
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<MailData> doLoadList(Context context) {
        // URLからの文字列データ取得
        String result = JDSNetworkUtil.getStringFromURL(context.getString(R.string.url_mail_list));
        // 取得に失敗した場合はnullを返す
        if (result == null) {
            LogManager.d("result == null");
            return null;
        }
        // JSONを解析する
        try {
            List<MailData> list = new ArrayList<MailData>();
            // Expects a top-level array. "[]" gives an empty list, not null.
            JSONArray json = new JSONArray(result);
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                MailData data = new MailData();
                data.ItemId = JSONUtil.getString(item, "id");
                // "received" is read with the strict getString, unlike the JSONUtil lookups, so
                // one entry without it throws and the whole list comes back null.
                String s = item.getString("received");
                data.Received = CalendarUtil.string2CalendarYMDHMS2(s);
                data.Title = JSONUtil.getString(item, "subject");
                data.MainText = JSONUtil.getString(item, "content");
                // リストに追加
                list.add(data);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
