/*
 * Fetches the top-screen notice. It reads the endpoint from a string resource, downloads it with
 * JDSNetworkUtil and returns the JSON "message" field. It returns null when the URL is empty, the
 * download yields null or the body is not valid JSON. DataLoad calls it from a background task's
 * doInBackground.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.top;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSTreasureTopMessageDataLoader {

	public String load(Context context) {

		String url = context.getString(R.string.url_treasure_top_message);
		if (StringUtil.isEmpty(url)) {
			LogManager.e("URL is empty.");
			return null;
		}
		LogManager.d("load URL[" + url + "]");
		String result = JDSNetworkUtil.getStringFromURL(url);
		LogManager.d("load end.");

		// A null download ends here, before JSON parsing is tried.
		if(result == null) return null;
		try {
			JSONObject json = new JSONObject(result);
			String message =JSONUtil.getString(json, "message");
			return message;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	

}
