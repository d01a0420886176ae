/*
 * A full-size frame, hidden until open() is called, that shows a titled page in a WebView with a
 * back button, swipe-to-refresh and a progress bar. open() stores the activity used to launch
 * external links, colors the header, configures and loads the page, and starts cookie sync.
 * close() hides the view, flushes and stops cookie sync, and blanks the page. Subclasses can
 * intercept navigation by passing a WebViewClient to WebViewClientSet, and they can react to a
 * finished load or an error by overriding the two protected hooks.
 */
package jp.draralor.kikaku.jorudanstyle.activity.Web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSWebView;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;

public class APPWebLayout extends FrameLayout {

    public APPWebLayout(Context context) {
        super(context);
        init(context);
    }

    public APPWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APPWebLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Inflates the layout into this view itself, because attach is true. It rounds the white
     * panel's corners and wires the back button to close().
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.app_layout_webview, this, true);
        this.setVisibility(View.GONE);
        View main = content.findViewById(R.id.layout_main);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(main,
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.color_white),
                12,
                UIUtil.CournerRadiusLarge(),
                0, 0);
        content.findViewById(R.id.layout_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Order matters. mActivity must be set before the page loads, because shouldOverrideUrlLoading
     * uses it. CookieOnResume needs the CookieSyncManager that WebViewInit creates through
     * CookieInit.
     */
    public void open(Activity activity, int themaColor, String title, String url) {
        setVisibility(View.VISIBLE);
        mActivity = activity;
        this.UIInit(themaColor, title);
        this.WebViewInit(url);
        this.CookieOnResume();
    }

    /**
     * Relies on an earlier open() having created the CookieSyncManager. Loading about:blank stops
     * the current page, so a later open() does not briefly show the old content.
     */
    public void close() {
        this.setVisibility(View.GONE);
        CookieOnPause();
        ((WebView)findViewById(R.id.webView)).loadUrl("about:blank");
    }

    private void UIInit(int themaColor, String title) {
        // ヘッダー
        View header = this.findViewById(R.id.layout_header);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(header, themaColor, themaColor, 3, UIUtil.CournerRadiusLarge(), 0, 0);
        // タイトル
        ((JDSTextView) this.findViewById(R.id.textview_title)).setText(title);
    }

    private void WebViewInit(String url) {
        // CookieInit runs even for an empty URL, because open() and close() still need the
        // CookieSyncManager.
        CookieInit();
        if(StringUtil.isEmpty(url)) {
            LogManager.d("URL is empty");
            return;
        }

        WebView webView = (WebView) this.findViewById(R.id.webView);
        // Cache and disk files are cleared on every open, except for these two build targets,
        // which keep cached content between opens.
        if( (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.YukariPass) && (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.WMG2021) ) {
            webView.clearCache(true);
        }
        WebViewInitSetting(webView);
        WebViewInitClient(webView);
        WebViewInitChromeClient(webView);
        ((JDSWebView) webView).SwipeInit((SwipeRefreshLayout) this.findViewById(R.id.layout_swipe));
        webView.loadUrl(url);
    }

    private void CookieInit() {
        CookieSyncManager.createInstance(this.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Expired cookies are dropped on each open, while live cookies are kept between pages.
        cookieManager.removeExpiredCookie();
    }

    private void CookieOnResume() {
        CookieSyncManager.getInstance().startSync();
    }
    private void CookieOnPause() {
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Optional, and null by default; only its shouldOverrideUrlLoading is consulted, and none of
     * its other callbacks are.
     */
    protected void WebViewClientSet(WebViewClient client) {
        mWebViewClient = client;
    }
    protected WebViewClient WebViewClient() {
        return mWebViewClient;
    }

    private void WebViewInitSetting(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
    }

    private void WebViewInitClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // Decides in order. First, the subclass client can claim the URL. Next, http and https
            // pages stay in this WebView. Any other scheme, for example "tel:", is sent to an
            // external app with ACTION_VIEW; a failure such as no app to handle it is caught and
            // logged, and true is still returned so the WebView does not try to load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (WebViewClient() != null) {
                    if (WebViewClient().shouldOverrideUrlLoading(view, url)) return true;
                }

                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // http(s) 以外のスキームは外部アプリに渡す
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewOnLoadFinished(view, url);
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                // Both the error callback and the finished callback stop the swipe spinner through
                // the hooks.
                LogManager.e("");
                WebViewOnReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

    private void WebViewInitChromeClient(WebView webView) {
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
        WebViewUtil.setChromeClient(webView, this.getContext(), true, false, progressBar);
    }

    /**
     * An override should call super, or the refresh spinner keeps turning after the error.
     */
    protected void WebViewOnReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        ((JDSWebView) webView).SwipeSetRefreshing(false);
    }

    protected void WebViewOnLoadFinished(WebView webView, String url) {
        ((JDSWebView) webView).SwipeSetRefreshing(false);
    }

    /**
     * Set by open() and null before the first call.
     */
    private Activity  mActivity;
    private WebViewClient   mWebViewClient;

}
