/*
 * Shows a list of disaster information items filtered by area, a starred-only flag and a keyword,
 * and opens a detail screen when a row is tapped. The area picker, the star and all buttons and
 * the search field write into the shared DisasterInfoDataLoader fields and then call DataLoad.
 * DataLoad fetches on a pool thread and hands the result to DataLoadComplete on the main thread. A
 * generation counter lets only the newest of overlapping loads reach the list. While the screen is
 * resumed, a Handler loop asks for automatic reloads, which DataLoad lets through only after a
 * minute has passed and only when the device is online.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class DisasterInfoActivity extends CommonActivity implements TextView.OnEditorActionListener, CategoryManager.OnCategorySelect, View.OnClickListener, TextWatcher {

    // カテゴリ選択
    CategoryManager mCategoryManager;
    /**
     * Minimum gap in milliseconds between automatic loads; the reload loop reposts itself every
     * _AUTO_UPDATE_INTERVAL / 60 = 1000 ms, and DataLoad drops the automatic requests that come
     * sooner than this.
     */
    private static final int _AUTO_UPDATE_INTERVAL = 60000;//1分
    EditText editText;
    InputMethodManager inputMethodManager;
    /**
     * Root drawer layout; onEditorAction moves focus here and uses its window token to hide the
     * keyboard.
     */
    DrawerLayout mainLayout;

    /**
     * Created anew in each AutoReloadInit; mRunnable reposts itself on it until AutoReloadFinalize
     * removes it in onPause.
     */
    Handler mHandler;
    Runnable mRunnable;

    /**
     * Holds the current filter (area, star flag, keyword) between loads; each DataLoad reads these
     * fields through doLoad on a background thread.
     */
    DisasterInfoDataLoader dataLoader;

    /**
     * The two-argument super.onCreate belongs to CommonActivity and takes the layout, and the
     * framework's one-argument form is not called directly, so lint's super-call check is
     * suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_disaster_info);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//キーボードは自動で開かない
        // Starting the clock here means no automatic load can run within the first minute; the
        // initial load below stamps it again.
        mLastLoadDate = new Date();

        mainLayout = (android.support.v4.widget.DrawerLayout) findViewById(R.id.drawer_layout);
        this.editText = (EditText) findViewById(R.id.editText);

        this.editText.setOnEditorActionListener(this);
        this.editText.addTextChangedListener(this);

        this.inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);

        dataLoader = new DisasterInfoDataLoader();

        mCategoryManager = new CategoryManager(this);
        mCategoryManager.setOnCategorySelect(this);

        ((ImageButton) findViewById(R.id.button_select_area)).setOnClickListener(this);//エリア選択
        ((Button) findViewById(R.id.button_star)).setOnClickListener(this);
        ((Button) findViewById(R.id.button_all)).setOnClickListener(this);

        mCategoryManager.setUpperArrowPos(5, 0.045f);

        mCategoryManager.ShowCategory(0, this, false);
        // Seeds the area filter with the first entry of getAreasD(); setSelectAreaTextView also
        // starts the first load, with the progress dialog.
        setSelectAreaTextView(mCategoryManager.getAreasD()[0]);

        ((Button) findViewById(R.id.button_traffic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisasterInfoActivity.this, DisasterInfoTrafficActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        findViewById(R.id.editTextClearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field goes through afterTextChanged, which reloads with an empty
                // keyword.
                editText.getEditableText().clear();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("災害情報一覧");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The reload loop runs only while the activity is in the foreground; onPause stops it.
        AutoReloadInit();
    }


    @Override
    protected void onPause() {
        super.onPause();

        AutoReloadFinalize();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the layout's buttons; the star button keeps the
        // current keyword and area and only adds the LEVEL001 filter.
        if (v == findViewById(R.id.button_star)) {
            dataLoader.isStar = true;
            DataLoad(true, false);
        }
        if (v == findViewById(R.id.button_all)) {
            dataLoader.isStar = false;
            // If the field held text, clearing it runs afterTextChanged, which starts a load with
            // no dialog; the DataLoad call on the next line takes a newer generation, so only its
            // result is shown.
            editText.getEditableText().clear();
            DataLoad(true, false);
        }

        if (v == findViewById(R.id.button_select_area)) {
            onClickSelectArea();
        }
    }

    public void onClickSelectArea() {
        // Opens the area picker; OnSelect applies a pick only when dataType is 5.
        mCategoryManager.ShowCategory(5, this, false);
    }

    @Override
    public void OnSelect(final int dataType, CategoryManager.CodeAndName area) {
        // Any other dataType is ignored.
        switch (dataType) {
            case 5: // エリア
                setSelectAreaTextView(area);
                break;
        }
    }

    public void setSelectAreaTextView(CategoryManager.CodeAndName area) {
        ((TextView) findViewById(R.id.text_select_area)).setText(getString(R.string.common_area) + " : " + area.Name);
        // Changing the area always triggers a non-automatic load with a dialog, so errors and
        // empty results are reported by toast.
        dataLoader.area = area.Code;

        DataLoad(true, false);
    }

    private void AutoReloadInit() {
        LogManager.d("");
        // Built in onResume, so this Handler and its runnable run on the main thread.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                LogManager.d("");
                // Runs as an automatic load, which returns at once unless a minute has passed
                // since mLastLoadDate and the network is reachable.
                DataLoad(true, true);
                mHandler.postDelayed(mRunnable, _AUTO_UPDATE_INTERVAL / 60);
            }
        };


        // The first run is immediate; it fetches only if the last load is at least a minute old,
        // for example when returning from another screen after a while.
        mHandler.post(mRunnable);
    }

    private void AutoReloadFinalize() {
        LogManager.d("");
        // Removing the pending post ends the self-reposting chain; a new Handler and runnable are
        // built on the next resume.
        mHandler.removeCallbacks(mRunnable);
    }


    /**
     * Start time of the most recent load of any kind, so a manual load also pushes the next
     * automatic one back by a minute.
     */
    Date mLastLoadDate;
    /**
     * Reset to an empty list when each load starts, and replaced by the task's result only if that
     * task is still the newest; that result is null when the load failed.
     */
    private List<DisasterInfoData> items;
    /**
     * Incremented by each DataLoad; tasks on the pool executor can finish out of order, and a task
     * whose captured number no longer matches discards its result.
     */
    private int mLoadGeneration;

    /**
     * executeOnExecutor needs API level 11, hence the suppression.
     */
    @SuppressLint("NewApi")
    void DataLoad(final boolean isWaitDialog, boolean isAuto) {
        if (isAuto) {
            //前回の読み込みから1分経っていなければ更新しない
            if (CommonUtil.diffMilliSecond(mLastLoadDate, new Date()) < _AUTO_UPDATE_INTERVAL) {
                return;
            }

            //オフライン時は更新しない
            if (JDSNetworkUtil.status(this) == JDSNetworkUtil.ReachabilityStatus.Not) {
                return;
            }
        }

        LogManager.d("load isAuto:" + isAuto);

        // Stamped before the request rather than on completion, so a slow or failed load still
        // counts toward the one-minute gap.
        mLastLoadDate = new Date();

        items = new ArrayList<DisasterInfoData>();
        final int generation = ++mLoadGeneration;
        new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog = null;
            List<DisasterInfoData> result = null;

            @Override
            protected void onPreExecute() {
                // Loads started by typing pass false and run without a dialog.
                if (isWaitDialog == false) {
                    return;
                }

                dialog = new JDSProgressDialog(DisasterInfoActivity.this, true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread because doLoad performs a synchronous network call; the
                // result is kept by this task and applied on the main thread in onPostExecute.
                result = dataLoader.doLoad(getApplicationContext());
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                if (!success) {
                    return;
                }

                try {
                    // The dialog is closed before the generation check, so a superseded task still
                    // removes its own dialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (generation != mLoadGeneration) {
                        return;
                    }
                    items = result;

                    // The original flags are passed on so DataLoadComplete can decide whether
                    // failures are reported or ignored.
                    DataLoadComplete(isWaitDialog, isAuto);

                } catch (final Exception e) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Chooses the display from items and the flags: a manual load with a dialog that got null
     * hides the list and shows a network error toast, and one that got an empty list shows a
     * no-contents toast. An automatic load that got null or an empty list leaves the current list
     * untouched; otherwise the list is shown with a new adapter.
     */
    void DataLoadComplete(boolean isWaitDialog, boolean isAuto) {
        ListView listView = (ListView) findViewById(R.id.listview);
        if (items == null && isWaitDialog && !isAuto) {
            listView.setVisibility(View.GONE);
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            // Empties the adapter set by an earlier load so its rows are gone while the list is
            // hidden.
            if (listView.getAdapter() != null) {
                ((DisasterInfoAdapter) listView.getAdapter()).clear();
                ((DisasterInfoAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            return;
        }
        if (items.size() == 0 && isWaitDialog && !isAuto) {
            listView.setVisibility(View.GONE);
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            if (listView.getAdapter() != null) {
                ((DisasterInfoAdapter) listView.getAdapter()).clear();
                ((DisasterInfoAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            return;
        }

        //自動更新で取得できなかった場合は表示を変えない
        if (isAuto && items == null) {
            return;
        }
        if (isAuto && items.size() == 0) {
            return;
        }

        // Made visible again here because an earlier failed manual load may have set it to GONE.
        listView.setVisibility(View.VISIBLE);


        // A new adapter is built on every successful load, wrapping the same list the click
        // handler below reads, so item positions and the shown rows stay in step.
        final List<DisasterInfoData> shownItems = items;
        DisasterInfoAdapter adapter = new DisasterInfoAdapter(this, 0, shownItems);
        ListView listView2 = (ListView) findViewById(R.id.listview);
        listView2.setAdapter(adapter);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Reads the list this adapter was built around, so the index matches the rows shown.
                DisasterInfoData data = shownItems.get(index);
                Intent intent = new Intent(DisasterInfoActivity.this, DisasterInfoDetailActivity.class);
                // The detail screen receives only the item id, under the key ITEM_ID.
                intent.putExtra("ITEM_ID", data.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    /**
     * リターンキーを検知すると呼ばれるメソッド。
     * EditerActionに設定すると、リターンキーの動作だけでなく、
     * imeOptionの指定があるとそのアクションに沿ってイベントが呼ばれるようになる。
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // DONE, NONE and NEXT close the keyboard and consume the event; other actions return false
        // and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NONE ||
                actionId == EditorInfo.IME_ACTION_NEXT) {

            //内部キーボードを閉じる
            mainLayout.requestFocus();
            // Focus moves to the drawer layout first, so the field no longer holds it when the
            // keyboard is hidden.
            inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            handled = true;

        }
        return handled;
    }

    /**
     * キーワードが変更されたら取得し直す
     */
    @Override
    public void afterTextChanged(Editable s){
        String keyword = ((SpannableStringBuilder)editText.getText()).toString();
        // Skips the load when the text equals the last keyword; the first change always loads
        // because keyword starts as null.
        if(dataLoader.keyword != null && dataLoader.keyword.equals(keyword)){
            return;
        }
        dataLoader.keyword = keyword;

        // Typing loads without a dialog and as a manual load; each keystroke starts a new task,
        // and the generation check lets only the last one's result be shown.
        DataLoad(false, false);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
    }

}
