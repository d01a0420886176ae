/*
 * Defines the callback used to report which point-information entry was chosen, together with its
 * transport type and suggest data.
 */
package jp.draralor.kikaku.jorudanstyle.common.point_information;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;

public interface APPPointInformationInterface {
    void onSelect(APPCommonUtil.PointInformationType type,
                  APPCommonUtil.TransportationType transportationType,
                  JDSSuggestAPIData data);
}
