/*
 * Holds one news or flyer item filled by NewsDataLoader, and builds the image URL for a hash by
 * choosing the base URL from mType: News uses the news image URL, while every other value, null
 * included, uses the flyer one. A null or empty hash gives null.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;

public class NewsData extends APIData {

    public enum Type {
        News,
        Flayer,
        Flyer,
    }
    public Type mType;
    public String mItemID;

    public String mTitle;
    public String mMainText;
    public String mContributor;
    public String mRegistDate;

    public String[] mLandmarks;
    public String[] mEvents;

    @Override
    public String hash2Url(Context context, String hash) {
        if ( hash == null || hash.isEmpty() ) {
            return null;
        }
        // 種別ごとの画像取得URLにhashを付与
        if ( mType == Type.News ) {
            return context.getString(R.string.url_news_image) + "&hash=" + hash;
        } else {
            return context.getString(R.string.url_flyer2_image) + "&hash=" + hash;
        }
    }

}
