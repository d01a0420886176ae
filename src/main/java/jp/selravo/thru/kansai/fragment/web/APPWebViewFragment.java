package jp.selravo.thru.kansai.fragment.web;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSWebView;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.top.JDSTreasureTopActivity;
import jp.draralor.kikaku.jorudanstyle.common.website_archive.JDSWebSiteArchiveManager;
import jp.draralor.kikaku.jorudanstyle.common.website_archive.JDSWebSiteArchiveManagerInterface;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.activity.root.APPRootActivityInterface;
import jp.selravo.thru.kansai.activity.walkingpoint.APPWalkingPointActivity;

public class APPWebViewFragment extends Fragment implements JDSWebSiteArchiveManagerInterface {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; initialize() expects the layout to contain the webView,
        // layout_swipe and progressbar ids.
        return inflater.inflate(R.layout.app_fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because initialize() looks its widgets up through getView(), which is only
        // non-null once the view exists.
        initialize();

        // The inner client reads this field on every shouldOverrideUrlLoading callback, so
        // assigning it after initialize() still affects each later navigation.
        WebViewClientSet(WebViewClientApp());

        // Bound to the main looper so onDownloadProgress can touch the dialog on the UI thread,
        // whatever thread the archive manager reports from.
        mHandler = new Handler(Looper.getMainLooper());
    }
    @Override
    public void onResume() {
        super.onResume();
        // Cookie syncing runs only while the fragment is resumed; onPause flushes and stops it.
        CookieOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        CookieOnPause();
    }

    @Override
    public void onDestroyView() {
        // Clears the observer only if it still points at this fragment, so an observer registered
        // by another screen is left in place.
        if(JDSWebSiteArchiveManager.getInstance().Observer() == this) {
            JDSWebSiteArchiveManager.getInstance().ObserverSet(null);
        }
        // The dialog exists only once an archive download link has been followed.
        if(mProgressDialog != null) {
            JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
        }
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the page title shown by the root activity; it is empty until the first page finishes
     * loading.
     */
    protected void TitleSet(String webTitle) {
        mTitle = webTitle;
    }
    public String Title() {
        return mTitle;
    }
    private String mTitle;

    /**
     * Loads URL() into a freshly configured WebView. onDownloadComplete calls it again, so each
     * call repeats the full setup and reload.
     */
    protected void initialize() {
        // The base URL() returns "", so without a subclass override no cookies, settings or
        // clients are set up and nothing loads.
        if(StringUtil.isEmpty(URL())) {
            LogManager.d("URL is empty");
            return;
        }

        TitleSet("");

        CookieInit();

        WebView webView = (WebView) getView().findViewById(R.id.webView);
        // Clearing with true also drops disk-cached files, so each initialize() fetches the page
        // anew instead of showing stale content.
        webView.clearCache(true);

        // Settings and clients are applied before loadUrl so the very first load already runs with
        // JavaScript, DOM storage and the routing client.
        WebViewInitSetting(webView);
        WebViewInitClient(webView);
        WebViewInitChromeClient(webView);

        ((JDSWebView)webView).SwipeInit((SwipeRefreshLayout) getView().findViewById(R.id.layout_swipe));

        webView.loadUrl(URL());
    }

    /**
     * Overridden by subclasses to name the page; an empty result makes initialize() stop early.
     */
    protected String URL() { return ""; }

    private void CookieInit() {
        // createInstance sets up the singleton that CookieSyncManager.getInstance() in
        // CookieOnResume and CookieOnPause relies on.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies are accepted and expired ones purged before the first request goes out.
        cookieManager.removeExpiredCookie();
    }
    private void CookieOnResume() {
        CookieSyncManager.getInstance().startSync();
    }
    private void CookieOnPause() {
        // sync() flushes pending cookie changes to storage before stopSync() halts the periodic
        // sync.
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Stores the app-level client that gets first refusal on each navigation; it is never attached
     * to the WebView directly.
     */
    protected void WebViewClientSet(WebViewClient client) { mWebViewClient = client; }
    protected WebViewClient WebViewClient() { return mWebViewClient; }
    private WebViewClient mWebViewClient;
    private void WebViewInitSetting(WebView webView) {
        // JavaScript and DOM storage are enabled for the page scripts. A wide viewport with
        // overview mode fits the page to the screen, and pinch zoom is allowed without on-screen
        // buttons.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
    }
    private void WebViewInitClient(WebView webView) {
        // The only client attached to the WebView. It wraps the app client and adds the default
        // handling for web and non-web schemes.
        WebViewClient webViewClient= new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (WebViewClient() != null) {
                    if (WebViewClient().shouldOverrideUrlLoading(view, url))
                        return true;
                }

                // Returning false lets the WebView load the web page itself, in the same view.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Non-web schemes are handed to an external app
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                try{
                    // If no app handles the scheme, for example a "tel:" link on a device without
                    // a dialer, the exception is only printed. True is still returned so the
                    // WebView does not try to load the address.
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Delegates to an overridable hook so subclasses can react to page completion.
                WebViewOnLoadFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
                LogManager.e("");
                // Delegates to an overridable hook; the base version only stops the refresh
                // spinner.
                WebViewOnReceivedError(view, errorCode, description, failingUrl);
            }
        };

        webView.setWebViewClient(webViewClient);
    }
    private void WebViewInitChromeClient(WebView webView) {
        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressbar);
        // The progress bar from the layout is handed to the shared chrome-client helper, which
        // ties it to page load progress.
        WebViewUtil.setChromeClient(webView, getContext(), true, false, progressBar);
    }
    /**
     * Ends the swipe-refresh indicator so it does not keep spinning after a failed load. The cast
     * requires the view to be a JDSWebView.
     */
    protected void WebViewOnReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
        ((JDSWebView)view).SwipeSetRefreshing(false);
    }
    /**
     * Stops the refresh indicator, records the page title, and asks the host to redraw its title
     * for the current scene. The cast means the host activity must be an APPRootActivity.
     */
    protected void WebViewOnLoadFinished(WebView view, final String url) {
        ((JDSWebView)view).SwipeSetRefreshing(false);

        String title=view.getTitle();
        LogManager.d(title);

        TitleSet(title);
        ((APPRootActivity)getActivity()).TitleUpdate(((APPRootActivity)getActivity()).Scene());
    }

    /**
     * Only shouldOverrideUrlLoading does work here; the other callbacks are empty because the
     * inner client already handles them.
     */
    protected WebViewClient WebViewClientApp() {
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Longer prefixes are checked before shorter ones they start with
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://EventDetail")) {
                    return WebViewClientAppShouldOverrideUrlLoadingEventDetail(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://Event")) {
                    return WebViewClientAppShouldOverrideUrlLoadingEvent(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialGroup")) {
                    return WebViewClientAppShouldOverrideUrlLoadingSpecialGroup(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialDetail")) {
                    return WebViewClientAppShouldOverrideUrlLoadingSpecialDetail(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://Special")) {
                    return WebViewClientAppShouldOverrideUrlLoadingSpecial(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMapViewList")) {
                    return WebViewClientAppShouldOverrideUrlLoadingLandmarkMapList(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMapViewSearch")) {
                    return WebViewClientAppShouldOverrideUrlLoadingLandmarkMapSearch(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://Coupon")) {
                    return WebViewClientAppShouldOverrideUrlLoadingCoupon(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://Setting")) {
                    return WebViewClientAppShouldOverrideUrlLoadingSetting(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://Logout")) {
                    return WebViewClientAppShouldOverrideUrlLoadingLogout(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://Withdraw")) {
                    return WebViewClientAppShouldOverrideUrlLoadingWithdraw(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMap")) {
                    return WebViewClientAppShouldOverrideUrlLoadingLandmarkMap(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkDetail")) {
                    return WebViewClientAppShouldOverrideUrlLoadingLandmarkDetail(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://SearchSet")) {
                    return WebViewClientAppShouldOverrideUrlLoadingSearchSet(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://WebSiteArchiveDownload")) {
                    return WebViewClientAppShouldOverrideUrlLoadingArchiveDownload(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://WebSiteArchiveLink")) {
                    return WebViewClientAppShouldOverrideUrlLoadingArchiveLink(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, URL_WALKINGPOINT)) {
                    return WebViewClientAppShouldOverrideUrlLoadingWakingPoint(view, url);
                }
                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://Treasure")) {
                    return WebViewClientAppShouldOverrideUrlLoadingTreasure(view, url);
                }

                if(StringUtil.hasPrefixIgnoreCase(url, "jstyle://")) {
                    return true;
                }

                // False hands every non-custom URL back to the inner client for web or external
                // handling.
                return false;
            }

        };
    }

    /**
     * Activities are started with the one-shot mode extra through the host's startIntent, which
     * requires a CommonActivity host.
     */
    private boolean WebViewClientAppShouldOverrideUrlLoadingEvent(WebView view, String url) {
        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent.putExtra("KEY_ACTIVITY_MODE", "VALUE_ACTIVITY_MODE_ONESHOT");
        ((CommonActivity)getActivity()).startIntent(intent, true);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingEventDetail(WebView view, String url) {
        // A missing or empty id returns false, which sends the link on to the inner client's
        // fallback instead of opening an empty detail screen.
        String id = QueryParam(url, "id");
        if(StringUtil.isEmpty(id))
            return false;

        Intent intent = new Intent(getActivity(), EventDetailActivity.class);
        intent.putExtra("ITEM_ID", id);
        intent.putExtra("KEY_ACTIVITY_MODE", "VALUE_ACTIVITY_MODE_ONESHOT");
        ((CommonActivity)getActivity()).startIntent(intent, true);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingSpecial(WebView view, String url) {
        Intent intent = new Intent(getActivity(), SpecialGroupListActivity.class);
        intent.putExtra("KEY_ACTIVITY_MODE", "VALUE_ACTIVITY_MODE_ONESHOT");
        ((CommonActivity)getActivity()).startIntent(intent, true);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingTreasure(WebView view, String url) {
        Intent intent = new Intent(getActivity(), JDSTreasureTopActivity.class);
        intent.putExtra("KEY_ACTIVITY_MODE", "VALUE_ACTIVITY_MODE_ONESHOT");
        ((CommonActivity)getActivity()).startIntent(intent, true);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingSpecialGroup(WebView view, String url) {
        String id = QueryParam(url, "id");
        if(StringUtil.isEmpty(id))
            return false;

        // The id travels as GROUP_ID here, while the detail screens receive ITEM_ID.
        Intent intent = new Intent(getActivity(), SpecialListActivity.class);
        intent.putExtra("GROUP_ID", id);
        intent.putExtra("KEY_ACTIVITY_MODE", "VALUE_ACTIVITY_MODE_ONESHOT");
        ((CommonActivity)getActivity()).startIntent(intent, true);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingSpecialDetail(WebView view, String url) {
        String id = QueryParam(url, "id");
        if(StringUtil.isEmpty(id))
            return false;

        Intent intent = new Intent(getActivity(), SpecialDetailActivity.class);
        intent.putExtra("ITEM_ID", id);
        intent.putExtra("KEY_ACTIVITY_MODE", "VALUE_ACTIVITY_MODE_ONESHOT");
        ((CommonActivity)getActivity()).startIntent(intent, true);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingLandmarkMap(WebView view, String url) {
        Intent intent = new Intent(getActivity(), JDSLandmarkMapActivity.class);
        intent.putExtra("KEY_ACTIVITY_MODE", "VALUE_ACTIVITY_MODE_ONESHOT");
        ((CommonActivity)getActivity()).startIntent(intent, true);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingLandmarkMapList(WebView view, String url) {
        ((APPRootActivity)getActivity()).startLandmarkActivityListMode(url);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingLandmarkMapSearch(WebView view, String url) {
        ((APPRootActivity)getActivity()).startLandmarkActivitySearchRouteMode(url);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingLandmarkDetail(WebView view, String url) {
        String id = QueryParam(url, "id");
        if(StringUtil.isEmpty(id))
            return false;

        Intent intent = new Intent(getActivity(), LandmarkDetailActivity.class);
        intent.putExtra("ITEM_ID", id);
        ((CommonActivity)getActivity()).startIntent(intent, true);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingSetting(WebView view, String url) {
        ((APPRootActivity)getActivity()).openSettingOverlay();
        return true;
    }
    /**
     * Builds origin and destination from the from_* and to_* query parameters and hands both to
     * the host to start a route search.
     */
    private boolean WebViewClientAppShouldOverrideUrlLoadingSearchSet(WebView view, String url) {
        String fromName = QueryParam(url, "from_name");
        String fromNameRoute = QueryParam(url, "from_nr");
        String fromLat = QueryParam(url, "from_lat");
        String fromLon = QueryParam(url, "from_lon");
        String fromType = QueryParam(url, "from_type");

        String toName = QueryParam(url, "to_name");
        String toNameRoute = QueryParam(url, "to_nr");
        String toLat = QueryParam(url, "to_lat");
        String toLon = QueryParam(url, "to_lon");
        String toType = QueryParam(url, "to_type");

        // At least one of the two names must be present; otherwise false is returned.
        if(StringUtil.isEmpty(fromName) && StringUtil.isEmpty(toName))
            return false;

        // The link is still consumed when the host cannot run a search, so it is silently ignored.
        if(!(getActivity() instanceof APPRootActivityInterface))
            return true;


        JDSSuggestAPIData data1 = new JDSSuggestAPIData();
        data1.mName = fromName;
        data1.mNameRouteSearch = fromNameRoute;
        // Coordinates are passed as the raw query strings and may be null when a parameter is
        // absent.
        data1.mLatLng = new WGSLatLon(fromLat, fromLon);
        data1.mType = fromType;

        JDSSuggestAPIData data2 = new JDSSuggestAPIData();
        data2.mName = toName;
        data2.mNameRouteSearch = toNameRoute;
        data2.mLatLng = new WGSLatLon(toLat, toLon);
        data2.mType = toType;

        ((APPRootActivityInterface)getActivity()).onSelectLandmarkMapSearch(data1, data2);

        return true;
    }

    /**
     * Shows a horizontal 0 to 100 percent dialog, then starts downloading the archive given by the
     * id and url parameters.
     */
    private boolean WebViewClientAppShouldOverrideUrlLoadingArchiveDownload(WebView view, String url) {
        mProgressDialog = new JDSProgressDialog(getActivity(), false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
        // A null number format hides the "current/max" text, leaving only the percentage.
        mProgressDialog.setProgressNumberFormat(null);

        String key = QueryParam(url, "id");
        String targetURL = QueryParam(url, "url");
        // Registered before Download so that no progress or completion callback can miss this
        // fragment.
        JDSWebSiteArchiveManager.getInstance().ObserverSet(this);
        JDSWebSiteArchiveManager.getInstance().Download(key, targetURL);
        return true;
    }
    /**
     * Opens an archived site from local storage when one exists for the id, otherwise from the url
     * parameter. Either way lang and uuid query parameters are appended.
     */
    private boolean WebViewClientAppShouldOverrideUrlLoadingArchiveLink(WebView view, String url) {
        String key = QueryParam(url, "id");
        String targetURL = QueryParam(url, "url");

        String pth;
        if(JDSWebSiteArchiveManager.getInstance().PathArchiveIsEnable(key))
        {
            pth = JDSWebSiteArchiveManager.getInstance().PathArchive(key);
            targetURL = "file://" + pth;
            targetURL = targetURL + "/index.html?";
        }

        AppSetting appSetting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        targetURL = String.format("%slang=%s&uuid=%s", targetURL, CommonUtil.getRequestLanguageId(), appSetting.UUID());

        // Connectivity matters only for remote pages; with no network a toast is shown and the
        // link is consumed without loading.
        if(!JDSWebSiteArchiveManager.getInstance().PathArchiveIsEnable(key)) {
            if(JDSNetworkUtil.status(JDSApplicationManager.getInstance().getApplicationContext()) == JDSNetworkUtil.ReachabilityStatus.Not) {
                Toast.makeText(JDSApplicationManager.getInstance().getApplicationContext(), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.err_msg_network_error2), Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        // Loads into the same WebView, so later navigation from that page passes through the same
        // clients.
        view.loadUrl(targetURL);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingWakingPoint(WebView view, String url) {
        ((CommonActivity)getActivity()).startActivity(APPWalkingPointActivity.class, true);
        return true;
    }

    /**
     * Set by the archive download handler and shared by the progress, completion and onDestroyView
     * paths.
     */
    private JDSProgressDialog mProgressDialog;
    private boolean WebViewClientAppShouldOverrideUrlLoadingCoupon(WebView view, String url) {
        ((APPRootActivity)getActivity()).startCouponActivity(url);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingLogout(WebView view, String url) {
        ((APPRootActivity)getActivity()).startLogoutActivity(url);
        return true;
    }
    private boolean WebViewClientAppShouldOverrideUrlLoadingWithdraw(WebView view, String url) {
        ((APPRootActivity)getActivity()).startWithdrawActivity(url);
        return true;
    }

    private static final String URL_COUPON = "jstyle://Coupon";
    private static final String URL_LOGOUT = "jstyle://Logout";
    private static final String URL_WITHDRAW = "jstyle://Withdraw";
    private static final String URL_SETTING = "jstyle://Setting";
    private static final String URL_WALKINGPOINT = "jstyle://WalkingPoint";

    private String QueryParam(String url, String query) {
        if(StringUtil.isEmpty(url))
            return null;

        Uri uri = Uri.parse(url);
        if(uri == null)
            return null;

        return uri.getQueryParameter(query);
    }

    private Handler mHandler;
    @Override
    public void onDownloadProgress(final int readByte, final int byteSize) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The float division avoids integer truncation: 512 of 2048 bytes gives 0.25 times
                // 100, which is 25. With a byteSize of 0 the result is NaN, which casts to 0, or
                // Infinity, which casts to Integer.MAX_VALUE; the clamp turns these into 0 and
                // 100.
                int p = (int) ((float) readByte / byteSize * 100);
                p = CommonUtil.clampInt(p, 0, 100);
                mProgressDialog.setProgress(p);
            }
        });
    }

    @Override
    public void onDownloadComplete(boolean success) {
        // Reports the result with a toast, detaches as observer and closes the dialog.
        if(success) {
            Toast.makeText(JDSApplicationManager.getInstance().getApplicationContext(), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.done), Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(JDSApplicationManager.getInstance().getApplicationContext(), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.failed), Toast.LENGTH_SHORT).show();
        }
        JDSWebSiteArchiveManager.getInstance().ObserverSet(null);
        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

        // Reloads the page from scratch, clearing the cache, so it shows the archive state after
        // the download.
        initialize();
    }
}
