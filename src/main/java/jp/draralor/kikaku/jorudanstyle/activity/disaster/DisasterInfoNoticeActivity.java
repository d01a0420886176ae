/*
 * Shows a fixed notice screen whose single button opens DisasterInfoActivity with a
 * slide-in-from-the-right animation; onStart sends a fixed screen name to analytics each time the
 * screen starts.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class DisasterInfoNoticeActivity extends CommonActivity {

    /**
     * {@inheritDoc}
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is handed to CommonActivity's onCreate overload first, so the button lookup
        // below finds it in the inflated content.
        super.onCreate(savedInstanceState, R.layout.activity_disaster_info_notice);
        Button button = (Button) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 次画面へ
                Intent intent = new Intent(DisasterInfoNoticeActivity.this, DisasterInfoActivity.class);
                startActivity(intent);
                // Called right after startActivity so this slide animation applies to this
                // transition; this screen is not finished and stays on the back stack.
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("\u707d\u5bb3\u60c5\u5831\u6ce8\u610f\u4e8b\u9805");
    }
}
