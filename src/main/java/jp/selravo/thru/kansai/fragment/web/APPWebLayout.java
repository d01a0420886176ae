/*
 * A hidden panel that shows a titled web view over other content. open makes it visible, styles
 * the header and sets up cookies before loading the URL. close hides it, flushes and stops cookie
 * syncing, then blanks the page. Link handling first asks an optional client set through
 * WebViewClientSet. Anything not http or https is then sent to other apps through the activity
 * passed to open. Page finish and load errors both end the swipe-refresh spinner through
 * overridable hooks.
 */
package jp.selravo.thru.kansai.fragment.web;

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

import jp.draralor.kikaku.jorudanstyle.common.JDSWebView;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.selravo.thru.kansai.R;

public class APPWebLayout extends FrameLayout {

    /**
     * Stored by open. It starts external-scheme links, so it is null until open runs.
     */
    private Activity mActivity;
    /**
     * Optional client whose shouldOverrideUrlLoading gets the first say on each link. It may stay
     * null.
     */
    private WebViewClient mWebViewClient;

    public APPWebLayout(Context context) {
        super(context);
        init(context);
    }
    public APPWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public APPWebLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here. The layout is attached to this frame, and the panel starts
     * hidden until open.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_layout_webview, this, true);
        setVisibility(GONE);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_main), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), 12, UIUtil.CournerRadiusLarge(), 0, 0);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * The order matters: WebViewInit runs CookieInit, which creates the CookieSyncManager that
     * CookieOnResume then fetches with getInstance.
     */
    public void open(Activity activity, int headerColor, String title, String URL) {
        setVisibility(VISIBLE);
        mActivity = activity;
        UIInit(headerColor, title);
        WebViewInit(URL);
        CookieOnResume();
    }

    /**
     * close relies on open having run first, since CookieSyncManager.getInstance needs
     * createInstance. Loading about:blank stops the page that was showing.
     */
    public void close() {
        setVisibility(GONE);
        CookieOnPause();
        WebView webView = ((WebView) findViewById(R.id.webView));
        webView.loadUrl("about:blank");
    }

    private void UIInit(int headerColor, String title) {
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), headerColor, headerColor, 3, UIUtil.CournerRadiusLarge(), 0, 0);
        ((JDSTextView) findViewById(R.id.textview_title)).setText(title);

    }

    private void WebViewInit(String URL) {
        // The sync manager is created even for an empty URL, since open and close use it.
        CookieInit();
        // With an empty URL nothing else is set up or loaded, but the panel stays visible.
        if (StringUtil.isEmpty(URL)) {
            LogManager.d("URL is empty");
            return;
        }
        WebView webView = ((WebView) findViewById(R.id.webView));
        // Passing true also clears the disk cache, so each open loads fresh content.
        webView.clearCache(true);
        WebViewInitSetting(webView);
        WebViewInitClient(webView);
        WebViewInitChromeClient(webView);
        ((JDSWebView) webView).SwipeInit((SwipeRefreshLayout) findViewById(R.id.layout_swipe));
        // The URL is loaded last, so the settings, clients and swipe handling are in place before
        // the page starts.
        webView.loadUrl(URL);
    }

    private void CookieInit() {
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Expired cookies are dropped each time the panel opens.
        cookieManager.removeExpiredCookie();
    }

    private void CookieOnResume() {
        CookieSyncManager.getInstance().startSync();
    }

    private void CookieOnPause() {
        // Pending cookies are written before syncing stops, so none set while the panel was open
        // are lost.
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().stopSync();
    }

    protected void WebViewClientSet(WebViewClient client) {
        mWebViewClient = client;
    }

    protected WebViewClient WebViewClient() {
        return mWebViewClient;
    }

    private void WebViewInitSetting(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus overview mode fit the page to the screen width. Zoom works by pinch,
        // with the on-screen buttons hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
    }

    private void WebViewInitClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (WebViewClient() != null) {
                    // A true result from the extra client ends handling here, and the default
                    // rules below are skipped.
                    if (WebViewClient().shouldOverrideUrlLoading(view, url))
                        return true;
                }

                // Non-web schemes are handed to other apps
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // http and https pages load inside this WebView.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewOnLoadFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogManager.e("");
                WebViewOnReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    private void WebViewInitChromeClient(WebView webView) {
        ProgressBar progressBar = ((ProgressBar) findViewById(R.id.progressbar));
        WebViewUtil.setChromeClient(webView, getContext(), true, false, progressBar);
    }

    /**
     * Subclasses may override this but must still stop the spinner if they want it to end.
     */
    protected void WebViewOnReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ((JDSWebView) view).SwipeSetRefreshing(false);
    }

    /**
     * Called from onPageFinished; stops the pull-to-refresh spinner once the page is done.
     */
    protected void WebViewOnLoadFinished(WebView view, String url) {
        ((JDSWebView) view).SwipeSetRefreshing(false);
    }
}
