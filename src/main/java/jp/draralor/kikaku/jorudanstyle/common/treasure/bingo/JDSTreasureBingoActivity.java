/*
 * Shows the treasure bingo page in the shared web-view screen. When a new intent arrives, it
 * writes a title and a URL (the bingo resource plus this device's UUID) into the intent before
 * handing it to the base class.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.bingo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;

public class JDSTreasureBingoActivity extends WebViewActivity {
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The base class's three-argument onCreate overload is used instead of onCreate(Bundle),
        // which is why the missing-super-call lint warning is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_webview, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // The extras are set before super.onNewIntent runs, so the intent passed on already
        // carries TITLE and URL.
        ParamSet(intent);
        super.onNewIntent(intent);
    }

    private void ParamSet(
            Intent intent
    ){
        String URL;
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        // The application context is used for the UUID setting, while the strings come from this
        // activity.
        URL = getString(R.string.url_treasure_bingo) + "uuid=" + (new AppSetting(context).UUID());
        intent.putExtra("TITLE", getString(R.string.treasure_bingo));
        intent.putExtra("URL", URL);
    }


}
