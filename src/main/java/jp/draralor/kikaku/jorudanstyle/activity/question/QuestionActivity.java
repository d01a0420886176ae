/*
 * Shows the survey page in a WebView and closes itself when the page is done. onCreate reads the
 * survey type from the intent, builds the view URL with language and device id parameters, and
 * loads it. The WebViewClient finishes the activity on the custom close scheme or on a load error,
 * and puts each finished page's title in the header. Every exit path sets RESULT_OK, so the caller
 * cannot tell completion from failure by the result code.
 */
package jp.draralor.kikaku.jorudanstyle.activity.question;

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
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

// アンケート（WebViewを表示）
public class QuestionActivity extends CommonActivity {

	// メイン
	private WebView mWebView;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		// レイアウトを指定して親クラスの初期化を行う
		super.onCreate(savedInstanceState, R.layout.activity_question);

		// WebViewを初期化
		WebViewInit();

		// finish() only schedules the close, so the close-button setup below still runs when
		// loading is skipped.
		if (!WebViewLoad(BundleGetType())) {
			setResult(RESULT_OK);
			finish();
		}

		// クローズボタン有効
		findViewById(R.id.button_global_close).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.button_global_close)).setText("× " + getString(R.string.common_close));
	}

	@Override
	protected void onStart() {
		super.onStart();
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

	// バンドルからJDSQuestionUtil.Typeを取得
	private JDSQuestionUtil.Type BundleGetType() {
		Integer nType = JDSBundleUtil.getInteger(getIntent().getExtras(), "TYPE");
		// The TYPE extra is an enum ordinal: 0 gives Default and 1 gives WiFi; any other value
		// throws ArrayIndexOutOfBoundsException.
		return JDSQuestionUtil.Type.values()[nType];
	}

	// WebViewを初期化
	private void WebViewInit() {
		// WebView参照
		mWebView = (WebView)findViewById(R.id.WebView);

		// WebViewのクライアントをセット
		mWebView.setWebViewClient(WebViewClient());

		// クリアキャッシュ
		mWebView.clearCache(true);

		// JS有効化
		mWebView.getSettings().setJavaScriptEnabled(true);

		// 縮尺
		mWebView.getSettings().setUseWideViewPort(true);

		// ピンチ操作のZoom制御
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);	// ズームコントロールを表示する
		mWebView.getSettings().setDisplayZoomControls(false);	// ズームコントロールの+/-を非表示

		// ChromeClientをセット
		WebViewUtil.setChromeClient(mWebView, QuestionActivity.this, false, true, null);
	}

	// アンケートで使用するWebViewClient()を作成
	private WebViewClient WebViewClient(){
		return new WebViewClient() {

			//　WebViewからのActionを取得
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (!StringUtil.isEmpty(url)) {
					LogManager.d(url);
				}

				// Matching ignores case. Returning true stops the WebView from navigating to the
				// close scheme, while any other URL returns false and loads in the WebView.
				if (StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose")) {	// WebViewを閉じるScheme

					// 正常に完了
					setResult(RESULT_OK);
					finish();

					return true;
				}
				return false;
			}

			// ロード成功
			@Override
			public void onPageFinished(WebView view, String url) {

				// タイトルセット
				WebViewSetTitle(view);
			}

			// ロード開始
			@Override
			public void onPageStarted (WebView view, String url, Bitmap favicon){
			}

			// エラー
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error ends the survey the same way a normal close does.
				LogManager.e("[ERROR-CODE]" + errorCode);
				// 終了
				setResult(RESULT_OK);
				finish();
			}
		};
	}

	// WebViewを表示
	private boolean WebViewLoad(JDSQuestionUtil.Type nType) {

		// URL
		String url = JDSQuestionUtil.URLMapView().get(nType);
		// The URL is empty for a type whose resource string is empty; onCreate then finishes
		// without loading.
		if(StringUtil.isEmpty(url)){
			LogManager.w("URL is empty.");
			return false;
		}

		// 言語IDの設定
		String langId = CommonUtil.getRequestLanguageId();
		if (!(CommonUtil.LANGID_JP.equals(langId))) {
			// Parameters are appended with '&', so the resource URL must already hold a query
			// string; a base of ?a=1 with language en and id U becomes
			// ?a=1&language_id=en&user_id=U&uuid=U.
			url += "&language_id=" + langId;
		}

		// UUID
		String uuid = (new AppSetting(getApplicationContext())).UUID();
		// Without a device id the page is not loaded and onCreate finishes the activity.
		if(StringUtil.isEmpty(uuid)){
			return false;
		}
		// UUIDを設定
		url += "&user_id=" + uuid;

		// UUIDを設定
		url += "&uuid=" + uuid;

		// URLを設定
		mWebView.loadUrl(url);

		LogManager.d("[URL]" + url);

		return true;
	}

	// WebViewTitle
	private void WebViewSetTitle(WebView view){

		if(view == null) return;

		// タイトルがあるか確認
		String title = view.getTitle();
		// An empty title leaves the header text as it was.
		if(StringUtil.isEmpty(title)){
			return;
		}

		LogManager.d(title);

		TextView textView = findViewById(R.id.textViewTitle);
		textView.setText(title);
	}

}
