/*
 * Holds one landmark's API fields and builds its image URL from a hash. hash2Url returns null for
 * a null or empty hash. Otherwise it appends "hash=" and the hash directly to the
 * url_landmark_image string, so that resource must already end where a query parameter can follow.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class LandmarkData extends APIData {
	/**
	 * An empty value marks the placeholder row that LandmarkAdapter draws as no contents.
	 */
	public String ItemId;	     	   // 施設ＩＤ
	public String Title;       		   // 施設名
	public String Yomi;                // 施設名（かな）
	public String ZipCode;             // 郵便番号
	public String Address;             // 住所	
	public WGSLatLon LatLon;           // 緯度経度
	public String[] AreaIds;           // エリアID
	public String[] CategoryIds;       // カテゴリID
	public String Url;                 // URL
	public String Tel;                 // TEL
	public String Holiday;             // 定休日
	public String Businesshours;       // 営業時間
    public String MainText;            // メインテキスト

	@Override
	public String hash2Url(final Context context, final String hash) {
		if(hash == null || hash.isEmpty()) return null;
		return  context.getString(R.string.url_landmark_image) + "hash=" + hash;
	}

}
