/*
 * Shows a web page in a WebView inside a swipe-to-refresh layout. The page address comes from
 * URL(), which a subclass overrides. Once the view exists, init sets up cookies, WebView settings,
 * a WebViewClient and a chrome client, then loads the page. onResume and onPause start and stop
 * cookie syncing. A subclass can register its own WebViewClient through WebViewClientSet, which is
 * asked first about each navigation. The protected hooks for load-finished and load-error stop the
 * refresh indicator and can be overridden.
 */
package jp.draralor.kikaku.jorudanstyle.activity.Web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSWebView;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;

public class APPWebViewFragment extends Fragment {
    /**
     * Optional client supplied by a subclass; only its shouldOverrideUrlLoading is used. It is
     * read on every navigation, so it can be set or replaced at any time, and null means no
     * subclass override.
     */
    private WebViewClient mWebViewClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init calls getView(), which only returns the inflated layout from this point on, so the
        // setup cannot move to onCreate.
        init();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Relies on CookieInit having created the sync manager in onViewCreated, which runs before
        // the first onResume.
        CookieOnResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        // sync flushes cookies set while the page was visible, before stopSync halts syncing.
        CookieOnPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    protected void init(){
        // CookieInit runs first, because onResume and onPause use the sync manager even when no
        // page loads.
        CookieInit();

        // With the default empty URL() nothing else is set up and no page loads, so a subclass
        // must override URL() for the view to do anything.
        if(StringUtil.isEmpty(URL())){
            LogManager.d("URL is empty");
            return;
        }

        // The layout's webView must be a JDSWebView, because it is cast to that type when swipe is
        // set up and in both callbacks below.
        WebView mWebView = (WebView)this.getView().findViewById(R.id.webView);
        // The cache is cleared on every view creation except for these two build targets, which
        // keep cached content between visits.
        if(JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.YukariPass &&
           JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.WMG2021){
            mWebView.clearCache(true);
        }

        WebViewInitSetting(mWebView);

        WebViewInitClient(mWebView);

        WebViewInitChromeClient(mWebView);

         ((JDSWebView)mWebView).SwipeInit((SwipeRefreshLayout) this.getView().findViewById(R.id.layout_swipe));

        mWebView.loadUrl(URL());
    }

    private void CookieInit() {
        CookieSyncManager.createInstance(this.getContext());
        CookieManager mCookieManaager = CookieManager.getInstance();
        mCookieManaager.setAcceptCookie(true);
        // Drops cookies that have already expired each time the view is set up, so they are not
        // sent with the first load.
        mCookieManaager.removeExpiredCookie();
    }

    private void CookieOnResume() {
        CookieSyncManager.getInstance().startSync();
    }

    private void CookieOnPause(){
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().stopSync();
    }

    protected void WebViewClientSet(WebViewClient webViewClient)
    {
        this.mWebViewClient = webViewClient;
    }
    protected WebViewClient WebViewClient()
    {
        return this.mWebViewClient;
    }

    private void WebViewInitSetting(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setUseWideViewPort(true);                // wide viewport
        view.getSettings().setLoadWithOverviewMode(true);   // overview viewport

        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setDisplayZoomControls(false);

        view.getSettings().setDomStorageEnabled(true);              // for local storage
    }

    private void WebViewInitClient(WebView view) {
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The subclass client gets the first say, and a true from it consumes the
                // navigation. A false falls through to the default handling below.
                if(WebViewClient() != null){
                    if(WebViewClient().shouldOverrideUrlLoading(view, url)){
                        return true;
                    }
                }
                // Returning false lets the WebView itself load web URLs.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Any other scheme, for example a "tel:" or "mailto:" link, is handed to Android
                // as an ACTION_VIEW intent. If no app accepts it, the exception is only printed,
                // and true still keeps the WebView from trying to load it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                return true;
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

    private void WebViewInitChromeClient(WebView view){
        ProgressBar progressBar = (ProgressBar)this.getView().findViewById(R.id.progressbar);
        WebViewUtil.setChromeClient(view, this.getContext(), true, false,progressBar);
    }

    /**
     * Stops the refresh indicator on failure as well as success (see below), so a pull-to-refresh
     * never stays spinning.
     */
    protected void WebViewOnReceivedError(WebView view, int errorCode, String description, String failingUrl){
        ((JDSWebView) view).SwipeSetRefreshing(false);
    }

    protected void WebViewOnLoadFinished(WebView view, String url){
        ((JDSWebView) view).SwipeSetRefreshing(false);
    }

    /**
     * Default is empty, which makes init skip all WebView setup.
     */
    protected String URL(){
        return "";
    }
}
