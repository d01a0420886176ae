package jp.selravo.thru.kansai.common.point_information;

import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.common.APPCommonUtil;

/**
 * 位置情報インフォメーションインターフェース
 */
public interface APPPointInformationInterface {

    /**
     * 選択
     *
     * @param pointInformationType  ポイント情報種別
     * @param transportationType    交通機関種別
     * @param data
     */
    void onSelect(APPCommonUtil.PointInformationType pointInformationType, APPCommonUtil.TransportationType transportationType, JDSSuggestAPIData data);
}
