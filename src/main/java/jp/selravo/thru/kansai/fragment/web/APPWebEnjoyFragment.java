/*
 * Builds the address of the "SITE-ENJOY" page for the shared web view base class and reports the
 * screen to tracking when it becomes visible. A local archive copy is preferred over the online
 * URL when one is enabled.
 */
package jp.selravo.thru.kansai.fragment.web;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.website_archive.JDSWebSiteArchiveManager;

/**
 * Description: 楽しむ
 */
public class APPWebEnjoyFragment extends APPWebViewFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser)
            return;

        // The hint can arrive before the view is created, so tracking waits until a view exists.
        if (getView() == null)
            return;

        JDSTrackingManager.getInstance().sendScreenName("楽しむ");
    }

    public String URLShortcut(boolean isFull) {
        String defaultURL = JDSWebSiteArchiveManager.getInstance().PathOnlineURL("SITE-ENJOY");
        if (JDSWebSiteArchiveManager.getInstance().PathArchiveIsEnable("SITE-ENJOY")) {
            String basePath = "file://" + JDSWebSiteArchiveManager.getInstance().PathArchive("SITE-ENJOY");
            defaultURL = basePath + "/index.html?";
        }
        return String.format("%slang=%s&uuid=%s&genkiapp=%s", defaultURL, CommonUtil.getRequestLanguageId(), new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID(), isFull);
    }

    @Override
    protected String URL() {
        // No address is offered while the archive manager is still processing.
        if (JDSWebSiteArchiveManager.getInstance().State() == CommonUtil.State.Processing)
            return null;

        return URLShortcut(false);
    }
}
