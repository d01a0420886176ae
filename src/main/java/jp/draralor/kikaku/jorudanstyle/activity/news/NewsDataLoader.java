/*
 * Builds a request URL from the configured type and filters, fetches a JSON array and turns each
 * element into a NewsData. The setters only store state that load reads, so they must be called
 * before load. The type picks both the endpoint and how each item's NewsData type is set: fixed
 * for single-type requests, read from each element's "type" field for the mixed one. A failed
 * fetch or parse returns null.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDataLoader {

    public enum Type {
        News,
        NewsAndFlayer,
        Flayer,
        Flyer,
    }

    private Type mType;
    private String mItemID;
    /**
     * Default sent as the Limit parameter; any value of 0 or less leaves the parameter out.
     */
    private int mLimit = 100;
    private String mCategory;
    private String mKeyword;

    /**
     * Item_Idの設定
     * @param id    Item ID
     */
    public void setItemID(String id) {
        mItemID = id;
    }

    /**
     * ヒット件数
     * @param limit 取得限界数
     */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    /**
     * カテゴリによる絞りこみ設定
     * @param category  カテゴリの文字列
     */
    public void setCategory(String category) {
        mCategory = category;
    }

    /**
     * キーワードによる絞りこみ設定
     * @param keyword   キーワード
     */
    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setType(Type type) {
        mType = type;
    }

    public List<NewsData> load( Context context ) {
        //--------------------------------------------------------
        //----- API選択
        //--------------------------------------------------------
        String requestURL = "";
        // Flayer and Flyer share one endpoint and differ only in the NewsData type given to each
        // item.
        if (mType == Type.NewsAndFlayer) {
            requestURL = context.getString(R.string.url_news_flyer);
        }
        if ( mType == Type.News ) {
            requestURL = context.getString(R.string.url_news);
        }
        if ( mType == Type.Flayer || mType == Type.Flyer ) {
            requestURL = context.getString(R.string.url_flyer2);
        }

        //--------------------------------------------------------
        //----- ヘッダ部設定
        //--------------------------------------------------------
        String lang = CommonUtil.getRequestLanguageId();
        // The language parameter is added only for languages other than LANGID_JP.
        if (!CommonUtil.LANGID_JP.equals(lang)) {
            requestURL += "&language_id=" + lang;
        }

        //--------------------------------------------------------
        //----- 要求部設定
        //--------------------------------------------------------
        if (!StringUtil.isEmpty(mItemID)) {
            // Item id and UUID are appended as given, while category and keyword pass through
            // encodeURL first.
            requestURL += "&item_id=" + mItemID;
        }
        if (!StringUtil.isEmpty(mCategory)) {
            requestURL += "&category=" + JDSNetworkUtil.encodeURL(mCategory);
        }
        if (mLimit > 0) {
            requestURL += "&Limit=" + mLimit;
        }
        if ( !StringUtil.isEmpty(mKeyword) ) {
            requestURL += "&keyword=" + JDSNetworkUtil.encodeURL(mKeyword);
        }
        String uuid = new AppSetting(context).UUID();
        if (!StringUtil.isEmpty(uuid)) {
            requestURL += "&uuid="+uuid;
        }

        // Every parameter is appended with a leading "&"; if the base URL ends in "?", this joins
        // that pair. For example, News with category "c", the default limit and a stored UUID
        // gives base + "&category=c&Limit=100&uuid=..." with its "?&" turned into "?".
        requestURL = requestURL.replace("?&","?");

        // ----- リクエスト送信＆データ取得
        LogManager.d("URL:"+requestURL);
        String json = JDSNetworkUtil.getStringFromURL(requestURL);
        if ( json == null ) {
            return null;
        }
        try {
            List<NewsData> arr = new ArrayList<>();
            // Unlike the category feed, the response root here is a bare JSON array.
            JSONArray root = new JSONArray(json);

            for( int i=0; i<root.length(); i++ ) {
                JSONObject elm = JSONUtil.getArrayElement(root, i);
                NewsData data = new NewsData();
                // The type is set before the image URL step below, and NewsData.hash2Url reads it
                // to choose between the news and flyer image URLs.
                data.mItemID = JSONUtil.getString(elm, "item_id");
                // newsandflyerは"type"のキーで種別を判定する
                if ( mType == Type.NewsAndFlayer ) {
                    data.mType = String2Type(JSONUtil.getString(elm, "type"));
                } else {
                    if ( mType == Type.News ) {
                        data.mType = NewsData.Type.News;
                    } else if ( mType == Type.Flayer ) {
                        data.mType = NewsData.Type.Flayer;
                    } else if ( mType == Type.Flyer ) {
                        data.mType = NewsData.Type.Flyer;
                    }
                }

                //LogoImageUrl
                data.setImageURLFromHashJSON(context, new JDSJSONObject(elm.toString()));
                data.mTitle = JSONUtil.getString(elm, "item_name");
                data.mMainText = JSONUtil.getString(elm, "explanation");
                data.mContributor = JSONUtil.getString(elm, "contributor");
                data.mRegistDate = JSONUtil.getString(elm, "reg_date");

                data.mLandmarks = JSONUtil.getStringArray(elm, "landmarks");
                data.mEvents = JSONUtil.getStringArray(elm, "events");

                arr.add(data);
            }
            return arr;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * type文字列をenumにする
     * @param typeStr   type文字列
     * @return NewsData.Type
     */
    private NewsData.Type String2Type(String typeStr) {
        // "flyer" maps to Flayer, not Flyer, so mixed-feed flyers get the same type as Flayer
        // requests; any other value falls back to News.
        if ( StringUtil.isEqualIgnoreCase(typeStr, "news") ) {
            return NewsData.Type.News;
        }
        if ( StringUtil.isEqualIgnoreCase(typeStr, "flyer") ) {
            return NewsData.Type.Flayer;
        }
        return NewsData.Type.News;
    }
}
