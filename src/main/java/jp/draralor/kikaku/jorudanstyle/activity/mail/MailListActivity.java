/*
 * Lists disaster mails. onCreate starts loadDataOnBackground, which resets mItems, shows a
 * progress dialog, and downloads the list on the thread pool. Back on the UI thread, it calls
 * loadDataFinishOnMainThread only while the dialog is still showing. That method shows a toast for
 * a failed or empty download, or binds MailDataAdapter to the list view. Tapping a row opens
 * MailDetailActivity with the row's ItemId as "ITEM_ID", the extra that screen needs to stay open.
 * mItems is shared by the background task, the adapter and the click listener.
 */
package jp.draralor.kikaku.jorudanstyle.activity.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/**
 *
 * 防災メールの一覧画面
 *
 */
public class MailListActivity extends CommonActivity {

    /**
     * Null after a failed download, and empty while a load is still running.
     */
    private List<MailData> mItems;

    // 画面表示
    @SuppressLint("MissingSuperCall")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_mail_list);

        // バックグラウンドでデータロード
        loadDataOnBackground();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("防災メール一覧");
    }

    // バックグラウンドでデータロード
    @SuppressLint("NewApi")
	public void loadDataOnBackground() {
        // 表示データ全クリア
        mItems = new ArrayList<MailData>();
        // バックグラウンドでデータを取得
        final AsyncTask<Void, Void, Boolean> updatetask = new AsyncTask<Void, Void, Boolean>() {
            // 通信サービス動作中の表示設定
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(MailListActivity.this, true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                MailDataLoader loader = new MailDataLoader();
                // Written on the background thread; null here means the download or the parsing
                // failed.
                mItems = loader.doLoadList(getApplicationContext());

                return true;
            }

            @Override
            protected void onPostExecute(Boolean allSuccess) {
                try {
                    // If the dialog was already closed, the downloaded list is not bound to the
                    // view.
                    if (dialog.isShowing()) {
                        // メイン表示スレッドのリスナーを呼出
                        loadDataFinishOnMainThread();
                    }
                    // Exceptions from binding the list or dismissing the dialog are caught and
                    // ignored.
                    dialog.dismiss();
                } catch (Exception ignored) {

                }
            }
        };
        updatetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // 取得したデータを画面に反映
    void loadDataFinishOnMainThread() {
        if (mItems == null) {
            // ダウンロードに失敗
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mItems.size() == 0) {
            // データがなかった場合
            Toast.makeText(this, R.string.hazard_mail_nocontents, Toast.LENGTH_SHORT).show();
            return;
        }
        // メールリストビューアダプター作成
        MailDataAdapter adapter = new MailDataAdapter(this, 0, mItems);
        ListView listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the list position directly; the list stays the same until the next load
                // replaces the field.
                MailData item = mItems.get(position);
                // 防災メールの詳細画面を起動
                Intent intent = new Intent(MailListActivity.this, MailDetailActivity.class);
                // "ITEM_ID" must match the key MailDetailActivity checks, or that screen closes
                // immediately.
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    public class MailDataAdapter extends ArrayAdapter<MailData> {
        // XMLをパースしてViewを生成するためのクラス
        private LayoutInflater layoutInflater_;

        // コンストラクタ
        public MailDataAdapter(Context context, int textViewResourceId, List<MailData> objects) {
            super(context, textViewResourceId, objects);

            // 親のLayoutInflaterを元にパースクラスを生成
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 1行内容データの取得
            MailData item = this.getItem(position);

            // 指定した行のViewを取得
            View view;
            // A recycled row view is reused when the list view supplies one; a new view is
            // inflated only when none is given.
            if (null == convertView) {
                // 受け取ったビューがnullなら新しくビューを生成
                view = layoutInflater_.inflate(R.layout.info_list_item, null);
            } else {
                view = convertView;
            }

            // レイアウトはINFOを使い回し
            TextView dateview = (TextView) view.findViewById(R.id.info_list_item_date);
            // The date view is left untouched when Received is null.
            if (item.Received != null) {
                // The date part comes from CalendarUtil.string2. The time part uses the device's
                // time format, so it follows the user's 12- or 24-hour setting.
                String s = CalendarUtil.string2(getContext(), item.Received) + " " + DateFormat.getTimeFormat(MailListActivity.this).format(item.Received.getTime());
                dateview.setText(s);
            }
            TextView txtview = (TextView) view.findViewById(R.id.info_list_item_title);
            txtview.setText(item.Title);

            return view;
        }
    }
}
