/*
 * Shows the terms of service in a WebView, in one of two modes chosen by the CONFIRM_TOS extra. In
 * confirm mode it hides the back and menu buttons, loads the terms page for the request language
 * and retries failed loads. Once a page finishes it reveals agree and decline buttons: agreeing
 * records acceptance in AppSetting and closes, while declining sends the task to the background.
 * Otherwise it loads the general terms page for the language, with no buttons.
 */
package jp.draralor.kikaku.jorudanstyle.activity.tos;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSWebView;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class TosActivity extends CommonActivity {
    public TosActivity() {
        super();
    }

    /**
     * True when the launch extras contain the CONFIRM_TOS key, whatever its value. It is fixed in
     * onCreate before the WebView client reads it.
     */
    boolean IsConfirmMode      = false;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_tos);

        {
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                IsConfirmMode = bundle.containsKey("CONFIRM_TOS");
            }
            if (IsConfirmMode) {
                // With back and menu hidden, the confirm page shows no on-screen way out except
                // its own buttons.
                findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);

                MenuButtonCurrent().setVisibility(View.INVISIBLE);
            }
        }

        // Hidden at start. Only onPageFinished in confirm mode shows it, so the buttons never
        // appear in the other mode or before a page has loaded.
        findViewById(R.id.TosButtonLayout).setVisibility(View.GONE);

        ((JDSWebView)findViewById(R.id.WebView)).SwipeInit((SwipeRefreshLayout)findViewById(R.id.layout_swipe));

        final WebView wv = (WebView) findViewById(R.id.WebView);
        // Clearing the cache, disk files included, makes each opening fetch the terms from the
        // server again.
        wv.clearCache(true);

        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        WebViewUtil.setChromeClient(wv, this, false, false, null);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // In confirm mode a load error retries after 5 seconds instead of letting the user
                // past. The retry is posted, so the UI thread is not blocked meanwhile.
                if (IsConfirmMode) {
                    // Each failure schedules one reload, so while errors continue the page retries
                    // every 5 seconds.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((JDSWebView)findViewById(R.id.WebView)).SwipeSetRefreshing(false);
                            wv.reload();
                        }
                    }, 5000);   // 5秒後
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load followed links itself, in this same view.
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                ((JDSWebView)findViewById(R.id.WebView)).SwipeSetRefreshing(false);
                if (IsConfirmMode) {
                    // Called on every finished page; setOnClickListener replaces earlier
                    // listeners, so repeated calls add none.
                    initConfirmButton();
                }
            }
        });

        String LANGID = CommonUtil.getRequestLanguageId();

        // Japanese or any unlisted language keeps the default url_tos. Thai is picked only when
        // the build enables it, so otherwise a Thai request gets the default page.
        if (IsConfirmMode) {
            int id = R.string.url_tos;
            if (StringUtil.isEqual(LANGID, CommonUtil.LANGID_EN)) {
                id = R.string.url_tos_en;
            }
            if (StringUtil.isEqual(LANGID, CommonUtil.LANGID_KO)) {
                id = R.string.url_tos_ko;
            }
            if (StringUtil.isEqual(LANGID, CommonUtil.LANGID_ZN_CN)) {
                id = R.string.url_tos_hans;
            }
            if (StringUtil.isEqual(LANGID, CommonUtil.LANGID_ZN_HK)) {
                id = R.string.url_tos_hant;
            }

            // タイ
            if (JDSBuildConfig.isEnableTH() && StringUtil.isEqual(LANGID, CommonUtil.LANGID_TH)) {
                id = R.string.url_tos_th;
            }

            String url = getString(id);
            // A language whose resource string is empty falls back to the default terms page.
            if (StringUtil.isEmpty(url)) {
                url = getString(R.string.url_tos);
            }
            wv.loadUrl(url);
        } else {
            // Same language selection as in confirm mode, but over the url_tos_etc resources, with
            // url_tos_etc as the default and fallback.
            int id = R.string.url_tos_etc;
            if (StringUtil.isEqual(LANGID, CommonUtil.LANGID_EN)) {
                id = R.string.url_tos_etc_en;
            }
            if (StringUtil.isEqual(LANGID, CommonUtil.LANGID_KO)) {
                id = R.string.url_tos_etc_ko;
            }
            if (StringUtil.isEqual(LANGID, CommonUtil.LANGID_ZN_CN)) {
                id = R.string.url_tos_etc_hans;
            }
            if (StringUtil.isEqual(LANGID, CommonUtil.LANGID_ZN_HK)) {
                id = R.string.url_tos_etc_hant;
            }

            // タイ
            if (JDSBuildConfig.isEnableTH() && StringUtil.isEqual(LANGID, CommonUtil.LANGID_TH)) {
                id = R.string.url_tos_etc_th;
            }

            String url = getString(id);
            if (StringUtil.isEmpty(url)) {
                url = getString(R.string.url_tos_etc);
            }
            wv.loadUrl(url);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Reports a fixed Japanese screen name to tracking each time the screen starts.
        JDSTrackingManager.getInstance().sendScreenName("利用規約");
    }

    /////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////
    // override
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    ///////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
    // Confirm
    void initConfirmButton() {
        findViewById(R.id.TosButtonLayout).setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.TosButtonNg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves this activity in place and only backgrounds the task, so
                // bringing the task back shows the terms again.
                TosActivity.this.moveTaskToBack(true);
            }
        });
        ((Button)findViewById(R.id.TosButtonOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records acceptance in the app settings, then closes the page.
                new AppSetting(getApplicationContext()).SetConfirmKiyaku(true);
                TosActivity.this.finish();
            }
        });
    }

}
