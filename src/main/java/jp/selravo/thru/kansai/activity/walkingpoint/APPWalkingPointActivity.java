/*
 * An activity that reads the last 31 days of step counts from Google Fit and then opens a web page
 * with those counts in its URL. onCreate routes through onNewIntent to build the Fit client, and
 * onStart connects it. A successful connection runs GoogleFitLoad, whose async task fills
 * mGoogleFitSteps and then calls loadBrowser. The URL built there carries the device UUID, the
 * start date, the pipe-joined daily counts and an MD5 signature. If a connection failure has a
 * resolution, the OAuth flow starts, and onActivityResult reconnects after the user approves.
 * onStop disconnects the client, and the page can close the activity through a custom URL.
 */
package jp.selravo.thru.kansai.activity.walkingpoint;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSWebView;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepFitAPIUtil;
import jp.selravo.thru.kansai.R;

/**
 * 歩くブラウザActivity
 */
public class APPWalkingPointActivity extends CommonActivity {

    /***************************************************/
    /**
     * メンバ変数
     */
    /***************************************************/

    private List<HashMap<String, String>> mGoogleFitSteps;

    /**
     * Null until GoogleFitClientInit runs. The connect and disconnect helpers check for null
     * before using it.
     */
    private GoogleApiClient mGoogleFitClient;
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult to recognise
     * the result of the authorization flow.
     */
    private static final int REQUEST_OAUTH = 3000;
    /**
     * Track whether an authorization activity is stacking over the current activity, i.e. when a
     * known auth error is being resolved, such as showing the account chooser or presenting a
     * consent dialog.
     */
    private boolean mGoogleFitAuthInProgress = false;


    /***************************************************/
    /**
     * Override Method
     */
    /***************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_webview);
        // The sync manager must exist before onResume and onPause call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        // onNewIntent is called directly, so the first launch builds the Fit client the same way a
        // later intent does. Each call replaces mGoogleFitClient with a new, unconnected client.
        onNewIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogManager.i("");

        // When the connection succeeds, onConnected runs GoogleFitLoad. Each start therefore
        // reloads the step data and then the page.
        GoogleFitClientConnect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogManager.i("");

        // Disconnect the GoogleApiClient.
        GoogleFitClientDisconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogManager.d("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CookieSyncManagerの同期開始
        CookieSyncManager.getInstance().startSync();

        LogManager.d("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cookieを同期
        CookieSyncManager.getInstance().sync();
        // CookieSyncManagerの同期を終了
        CookieSyncManager.getInstance().stopSync();

        LogManager.d("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OAUTH) {
            // The flag is cleared for any result, so a later connection failure can start the
            // resolution again.
            mGoogleFitAuthInProgress = false;

            // Only an approved authorization triggers a reconnect. If the user cancels, the client
            // stays disconnected and the page is not loaded.
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                GoogleFitClientConnect();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogManager.d("");
        GoogleFitClientInit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /***************************************************/
    /**
     * Private Method
     */
    /***************************************************/

    /**
     * ブラウザ読み込み
     */
    private void loadBrowser() {

        LogManager.i("");

        // getURL reads mGoogleFitSteps, so this method must run after the load task has stored its
        // result.
        String url = getURL();
        // An empty URL ends the activity without showing any page.
        if (StringUtil.isEmpty(url)) {
            LogManager.d("URL is empty");
            finish();
            return;
        }
        findViewById(R.id.button_global_back).setVisibility(View.VISIBLE);

        WebView webView = (WebView) findViewById(R.id.webView);

        {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setDomStorageEnabled(true);
        }

        WebViewUtil.setChromeClient(
                webView,
                this,
                true,
                false,
                null
        );

        ((JDSWebView) webView).SwipeInit(
                (SwipeRefreshLayout) findViewById(R.id.layout_swipe)
        );

        CookieSyncManager.createInstance(this);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Expired cookies are dropped before the page loads, while cookies that are still valid
        // are kept and sent.
        cookieManager.removeExpiredCookie();

        // ウェブビューのクライアントを設定する
        webView.setWebViewClient(new WebViewClient() {

            // ページの読み込みが開始した時の挙動を設定する
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // ページの読み込みが終了した時の挙動を設定する
            @Override
            public void onPageFinished(WebView view, String url) {
                // When loading finishes, the page title is copied into the header, and the
                // swipe-refresh indicator is stopped both here and on error.
                WebViewSetTitle(view); //リテールタイトルの設定
                ((JDSWebView) findViewById(R.id.webView)).SwipeSetRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogManager.e("");
                ((JDSWebView) findViewById(R.id.webView)).SwipeSetRefreshing(false);
            }

            //　ここでURLによってさまざまな遷移をさせることができる
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtil.isEmpty(url)) {
                    LogManager.d(url);
                }

                // The URL is compared case-insensitively. This custom URL closes the activity with
                // RESULT_OK, and returning true stops the WebView from trying to load it. Every
                // other URL returns false and loads inside the WebView.
                if (StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose")) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }

                return false;
            }

        });

        // Passing true also clears disk-cached files, so the page is fetched fresh on each load.
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    /**
     * URLを取得する
     * @return 生成URL
     */
    private String getURL() {
        AppSetting appSetting = new AppSetting(this);

        // The query parameters are appended straight after this resource string, so the string
        // must already end where the query begins.
        String url = getString(R.string.url_walkingpoint);

        // The start date is 30 days before today. It is formatted with stringNoLocalize, the same
        // formatter GoogleFitCount uses to match the "date" values.
        String from = CalendarUtil.stringNoLocalize(
                CommonUtil.getCalendarAddDay(
                        Calendar.getInstance(),
                        -30
                )
        );

        String walk = "";
        // i runs from 0 to 30, giving offsets from -30 to 0. That is 31 days, oldest first. i = 0
        // is 30 days ago and i = 30 is today. The separator is skipped after the last value, so
        // walk holds 31 counts and 30 pipes, for example "0|1234|…|567".
        for (int i = 0; i < 31; i++) {

            walk += GoogleFitCount(
                    CommonUtil.getCalendarAddDay(
                            Calendar.getInstance(),
                            -(30 - i)
                    )
            );

            if (i != 30) {
                walk += "|";
            }
        }

        // The signature is the MD5 of uuid, from, walk and a fixed key, joined with no separators.
        // Changing the format or order of any of these values changes v.
        String v = CommonUtil.MD5(
                appSetting.UUID()
                        + from
                        + walk
                        + "YOUR_SIGNING_KEY"
        );

        // The values go in exactly as used for v. walk contains only the count strings and the "|"
        // separators.
        url +=
                "uuid=" + appSetting.UUID()
                        + "&from=" + from
                        + "&walk=" + walk
                        + "&v=" + v;

        LogManager.i("URL:" + url);

        return url;
    }

    /**
     * WebViewのタイトルからリテールにタイトルを設定する
     * @param webView ウェブビュー
     */
    private void WebViewSetTitle(WebView webView){
        // With no WebView or an empty title, the header keeps its previous text.
        if (webView == null){
            return;
        }
        String title = webView.getTitle();
        if (StringUtil.isEmpty(title)) {
            return;
        }

        LogManager.d(title);

        ((TextView)findViewById(R.id.TitleTextView)).setText(title);
    }

    /**
     * Google Fit API Clientを生成する
     */
    private void GoogleFitClientInit() {


        // The client uses the History API with the read-only fitness activity scope. A successful
        // connection goes to GoogleFitLoad, and failures go to the resolution handler below.
        mGoogleFitClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                LogManager.i("onConnected");

                                GoogleFitLoad();
                            }
                            @Override
                            public void onConnectionSuspended(int i) {
                                // A suspension is only logged, with a message for each of the two
                                // known causes. This callback does not reconnect or load anything.
                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    LogManager.w("Connection lost.  Cause: Network Lost.");
                                } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                    LogManager.w("Connection lost.  Reason: Service Disconnected");
                                }
                            }
                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                LogManager.e("Connection failed. Cause: " + result.toString());
                                // Without a resolution, the Play Services error dialog is shown
                                // with request code 0. That code does not match REQUEST_OAUTH, so
                                // onActivityResult ignores its result.
                                if (!result.hasResolution()) {
                                    // Show the localized error dialog
                                    GooglePlayServicesUtil.getErrorDialog(
                                            result.getErrorCode(), APPWalkingPointActivity.this, 0).show();
                                    return;
                                }
                                // The failure has a resolution. Resolve it.
                                // Called typically when the app is not yet authorized, and an
                                // authorization dialog is displayed to the user.
                                if (!mGoogleFitAuthInProgress) {
                                    // The flag is set before the resolution starts. Failures
                                    // reported while the consent screen is open then do not launch
                                    // a second one, and onActivityResult clears the flag.
                                    try {
                                        LogManager.i("Attempting to resolve failed connection");
                                        mGoogleFitAuthInProgress = true;
                                        result.startResolutionForResult(
                                                APPWalkingPointActivity.this, REQUEST_OAUTH);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                )
                .build();

    }

    /**
     * Google Fit API Clientを接続する
     */
    private void GoogleFitClientConnect(){

        // Connects only when a client exists and is neither connected nor connecting. This lets
        // onStart and onActivityResult both call here without restarting a connection already in
        // progress.
        if (mGoogleFitClient == null) {
            return;
        }
        if (mGoogleFitClient.isConnected()) {
            return;
        }
        if (mGoogleFitClient.isConnecting()) {
            return;
        }

        mGoogleFitClient.connect();
    }

    /**
     * Google Fit API Clientを切断する
     */
    private void GoogleFitClientDisconnect(){
        if (mGoogleFitClient == null) {
            return;
        }
        // Disconnects only a client that is fully connected. A client still connecting is left as
        // it is.
        if (!mGoogleFitClient.isConnected()) {
            return;
        }

        mGoogleFitClient.disconnect();
    }

    /**
     * Google Fit API から歩数データを取得する
     */
    @SuppressLint("NewApi")
    private void GoogleFitLoad() {
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

            JDSProgressDialog dialog;

            private DataReadResult dataReadResult;

            @Override
            protected void onPreExecute() {
                // The progress dialog stays up until onPostExecute. The steps list is reset to
                // empty, so GoogleFitCount returns "0" for every day until the new data arrives.
                dialog = JDSProgressDialogManager.getInstance().dialog(
                        APPWalkingPointActivity.this,
                        APPWalkingPointActivity.this.ID(),
                        false
                );
                dialog.show();

                mGoogleFitSteps = new ArrayList<>();
            }

            @Override
            protected Boolean doInBackground (Void...value){

                // The range runs from the start of the day 30 days ago to the end of today, the
                // same 31 days that getURL reports. Each bound comes from a copy of the current
                // time.
                Calendar calendarEnd = Calendar.getInstance();
                Calendar calendarStart = (Calendar) calendarEnd.clone();

                calendarStart.add(Calendar.DAY_OF_MONTH, -30);

                DataReadRequest dataReadRequest = JDSStepFitAPIUtil.dataReadRequest(
                        CalendarUtil.dayStart(calendarStart),
                        CalendarUtil.dayEnd((Calendar) calendarEnd.clone())
                );

                // Invoke the History API to fetch the data with the query
                PendingResult<DataReadResult> dataReadResultPendingResult =
                        Fitness.HistoryApi.readData(mGoogleFitClient, dataReadRequest);

                // This blocks the background thread for up to 10 seconds. On timeout, await
                // returns a result with a failure status rather than throwing. doInBackground
                // always returns true, and onPostExecute does not check that flag.
                dataReadResult = dataReadResultPendingResult.await(
                        10000L,
                        TimeUnit.MILLISECONDS
                );

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                // The result is turned into a list of maps. GoogleFitCount looks up each day in
                // these maps by their "date" and "count" keys.
                mGoogleFitSteps = JDSStepFitAPIUtil.dataReadResult2Steps(dataReadResult);

                // The page is loaded after every completed load, so each reconnect reloads the
                // browser with fresh counts.
                loadBrowser();
            }
        };

        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();

    }

    /**
     * 指定日の歩数を取得する(データがなければ"0")
     * @param calendar 対象日
     * @return 歩数
     */
    private String GoogleFitCount(Calendar calendar) {

        // A null or empty list makes every day report "0".
        if (CommonUtil.isListEmpty(mGoogleFitSteps)) {
            return "0";
        }

        String count = "0";

        String targetDay = CalendarUtil.stringNoLocalize(calendar);

        // A linear scan in which the first map whose date matches wins, so any later duplicates
        // for the same day are ignored. A day not found in the list keeps "0".
        for (int i = 0; i < mGoogleFitSteps.size(); i++) {
            HashMap<String, String> data = mGoogleFitSteps.get(i);
            if (StringUtil.isEqualIgnoreCase(data.get("date"), targetDay)) {
                count = data.get("count");
                break;
            }
        }

        // A matching entry with a missing or empty count also becomes "0", so every value in walk
        // is a non-empty string.
        if (StringUtil.isEmpty(count)) {
            count = "0";
        }

        return count;
    }
}
