/*
 * Receives a chosen suggest item or a current-location choice for a given route point type, plus
 * accessory taps on an item.
 */
package jp.selravo.thru.kansai.common.suggest;

import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.common.APPCommonUtil;

public interface APPSuggestLayoutInterface {

    void onSelect(APPCommonUtil.PointType _type, JDSSuggestAPIData _data);

    void onSelectCurrentLocation(APPCommonUtil.PointType _type);

    void onClickAccessory(JDSSuggestAPIData _item);

}
