/*
 * Shows one disaster mail. onCreate clears the title and body views, then closes the screen unless
 * the "ITEM_ID" extra is present. If it is present, UpdateData shows a progress dialog, downloads
 * the mail on the thread pool into mItems, and back on the UI thread calls applayInfoData only
 * while the dialog is still showing. applayInfoData shows a network-error toast for null, a
 * no-contents toast for an empty list, and otherwise fills both views from the first item.
 */
package jp.draralor.kikaku.jorudanstyle.activity.mail;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/**
 *
 * 防災メールの詳細画面
 *
 */
public class MailDetailActivity extends CommonActivity {

    private List<MailData> mItems;
    private MailDataLoader mMailDataLoader;

    // 画面表示
    @SuppressLint("MissingSuperCall")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonActivity's overload takes the layout id; lint does not see it as the plain
        // super.onCreate call, which is why MissingSuperCall is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_mail_detail);

        mMailDataLoader = new MailDataLoader();

        // タイトルと本文をクリア
        TextView textview = (TextView)findViewById(R.id.MailDetailTitle);
        textview.setText("");
        textview = (TextView)findViewById(R.id.MailDetailMsg);
        textview.setText("");

        Bundle extras = getIntent().getExtras();
        // Without extras there is no id to load, so the screen closes at once.
        if (extras == null) {
            finish();
            return;
        }
        if (extras.containsKey("ITEM_ID")) {
            mMailDataLoader.setItemId(extras.getString("ITEM_ID"));
            // データ更新の作成
            UpdateData();

        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("防災メール詳細");
    }

    // データの更新処理
    @SuppressLint("NewApi")
	void UpdateData() {
        // The Boolean result is not read; applayInfoData works from mItems directly.
        final AsyncTask<Void, Void, Boolean> updatetask = new AsyncTask<Void, Void, Boolean>() {
            // 通信サービス動作中の表示設定
            JDSProgressDialog dialog;
            MailDetailActivity self = MailDetailActivity.this;
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(self, true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // mItems is written on the background thread. onPostExecute runs only after this
                // method returns, so the UI thread sees the finished value.
                mItems = mMailDataLoader.doLoad(getApplicationContext());
                return null;

            }

            @Override
            protected void onPostExecute(Boolean allSuccess) {
                try {
                    // If the dialog was closed before the download finished, the downloaded data
                    // is not shown.
                    if (dialog.isShowing()) {
                        applayInfoData();
                    }
                    // Any exception from the view updates, or from dismissing after the activity
                    // is gone, is caught and ignored.
                    dialog.dismiss();
                } catch (Exception ignored) {

                }
            }
        };
        updatetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    // 取得したデータを画面に反映
    void applayInfoData() {
        if (mItems == null) {
            // 取得に失敗した場合
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mItems.size() == 0) {
            // データがなかった場合
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }
        // データがある場合
        MailData item = mItems.get(0);

        // タイトルと本文を設定
        TextView textview = (TextView)findViewById(R.id.MailDetailTitle);
        textview.setText(item.Title);
        textview = (TextView)findViewById(R.id.MailDetailMsg);
        textview.setText(item.MainText);
    }
}
