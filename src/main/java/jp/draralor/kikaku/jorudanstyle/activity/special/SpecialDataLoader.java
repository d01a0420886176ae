/*
 * Builds a special-contents request URL from optional filters, fetches the response as a string
 * through JDSNetworkUtil and parses it into SpecialData items. The setters only store fields, so
 * they must be called before doLoadSpecial, which reads them when it builds the URL. The result is
 * null when the fetch returns null or any JSON step fails, and an empty list when the result array
 * has no entries.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDataLoader {

    public enum SORTTYPE {
        UPDATE_DATE_SORT,
        JP_SORT,
        WGS_SORT,
    };

    public enum 	CONTENTS_TYPE	{
        TYPE_GROUP_HEADER,
        TYPE_CONTENTS,
    }
    ;
    // パラ
    int Limit=100;
    private SORTTYPE SortType=SORTTYPE.UPDATE_DATE_SORT;
    public String mItemId;

    /**
     * Null by default; only TYPE_GROUP_HEADER changes the request.
     */
    CONTENTS_TYPE mContentsType;

    public String mGroupId;

    public void setItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public void setGroupId(String mGroupId) {
        this.mGroupId = mGroupId;
    }

    public String mKeyword;

    public void setKeyword(String keyword) {this.mKeyword = keyword;}

    public void setSortType(SORTTYPE sortType) {
        SortType=sortType;
    }
    public void setContentsType(CONTENTS_TYPE type) {mContentsType=type;}

    public List<SpecialData> doLoadSpecial(Context context) {
        String urlFormat = context.getString(R.string.url_special);
        // Every filter below is appended starting with "&" directly after the url_special resource
        // string.
        String url = urlFormat;
        // Unset (null) filters are left out of the query entirely; values other than the keyword
        // are appended without URL encoding.
        if (mItemId != null) {
            url += "&item_id=" + mItemId;
        }
        if (mGroupId != null) {
            url += "&scon_group_id=" + mGroupId;
        }
        if (mContentsType==CONTENTS_TYPE.TYPE_GROUP_HEADER) {
            //Type
            url += "&scon_type=HEDER";

        }
        if (mKeyword != null) {
            url += "&keyword=" + JDSNetworkUtil.encodeURL(mKeyword);
        }
        String langId = CommonUtil.getRequestLanguageId();
        // language_id is sent only when the request language is not LANGID_JP.
        if (CommonUtil.LANGID_JP.equals(langId) == false) {
            url += "&language_id=" + langId;
        }
        url += "&Limit="+Limit;

        // The uuid comes from settings built on the application context, not the context passed
        // in.
        AppSetting setting=new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        url+= "&uuid="+setting.UUID();

        LogManager.d("URL["+url+"]");


        String response = JDSNetworkUtil.getStringFromURL(url);
        if (response == null) {
            return null;
        }
        try {
            List<SpecialData> list = new ArrayList<SpecialData>();

            JSONObject json = new JSONObject(response);
            // A missing result key throws JSONException, which ends up returning null instead of
            // an empty list.
            JSONArray array = json.getJSONArray("SpecialContentsItemDataJSONResult");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                SpecialData d = new SpecialData();
                // getString throws when any of these keys is absent, so one malformed item
                // discards the whole list.
                d.ItemId = obj.getString("item_id");
                // The item is re-parsed from its text into a JDSJSONObject before being handed to
                // the image-URL setter.
                d.setImageURLFromHashJSON(context, new JDSJSONObject(obj.toString()));
                // An empty contents_img hash gives a null AttachFileUrl through hash2Url.
                d.AttachFileUrl=d.hash2Url(context,obj.getString("contents_img"));
                d.Title = obj.getString("item_name");
                d.MainText = obj.getString("explanation");
                String[] idArray = JSONUtil.getStringArray(obj, "landmarks");
                d.LandmarkIds = idArray;

                idArray = JSONUtil.getStringArray(obj, "events");
                d.EventIds = idArray;

                list.add(d);
            }

            return list;
        } catch (JSONException e) {
            // After the trace is printed, control falls through to the final return null.
            e.printStackTrace();
        }
        return null;
    }
}
