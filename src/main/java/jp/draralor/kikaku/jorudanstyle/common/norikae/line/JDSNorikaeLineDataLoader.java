/*
 * Fetches the lines of one transit agency from a URL kept in a string resource and turns the JSON
 * array answer into JDSNorikaeLineData objects. load() builds the query URL, reads the response as
 * one string, then takes each array element's id and its name object.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.line;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSNorikaeLineDataLoader {
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String PARAM_AGENCY = "agency";

	/**
	 * Lines of the agency with this Japanese name. Like the agency list, null on an empty
	 * response, an empty array or a JSON error.
	 */
	public ArrayList<JDSNorikaeLineData> load(String agencyJpName) {
		String urlString = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_line_list);
		// The agency parameter is joined with "&" when the resource URL already has a query string
		// and with "?" otherwise, so ".../lines?x=1" becomes ".../lines?x=1&agency=" followed by
		// the encoded name; a null name goes through StringNoNull first.
		urlString += (urlString.contains("?") ? "&" : "?") + PARAM_AGENCY + "=" + JDSNetworkUtil.encodeURL(StringUtil.StringNoNull(agencyJpName));
		LogManager.d("URL[" + urlString + "]");
		String response = JDSNetworkUtil.getStringFromURL(urlString);
		if (StringUtil.isEmpty(response)) {
			LogManager.e("response is empty.");
			return null;
		}
		LogManager.d("load end.");
		try {
			JSONArray jsonArray = new JSONArray(response);
			// An array with no elements returns null rather than an empty list, so callers need to
			// test for null only.
			if (JSONUtil.getArrayLength(jsonArray) == 0) return null;

			ArrayList<JDSNorikaeLineData> list = new ArrayList<JDSNorikaeLineData>();
			for (int i = 0; i < JSONUtil.getArrayLength(jsonArray); i++) {
				JSONObject jsonObject = JSONUtil.getArrayElement(jsonArray, i);

				JDSNorikaeLineData data = new JDSNorikaeLineData();
				data.mID = JSONUtil.getString(jsonObject, KEY_ID);
				data.mNameMap = JSONUtil.getMap(JSONUtil.getJSONObject(jsonObject, KEY_NAME));

				list.add(data);
			}
			LogManager.d("create array end.");
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
