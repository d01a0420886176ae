package jp.draralor.kikaku.jorudanstyle.common.norikae.line;

import java.util.HashMap;

/**
 * One line of an agency; mNameMap holds the "name" JSON object's entries as a string map.
 */
public class JDSNorikaeLineData {

	/**
	 * Taken from the "id" field of the line's JSON object.
	 */
	public String mID;
	public HashMap<String, String> mNameMap;

}
