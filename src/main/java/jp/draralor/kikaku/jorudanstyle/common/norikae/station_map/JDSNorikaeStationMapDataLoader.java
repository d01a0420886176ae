package jp.draralor.kikaku.jorudanstyle.common.norikae.station_map;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class JDSNorikaeStationMapDataLoader {
	private static final String PARAM_NAME = "name";

	/**
	 * Maps of the station with this Japanese (route-search) name. The answer is a JSON array with
	 * one object per map; an empty array gives data with no maps. Null on an empty response or a
	 * JSON error.
	 */
	public JDSNorikaeStationMapData load(String stationJpName) {
		String urlString = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_norikae_station_map);
		urlString += (urlString.contains("?") ? "&" : "?") + PARAM_NAME + "=" + JDSNetworkUtil.encodeURL(StringUtil.StringNoNull(stationJpName));
		LogManager.d("URL[" + urlString + "]");
		String response = JDSNetworkUtil.getStringFromURL(urlString);
		if (StringUtil.isEmpty(response)) {
			LogManager.e("response is empty.");
			return null;
		}
		LogManager.d("load end.");
		try {
			// Unlike the line and station loaders, an empty array is not turned into null. Null
			// therefore means only an empty response or a JSON error.
			JSONArray jsonArray = new JSONArray(response);

			JDSNorikaeStationMapData data = new JDSNorikaeStationMapData();
			data.mStationName = stationJpName;
			for (int i = 0; i < JSONUtil.getArrayLength(jsonArray); i++) {
				// Every field of each map object is kept as a string, in response order.
				data.mMaps.add(JSONUtil.getMap(JSONUtil.getArrayElement(jsonArray, i)));
			}
			LogManager.d("maps[" + data.mMaps.size() + "]");
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
