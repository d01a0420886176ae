/*
 * Pairs a station name with its position as a WGSLatLon.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class GpSet {
	public String Station;
	public WGSLatLon LatLon;
}
