/*
 * Settings screen that inflates activity_localize and lets AppSetting, built with this activity,
 * do the setup; every onStart reports the screen name 設定 to JDSTrackingManager.
 */
package jp.draralor.kikaku.jorudanstyle.common.localize;

import android.annotation.SuppressLint;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class JDSLocalizeActivity extends CommonActivity {

    /**
     * Lint is silenced because CommonActivity's two-argument onCreate is called here instead of
     * the one-argument super method.
     */
    @SuppressLint("MissingSuperCall")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_localize);

        UIInit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        JDSTrackingManager.getInstance().sendScreenName("設定");
    }

    private void UIInit()
    {
        new AppSetting(this);
    }
}
