/*
 * Fills a shared static string-to-string map from one of two sources: a JSON object downloaded
 * from the URL in a string resource, or the yomi column of LangDictLoader.sLocalizeMap. Both
 * loaders return at once when the map is already set, so the first load that builds a non-empty
 * map serves the whole process. A failed or empty load leaves the map null, and a later call can
 * try again. get then looks up readings and answers an empty string instead of null.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YomiganaLoader {
	/**
	 * Public, static and shared by all instances; each loader assigns it only once its new map is
	 * fully built and non-empty.
	 */
	public static Map<String, String> mMap;

	public void doLoadNetwork(Context context) {
		LogManager.i("start");

		if (mMap != null) {
			return;
		}

		String url = context.getString(R.string.url_yomigana);
		if (StringUtil.isEmpty(url)) {
			LogManager.i("URL length is zero");
			return;
		}
		String json = JDSNetworkUtil.getStringFromURL(url);
		if (json == null) {
			LogManager.e("getStringFromURL is null");
			return;
		}
		// Built in a local map and assigned to mMap only after parsing succeeds, so a
		// JSONException partway through leaves mMap null.
		Map<String, String> _yomi = new HashMap<String, String>();
		try {
			JSONObject j = new JSONObject(json);
			Iterator<String> it = j.keys();
			while (it.hasNext()) {
				String key = it.next();
				_yomi.put(key, JSONUtil.getString(j, key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		if (_yomi.size() == 0) {
			LogManager.e("yomigana is empty.");
			return;
		}

		mMap = _yomi;
		LogManager.i("map.size() == " + _yomi.size());
		LogManager.i("end");

		return;
	}

	public void doLoadLangDictLoader() {
		LogManager.i("start");

		if (mMap != null) {
			return;
		}

		new LangDictLoader();
		if (LangDictLoader.sLocalizeMap == null) {
			// 元ローカライザマップがnullならマージせずに終了
			return;
		}
		Map<String, Map<String, String>> localizeMap = LangDictLoader.sLocalizeMap;
		Map<String, String> yomiLocalizeMap = new HashMap<String, String>();
		// Keys whose yomi entry is empty by StringUtil.isEmpty are skipped, so only entries with a
		// reading reach the map.
		for (String key : localizeMap.keySet()) {
			String value = localizeMap.get(key).get(CommonUtil.LANGID_YOMI);
			if (StringUtil.isEmpty(value)) {
				continue;
			}
			yomiLocalizeMap.put(key, value);
		}

		if (yomiLocalizeMap.size() == 0) {
			LogManager.e("yomigana is empty.");
			return;
		}

		mMap = yomiLocalizeMap;
		LogManager.i("map.size() == " + yomiLocalizeMap.size());
		LogManager.i("end");

		return;

	}

	/**
	 * Returns an empty string when engStr is empty by StringUtil.isEmpty, when no map is loaded,
	 * or when the key is absent or maps to null, so callers never get null back.
	 */
	public String get(String engStr) {
		if (StringUtil.isEmpty(engStr)) {
			return "";
		}
		if (mMap == null) {
			return "";
		}
		String yomi = mMap.get(engStr);
		if (yomi == null) {
			return "";
		}
		return yomi;
	}
}
