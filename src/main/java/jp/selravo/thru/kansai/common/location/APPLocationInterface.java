/*
 * Callback for a new WGS position, passed as a WGSLatLon.
 */
package jp.selravo.thru.kansai.common.location;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public interface APPLocationInterface {
    void onChange(WGSLatLon wgsLatLon);
}
