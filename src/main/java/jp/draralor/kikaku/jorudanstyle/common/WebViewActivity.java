/*
 * Shows a web page whose URL comes from intent extras. Other extras control the title, a close
 * button, a horizontal progress bar, location access for the page, and hiding the title bar. Every
 * onCreate variant chains to onNewIntent, which applies these options, sets up cookies, WebView
 * settings and both clients, then loads the URL. onResume and onPause start and stop cookie
 * syncing. A subclass can register a WebViewClient through WebViewClientSet that gets the first
 * chance at each navigation, and both page finish and load errors stop the swipe-refresh spinner.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

/**
 * WEB汎用表示 Activity
 */
public class WebViewActivity extends CommonActivity {

    /**
     * The ENABLE and DISABLE options are read with containsKey, so any value, even false, turns
     * the option on.
     */
    public static final String KEY_URL = "URL"; // URL
    public static final String KEY_TITLE = "TITLE"; // タイトル指定
    public static final String KEY_ENABLE_GPS = "ENABLE_GPS"; // GPS有効
    public static final String KEY_ENABLE_CLOSE = "ENABLE_CLOSE"; // 閉じる有効
    public static final String KEY_ENABLE_PROGRESS_BAR = "ENABLE_PROGRESS_HORIZON_BAR"; // プログレスバー有効
    public static final String KEY_DISABLE_TITLE_BAR = "DISABLE_TITLE_BAR"; // タイトルバー無効

    // プログレスダイアログ
    private JDSProgressDialog mProgressDialog;

    private WebViewClient mWebViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState, int main_content_layout_id, boolean hasNavigation) {
        super.onCreate(savedInstanceState, main_content_layout_id, hasNavigation);
        // Each onCreate variant hands getIntent() to onNewIntent after the layout is set, so views
        // exist before they are looked up.
        onNewIntent(getIntent());

    }

    /**
     * The layout is chosen by build target and passed to the overload that takes a layout id,
     * which is why the plain super.onCreate(Bundle) call is not made here.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.YukariPass
        || (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.WMG2021)) {
            super.onCreate(savedInstanceState, R.layout.activity_webview2);
        }else if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBEKankyo) {
            super.onCreate(savedInstanceState, R.layout.activity_webview3);
        } else {
            super.onCreate(savedInstanceState, R.layout.activity_webview);
        }
        onNewIntent(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, int main_content_layout_id) {
        super.onCreate(savedInstanceState, main_content_layout_id);
        onNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogManager.d("");
        CookieOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogManager.d("");
        CookieOnPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogManager.d("");

        // The URL is read from getIntent() rather than from the intent parameter; an empty URL
        // closes the activity at once.
        String url = BundleGetURL();
        if (StringUtil.isEmpty(url)) {
            LogManager.d("URL is empty");
            finish();
            return;
        }
        LogManager.d(url);

        // A web-return intent leaves the current page as it is, skipping the rest of the setup and
        // the reload.
        if (StringUtil.isEqualIgnoreCase(intent.getScheme(), "web-return")) {
            // スキーマが「web-return」の場合
            LogManager.d("scheme is <web-return>.");
            return;
        }

        String title = BundleGetTitle();
        if (!StringUtil.isEmpty(title)) {
            ((TextView) findViewById(R.id.TitleTextView)).setText(title);
        }
        // The close option hides the back button (GONE) and shows the close button labelled "× "
        // followed by the close string.
        if (BundleGetEnableClose()) {
            findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);
            findViewById(R.id.button_global_back).setVisibility(View.GONE);
            findViewById(R.id.button_global_close).setVisibility(View.VISIBLE);
          String text = "× " + getString(R.string.common_close);
            ((TextView) findViewById(R.id.button_global_close)).setText(text);
        }

        CookieInit();
        WebView webView = ((WebView) findViewById(R.id.webView));
        // The disk cache is cleared (the true argument) on every load except in the YukariPass and
        // WMG2021 builds, which keep cached content.
        if (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.YukariPass
        && (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.WMG2021)) {
            webView.clearCache(true);
        }
        WebViewInitSetting(webView);
        WebViewInitClient(webView);
        WebViewInitChromeClient(webView);
        ProgressDialogInit();
        ((JDSWebView) webView).SwipeInit((SwipeRefreshLayout) findViewById(R.id.layout_swipe));
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the page history first; only when there is no history left is the key
        // passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView webView = ((WebView) findViewById(R.id.webView));
            if (webView.canGoBack()) {
                webView.goBack();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void WebViewClientSet(WebViewClient client) {
        mWebViewClient = client;
    }

    protected WebViewClient WebViewClient() {
        return mWebViewClient;
    }

    private String BundleGetURL() {
        String url = JDSBundleUtil.getString(getIntent().getExtras(), KEY_URL);
        if (StringUtil.isEmpty(url)) {
            // Falls back to a lowercase "url" extra when KEY_URL is empty.
            url = JDSBundleUtil.getString(getIntent().getExtras(), "url");
        }
        return url;
    }

    private String BundleGetTitle() {
        return JDSBundleUtil.getString(getIntent().getExtras(), KEY_TITLE);
    }

    private boolean BundleGetEnableGPS() {
        // Location is enabled only when the extra is present and ACCESS_FINE_LOCATION is already
        // granted; no permission is requested here.
        if (getIntent().getExtras().containsKey(KEY_ENABLE_GPS)) {
            Context context = JDSApplicationManager.getInstance().getApplicationContext();
            int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);// 位置情報許可状態取得
            return (permissionState == PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }

    private boolean BundleGetEnableClose() {
        return getIntent().getExtras().containsKey(KEY_ENABLE_CLOSE);
    }

    private boolean BundleGetEnableProgressBar() {
        return getIntent().getExtras().containsKey(KEY_ENABLE_PROGRESS_BAR);
    }

    private boolean BundleGetDisableTitleBar() {
        return getIntent().getExtras().containsKey(KEY_DISABLE_TITLE_BAR);
    }

    private void CookieInit() {
        // CookieOnResume and CookieOnPause call CookieSyncManager.getInstance(), which needs
        // createInstance to have run in the process first; this runs during onNewIntent.
        CookieSyncManager.createInstance(this);
        CookieManager cookie_manager = CookieManager.getInstance();

        cookie_manager.setAcceptCookie(true);
        cookie_manager.removeExpiredCookie();
    }

    private void CookieOnResume() {
        CookieSyncManager.getInstance().startSync();
    }

    private void CookieOnPause() {
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().stopSync();
    }

    private void WebViewInitSetting(WebView webView) {
        // Script and DOM storage are turned on and media may play without a tap. The wide viewport
        // with overview mode fits the page to the screen width, and pinch zoom works without
        // on-screen zoom buttons.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true); // ピンチズーム有効
        webView.getSettings().setDisplayZoomControls(false); // ズームボタン非表示
        webView.getSettings().setDomStorageEnabled(true);
    }

    private void WebViewInitClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // For the WMG2021 build the auth request proceeds with credentials held in the
                // code; other builds return without answering the handler.
                if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.WMG2021) {
                    String user = "YOUR_USER";
                    String password = "YOUR_PASSWORD";
                    handler.proceed(user, password);
                    return;
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A client set with WebViewClientSet gets the first chance to handle the URL. http
                // and https then load in place, and any other scheme goes to an ACTION_VIEW
                // intent. With no matching app, the link is ignored.
                if (WebViewClient() != null && WebViewClient().shouldOverrideUrlLoading(view, url))
                    return true;

                // Returning false lets the WebView load web links itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Other schemes, such as tel: or mailto:, go to an external app. The method
                // returns true whether or not one was found, so the WebView never tries to load
                // them.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogManager.e("");
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page's own title is shown only when no title extra was given.
                if (StringUtil.isEmpty(BundleGetTitle())) {
                    WebViewSetTitle(view);
                }
                WebViewOnLoadFinished();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogManager.e("");
                // Errors end loading the same way a finished page does.
                WebViewOnLoadFinished();
            }
        });
    }

    private void WebViewInitChromeClient(WebView webView) {
        // The horizontal bar is handed to the chrome client only when its extra is present;
        // otherwise null is passed.
        ProgressBar latin_progress = null;
        if (BundleGetEnableProgressBar())
            latin_progress = (ProgressBar) findViewById(R.id.progressbar);
        WebViewUtil.setChromeClient(webView, this, BundleGetEnableGPS(), false, latin_progress);

        // The title bar is hidden only when the extra is present, and this runs on every
        // non-return intent.
        if (BundleGetDisableTitleBar()) {
            LinearLayout ttlBar = (LinearLayout) findViewById(R.id.ttlBar);
            ttlBar.setVisibility(View.GONE);
        }
    }

    private void WebViewSetTitle(WebView view) {
        if (view == null)
            return;

        String title = view.getTitle();
        // An empty page title leaves the existing title text unchanged.
        if (StringUtil.isEmpty(title))
            return;
        LogManager.d(title);

        TextView textView = (TextView) findViewById(R.id.TitleTextView);
        if (textView == null)
            return;

        textView.setText(title);
    }

    private void WebViewOnLoadFinished() {
        ProgressDialogDismiss();
        ((JDSWebView) findViewById(R.id.webView)).SwipeSetRefreshing(false);
    }

    private void ProgressDialogInit() {
        // The dialog is created only when BundleGetProgressDialog returns true.
        if (!BundleGetProgressDialog())
            return;

        mProgressDialog = new JDSProgressDialog(this, true);
        mProgressDialog.show();
    }

    private void ProgressDialogDismiss() {
        // Returns early when no dialog was created or it is already hidden, so this is safe to
        // call on every finish and error.
        if (mProgressDialog == null)
            return;
        if (!mProgressDialog.isShowing())
            return;

        mProgressDialog.dismiss();
    }

    private boolean BundleGetProgressDialog() {
        // With false here, mProgressDialog is never created and ProgressDialogDismiss returns
        // straight away.
        return false;
    }
}
