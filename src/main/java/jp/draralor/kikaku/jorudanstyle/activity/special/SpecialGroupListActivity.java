/*
 * Shows the list of special groups. onCreate inflates the layout through CommonActivity and starts
 * DataLoad. DataLoad runs a loader set to the group-header type on the thread pool while a
 * progress dialog is shown. DataLoadComplete then shows a toast for a null or empty result;
 * otherwise it binds SpecialAdapter and wires taps to open SpecialListActivity. mSpecialItems is
 * written on the background thread and read on the UI thread only after loading ends.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class SpecialGroupListActivity extends CommonActivity {

    /**
     * Holds the loader result after doInBackground; null is treated as a network error and an
     * empty list as no contents.
     */
    private List<SpecialData> mSpecialItems;

    /**
     * 画面起動時に呼ばれる
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // 親クラスのonCreate()を呼び出し
        super.onCreate(savedInstanceState, R.layout.activity_special_group_list);

        // リスト表示用のデータロード
        DataLoad();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 画面記録
        JDSTrackingManager.getInstance().sendScreenName("スペシャルグループ一覧");
    }

    /**
     * リスト表示用データを取得する
     */
    @SuppressLint("NewApi")
    private void DataLoad() {

        // Declared final so the anonymous AsyncTask can capture it.
        final SpecialDataLoader loader = new SpecialDataLoader();

        // コンテンツ種別をグループヘッダに指定する
        loader.setContentsType(SpecialDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);

        // 一度空のインスタンスを保持しておく
        mSpecialItems = new ArrayList<SpecialData>();

        // The String result type carries nothing, because doInBackground always returns null.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // ProgressDialog表示
                dialog = new JDSProgressDialog(SpecialGroupListActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread and replaces the empty list set above; onPostExecute
                // reads the field on the UI thread afterwards.
                mSpecialItems = loader.doLoadSpecial(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // The list is only bound if the dialog is still showing when loading ends; if
                    // it was closed earlier, the screen stays empty.
                    if (dialog.isShowing()) {
                        // データロード完了処理
                        DataLoadComplete();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    // Any exception from binding or dismissing is only printed, so the user gets
                    // no message.
                    e.printStackTrace();
                }
            }
        };

        // task実行
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * データロード完了時の処理
     */
    private void DataLoadComplete() {
        if (mSpecialItems == null) {
            // 通信エラー
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSpecialItems.size() == 0) {
            // コンテンツなし
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }
        // SpecialAdapterインスタンス生成
        SpecialAdapter adapter = new SpecialAdapter(this, 0, mSpecialItems);

        // リストビューアダプタの登録
        ListView listView = (ListView) this.findViewById(jp.draralor.kikaku.jorudanstyle.R.id.special_group_list_view);
        listView.setAdapter(adapter);

        // リストビュータップ時のイベント
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // 選択されたアイテムを取り出す
                SpecialData data = mSpecialItems.get(position);

                // スペシャルグループID を取り出して、SpecialListActivityへ遷移
                Intent intent = new Intent(SpecialGroupListActivity.this, SpecialListActivity.class);
                // The "GROUP_ID" key must match the extra that SpecialListActivity reads, or that
                // screen finishes at once.
                intent.putExtra("GROUP_ID", data.ItemId);
                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

}
