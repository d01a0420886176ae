/*
 * Callbacks for choosing the current location or a suggestion for a point type, and for accessory
 * taps.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;

public interface APPSuggestLayoutInterface {
    void onSelectCurrentLocation(APPCommonUtil.PointType type);
    void onSelect(APPCommonUtil.PointType type, JDSSuggestAPIData data);

    void onClickAccessory(JDSSuggestAPIData data);
}
