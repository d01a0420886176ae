/*
 * Fetches the stations of one line from a URL kept in a string resource and turns the JSON array
 * answer into JDSNorikaeStationData objects in array order. load() builds the query URL, reads the
 * response as one string, then takes each object's id, name map, latitude, longitude and type.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.station;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSNorikaeStationDataLoader {
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	private static final String KEY_TYPE = "type";
	private static final String PARAM_LINE = "line";

	/**
	 * Stations of the line with this Japanese name, in line order. Null on an empty response, an
	 * empty array or a JSON error.
	 */
	public ArrayList<JDSNorikaeStationData> load(String lineJpName) {
		String urlString = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_station_list);
		// The line parameter is joined with "&" when the resource URL already has a query string
		// and with "?" otherwise, so ".../stations" becomes ".../stations?line=" followed by the
		// encoded name; a null name goes through StringNoNull first.
		urlString += (urlString.contains("?") ? "&" : "?") + PARAM_LINE + "=" + JDSNetworkUtil.encodeURL(StringUtil.StringNoNull(lineJpName));
		LogManager.d("URL[" + urlString + "]");
		String response = JDSNetworkUtil.getStringFromURL(urlString);
		if (StringUtil.isEmpty(response)) {
			LogManager.e("response is empty.");
			return null;
		}
		LogManager.d("load end.");
		try {
			JSONArray jsonArray = new JSONArray(response);
			// An array with no elements returns null, as an empty response does, so callers never
			// get an empty list.
			if (JSONUtil.getArrayLength(jsonArray) == 0) return null;

			ArrayList<JDSNorikaeStationData> list = new ArrayList<JDSNorikaeStationData>();
			for (int i = 0; i < JSONUtil.getArrayLength(jsonArray); i++) {
				JSONObject jsonObject = JSONUtil.getArrayElement(jsonArray, i);

				JDSNorikaeStationData data = new JDSNorikaeStationData();
				data.mID = JSONUtil.getString(jsonObject, KEY_ID);
				data.mNameMap = JSONUtil.getMap(JSONUtil.getJSONObject(jsonObject, KEY_NAME));
				// lat and lng are read as strings and handed to WGSLatLon as they are.
				data.mLatLng = new WGSLatLon(JSONUtil.getString(jsonObject, KEY_LAT), JSONUtil.getString(jsonObject, KEY_LNG));
				data.mType = JSONUtil.getString(jsonObject, KEY_TYPE);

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
