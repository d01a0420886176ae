/*
 * Callback that receives the new WGSLatLon position when the location changes.
 */
package jp.draralor.kikaku.jorudanstyle.common.location;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public interface APPLocationInterface {

    /**
     * 位置変更
     * @param location
     */
    void onChange(WGSLatLon location);
}
