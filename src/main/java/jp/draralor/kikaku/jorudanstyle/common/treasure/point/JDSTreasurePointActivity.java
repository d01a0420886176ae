/*
 * Web page screen that, whenever a new intent arrives, writes a TITLE extra and a URL extra onto
 * that intent and then hands it to WebViewActivity. The URL is a string resource plus the device
 * UUID. onCreate only passes the layout and false to the superclass, and the launching intent is
 * not changed here.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.point;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;

public class JDSTreasurePointActivity extends WebViewActivity {
// --------------------------------------------------------------------------------
// Activity
// --------------------------------------------------------------------------------

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState, R.layout.activity_webview, false);
    }

    @Override
    protected void onStart () {
        super.onStart();

    }

    @Override
    protected void onNewIntent ( Intent intent ) {
        // ParamSet runs before super.onNewIntent so the TITLE and URL extras are already on the
        // intent when the superclass receives it.
        ParamSet(intent);
        super.onNewIntent(intent);
    }

// --------------------------------------------------------------------------------
// Method
// --------------------------------------------------------------------------------

    // ------------------------------
    // ParamSet(パラメータの設定)
    // ------------------------------
    private void ParamSet ( Intent intent ) {
        // The URL is the resource text followed directly by "uuid=" and the UUID, with no
        // separator added, so any "?" or "&" has to end the resource string.
        AppSetting mAppSetting = new AppSetting(this);

        // URL
        String mURL = getString(R.string.url_treasure_point) +
                      "uuid=" + mAppSetting.UUID();
        intent.putExtra("TITLE", getString(R.string.treasure_point));
        intent.putExtra("URL",   mURL);
    }

}
