/*
 * Shows the launch layout with no title bar, saves which push notification opened the app, and
 * opens the next screen one second later. The "type" extra decides which AppSetting key gets the
 * "original_id" extra: info and other oshirase notifications share one key, disaster types each
 * have their own, and the Portliner case saves only a type marker. This class only writes these
 * values. The delayed runnable gets its target class from a string resource, so the next screen is
 * chosen there and not in this code.
 */
package jp.draralor.kikaku.jorudanstyle.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

// 起動時に表示されるActivity
public class LaunchActivity extends FragmentActivity {

    /**
     * Holds the last "original_id" read from the intent. It stays "" when no branch reads it, and
     * it becomes null when a branch reads it but the extra is missing.
     */
    public String item_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogManager.d("");

        // 画面タイトルを隠す
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Android requires requestWindowFeature before any content is set, so this call must stay
        // after it.
        setContentView(R.layout.activity_launch);

        // インテントを取得
        String type = getIntent().getStringExtra("type");
        // With no "type" extra nothing is saved, and only the delayed transition below runs.
        if (type != null) {
            // The exact matches are tested before the substring fallback, so
            // "oshirase:PORTLINER_INFO" saves only the type marker and no item id, even though it
            // contains "oshirase".
            if (type.equals("oshirase:INFOITEM")) {
                item_id = getIntent().getStringExtra("original_id");
                if (item_id != null) {
                    // IDを保持
                    AppSetting preference_notification = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
                    preference_notification.SetString("notificationItemId", item_id);
                }
            } else if (type.equals("oshirase:PORTLINER_INFO")) {
                // ポートライナーの通知の場合
                AppSetting preference_notification = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
                // No id is read here, so item_id keeps its initial "".
                preference_notification.SetString("notificationType", "PORTLINER_INFO");
            } else if (type.equals("BOUSAI")) {
                item_id = getIntent().getStringExtra("original_id");
                if (item_id != null) {
                    // IDを保持
                    AppSetting preference_notification = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
                    preference_notification.SetString("bousaiItemId", item_id);
                }
            } else if (type.equals("SAIGAI")) {
                item_id = getIntent().getStringExtra("original_id");
                if (item_id != null) {
                    // IDを保持
                    AppSetting preference_notification = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
                    preference_notification.SetString("saigaiItemId", item_id);
                }
            } else {
                // Any other type containing either spelling, for example "OSHIRASE:OTHER", is
                // handled like INFOITEM and writes to the same notificationItemId key.
                if (StringUtil.isContains(type, "oshirase") || StringUtil.isContains(type, "OSHIRASE")) {
                    item_id = getIntent().getStringExtra("original_id");
                    if (item_id != null) {
                        // プッシュ通知の場合はIDを保持
                        AppSetting preference_notification = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
                        preference_notification.SetString("notificationItemId", item_id);
                    }
                }
            }
        }

        // 一定時間後に次の画面へ遷移
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogManager.d("");
                // 次の画面へ遷移
                Intent intent = new Intent(getApplicationContext(), CommonUtil.getClassFromName(getApplicationContext().getString(R.string.class_launcher)));
                // CLEAR_TOP with SINGLE_TOP removes activities above an existing instance of the
                // target and hands this intent to that instance instead of creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // If the splash was closed during the one-second wait, the next screen is not
                // opened.
                if (!isFinishing()) {
                    startActivity(intent);
                }
            }
        };

        Handler handler = new Handler();
        // The Handler is created on the main thread in onCreate, so the runnable runs on the UI
        // thread after 1000 ms.
        handler.postDelayed(runnable, 1000L);

    }
}
