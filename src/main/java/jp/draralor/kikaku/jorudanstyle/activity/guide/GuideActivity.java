/*
 * Opens the usage guide in the inherited web view screen and reports the screen name to analytics
 * each time the activity starts. When a new intent arrives, ParamSet writes the guide title and a
 * guide URL for the request language into that intent before the superclass handles it. ParamSet
 * is called only from onNewIntent.
 */
package jp.draralor.kikaku.jorudanstyle.activity.guide;

import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class GuideActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("ご利用ガイド");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // ParamSet must run before super.onNewIntent so that the superclass receives an intent
        // whose TITLE and URL extras are already set.
        ParamSet(intent);
        super.onNewIntent(intent);
    }

    private void ParamSet(Intent intent) {

        intent.putExtra("TITLE", getString(R.string.guide_title));

        String requestLanguageId = CommonUtil.getRequestLanguageId();
        int urlGuide = R.string.url_guide;

        // The language checks run one after another and each match overwrites urlGuide. If none
        // match, url_guide stays as the default.
        if(StringUtil.isEqual(requestLanguageId, CommonUtil.LANGID_EN))
            urlGuide = R.string.url_guide_en;

        if(StringUtil.isEqual(requestLanguageId, CommonUtil.LANGID_KO))
            urlGuide = R.string.url_guide_ko;

        if(StringUtil.isEqual(requestLanguageId, CommonUtil.LANGID_ZN_CN))
            urlGuide = R.string.url_guide_hans;

        if(StringUtil.isEqual(requestLanguageId, CommonUtil.LANGID_ZN_HK))
            urlGuide = R.string.url_guide_hant;

        // Thai is chosen only when the build enables it. Otherwise a Thai request keeps whichever
        // URL was chosen above.
        if(JDSBuildConfig.isEnableTH() && StringUtil.isEqual(requestLanguageId, CommonUtil.LANGID_TH))
            urlGuide = R.string.url_guide_th;

        String url = getString(urlGuide);

        // If the chosen localized string resource is empty, the default url_guide is used instead.
        if(StringUtil.isEmpty(url))
            url = getString(R.string.url_guide);

        intent.putExtra("URL", url);
    }
}
