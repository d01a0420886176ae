/*
 * Builds the settings screen and shows only the toggles enabled for this build: push notifications
 * by a boolean resource, location logging and health data by JDSBuildConfig flags. Each toggle
 * starts from the value stored in AppSetting and writes back through a new AppSetting on every
 * change. The location toggle goes through processSendGPS, which asks for confirmation before
 * logging turns on. The health-data toggle saves its value and switches the step-sensor service
 * directly.
 */
package jp.draralor.kikaku.jorudanstyle.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogFLPManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepSensorServiceManager;

public class SettingActivity extends CommonActivity {
    /**
     * onCreate calls CommonActivity's overload that takes the layout instead of the one-argument
     * super, which is why the lint check is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting);
        UIInit();
    }

    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("設定");
    }

    private void UIInit(){
        AppSetting appSetting = new AppSetting(this);
        //push
        if (getResources().getBoolean(R.bool.enable_push_notification)) {
            findViewById(R.id.layout_push).setVisibility(View.VISIBLE);
            ((ToggleButton) findViewById(R.id.PushToggleButton)).setChecked(appSetting.IsPush());
            ((ToggleButton) findViewById(R.id.PushToggleButton)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSetting appSetting = new AppSetting(SettingActivity.this);
                    appSetting.SetPush(isChecked);
                }
            });
        }

        //位置ログ
        if (JDSBuildConfig.isEnableGPSLog()) {
            findViewById(R.id.layout_sendgps).setVisibility(View.VISIBLE);
            ToggleButton tb = ((ToggleButton)findViewById(R.id.button_sendgps));
            // State 1 means on; 2 and any other stored value show as off. The listener is attached
            // afterwards, so restoring the initial state does not call processSendGPS.
            tb.setChecked(appSetting.sendGPSState() == 1);
            tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton _compoundButton, boolean isChecked) {
                    processSendGPS(isChecked);
                }
            });
        }

        //健康データ
        if (JDSBuildConfig.isEnableStepSensor())  {
            findViewById(R.id.layout_googlefit).setVisibility(View.VISIBLE);
            ToggleButton googlefit = ((ToggleButton)findViewById(R.id.button_googlefit));
            // The stored value is applied before the listener exists, so showing the screen does
            // not start or stop the step-sensor service.
            googlefit.setChecked(appSetting.GoogleFitAlways());
            googlefit.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton _compoundButton, boolean _isChecked) {
                    // The choice is saved first; then the service is stopped when the toggle is
                    // checked and started when it is unchecked.
                    new AppSetting(SettingActivity.this).GoogleFitAlwaysSet(_isChecked);

                    if (_isChecked) {
                        JDSStepSensorServiceManager.getInstance().stop();
                    } else{
                        JDSStepSensorServiceManager.getInstance().start();
                    }
                }
            });
        }
    }

    /**
     * Turning logging off takes effect at once: logging stops and state 2 is stored. Turning it on
     * only shows a confirmation dialog, and nothing is stored until one of its buttons is pressed.
     */
    private void processSendGPS(boolean isChecked) {
        if (!isChecked) {
            JDSGPSLogFLPManager.getInstance().stop();

            (new AppSetting(this)).setSendGPSState(2);
            return;
        }

        AlertDialog.Builder builder = CommonUtil.AlertDialogBuilder(this, false, getString(R.string.title_gps_confirm), getString(R.string.gps_log_mes));
        builder.setPositiveButton(R.string.common_comfirm_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                (new AppSetting(SettingActivity.this)).setSendGPSState(1);
                JDSGPSLogFLPManager.getInstance().start();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            // Unchecking the toggle below fires its listener with false, which calls
            // processSendGPS again and repeats the stop and the state-2 write.
            public void onClick(DialogInterface dialog, int which) {
                (new AppSetting(SettingActivity.this)).setSendGPSState(2);
                JDSGPSLogFLPManager.getInstance().stop();
                ((ToggleButton)findViewById(R.id.button_sendgps)).setChecked(false);
            }
        });
        builder.show();
    }
}
