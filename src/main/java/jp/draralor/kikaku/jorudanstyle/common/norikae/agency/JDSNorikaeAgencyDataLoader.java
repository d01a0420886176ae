/*
 * Fetches the agency list from the URL held in a string resource and turns its JSON array into
 * agency records, one per array element, in array order. Each record takes its id field as a
 * string and the object under name as its name map. The method returns only once the response
 * string is in hand, and it returns null rather than a list whenever no usable data came back.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.agency;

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

public class JDSNorikaeAgencyDataLoader {
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";

	public ArrayList<JDSNorikaeAgencyData> load() {
		String urlString = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_agency_list);
		LogManager.d("URL[" + urlString + "]");
		String response = JDSNetworkUtil.getStringFromURL(urlString);
		// An empty response ends the load with null, the same result as a parse failure, so
		// callers cannot tell the two apart.
		if (StringUtil.isEmpty(response)) {
			LogManager.e("response is empty.");
			return null;
		}
		LogManager.d("load end.");
		try {
			JSONArray jsonArray = new JSONArray(response);
			// An array with no elements also yields null rather than an empty list.
			if (JSONUtil.getArrayLength(jsonArray) == 0) return null;

			ArrayList<JDSNorikaeAgencyData> list = new ArrayList<JDSNorikaeAgencyData>();
			for (int i = 0; i < JSONUtil.getArrayLength(jsonArray); i++) {
				JSONObject jsonObject = JSONUtil.getArrayElement(jsonArray, i);
				
				JDSNorikaeAgencyData data = new JDSNorikaeAgencyData();
				data.mID = JSONUtil.getString(jsonObject, KEY_ID);
				// The object found under name is turned into the name map by JSONUtil.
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
