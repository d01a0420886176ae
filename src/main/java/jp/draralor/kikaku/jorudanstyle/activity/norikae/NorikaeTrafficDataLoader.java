/*
 * Asks a server whether any entry of its JSON array has an icon_cd other than N_T_ICO, which
 * decides whether the transfer-support banner is shown. load() builds the URL, fetches it, parses
 * the array and stops at the first such entry. A null response, an empty array, a parse error, or
 * entries that all carry N_T_ICO (any letter case) give false.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乗換支援バナーを表示するかどうかを問い合わせる
 *
 */
public class NorikaeTrafficDataLoader {

	public NorikaeTrafficDataLoader() {
	}

	/**
	 * 取得
	 * @return
	 * 		( false:表示しない(データなし) / true:表示する(データあり) )
	 */
	public boolean load() {

		// ServerAddress
		String responseUrl = String.format(
				"%s_%s",
				JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_traffic_info),
				String.valueOf(CommonUtil.UnixTime()));
		// The current UnixTime value goes after an underscore, so each call asks for a different
		// URL; with a value of 123 the URL ends in _123.
		LogManager.d( "[URL]" + responseUrl);

		String result = JDSNetworkUtil.getStringFromURL(responseUrl);

		if (result == null) {
			return false;
		}

		// JSON
		try {

			// JSON Array
			JSONArray jsonArray = new JSONArray(result);

			for (int i = 0, size = jsonArray.length(); i < size; i++) {

				JSONObject jo = jsonArray.getJSONObject(i);

				if (!StringUtil.isEqualIgnoreCase(JSONUtil.getString(jo, "icon_cd"), "N_T_ICO")) {
					// N_T_ICO はデータなしの定数。それ以外があれば表示する
					return true;
				}
			}

		} catch (JSONException e) {
			// A parse failure is only printed, and the method falls through to false.
			e.printStackTrace();
		}

		return false;
	}
}
