/*
 * Null-tolerant accessors over org.json objects: each key getter first checks for a null object
 * and a missing key, and turns a JSONException into a printed stack trace plus a default (0,
 * false, 0.0 or null). Other helpers convert between string arrays and JSONArray, join two arrays,
 * flatten an object into a string map, and build per-language text maps with a fallback.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON関連ユティリティ
 */

public class JSONUtil {

	public static int getInt(JSONObject json, String key) {
		if (json == null) return 0;
		// A present value that cannot be read as an int reaches the catch and also returns 0, so a
		// result of 0 does not tell a stored 0 from an absent or bad value.
		if (!json.has(key)) return 0;
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static boolean getBool(JSONObject json, String key) {
		if (json == null) return false;
		if (!json.has(key)) return false;
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static double getDouble(JSONObject json, String key) {
		if (json == null) return 0.0;
		if (!json.has(key)) return 0.0;
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0.0;
		}
	}

	public static String getString(JSONObject json, String key) {
		if (json == null) return null;
		if (!json.has(key)) return null;
		try {
			return json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONArray getArray(JSONObject json, String key) {
		if (json == null) return null;
		if (!json.has(key)) return null;
		try {
			return json.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONObject getArrayElement(JSONArray jsonArray, int no) {
		if (jsonArray == null) return null;
		if (jsonArray.length() == 0) return null;
		if (no >= jsonArray.length()) return null;

		try {
			// An element that is not an object also ends in the catch and returns null.
			return (JSONObject)jsonArray.getJSONObject(no);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getArrayLength(JSONArray jsonArray) {
		if (jsonArray == null) return 0;
		return jsonArray.length();
	}

	public static String[] getStringArray(JSONObject json, String key) {
		if (json == null) return null;
		if (!json.has(key)) return null;
		try {
			JSONArray jsonArray = json.getJSONArray(key);
			List<String> strList = new ArrayList<String>();
			for(int i = 0; i < jsonArray.length(); i++) {
				String str = jsonArray.getString(i);
				// Empty strings are dropped, so ["a","","b"] gives a two-element array whose
				// indexes no longer match the JSON array.
				if (str != null && str.length() > 0) {
					strList.add(str);
				}
			}
			return strList.toArray(new String[0]);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONArray StringArray2JSONArray(String[] strList) {
		if (strList == null) return null;
		// An empty input gives null, not an empty JSONArray.
		if (strList.length == 0) return null;

		JSONArray jsonArray = new JSONArray();
		for(String str : strList) {
			jsonArray.put(str);
		}
		return jsonArray;
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json == null) return null;
		if (!json.has(key)) return null;
		try {
			return json.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// JSONArrayの結合
	public static JSONArray concat(JSONArray a1, JSONArray a2) {
		JSONArray array = new JSONArray();
		try {
			// Elements keep their order, a1's before a2's; if a JSONException occurs partway, the
			// elements copied so far are returned.
			for (int i = 0; i < a1.length(); i++) {
				array.put(a1.get(i));
			}
			for (int j = 0; j < a2.length(); j++) {
				array.put(a2.get(j));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	// JSONObjectの内容を文字列マップにする
	public static HashMap<String, String> getMap(JSONObject json) {
		HashMap<String, String> ret = new HashMap<String, String>();
		if (json == null) return ret;

		Iterator it = json.keys();
		while (it.hasNext()) {
			// Each value goes through getString, and a key whose value throws is logged and left
			// out of the map.
			String key = (String)it.next();
			try {
				String value = json.getString(key);
				ret.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	// JSONObject内容から指定Key名で、指定言語マップにする
	public static HashMap<String, String> langMap(JSONObject json, String key, List<String> langList) {
		HashMap<String, String> ret = new HashMap<String, String>();
		if (json == null) return ret;
		if (StringUtil.isEmpty(key)) return ret;

		// With key "name" and langList ["ja","en"], the map gets ja from "name_ja" and en from
		// "name_en", each falling back to the plain "name" value, which may be null, when that key
		// is missing or empty.
		String en = getString(json, key);
		for (String lang : langList) {
			String l = getString(json, key + "_" + lang);
			if (StringUtil.isEmpty(l)) {
				l = en;
			}
			ret.put(lang, l);
		}
		return ret;
	}
}
