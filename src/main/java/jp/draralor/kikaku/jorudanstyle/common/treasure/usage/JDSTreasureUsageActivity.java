/*
 * Shows the usage guide in the shared WebView screen. When a new intent arrives, it adds the title
 * and URL extras from resources before handing the intent to the parent class.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.usage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;

/**
 * S-FIND 使い方
 * 
 */
public class JDSTreasureUsageActivity extends WebViewActivity {

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_webview, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The extras are added before super.onNewIntent so that the parent sees the usage title
		// and URL when it handles the intent.
		ParamSet(intent);
		super.onNewIntent(intent);
	}

	private void ParamSet(Intent intent) {
		// The "TITLE" and "URL" keys are overwritten on the incoming intent, replacing any values
		// the caller put there.
		intent.putExtra("TITLE", getString(R.string.treasure_usage));
		intent.putExtra("URL", getString(R.string.url_treasure_usage));
	}

}
