/*
 * Holds one agency record parsed from JSON: its id and a map of names.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.agency;

import java.util.HashMap;

public class JDSNorikaeAgencyData {

	public String mID;
	public HashMap<String, String> mNameMap;
	
}
