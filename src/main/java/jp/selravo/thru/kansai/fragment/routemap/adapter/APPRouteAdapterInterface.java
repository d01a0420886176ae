/*
 * Callbacks a route list adapter raises: a time change or guide link for route number no, and an
 * accessory tap carrying transport kind, line type and detail data.
 */
package jp.selravo.thru.kansai.fragment.routemap.adapter;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.selravo.thru.kansai.common.APPCommonUtil;

public interface APPRouteAdapterInterface {
    void onClickTimeChange(int no);
    void onClickAccessory(APPCommonUtil.TransportationType kind, String strLineType, NorikaeDetailData MinuteData, boolean bHand);
    void onClickNorikaeAnnaiLink(int no);
}
