/*
 * A JSONObject whose getString returns null for an absent key instead of throwing JSONException.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject拡張
 */

public class JDSJSONObject extends JSONObject {

	public JDSJSONObject(String json) throws JSONException {
		super(json);
	}

	@Override
	public String getString(String key) throws JSONException {
		if (!has(key)) {
			return null;
		} else {
			return super.getString(key);
		}
	}
}
