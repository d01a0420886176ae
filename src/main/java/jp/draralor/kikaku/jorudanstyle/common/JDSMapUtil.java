/*
 * Pairs two parallel string arrays into a HashMap, mapping keys[i] to values[i].
 */
package jp.draralor.kikaku.jorudanstyle.common;

import java.util.HashMap;

/**
 * MapUtil
 */

public class JDSMapUtil {

	// StringArrayからキーと値に分けたHashMapにする
	public static HashMap<String, String> StringArray2Map(String[] keys, String[] values) {
		HashMap<String, String> ret = new HashMap<String, String>();
		// If lengthStringArray gives 0 for either array, or the two lengths differ, the result is
		// an empty map; a repeated key keeps its later value.
		if (CommonUtil.lengthStringArray(keys) == 0) return ret;
		if (CommonUtil.lengthStringArray(values) == 0) return ret;
		if (CommonUtil.lengthStringArray(keys) != CommonUtil.lengthStringArray(values)) return ret;

		for (int i = 0; i < CommonUtil.lengthStringArray(keys); i++) {
			ret.put(keys[i], values[i]);
		}
		return ret;
	}

}
