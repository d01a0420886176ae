/*
 * Shows the items of one special group under a header taken from the group's own entry. onCreate
 * requires a GROUP_ID extra and finishes without it. It passes the id to two loaders, one as group
 * id and one as item id, then calls DataLoad, which fetches both lists on one background task
 * behind a progress dialog. DataLoadComplete binds the list and wires taps to
 * SpecialDetailActivity. It also fills the header logo and text from the first header entry,
 * records the screen name and resizes the list view.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class SpecialListActivity extends CommonActivity {

    /**
     * Loads the items that belong to the group.
     */
    private SpecialDataLoader mSpecialDataLoader;
    /**
     * Loads the group's own entry, whose first element supplies the header logo, title, text and
     * tracking values.
     */
    private SpecialDataLoader mSpecialDataLoaderForHeader;

    private List<SpecialData> mSpecialItems;
    private List<SpecialData> mSpecialItemsHeader;

    /**
     * 画面起動時に呼ばれる
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // 親クラスのonCreate()を呼び出し
        super.onCreate(savedInstanceState, R.layout.activity_special_list);

        //スペシャルアイテム取得用ローダ作成
        mSpecialDataLoader = new SpecialDataLoader();
        mSpecialDataLoaderForHeader = new SpecialDataLoader();

        //　アクティビティの起動インテントを取得
        Intent intent = getIntent();

        // エクストラ情報を取得する
        Bundle extras = intent.getExtras();
        // Without the extra, the activity finishes, and the return keeps DataLoad from running.
        if (extras != null && extras.containsKey("GROUP_ID"))
        {
            // スペシャルグループIDを取得する
            String groupId = extras.getString("GROUP_ID");
            // グループIDをセット
            mSpecialDataLoader.setGroupId(groupId);
            // The same id is set as an item id here, so this loader fetches the group entry itself
            // rather than its members.
            mSpecialDataLoaderForHeader.setItemId(groupId);
        }
        else
        {
            finish();
            return;
        }

        // リスト表示用のデータロード
        DataLoad();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start this list is still the empty one DataLoad just set, so nothing is
        // sent here and DataLoadComplete records the screen instead. On later starts the loaded
        // header supplies the id and title.
        if(!CommonUtil.isListEmpty(mSpecialItemsHeader)) {
            SpecialData data = mSpecialItemsHeader.get(0);
            // 画面記録
            JDSTrackingManager.getInstance().sendScreenName("スペシャルコンテンツ一覧", new ArrayList<String>(Arrays.asList(data.ItemId, data.Title)));
        }
    }

    /**
     * リスト表示用データを取得する
     */
    @SuppressLint("NewApi")
    private void DataLoad() {

        // 一度空のインスタンスを保持しておく
        mSpecialItems = new ArrayList<SpecialData>();
        // Setting an empty list first also means onStart never sees null before loading ends.
        mSpecialItemsHeader = new ArrayList<SpecialData>();

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // ProgressDialog表示
                dialog = new JDSProgressDialog(SpecialListActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // The two loads run one after the other on the same background thread, and either
                // may return null.
                mSpecialItems = mSpecialDataLoader.doLoadSpecial(getApplicationContext());
                mSpecialItemsHeader = mSpecialDataLoaderForHeader.doLoadSpecial(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (dialog.isShowing()) {
                        // データロード完了処理
                        DataLoadComplete();
                    }
                    dialog.dismissIfNeed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // task実行
        task.execute();
    }

    /**
     * データロード完了時の処理
     */
    private void DataLoadComplete() {
        // A null from either load counts as a network error. An empty item list is not rejected
        // here and is bound as an empty list.
        if (mSpecialItems == null || mSpecialItemsHeader == null) {
            // 通信エラー
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // SpecialAdapterインスタンス生成
        SpecialAdapter adapter = new SpecialAdapter(this, 0, mSpecialItems);

        // リストビューアダプタの登録
        final ListView listView = (ListView) this.findViewById(jp.draralor.kikaku.jorudanstyle.R.id.special_list_view);
        listView.setAdapter(adapter);

        // リストビュータップ時のイベント
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // 選択されたアイテムを取り出す
                SpecialData data = mSpecialItems.get(position);

                // 選択されたアイテムのIDを取り出して、SpecialDetailActivityへ遷移
                Intent intent = new Intent(SpecialListActivity.this, SpecialDetailActivity.class);
                intent.putExtra("ITEM_ID", data.ItemId);
                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        // The logo is requested with size parameter 1024; if the bitmap comes back null, the
        // ImageView keeps whatever it already shows.
        if (!mSpecialItemsHeader.isEmpty() && mSpecialItemsHeader.get(0).LogoImageUrl != null) {
            //ヘッダに画像を表示
            final ImageView iv = (ImageView) findViewById(R.id.SpecialTitleImageView);
            final String url = JDSImageManager.URLAddSizeParam(mSpecialItemsHeader.get(0).LogoImageUrl, 1024);
            JDSImageManager.getInstance().LoadAsync(url, new JDSImageManagerListener() {
                @Override
                public void OnLoadFinished(Bitmap bmp) {
                    if (bmp == null) {
                        // 読み込み失敗
                        return;
                    }
                    // 読み込んだ画像を表示
                    iv.setImageBitmap(bmp);
                }
            });
        }
        // The text block is made visible only when MainText is non-empty; otherwise layout_text
        // keeps the visibility set by the layout.
        if (!mSpecialItemsHeader.isEmpty() && !StringUtil.isEmpty(mSpecialItemsHeader.get(0).MainText)) {
            //外枠を表示
            findViewById(R.id.layout_text).setVisibility(View.VISIBLE);

            //タイトル・テキストをセット
            TextView title = (TextView) findViewById(R.id.title);
            TextView desc = (TextView) findViewById(R.id.desc);
            title.setText(mSpecialItemsHeader.get(0).Title);
            desc.setText(mSpecialItemsHeader.get(0).MainText);
        }

        // Records the screen on the first load, because onStart ran before the header existed.
        if(!CommonUtil.isListEmpty(mSpecialItemsHeader)) {
            SpecialData data = mSpecialItemsHeader.get(0);
            // 画面記録
            JDSTrackingManager.getInstance().sendScreenName("スペシャルコンテンツ一覧", new ArrayList<String>(Arrays.asList(data.ItemId, data.Title)));
        }

        // Called last, after the adapter is attached, so the height is worked out from the bound
        // rows.
        CommonUtil.updateListViewHeight(listView, adapter);
    }

}
