/*
 * Shows the app version and hides a debug panel that is revealed by tapping the logo twenty times.
 * The version text comes from the static version field when set, otherwise from
 * CommonUtil.getVersionName. onStart reports the screen to the tracking manager each time it
 * becomes visible.
 */
package jp.draralor.kikaku.jorudanstyle.activity.appinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class AppInfoActivity extends CommonActivity {
    /**
     * Static and shared across the process; when StringUtil.isEmpty rejects it, onCreate falls
     * back to the package version name.
     */
    public static String version;

    /**
     * Logo taps counted since the activity was created; DebugInit resets it to zero.
     */
    private int mCount;
    final int _DEBUG_COUNT = 20;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_appinfo);

        String verStr = AppInfoActivity.version;
        if(StringUtil.isEmpty(verStr)){
            verStr = CommonUtil.getVersionName(this);
        }
        TextView verTxtView = (TextView) findViewById(R.id.app_version);
        verTxtView.setText("Ver. " + verStr);

        DebugInit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        JDSTrackingManager manager = JDSTrackingManager.getInstance();
        manager.sendScreenName("アプリ情報");
    }

    private void DebugInit() {
        mCount = 0;

        // Hidden until the tap count reaches _DEBUG_COUNT.
        this.findViewById(R.id.textview_uuid).setVisibility(View.GONE);
        this.findViewById(R.id.textview_fcmid).setVisibility(View.GONE);

        View logo = findViewById(R.id.app_image);
        logo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                DebugAction();
            }
        });
    }

    private void DebugAction() {
        // After the twentieth tap, further taps return here, so the reveal and AppSetting lookup
        // happen only once.
        if(mCount >= _DEBUG_COUNT){
            return;
        }

        mCount += 1;

        LogManager.d("[COUNT]" + mCount);
        // Taps 1 through 19 only log the count; the twentieth falls through to reveal the UUID and
        // push token.
        if (mCount < _DEBUG_COUNT) {
            return;
        }

        AppSetting mAppSetting = new AppSetting(this);

        TextView txtUUID = (TextView)AppInfoActivity.this.findViewById(R.id.textview_uuid);
        txtUUID.setVisibility(View.VISIBLE);
        txtUUID.setText("[UUID]" + mAppSetting.UUID());

        TextView txtDeviceToken = (TextView)AppInfoActivity.this.findViewById(R.id.textview_fcmid);
        txtDeviceToken.setVisibility(View.VISIBLE);
        txtDeviceToken.setText("[DEVICE_TOKEN]" + mAppSetting.GetPushFCMId());
    }
}
