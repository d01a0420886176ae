/*
 * Builds the address of the "GUIDE" page for the shared web view base class and reports the screen
 * to tracking once it is visible. When the archive manager has an enabled local copy, that copy's
 * index.html replaces the online URL.
 */
package jp.selravo.thru.kansai.fragment.web;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.website_archive.JDSWebSiteArchiveManager;

/**
 * Description: ガイド
 */
public class APPWebGuideFragment extends APPWebViewFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser)
            return;

        // The visibility hint may come before the view exists; tracking is skipped until then.
        if (getView() == null)
            return;

        JDSTrackingManager.getInstance().sendScreenName("楽しむ");
    }

    public String URLShortcut(boolean isFull) {
        String defaultURL = JDSWebSiteArchiveManager.getInstance().PathOnlineURL("GUIDE");
        if (JDSWebSiteArchiveManager.getInstance().PathArchiveIsEnable("GUIDE")) {
            String basePath = "file://" + JDSWebSiteArchiveManager.getInstance().PathArchive("GUIDE");
            defaultURL = basePath + "/index.html?";
        }
        // The query is glued directly onto the base, which is why the archive form ends in "?".
        // isFull prints as "true" or "false" in genkiapp.
        return String.format("%slang=%s&uuid=%s&genkiapp=%s", defaultURL, CommonUtil.getRequestLanguageId(), new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID(), isFull);
    }

    @Override
    protected String URL() {
        // Null while the archive is processing, so no half-ready address is produced.
        if (JDSWebSiteArchiveManager.getInstance().State() == CommonUtil.State.Processing)
            return null;

        return URLShortcut(false);
    }
}
