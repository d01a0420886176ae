/*
 * Web page screen that, when a new intent arrives, puts a TITLE extra and a UUID-bearing URL extra
 * onto the intent before WebViewActivity handles it. onCreate only hands the layout and false to
 * the superclass and leaves the launching intent as it is. The UUID comes from an AppSetting built
 * on the application context taken from the JDSApplicationManager singleton.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.present;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;

public class JDSTreasurePresentActivity extends WebViewActivity {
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
        // The extras must be written before super.onNewIntent so the superclass sees them on the
        // intent it is given.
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
        JDSApplicationManager mApplicationManager = JDSApplicationManager.getInstance();
        // AppSetting is built on the application-wide context rather than this activity, but is
        // otherwise used just as in the other treasure web screens.
        AppSetting mAppSetting = new AppSetting(mApplicationManager.getApplicationContext());

        // URL
        String mURL = getString(R.string.url_treasure_present) +
                      "uuid=" + mAppSetting.UUID();
        // The URL is the resource string with "uuid=" and the UUID concatenated directly; any
        // query separator has to be part of the resource.
        intent.putExtra("TITLE", getString(R.string.treasure_present));
        intent.putExtra("URL",   mURL);
    }

}
