package jp.selravo.thru.kansai.fragment.web;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.website_archive.JDSWebSiteArchiveManager;

/**
 * Description: メニュー3
 */
public class APPWebMenu3Fragment extends APPWebViewFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser)
            return;

        if (getView() == null)
            return;

        JDSTrackingManager.getInstance().sendScreenName("楽しむ");
    }

    public String URLShortcut(boolean isFull) {
        String defaultURL = JDSWebSiteArchiveManager.getInstance().PathOnlineURL("MENU3");
        if (JDSWebSiteArchiveManager.getInstance().PathArchiveIsEnable("MENU3")) {
            String basePath = "file://" + JDSWebSiteArchiveManager.getInstance().PathArchive("MENU3");
            defaultURL = basePath + "/index.html?";
        }
        return String.format("%slang=%s&uuid=%s&genkiapp=%s", defaultURL, CommonUtil.getRequestLanguageId(), new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID(), isFull);
    }

    @Override
    protected String URL() {
        if (JDSWebSiteArchiveManager.getInstance().State() == CommonUtil.State.Processing)
            return null;

        return URLShortcut(false);
    }
}
