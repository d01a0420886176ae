/*
 * Callbacks APPRouteAdapter sends to its host when a user taps an accessory badge, a time-shift
 * button (signed minutes, ±10) or a link cell (row position).
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae.adapter;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil.TransportationType;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;

public interface APPRouteAdapterInterface {
    // accessory
    public void onClickAccessory(TransportationType type, String nameNoLocalize, final NorikaeDetailData datum);

    // time change
    public void onClickTimeChange(int minute);

    // norikae annai
    public void onClickNorikaeAnnaiLink(int position);
}
