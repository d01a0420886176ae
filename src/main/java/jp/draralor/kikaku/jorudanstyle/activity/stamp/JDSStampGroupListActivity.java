/*
 * Shows the top-level list of stamp groups and opens a group's stamp list when a row is tapped.
 * onCreate loads the saved stamp settings and then starts two independent asynchronous jobs. One
 * fetches the group headers on a thread-pool AsyncTask behind a progress dialog and fills the
 * ListView on the main thread. The other fetches a language-specific banner image into the header
 * ImageView. mItems is written by the background task and read by the list and its click handler
 * after the task completes.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class JDSStampGroupListActivity extends CommonActivity {

    /**
     * Group headers returned by the loader; null after a failed load, possibly empty, and shared
     * with the row click handler.
     */
    private List<JDSStampAPIData> mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_stamp_group_list);

        // Brings the saved per-group stamp settings into the singleton manager so later screens in
        // this flow can read them through get().
        JDSStampSettingDataManager.getInstance().load(this.getApplicationContext());

        // The list load and the banner image load do not depend on each other, so both are started
        // here without waiting.
        loadDataOnBackground();
        loadImage();
    }

    @Override
    protected void onStart() {
        super.onStart();

        JDSTrackingManager.getInstance().sendScreenName("スタンプグループ一覧");
    }

    @SuppressLint("NewApi")
    void loadDataOnBackground() {
        // Starts as an empty list and is replaced by the loader's result in doInBackground.
        mItems = new ArrayList<JDSStampAPIData>();

        new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;
            @Override protected void onPreExecute() {
                dialog = new JDSProgressDialog(JDSStampGroupListActivity.this, true);
                dialog.show();
            }
            @Override
            protected String doInBackground(Void... params) {
                JDSStampDataLoader loader = new JDSStampDataLoader();
                loader.setContentsType(JDSStampDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);
                mItems = loader.doLoad(getApplicationContext());
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                try {
                    // If the progress dialog was dismissed before the load finished, the results
                    // are not shown, but the dismiss call still runs.
                    if (dialog.isShowing()) {
                        dataLoadFinishOnMainThread();
                    }
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void dataLoadFinishOnMainThread() {
        // A null result is reported as a network error and no adapter is set. An empty result
        // shows the no-contents toast but still attaches an empty adapter and click listener.
        if(mItems == null ) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        } else if ( mItems.size() == 0 ){
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
        }

        JDSStampAdapter adapter = new JDSStampAdapter(this, 0, mItems);
        final ListView list = (ListView) this.findViewById(R.id.special_group_list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mItems directly because the adapter was built from this same
                // list.
                JDSStampAPIData data = mItems.get(position);

                Intent intent = new Intent(JDSStampGroupListActivity.this, JDSStampListActivity.class);
                // JDSStampListActivity finishes itself without GROUP_ID and falls back to 1 when
                // NUM is missing.
                intent.putExtra("GROUP_ID", data.ItemId);
                intent.putExtra("NUM", data.SettingStampNum);
                startActivity(intent);
                JDSStampGroupListActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    private void loadImage() {
        String langID = CommonUtil.getRequestLanguageId();
        String url = getString(R.string.url_stamp_top);
        // For a language ID of "en" the URL ends in stamp_top_en.png, while an empty ID or the
        // Japanese ID uses stamp_top.png.
        if (!StringUtil.isEmpty(langID) && !langID.equals(CommonUtil.LANGID_JP)) {
            url += "stamp_top_" + langID + ".png";
        } else {
            url += "stamp_top.png";
        }
        JDSImageManager.getInstance().LoadAsync(url, new JDSImageManagerListener() {
            @Override
            public void OnLoadFinished(Bitmap bitmap) {
                // On a failed download the ImageView keeps whatever image the layout gave it.
                if (bitmap == null) {
                    return;
                }
                ImageView view = (ImageView) findViewById(R.id.imageview);
                view.setImageBitmap(bitmap);
            }
        });
    }
}
