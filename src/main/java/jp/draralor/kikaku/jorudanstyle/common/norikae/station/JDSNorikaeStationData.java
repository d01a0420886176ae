package jp.draralor.kikaku.jorudanstyle.common.norikae.station;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;

/**
 * One station or bus stop of a line; mNameMap holds the "name" JSON object's entries (language
 * ID to name, "ja-YOMIGANA" for the reading).
 */
public class JDSNorikaeStationData {

	public String mID;
	public HashMap<String, String> mNameMap;
	public WGSLatLon mLatLng;
	public String mType;            // "Station" / "Busstop"

	/**
	 * Same fields as a suggest-service hit: display name in the request language, the Japanese
	 * name for route search, and the reading.
	 */
	static public JDSSuggestAPIData SuggestAPIData(JDSNorikaeStationData station) {
		JDSSuggestAPIData data = new JDSSuggestAPIData();
		data.mName = CommonUtil.localizedStringFromMap(station.mNameMap, CommonUtil.getRequestLanguageId());
		if (station.mNameMap != null) {
			data.mNameRouteSearch = station.mNameMap.get(CommonUtil.LANGID_JP);
			data.mYomi = station.mNameMap.get(CommonUtil.LANGID_YOMI);
		}
		// The same WGSLatLon object is shared with the station, not copied.
		data.mLatLng = station.mLatLng;
		data.mType = station.mType;
		return data;
	}
}
