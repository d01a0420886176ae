package jp.draralor.kikaku.jorudanstyle.common.treasure.question;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class JDSTreasureQuestionActivity extends CommonActivity {
// --------------------------------------------------------------------------------
// 変数[Member]
// --------------------------------------------------------------------------------

    private WebView    mWebView;                // WebView


// --------------------------------------------------------------------------------
// Activity
// --------------------------------------------------------------------------------

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        // The layout must be set first because WebViewInit and the close-button setup below look
        // up views in it.
        super.onCreate(savedInstanceState, R.layout.activity_question);

        /* WebViewの設定 */
        WebViewInit();

        /* URL読み込み */
        if (!WebViewLoad()) {
            // finish() does not return, so the close-button setup below still runs before the
            // activity goes away.
            setResult(RESULT_OK);
            finish();
        }

        // UIの初期化
        findViewById(R.id.button_global_close).setVisibility(View.VISIBLE);

        // The close label is a multiplication sign and a space followed by the localized close
        // string.
        String mText = "× " + getString(R.string.common_close);
        final TextView mButton = (TextView) findViewById(R.id.button_global_close);
        mButton.setText(mText);
    }

    @Override
    protected void onStart () {
        // Runs on every start, so returning from the background reports the screen name again.
        super.onStart();

        // Send Screen name
        JDSTrackingManager.getInstance().sendScreenName("アンケート");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

// --------------------------------------------------------------------------------
// Method
// --------------------------------------------------------------------------------

    // ------------------------------
    // WebView初期化
    // ------------------------------
    /**
     * WebView初期化
     */
    private void WebViewInit () {
        // WebView
        mWebView = (WebView) findViewById(R.id.WebView);

        // WebViewの設定
        mWebView.setWebViewClient(WebViewClient());
        // The cache is cleared on each open, so the survey page is fetched again rather than
        // served from an earlier visit.
        mWebView.clearCache(true);                                      // キャッシュ削除

        // ----- WebSettings -----
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lets the page's viewport tag decide width and initially
        // zooms out to fit the content. Pinch zoom stays available while the on-screen zoom
        // buttons are hidden.
        mWebView.getSettings().setUseWideViewPort(true);                // viewportタグを使用
        mWebView.getSettings().setLoadWithOverviewMode(true);           // コンテンツ幅に合わせて画面スケール
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        // ----- WebChromeClient -----
        WebViewUtil.setChromeClient(mWebView, this, false, true, null);
    }

    // ------------------------------
    // WebViewClient
    // ------------------------------
    /**
     * WebViewClient
     */
    private WebViewClient WebViewClient () {
        // The client closes the screen on the close scheme or on any error, lets the WebView load
        // every other URL itself, and updates the header title after each load.
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading ( WebView view, String url ) {
                // Every requested URL is logged except empty ones.
                if (StringUtil.isEmpty(url) == false) {
                    LogManager.d(url);
                }

                // The close scheme is compared ignoring case. Returning true stops the WebView
                // from trying to load it.
                if (StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose")) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                // False lets the WebView load the URL itself inside this screen.
                return false;
            }

            @Override
            public void onPageStarted ( WebView view, String url, Bitmap favicon ) {
            }

            @Override
            public void onPageFinished ( WebView view, String url ) {
                // WebViewからタイトルを設定
                WebViewSetTitle(view);
            }

            @Override
            public void onReceivedError ( WebView view, int errorCode, String description, String failingUrl ) {
                LogManager.e("[ERROR-CODE]" + errorCode);
                // An error ends the screen with the same RESULT_OK as a normal close, so the
                // caller cannot tell the two apart from the result code.
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    // ------------------------------
    // WebViewロード
    // ------------------------------
    /**
     * WebViewロード
     */
    private boolean WebViewLoad () {
        // URL
        String mURL = getString(R.string.url_question_view);
        // Returns false without loading when the URL resource is empty or no UUID is stored;
        // onCreate then finishes the activity.
        if (StringUtil.isEmpty(mURL)) {
            LogManager.w("URL is empty.");
            return false;
        }

        // UUID
        String mUUID = new AppSetting(getApplicationContext()).UUID();
        if (StringUtil.isEmpty(mUUID)) {
            return false;
        }

        // The UUID is appended with no separator, e.g. a resource ending in "?" gives "...?uuid="
        // followed by the UUID.
        mURL += "uuid=" + mUUID;

        // ロード
        mWebView.loadUrl(mURL);

        LogManager.d("[URL]" + mURL);
        return true;
    }

    // ------------------------------
    // WebViewからタイトルを設定
    // ------------------------------
    private void WebViewSetTitle ( WebView pWebView ) {
        // WebViewがnull
        if (pWebView == null) {
            // A null view or an empty title leaves whatever text the header already shows.
            return;
        }

        // Title
        String mTitle = pWebView.getTitle();
        if (StringUtil.isEmpty(mTitle)) {
            return;
        }

        LogManager.d(mTitle);

        // タイトル表示に設定
        ((TextView)findViewById(R.id.textViewTitle)).setText(mTitle);

    }

}
