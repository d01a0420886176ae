package jp.draralor.kikaku.jorudanstyle.common.norikae.station_map;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The maps (floor maps) of one station. Each entry holds one map object's fields as strings
 * (for example "id", "name", "url"); an empty list means the station has no map.
 */
public class JDSNorikaeStationMapData {

	/**
	 * The name the loader was called with, unencoded and kept even when null.
	 */
	public String mStationName;
	/**
	 * Created empty so the loader can add to it directly.
	 */
	public ArrayList<HashMap<String, String>> mMaps = new ArrayList<HashMap<String, String>>();

}
