/*
 * Shows one disaster-information item, chosen by the ITEM_ID extra of the starting intent,
 * together with the landmarks linked to it. onCreate hides and blanks the detail views, stores the
 * id in the loader and calls UpdateData. UpdateData loads the items on a thread-pool AsyncTask
 * behind a progress dialog and keeps the first result in item. applayData then fills the date,
 * title, level icons, text and image, and passes the item's landmark ids to UpdateLandmarkList.
 * That method runs a second AsyncTask to load those landmarks into landmarks, and
 * applayLandmarkList shows them in a list whose rows open each landmark's own detail screen.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class DisasterInfoDetailActivity extends CommonActivity {
    /**
     * Loader whose itemID is set from the intent extra before UpdateData runs; doLoad reads that
     * id on a background thread.
     */
    DisasterInfoDataLoader dataLoader;
    /**
     * First item returned by the loader; stays null when the load returns null or an empty list,
     * which applayData reports as a network error.
     */
    private DisasterInfoData item;
    /**
     * Landmarks shown in the list; the click listener indexes it by row position, so its order
     * must match the adapter's rows.
     */
    private List<LandmarkData> landmarks;
    private String imageURL = null;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is passed to CommonActivity's own onCreate overload rather than set with
        // setContentView here.
        super.onCreate(savedInstanceState, R.layout.activity_disaster_info_detail);

        DetailImageView dismv = (DetailImageView) findViewById(R.id.detailImageView);
        // For a Single-type image view, the single image is set to GONE while the item is still
        // loading.
        if (dismv != null && dismv.getType() == DetailImageView.Type.Single) {
            dismv.singleSetVisibility(View.GONE);
        }

        dataLoader = new DisasterInfoDataLoader();
        // The background and divider stay GONE and the text fields stay blank until applayData has
        // an item, so nothing half-filled shows while loading.
        findViewById(R.id.backgroundView).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.date)).setText("");
        ((TextView) findViewById(R.id.title)).setText("");
        ((TextView) findViewById(R.id.text)).setText("");

        // These are the starting intent's extras, not a saved instance state; without them there
        // is no id to load, so the screen closes.
        Bundle savedState = getIntent().getExtras();
        if (savedState == null) {
            finish();
            return;
        }

        // The icons are INVISIBLE rather than GONE, so they keep their layout space until
        // applayData decides which to show.
        if (savedState.containsKey("ITEM_ID")) {
            dataLoader.itemID = savedState.getString("ITEM_ID");

            findViewById(R.id.icon).setVisibility(View.INVISIBLE);
            findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
            UpdateData();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends a fixed screen name to analytics each time the screen starts.
        JDSTrackingManager.getInstance().sendScreenName("\u707d\u5bb3\u60c5\u5831\u8a73\u7d30");
    }

    @SuppressLint("NewApi")
    void UpdateData() {
        // Runs on the thread pool executor instead of AsyncTask's default serial executor, so it
        // does not queue behind other AsyncTasks.
        new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(DisasterInfoDetailActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread; only the first item of the returned list is used.
                List<DisasterInfoData> list = dataLoader.doLoad(getApplicationContext());
                if (list != null && list.size() > 0) {
                    item = list.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // If the progress dialog is no longer showing, the data is not applied; an
                    // exception thrown while applying is caught, so onPostExecute ends quietly.
                    if (dialog.isShowing()) {
                        applayData();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayData() {
        // A null item covers both a failed load and an empty result; a short toast is shown and
        // the views stay hidden.
        if (item == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);
        findViewById(R.id.line).setVisibility(View.VISIBLE);

        // 更新日時
        TextView view = (TextView) findViewById(R.id.date);
        // The text is the CalendarUtil.string2 date, then the abbreviated weekday from pattern E
        // in parentheses followed by a space, then the time in the device's time format; without
        // updateDate the field stays blank.
        if (item.updateDate != null) {
            String dateString = CalendarUtil.string2(this, item.updateDate);
            DateFormat timeText = android.text.format.DateFormat.getTimeFormat(this);
            dateString += "(" + (String) android.text.format.DateFormat.format("E", item.updateDate.getTime()) + ") ";
            dateString += timeText.format(item.updateDate.getTime());
            view.setText(dateString);
        }

        // タイトル
        ((TextView) findViewById(R.id.title)).setText(item.itemName);

        // レベル
        findViewById(R.id.icon).setVisibility(View.INVISIBLE);
        // Both icons are reset first: LEVEL001 with a logo URL shows the star in icon and the tag
        // in icon2; LEVEL001 alone shows only the star; a logo URL alone shows the tag in icon,
        // not icon2; otherwise both stay hidden.
        findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
        if (item.level == DisasterInfoData.Level.LEVEL001 && !StringUtil.isEmpty(item.LogoImageUrl)) {
            findViewById(R.id.icon).setVisibility(View.VISIBLE);
            findViewById(R.id.icon2).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.ico_star);
            ((ImageView) findViewById(R.id.icon2)).setImageResource(R.drawable.ico_tag);
        } else if (item.level == DisasterInfoData.Level.LEVEL001) {
            findViewById(R.id.icon).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.ico_star);
        } else if (!StringUtil.isEmpty(item.LogoImageUrl)) {
            findViewById(R.id.icon).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.icon)).setImageResource(R.drawable.ico_tag);
        }

        // 文章
        ((TextView) findViewById(R.id.text)).setText(item.explanation);

        // 画像
        DetailImageViewUtil.ImageSet(((DetailImageView) findViewById(R.id.detailImageView)), item, mAreaImageId);

        // ランドマークリスト
        UpdateLandmarkList(item.LandmarkIds);
    }

    @SuppressLint("NewApi")
    void UpdateLandmarkList(String[] landmarkIds) {
        // With no ids there is no request and no second dialog, and the landmark title and list
        // are never made visible.
        if (landmarkIds == null || landmarkIds.length == 0) {
            return;
        }
        final LandmarkDataLoader loader = new LandmarkDataLoader();
        // The loader takes all ids as one string built with a comma separator, and sorts by the
        // latest WGS position after clipLimitedArea.
        loader.setItemId(StringUtil.array2SeparateString(landmarkIds, ","));
        loader.setWgsSort(clipLimitedArea(getLatestWGS()));

        // An empty list is set before loading; the background result then replaces it, possibly
        // with null, which applayLandmarkList treats as a network error.
        landmarks = new ArrayList<LandmarkData>();
        new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(DisasterInfoDetailActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                landmarks = loader.doLoadLandmark(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Unlike UpdateData, a dialog that is no longer showing here closes the whole
                    // screen instead of only skipping the list.
                    if (dialog.isShowing()) {
                        applayLandmarkList();
                    } else {
                        finish();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayLandmarkList() {
        // null means the load failed and shows a toast; an empty list leaves the title and list
        // untouched.
        if (landmarks == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (landmarks.size() == 0) {
            return;
        }
        findViewById(R.id.connect_landmark_title).setVisibility(View.VISIBLE);
        LandmarkAdapter adapter = new LandmarkAdapter(this, 0, landmarks);
        ListView listView = (ListView) findViewById(R.id.connect_landmark_view);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The row position indexes landmarks directly, the same list the adapter was built
                // from.
                LandmarkData data = landmarks.get(position);
                // 次画面へ
                Intent intent = new Intent(DisasterInfoDetailActivity.this, LandmarkDetailActivity.class);
                // The landmark id goes under the same ITEM_ID key that this screen reads from its
                // own intent.
                intent.putExtra("ITEM_ID", data.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        // Recomputes the list view's height from the adapter that now holds the landmarks.
        CommonUtil.updateListViewHeight(listView, adapter);
    }
}
