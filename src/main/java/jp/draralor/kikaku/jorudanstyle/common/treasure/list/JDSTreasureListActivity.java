/*
 * Lists all treasures. DataLoad asks JDSTreasureDataLoader for every item (Get with a null ID) in
 * a background task behind a progress dialog, then DataLoadComplete sets a JDSTreasureAdapter on
 * listview. Tapping a row opens JDSTreasureDetailActivity with only that row's mItemID; the detail
 * screen reloads the item itself. The point button opens JDSTreasurePointActivity. A null result
 * shows a network-error toast and an empty list a no-contents toast; in both cases no adapter is
 * set.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.point.JDSTreasurePointActivity;

/**
 * 宝箱リスト
 */
public class JDSTreasureListActivity extends CommonActivity {
    /**
     * 宝箱リスト画面
     * @param savedInstanceState
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_treasure_list, false);

        // The load is started before the point button is wired. The list itself is filled later,
        // from the task's onPostExecute.
        DataLoad();

        UIInit();
    }

    /**
     * アプリの表示
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * UIの初期化処理
     */
    private void UIInit(){
        findViewById(R.id.button_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.d("");
                startActivity(JDSTreasureListActivity.this, JDSTreasurePointActivity.class, true);
            }
        });
    }

    /**
     * リスト検索
     */
    @SuppressLint("NewApi")
    private void DataLoad(){

        // Follows the same pattern as the detail screen: the dialog and result list are task
        // fields, with array written in the background and read in onPostExecute.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            JDSProgressDialog dialog;
            ArrayList<JDSTreasureData> array;
            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureListActivity.this, JDSTreasureListActivity.this.ID(), false);
                dialog.show();
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
                // リストからのデータロードはGETでのロードのみ
                array = loader.load(JDSTreasureListActivity.this, JDSTreasureDataLoader.Type.Get, null);
                // The returned flag is always true and is ignored; a failure shows up as a null
                // array.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                DataLoadComplete(array);
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * リストのロード完了後処理：非同期を行う場合の処理
     * @param array
     */
    private void DataLoadComplete(ArrayList<JDSTreasureData> array){
        // 取得失敗時
        if(array == null){
            // A null array means the load failed, while an empty one means there is nothing to
            // show; each gets its own toast.
            Toast.makeText(this,R.string.err_msg_network_error2,Toast.LENGTH_SHORT).show();
            return;
        }

        if(CommonUtil.isListEmpty(array)){
            Toast.makeText(this,R.string.err_msg_no_contents,Toast.LENGTH_SHORT).show();
            return;
        }

        // The resource argument 0 is not used for rows, because JDSTreasureAdapter.getView
        // inflates view_treasure_listitem itself.
        JDSTreasureAdapter arrayAdapter = new JDSTreasureAdapter(this, 0, array);
        ListView listView = (ListView)findViewById(R.id.listview);

        listView.setAdapter(arrayAdapter);

        //リスト行のクリック定義
        final ArrayList<JDSTreasureData> datalist = array;
        // The listener captures the same list the adapter shows, and no header views are added
        // here, so the clicked position indexes it directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //データがない場合は処理を行わず抜ける
                if(CommonUtil.isListEmpty(datalist)){
                    return;
                }

                //データ処理
                JDSTreasureData data = datalist.get(position);
                Intent intent = new Intent(JDSTreasureListActivity.this, JDSTreasureDetailActivity.class);
                // Only the ID is passed; JDSTreasureDetailActivity closes itself if the ID is
                // empty.
                intent.putExtra("ITEM_ID", data.mItemID);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }
}
