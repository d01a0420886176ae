package jp.draralor.kikaku.jorudanstyle.common.infobase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * List screen shared by the InfoBase contents (information, flyers, recruiting).
 * Subclasses override UpdateList() to set the title, dataLoader.APIURL / JSONRoot,
 * InfoBaseData.imageAPIURL and detailClass, then call super.UpdateList() which loads and shows the
 * list. A row tap opens detailClass with the row's "ITEM_ID".
 */
public class InfoBaseActivity extends CommonActivity {

    public InfoBaseDataLoader dataLoader;
    public Class<?> detailClass;

    private List<InfoBaseData> mItems;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass takes the layout id, so this call stands in for setContentView.
        super.onCreate(savedInstanceState, R.layout.activity_infobase);

        dataLoader = new InfoBaseDataLoader();	//データロード用のクラス

        //データ更新
        UpdateList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * リスト表示用データを取得する
     */
    @SuppressLint("NewApi")
    public void UpdateList() {
        // 一度空のインスタンスを保持しておく
        mItems = new ArrayList<InfoBaseData>();

        new AsyncTask<Void, Void, String>() {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(InfoBaseActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... unused) {
                // A null result here is treated as a network error on completion.
                mItems = dataLoader.doLoad(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // Results are applied only while the dialog is still up; the dialog is
                    // dismissed afterwards in either case.
                    if (dialog.isShowing()) {
                        UpdateListComplete();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * データロード完了時の処理
     */
    void UpdateListComplete() {
        if (mItems == null) {
            // 通信エラー
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mItems.size() == 0) {
            // コンテンツなし
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }

        InfoBaseAdapter adapter = new InfoBaseAdapter(this, 0, mItems);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No detail screen set means rows are not clickable.
                if (detailClass == null) {
                    return;
                }
                // The position indexes mItems directly, so the adapter must be built on this same
                // list.
                InfoBaseData item = mItems.get(position);

                // 詳細画面へ
                Intent intent = new Intent(InfoBaseActivity.this, detailClass);
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    /**
     * Rows: date and title (info_list_item).
     */
    public class InfoBaseAdapter extends ArrayAdapter<InfoBaseData> {
        // XMLをパースしてViewを生成するためのクラス
        private LayoutInflater layoutInflater_;

        public InfoBaseAdapter(Context context, int textViewResourceId, List<InfoBaseData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InfoBaseData item = this.getItem(position);

            if (null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.info_list_item, null);
            }

            //日付
            TextView dateview = (TextView) convertView.findViewById(R.id.info_list_item_date);
            // Cleared when there is no date, so a recycled row does not keep another item's date.
            if (item.Date != null) {
                dateview.setText(CalendarUtil.string(getContext(), item.Date));
            } else {
                dateview.setText("");
            }
            //タイトル
            TextView txtview = (TextView) convertView.findViewById(R.id.info_list_item_title);
            txtview.setText(item.Title);

            return convertView;
        }
    }
}
