/*
 * Shows one treasure's details for the ITEM_ID extra. onCreate clears and hides every optional
 * part in UIInit, then DataLoad runs JDSTreasureDataLoader in a JDSAsyncTask behind a progress
 * dialog. On completion, UIUpdate fills the screen from the first returned item and reveals only
 * the parts whose fields are non-empty. It also wires the route, web and phone buttons. A null
 * result shows a network-error toast and an empty list a no-contents toast; both leave the cleared
 * layout in place.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;

/**
 * 宝箱詳細
 */
public class JDSTreasureDetailActivity extends CommonActivity {
    /**
     * 宝箱詳細画面
     * @param savedInstanceState
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_treasure_detail, false);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        String itemID = JDSBundleUtil.getString(bundle, "ITEM_ID");
        // A missing or empty ITEM_ID closes the screen before any UI setup or loading.
        if(StringUtil.isEmpty(itemID) == true) {
            LogManager.e("item id is empty.");
            finish();

            return;
        }

        // UIの初期化
        UIInit();
        // データのロード
        DataLoad(itemID);

    }

    /**
     * アプリの表示
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 検索処理
     */
    @SuppressLint("NewApi")
    private void DataLoad(final String itemID){

        // The dialog and result list live on the task object: array is written in doInBackground
        // and read in onPostExecute.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            JDSProgressDialog dialog;
            ArrayList<JDSTreasureData> array;
            @Override
            protected void onPreExecute() {
                // The dialog is shown before the work starts and dismissed in onPostExecute,
                // before the UI is updated.
                dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureDetailActivity.this, JDSTreasureDetailActivity.this.ID(), false);
                dialog.show();
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
                // 詳細画面からのデータロードはGETでのロードのみ
                array = loader.load(JDSTreasureDetailActivity.this, JDSTreasureDataLoader.Type.Get, itemID);
                // Always returns true, and onPostExecute ignores the flag; success or failure is
                // carried only by array.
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
        UIUpdate(array);
    }

    /**
     * UIの初期化
     */
    private void UIInit() {
        // UIInit hides every optional view, and UIUpdate reveals only what has data, so a failed
        // or empty load leaves these hidden.
        TextView textView = (TextView)findViewById(R.id.textview_title);
        textView.setText("");

        textView = (TextView)findViewById(R.id.textview_detail);
        textView.setText("");

        findViewById(R.id.textview_yomi).setVisibility(View.GONE);
        findViewById(R.id.textview_detail).setVisibility(View.GONE);
        findViewById(R.id.table).setVisibility(View.GONE);
        findViewById(R.id.tablerow_businesshours).setVisibility(View.GONE);
        findViewById(R.id.tablerow_holiday).setVisibility(View.GONE);
        findViewById(R.id.tablerow_zipcode).setVisibility(View.GONE);
        findViewById(R.id.tablerow_address).setVisibility(View.GONE);
        findViewById(R.id.tablerow_tel).setVisibility(View.GONE);
        findViewById(R.id.tablerow_url).setVisibility(View.GONE);
    }

    /**
     * UIの更新
     */
    private void UIUpdate(ArrayList<JDSTreasureData> array) {
        // 取得失敗時
        if(array == null){
            Toast.makeText(this,R.string.err_msg_network_error2,Toast.LENGTH_SHORT).show();
            return;
        }
        if(CommonUtil.isListEmpty(array)){
            Toast.makeText(this,R.string.err_msg_no_contents,Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first item is shown, even if the loader returns more.
        final JDSTreasureData data = array.get(0);

        //タイトル
        TextView textView = (TextView)findViewById(R.id.textview_title);
        textView.setText(data.mName);

        // 読み
        if(!StringUtil.isEmpty(data.mYomi) && !StringUtil.isEqual(data.mName, data.mYomi)){
            findViewById(R.id.textview_yomi).setVisibility(View.VISIBLE);
            textView = (TextView)findViewById(R.id.textview_yomi);
            textView.setText(data.mYomi);
        }

        //画像処理
        DetailImageView detailImageView = (DetailImageView)findViewById(R.id.detailImageView);
        // mAreaImageId comes from CommonActivity and is passed through to the image helper
        // together with the item.
        DetailImageViewUtil.ImageSet(detailImageView, data,  mAreaImageId);

        //説明処理
        if(!StringUtil.isEmpty(data.mExplanation)) {
            textView = (TextView) findViewById(R.id.textview_detail);
            textView.setText(data.mExplanation);
            findViewById(R.id.textview_detail).setVisibility(View.VISIBLE);
        }

        //情報表部分
        int tablerow_count = 0;
        //営業時間
        if(!StringUtil.isEmpty(data.mBusinessHours)) {
            // Each non-empty field reveals its table row and increments tablerow_count, which
            // decides below whether the table itself is shown.
            findViewById(R.id.tablerow_businesshours).setVisibility(View.VISIBLE);
            textView = (TextView) findViewById(R.id.textview_businesshours);
            textView.setText(data.mBusinessHours);
            tablerow_count++;
        }

        //住所
        if(!StringUtil.isEmpty(data.mAddress)) {
            findViewById(R.id.tablerow_address).setVisibility(View.VISIBLE);
            textView = (TextView) findViewById(R.id.textview_address);
            textView.setText(data.mAddress);
            tablerow_count++;
        }

        //電話番号
        if(!StringUtil.isEmpty(data.mTel)) {
            findViewById(R.id.tablerow_tel).setVisibility(View.VISIBLE);
            textView = (TextView) findViewById(R.id.textview_tel);
            textView.setText(data.mTel);
            tablerow_count++;
        }

        //郵便番号
        if(!StringUtil.isEmpty(data.mZipCode)) {
            findViewById(R.id.tablerow_zipcode).setVisibility(View.VISIBLE);
            textView = (TextView) findViewById(R.id.textview_zipcode);
            textView.setText(data.mZipCode);
            tablerow_count++;
        }

        //URL
        if(!StringUtil.isEmpty(data.mURL)) {
            findViewById(R.id.tablerow_url).setVisibility(View.VISIBLE);
            textView = (TextView) findViewById(R.id.textview_url);
            textView.setText(data.mURL);
            tablerow_count++;
        }

        //休日
        if(!StringUtil.isEmpty(data.mHoliday)) {
            findViewById(R.id.tablerow_holiday).setVisibility(View.VISIBLE);
            textView = (TextView) findViewById(R.id.textview_holiday);
            textView.setText(data.mHoliday);
            tablerow_count++;
        }

        //リスト行分表示がある場合のみ、テーブルを表示する
        if(tablerow_count > 0) {
            // If only the phone number is set, the count is 1 and the table is shown; with no
            // fields, it stays GONE from UIInit.
            findViewById(R.id.table).setVisibility(View.VISIBLE);
        }

        //経路ボタンセットする
        DetailButtonFrameSetVisible(View.VISIBLE);
        // The button frame is shown, while the map and route buttons are set to GONE; the route
        // click listener is still attached below.
        DetailButtonMapSetVisible(View.GONE);
        DetailButtonRouteSetVisible(View.GONE);

        DetailButtonRouteSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JDSTreasureDetailActivity.this, NorikaeTouchActivity.class);
                // The route target is passed as data.mLatLon.toString() with run mode 1; mLatLon
                // must be non-null when the click happens.
                intent.putExtra("TO_LATLON", data.mLatLon.toString());
                intent.putExtra("TO_NAME", data.mName);
                intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));
                JDSTreasureDetailActivity.this.startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        //マイスポットボタン
        DetailButtonMySpotSetVisible(View.GONE);

        // 公式webボタン：URLが存在する場合は表示
        final String URL = data.mURL;
        // The web button's visibility and listener are set only when a URL exists; otherwise this
        // method leaves them untouched.
        if (!StringUtil.isEmpty(URL)) {
            DetailButtonWebSetVisible(View.VISIBLE);
            DetailButtonWebSetOnClicListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    launchWebBrowser(URL);
                }
            });
        }

        //電話ボタン
        final String tel = UIUtil.firstURL((TextView) findViewById(R.id.textview_tel));
        // The dial target is read from the text shown in textview_tel through UIUtil.firstURL, not
        // from data.mTel, so it depends on that row having been filled above.
        if(!StringUtil.isEmpty(tel) ){
            DetailButtonTelSetVisible(View.VISIBLE);
            DetailButtonTelSetOnClicListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDialActivity(tel);
                }
            });
        }
    }
}
