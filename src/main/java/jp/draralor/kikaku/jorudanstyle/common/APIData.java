/*
 * Holds one logo image URL and four info image URLs read from a JSON object under key names that
 * default to logo_img and info1_img to info4_img. A caller changes keys first if needed, then
 * calls one of two loaders. One stores each string as it is. The other passes each string through
 * hash2Url, whose base version only logs a warning and returns null, so that loader needs a
 * subclass that overrides it.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;

//! @brief API取得コンテンツの画像URL
/*!
    @note 使い方<br>
    	  (1)画像情報が格納されているJSONを受け取る<br>
    	  (2)JSONの内容に応じたメソッド setImageURLFromHashJSON or setImageURLFromURLJSON を呼び出す<br>
    	     画像識別用ハッシュから画像URLを取得する場合は setImageURLFromHashJSON<br>
    	     JSONに画像URLが既にある場合は setImageURLFromURLJSON<br>
    	  (3)JSONのキーが異なる場合は setLogoImageUrlKey / setImageURLKeys で変更する<br>
*/
public class APIData implements Serializable {
	
	/* ロゴ画像URL */
	public String LogoImageUrl;
	public String[]ImageURLs  = new String[4];
	
	protected String LogoImageUrlKey;
	protected String[]ImageURLKeys;
	
	public APIData() {
		setLogoImageUrlKey("logo_img");
		ImageURLKeys  = new String[4];
		setImageURLKeys(0, "info1_img");
		setImageURLKeys(1, "info2_img");
		setImageURLKeys(2, "info3_img");
		setImageURLKeys(3, "info4_img");
	}
	
	
	/* FYI Hashから取り出す場合はhash2Url呼び出し */
	public void setImageURLFromHashJSON(Context context, JDSJSONObject json) {
		try {
			// Reads run in order. If one throws JSONException, the stack trace is printed, fields
			// set before it keep their new values and the rest keep their old ones.
			LogoImageUrl=hash2Url(context, json.getString(LogoImageUrlKey));
			ImageURLs[0]=hash2Url(context, json.getString(ImageURLKeys[0]));
			ImageURLs[1]=hash2Url(context, json.getString(ImageURLKeys[1]));
			ImageURLs[2]=hash2Url(context, json.getString(ImageURLKeys[2]));
			ImageURLs[3]=hash2Url(context, json.getString(ImageURLKeys[3]));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setImageURLFromURLJSON(JDSJSONObject json) {
		try {
			LogoImageUrl=json.getString(LogoImageUrlKey);
			ImageURLs[0]=json.getString(ImageURLKeys[0]);
			ImageURLs[1]=json.getString(ImageURLKeys[1]);
			ImageURLs[2]=json.getString(ImageURLKeys[2]);
			ImageURLs[3]=json.getString(ImageURLKeys[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/* サブクラスで実装する */
	public String hash2Url(Context context, String hash) {
		LogManager.w("invalid method call");
		return null;
	}
	
	public void setLogoImageUrlKey(String key) {
		LogoImageUrlKey=key;
	}
	public void setImageURLKeys(int index, String key) {
		ImageURLKeys[index]=key;
	}
}
