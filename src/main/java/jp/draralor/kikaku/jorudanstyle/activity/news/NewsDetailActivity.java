/*
 * Shows one news item chosen by the ITEM_ID extra, then the landmarks and events it links to.
 * onCreate blanks the screen through UIInit, sets up a NewsDataLoader and starts DataLoad, whose
 * background task stores the first result in mItem. DataUpdate then fills the title, text and
 * image and starts LandmarkLoad and EventLoad. Those two run their own background tasks that
 * replace mLandmarks and mEvents and then call LandmarkUpdate and EventUpdate, which reveal the
 * related lists only when they have entries. Tapping a related row opens its detail screen with
 * the same ITEM_ID extra key.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventData;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class NewsDetailActivity extends CommonActivity {

    private NewsDataLoader mLoader;
    /**
     * Filled on a worker thread by DataLoad and read on the UI thread afterwards; it stays null
     * until a load returns at least one item, which onStart and DataUpdate both check.
     */
    private NewsData mItem;

    /**
     * Replaced wholesale by the loader's result, which may be null; the click listener looks rows
     * up in this list by position, matching the adapter built from it.
     */
    private List<LandmarkData> mLandmarks;
    private List<EventData> mEvents;

    // ----------------------------------------------------------------------------------------------------
    // Activity Life Cycle

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to the two-argument onCreate of CommonActivity rather than the
        // framework's single-argument form, which is the call the MissingSuperCall suppression
        // covers.
        super.onCreate(savedInstanceState, R.layout.activity_news_detail);

        // Placeholders are set before any data arrives, so the no-image icon, empty texts and
        // hidden related sections show while loading.
        UIInit();

        // Intentの取得
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String id = null;
        // A missing extras bundle and a missing key both leave id null.
        if (extras != null && extras.containsKey("ITEM_ID")) {
            id = extras.getString("ITEM_ID");
        }

        // Intentがない場合は終わり
        if (id == null) {
            // Without an id there is nothing to load, so the activity closes before any loader is
            // created.
            finish();
            return;
        }

        mLoader = new NewsDataLoader();
        mLoader.setType(NewsDataLoader.Type.News);
        mLoader.setItemID(id);

        // Loading is asynchronous: onCreate returns while the progress dialog is on screen.
        DataLoad();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On the first start mItem is still null because DataLoad has not returned, so the first
        // screen-name hit comes from DataUpdate; later starts, such as coming back from a landmark
        // or event detail, send it here.
        if (mItem != null) {
            JDSTrackingManager.getInstance().sendScreenName("ニュース詳細", new ArrayList<>(Arrays.asList(mItem.mItemID, mItem.mTitle)));
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Utility

    private void UIInit() {
        // サムネイルをno image画像にする
        DetailImageView dv = (DetailImageView) findViewById(R.id.detailImageView);
        // The placeholder is applied only to the single-image variant of the view; other types are
        // left as they are.
        if (dv != null && dv.getType() == DetailImageView.Type.Single) {
            dv.singleSetVisibility(View.VISIBLE);
            dv.singleSetImageResource(R.drawable.ico_no_image);
        }
        // テキストを消す
        TextView tv = (TextView) findViewById(R.id.textview_detail_title);
        tv.setText("");
        tv = (TextView) findViewById(R.id.textview_detail_message);
        tv.setText("");
        // 関連のタイトルを消す
        findViewById(R.id.connect_landmark_title).setVisibility(View.GONE);
        findViewById(R.id.connect_landmark_view).setVisibility(View.GONE);
        findViewById(R.id.connect_event_title).setVisibility(View.GONE);
        findViewById(R.id.connect_event_view).setVisibility(View.GONE);
    }
    /**
     * データのロード
     */
    @SuppressLint("NewApi")
    private void DataLoad() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            // Kept so onPostExecute can dismiss the same dialog it showed.
            JDSProgressDialog dialog;

            protected void onPreExecute() {
                dialog = new JDSProgressDialog(NewsDetailActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {

                // Runs on a worker thread; only the first item is used, and an empty or null
                // result leaves mItem null.
                List<NewsData> detailList = mLoader.load(getApplicationContext());

                if (!CommonUtil.isListEmpty(detailList)) {
                    mItem = detailList.get(0);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // DataUpdate runs only while the dialog is still showing, so if it was already
                    // dismissed the screen keeps the placeholders from UIInit; any exception
                    // thrown while updating is swallowed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        DataUpdate();
                    }
                } catch (Exception e) {
                    // Do nothing
                }

            }
        };

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * データの更新
     */
    private void DataUpdate() {
        // データがなければ終わり
        if (mItem == null) {
            // 通信エラーのメッセージ
            Toast toast = Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT);
            // Any null mItem, whether the load failed or returned no items, shows this toast and
            // leaves the placeholders in place.
            toast.show();
            return;
        }

        // ----------------------------------------------------------------------------------------------------
        // UI

        // テキストの設定
        TextView tv = (TextView) findViewById(R.id.textview_detail_title);
        tv.setText(mItem.mTitle);
        tv = (TextView) findViewById(R.id.textview_detail_message);
        tv.setText(mItem.mMainText);

        // 画像のロード
        DetailImageViewUtil.ImageSet((DetailImageView) findViewById(R.id.detailImageView), mItem, mAreaImageId);

        // ----------------------------------------------------------------------------------------------------
        // 関連情報

        LandmarkLoad(mItem.mLandmarks);

        // The landmark and event loads run independently; each section appears when its own task
        // finishes, in whichever order that happens.
        EventLoad(mItem.mEvents);

        // The first display is tracked here because onStart ran before mItem was set.
        JDSTrackingManager.getInstance().sendScreenName("ニュース詳細", new ArrayList<>(Arrays.asList(mItem.mItemID, mItem.mTitle)));
    }

    @SuppressLint("NewApi")
    private void LandmarkLoad(String[] ids) {

        // When CommonUtil.isEmptyStringArray reports the ids empty, no request is made and the
        // section stays hidden as UIInit left it.
        if (CommonUtil.isEmptyStringArray(ids)) {
            return;
        }

        // The loader's result replaces this list, so LandmarkUpdate treats a null result as the
        // failure case, not this empty list.
        mLandmarks = new ArrayList<>();
        final LandmarkDataLoader loader = new LandmarkDataLoader();
        // All ids go in a single request, joined by StringUtil.array2SeparateString with a comma
        // separator.
        loader.setItemId(StringUtil.array2SeparateString(ids, ","));
        // Results are sorted by the latest known position, after it is passed through
        // clipLimitedArea.
        loader.setWgsSort(clipLimitedArea(getLatestWGS()));

        AsyncTask<Void, Void, Boolean> pointTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // A null return from the loader leads to the network-error toast in
                // LandmarkUpdate.
                mLandmarks = loader.doLoadLandmark(getApplicationContext());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // Any exception while building the section is swallowed, leaving whatever was
                    // already shown.
                    LandmarkUpdate();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        };

        pointTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private void LandmarkUpdate() {
        // データがなければ終わり
        if (mLandmarks == null) {
            // 通信エラーのメッセージ
            Toast toast = Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // ランドマークがなければ終わり
        if (mLandmarks.size() == 0) {
            return;
        }

        View sv = findViewById(R.id.connect_landmark_title);
        sv.setVisibility(View.VISIBLE);
        sv = findViewById(R.id.connect_landmark_view);
        sv.setVisibility(View.VISIBLE);

        LandmarkAdapter adapter = new LandmarkAdapter(this, 0, mLandmarks);
        ListView lv = (ListView)findViewById(R.id.connect_landmark_view);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // クリックされたときのLandmarkDataの取得
                LandmarkData item = mLandmarks.get(i);
                // 詳細表示のアクティビティ呼び出し
                Intent intent = new Intent(NewsDetailActivity.this, LandmarkDetailActivity.class);
                // The detail screen receives the id under the same ITEM_ID key this activity
                // reads.
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivity(intent);
                // The new screen slides in from the right while this one slides out to the left.
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        // リストの高さを更新
        CommonUtil.updateListViewHeight(lv, adapter);
    }
    @SuppressLint("NewApi")
    private void EventLoad(String[] ids) {

        // Same early exit as LandmarkLoad: with no event ids, no request is made and the section
        // stays hidden.
        if (CommonUtil.isEmptyStringArray(ids)) {
            return;
        }

        mEvents = new ArrayList<>();
        final EventDataLoader loader = new EventDataLoader();
        // Unlike the landmark request, no position sort is set here; only the comma-joined ids are
        // sent.
        loader.setItemId(StringUtil.array2SeparateString(ids, ","));

        AsyncTask<Void, Void, Boolean> pointTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // A null return from the loader leads to the network-error toast in EventUpdate.
                mEvents = loader.doLoadEvent(getApplicationContext());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // Any exception while building the section is swallowed.
                    EventUpdate();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        };

        pointTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private void EventUpdate() {
        // データがなければ終わり
        if (mEvents == null) {
            // 通信エラーのメッセージ
            Toast toast = Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // イベントがなければ終わり
        if (mEvents.size() == 0) {
            return;
        }

        View sv = findViewById(R.id.connect_event_title);
        sv.setVisibility(View.VISIBLE);
        sv = findViewById(R.id.connect_event_view);
        sv.setVisibility(View.VISIBLE);

        EventAdapter adapter = new EventAdapter(this, 0, mEvents);
        ListView lv = (ListView)findViewById(R.id.connect_event_view);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // クリックされたときのEventDataの取得
                EventData item = mEvents.get(i);
                // 詳細表示のアクティビティ呼び出し
                Intent intent = new Intent(NewsDetailActivity.this, EventDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        // リストの高さを更新
        CommonUtil.updateListViewHeight(lv, adapter);
    }
}
