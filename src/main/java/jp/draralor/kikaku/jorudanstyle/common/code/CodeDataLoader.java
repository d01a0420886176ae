/*
 * Downloads a per-language code.json and turns its landmark array into CodeData lists. The public
 * load walks CommonUtil.LangIDs and calls the private load for each language. That method builds
 * the URL, fetches the text and parses it. JSON2ListLandmark then maps each array element to a
 * CodeData, using String2TextSize and String2EnableScene to turn strings into enum values. Each
 * failure in the shown steps gives an empty list, so the returned map has a list for every
 * language ID.
 */
package jp.draralor.kikaku.jorudanstyle.common.code;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeDataLoader
{
	private static final String FILENAME = "code.json";
	private static final String KEY_LANDMARK = "landmark";
	private static final String KEY_CODE = "code";
	private static final String KEY_NAME = "name";
	private static final String KEY_TEXTSIZE = "textsize";
	private static final String VALUE_TEXTSIZE_SMALL = "small";
	private static final String KEY_ENABLESCENE = "enable_scene";
	private static final String VALUE_ENABLESCENE_ALL = "all";
	private static final String VALUE_ENABLESCENE_AROUNDMAP = "aroundmap";
	private static final String VALUE_ENABLESCENE_LANDMARK = "landmark";

	/**
	 * Network reads happen on the calling thread, one per language, and each must return before
	 * the next starts; a duplicate language ID overwrites its earlier entry.
	 */
	public HashMap<String, List<CodeData>> load(Context context) {
		HashMap<String, List<CodeData>> result = new HashMap<>();
		for (String langID : CommonUtil.LangIDs()) {
			List<CodeData> list = load(context, langID);
			if (list == null) {
				list = new ArrayList<>();
			}
			result.put(langID, list);
		}
		return result;
	}

	private List<CodeData> load(Context context, String langID)
	{
		List<CodeData> list = new ArrayList<>();

		// URLを取得
		String baseURL = context.getString(R.string.url_code);
		if (StringUtil.isEmpty(baseURL)) {
			return list;
		}

		// JSONを読み込む
		String url = baseURL + langID + "/" + FILENAME;
		String json = JDSNetworkUtil.getStringFromURL(url);
		if (json == null) {
			return list;
		}

		// JSONObjectを作成する
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return list;
		}

		return JSON2ListLandmark(obj);
	}

	// JSONObject->List<CodeData>
	private List<CodeData> JSON2ListLandmark(JSONObject aJSON) {
		List<CodeData> list = new ArrayList<>();

		// ランドマーク一覧を作成
		JSONArray arr = JSONUtil.getArray(aJSON, KEY_LANDMARK);
		// A missing landmark array yields an empty list rather than null.
		if (arr == null) return list;

		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = JSONUtil.getArrayElement(arr, i);
			CodeData data = new CodeData();
			data.mCode = JSONUtil.getString(obj, KEY_CODE);
			data.mName = JSONUtil.getString(obj, KEY_NAME);
			data.mTextSize = String2TextSize(JSONUtil.getString(obj, KEY_TEXTSIZE));
			data.mEnableScene = String2EnableScene(JSONUtil.getString(obj, KEY_ENABLESCENE));

			list.add(data);
		}

		return list;
	}

	/**
	 * Only "small", in any letter case, gives SMALL: "Small" maps to SMALL, while any other value
	 * gives NORMAL.
	 */
	private CodeData.TEXT_SIZE String2TextSize(String aStr) {
		CodeData.TEXT_SIZE ret = CodeData.TEXT_SIZE.NORMAL;
		if (StringUtil.isEqualIgnoreCase(aStr, VALUE_TEXTSIZE_SMALL)) {
			ret = CodeData.TEXT_SIZE.SMALL;
		}
		return ret;
	}

	/**
	 * Unrecognised values fall back to ALL: "AroundMap" gives AROUNDMAP, but "map" gives ALL.
	 */
	private CodeData.ENABLE_SCENE String2EnableScene(String aStr) {
		CodeData.ENABLE_SCENE ret = CodeData.ENABLE_SCENE.ALL;

		if (StringUtil.isEqualIgnoreCase(aStr, VALUE_ENABLESCENE_ALL)) {
			ret = CodeData.ENABLE_SCENE.ALL;
		} else if (StringUtil.isEqualIgnoreCase(aStr, VALUE_ENABLESCENE_AROUNDMAP)) {
			ret = CodeData.ENABLE_SCENE.AROUNDMAP;
		} else if (StringUtil.isEqualIgnoreCase(aStr, VALUE_ENABLESCENE_LANDMARK)) {
			ret = CodeData.ENABLE_SCENE.LANDMARK;
		}

		return ret;
	}
}
