/*
 * Shows the user's saved spots in two tabs, landmarks and places, each as a list whose rows can be
 * deleted after a confirm dialog. onCreate leads to DataUpdate, which may refresh landmark data on
 * a background task behind a progress dialog before DataUpdateComplete picks the starting tab.
 * Every tab choice goes through ButtonAction into Update, which rebuilds the list for mType. The
 * intent's extras can preselect a tab and a row, and that row is used only once, on the first
 * build of that tab.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class MyspotActivity2 extends CommonActivity {

    public static String BUNDLE_KEY_TYPE = "type";
    public static String BUNDLE_KEY_INDEX = "index";

    /**
     * BUNDLE_KEY_TYPE is read as an ordinal of this enum (0 Landmark, 1 Place, 2 Unknown), so
     * reordering it changes what callers' extras mean.
     */
    public enum Type {
        Landmark,
        Place,
        Unknown,
    };
    /**
     * Tab that Update builds; stays Unknown when both lists are empty and no usable intent type is
     * given, and then no list is shown.
     */
    private Type mType;
    private Type mBundleType;
    /**
     * Row to scroll to on the first build of the intent's tab; -1 means none, and it is reset to
     * -1 after that build.
     */
    private int mBundleIndex;

    /**
     * Lint's MissingSuperCall check is suppressed because the super call here is CommonActivity's
     * two-argument overload, which also takes the layout.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_myspot2);
        initLocationService();

        Init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("マイスポット");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void Init() {
        mType = Type.Unknown; // 初期化
        findViewById(R.id.listview).setVisibility(View.GONE);

        DataUpdate();
    }

    /**
     * selectNo is -1 for a plain display and the deleted row's old index after a delete; it
     * decides both the empty-list toast and the scroll target.
     */
    private void Update(int selectNo) {
        if (mType == Type.Landmark) {
            ListUpdateLandmark(selectNo);
        } else if (mType == Type.Place) {
            ListUpdatePlace(selectNo);
        }
    }

    private void DataUpdate() {
        // When no refresh is needed the rest runs right away here; otherwise DataUpdateComplete
        // waits for onPostExecute after the background Update.
        if (!JDSMySpotLandmarkDataManager.getInstance().UpdateIsNeed()) {
            DataUpdateComplete();
            return;
        }

        // データ更新開始
        new AsyncTask<Void, Void, Boolean>() {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(MyspotActivity2.this, false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                JDSMySpotLandmarkDataManager.getInstance().Update(MyspotActivity2.this);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dialog.dismissIfNeed();
                // Runs on the UI thread, so the view work in DataUpdateComplete is allowed here.
                DataUpdateComplete();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * With no data and no intent type the toast here is the only one, since ButtonAction(Unknown)
     * builds nothing. A usable intent type wins even over an empty tab: with 0 landmarks, 3 places
     * and extras type 0, index 2, the Landmark tab opens and its list method handles the empty
     * case.
     */
    private void DataUpdateComplete() {
        // Bundle初期化
        BundleInit();

        ArrayList<JDSMySpotData> landmarks = JDSMySpotDataManager.getInstance().Data(this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
        ArrayList<JDSMySpotData> places = JDSMySpotDataManager.getInstance().Data(this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE);

        if (!CommonUtil.isListEmpty(landmarks)) {
            mType = Type.Landmark;
        } else if (!CommonUtil.isListEmpty(places)) {
            mType = Type.Place;
        } else {
            // すべて0件の場合はメッセージ表示
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
        }

        // Bundleで種別が指定されていればそれを優先
        if (BundleIsValid()) {
            mType = mBundleType;
        }

        // ボタン初期化
        ButtonInit();

        // 初期化完了
        // ボタン押下で表示を書き換え
        ButtonAction(mType);
    }

    private void BundleInit() {
        mBundleType = Type.Unknown;
        mBundleIndex = -1;

        // Each call starts from Unknown and -1, so missing extras or a missing type key leave no
        // preselection; a type with no index is read but BundleIsValid rejects it.
        Bundle inBundle = getIntent().getExtras();
        if (inBundle == null) {
            return;
        }
        if (!inBundle.containsKey(BUNDLE_KEY_TYPE)) {
            return;
        }
        int type = inBundle.getInt(BUNDLE_KEY_TYPE);
        mBundleType = Type.values()[type];

        if (!inBundle.containsKey(BUNDLE_KEY_INDEX)) {
            return;
        }
        mBundleIndex = inBundle.getInt(BUNDLE_KEY_INDEX);

        LogManager.d(String.format("TYPE[%d] NO[%d]", mBundleType.ordinal(), mBundleIndex));
    }

    /**
     * True only while a real type and an index of 0 or more are held; the list methods set the
     * index back to -1, so this turns false after the first matching build.
     */
    private boolean BundleIsValid() {
        if (mBundleType == Type.Unknown) {
            return false;
        }
        if (mBundleIndex < 0) {
            return false;
        }

        return true;
    }

    /**
     * The tab bar appears only once a tab is chosen, but both listeners are set regardless; each
     * tap rebuilds the list through ButtonAction.
     */
    private void ButtonInit() {
        findViewById(R.id.button_layout).setVisibility(View.GONE);
        if (mType != Type.Unknown) {
            findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.button_landmark).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ButtonAction(Type.Landmark);
                    }
                });
        findViewById(R.id.button_place).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ButtonAction(Type.Place);
                    }
                });
    }

    /**
     * Passing -1 to Update asks for a fresh display: empty lists toast and no remembered row is
     * used.
     */
    private void ButtonAction(Type type) {
        if (type == Type.Unknown) {
            return;
        }

        if (type == Type.Landmark) {
            findViewById(R.id.button_landmark).setSelected(true);
            findViewById(R.id.button_place).setSelected(false);
        } else if (type == Type.Place) {
            findViewById(R.id.button_landmark).setSelected(false);
            findViewById(R.id.button_place).setSelected(true);
        }

        mType = type;
        Update(-1);
    }

    /**
     * Rows come from JDSMySpotLandmarkDataManager, but deletion goes through JDSMySpotDataManager,
     * so the row's ItemId is first mapped to its entry there.
     */
    private void ListUpdateLandmark(final int selectNo) {
        final ArrayList<LandmarkData> array = JDSMySpotLandmarkDataManager.getInstance().Landmarks(this.getApplicationContext());

        if (CommonUtil.isListEmpty(array)) {
            findViewById(R.id.listview).setVisibility(View.GONE);
            // 削除後の再表示でなければToast
            if (selectNo < 0) {
                Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // アダプターを使ってListViewに表示するデータと見た目を設定
        final LandmarkAdapter adapter =new LandmarkAdapter(this, 0, array,/* 削除時 */new LandmarkAdapter.OnMySpotDelete(){

            @Override
            public void OnDelete(final LandmarkData targetItem) {
                // ダイアログ表示
                AlertDialog.Builder dlg = new AlertDialog.Builder(MyspotActivity2.this);
                dlg.setTitle(R.string.myspot_title);
                dlg.setMessage(R.string.msg_delete_myspotitem_confirm);
                dlg.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // The index before removal becomes the rebuilt list's scroll target and
                        // suppresses the empty toast; if the item is not in array it is -1 and the
                        // rebuild acts as a fresh display.
                        int selectNo = array.indexOf(targetItem);

                        // DataManagerからもデータ削除
                        JDSMySpotData mySpotData = JDSMySpotDataManager.getInstance().ItemID2Data(MyspotActivity2.this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, targetItem.ItemId);
                        JDSMySpotDataManager.getInstance().DataRemove(MyspotActivity2.this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, mySpotData);

                        // リスト再表示
                        Update(selectNo);
                    }
                });
                // A null listener lets Cancel, back or an outside tap just close the dialog with
                // nothing deleted.
                dlg.setNegativeButton(R.string.common_cancel, null);
                dlg.setCancelable(true);
                AlertDialog alert = dlg.create();
                alert.show();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 選択したアイテムの取得
                LandmarkData item = array.get(position);
                Intent intent = new Intent(MyspotActivity2.this, LandmarkDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
                // Passed as the string "true", not as a boolean extra.
                intent.putExtra("MYSPOT_ITEM", "true");

                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        // 指定スクロール箇所へ
        if (BundleIsValid() && mBundleType == Type.Landmark) {
            // Reached only on the first build of the intent's tab: the index is used if it is
            // within the row count, and clearing it afterwards stops later tab switches and
            // deletes from jumping back here.
            if (mBundleIndex < listView.getCount()) {
                listView.setSelection(mBundleIndex);
            }

            mBundleIndex = -1;
        } else if (selectNo >= 0) {
            // After a delete the old index is clamped into 0..count-1: with 5 rows and row 4
            // deleted, 4 remain and row 3, the new last one, is selected.
            int index = CommonUtil.clampInt(selectNo, 0, listView.getCount() -1);
            listView.setSelection(index);
        }
    }

    /**
     * Same flow as the landmark list, except rows come straight from JDSMySpotDataManager, the row
     * object itself is removed without an id lookup, and rows get no tap action.
     */
    private void ListUpdatePlace(final int selectNo) {
        final ArrayList<JDSMySpotData> array = JDSMySpotDataManager.getInstance().Data(this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE);

        if (CommonUtil.isListEmpty(array)) {
            findViewById(R.id.listview).setVisibility(View.GONE);
            if (selectNo < 0) {
                Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // アダプターを使ってListViewに表示するデータと見た目を設定
        final JDSMySpotPlaceAdapter adapter = new JDSMySpotPlaceAdapter(this, 0, array,/* 削除時 */new JDSMySpotPlaceAdapter.OnMySpotDelete(){
            @Override
            public void OnDelete(final JDSMySpotData targetItem) {
                // ダイアログ表示
                AlertDialog.Builder dlg = new AlertDialog.Builder(MyspotActivity2.this);
                dlg.setTitle(R.string.myspot_title);
                dlg.setMessage(R.string.msg_delete_myspotitem_confirm);
                dlg.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        int selectNo = array.indexOf(targetItem);

                        // DataManagerからもデータ削除
                        JDSMySpotDataManager.getInstance().DataRemove(MyspotActivity2.this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, targetItem);

                        // リスト再表示
                        Update(selectNo);
                    }
                });
                dlg.setNegativeButton(R.string.common_cancel, null);
                dlg.setCancelable(true);
                AlertDialog alert = dlg.create();
                alert.show();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);

        // 指定スクロール箇所へ
        if (BundleIsValid() && mBundleType == Type.Place) {
            if (mBundleIndex < listView.getCount()) {
                listView.setSelection(mBundleIndex);
            }

            mBundleIndex = -1;
        } else if (selectNo >= 0) {
            int index = CommonUtil.clampInt(selectNo, 0, listView.getCount() -1);
            listView.setSelection(index);
        }
    }
}
