/*
 * Lists the stamps of one group, passed in as GROUP_ID, and opens a stamp's detail screen when it
 * is tapped. onCreate builds two loaders for the same ID: one loads the group's contents and one
 * loads the group's own header record. Both are fetched one after the other on a background
 * AsyncTask. dataLoadFinishOnMainThread then merges the saved stamp state into the items, builds
 * the list, loads the header logo and updates the right-hand button. It also runs on every
 * onStart, so the list is rebuilt with current stamp data when the user returns to this screen.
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
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class JDSStampListActivity extends CommonActivity {

    private List<JDSStampAPIData> mItems;
    /**
     * Header record for the group; only its first element is used, for the logo URL.
     */
    private List<JDSStampAPIData> mItemsHeader;
    private JDSStampAdapter mAdapter;
    private JDSStampDataLoader mDataLoader;
    private JDSStampDataLoader mDataLoaderForHeader;

    private String mGroupID;
    private int mSettingStampNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_stamp_list, false);
        // The menu button is hidden on this screen when the base class provides one.
        if (MenuButtonCurrent() != null) {
            MenuButtonCurrent().setVisibility(View.GONE);
        }
        mDataLoader = new JDSStampDataLoader();
        mDataLoaderForHeader = new JDSStampDataLoader();

        Bundle extras = this.getIntent().getExtras();
        // Without GROUP_ID the activity finishes immediately; NUM falls back to 1 when the caller
        // omits it.
        if (extras != null && extras.containsKey("GROUP_ID")) {
            mGroupID = extras.getString("GROUP_ID");
            mSettingStampNum = extras.getInt("NUM", 1);
            // The contents loader filters by group ID, while the header loader asks for the single
            // item whose ID is the group ID.
            mDataLoader.setGroupId(mGroupID);
            mDataLoaderForHeader.setItemId(mGroupID);
        } else {
            finish();
            return;
        }

        loadDataOnBackground();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogManager.d("");
        JDSTrackingManager.getInstance().sendScreenName("スタンプコンテンツ一覧");
        // On the first start the lists are usually still empty, so this returns early. On later
        // starts it rebuilds the list from the already-loaded data.
        dataLoadFinishOnMainThread();
    }

    @SuppressLint("NewApi")
    void loadDataOnBackground() {
        // Both lists are reset to empty before the task starts, so an onStart during the load sees
        // them as empty and skips the build.
        mItems = new ArrayList<JDSStampAPIData>();
        mItemsHeader = new ArrayList<JDSStampAPIData>();
        new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;
            @Override protected void onPreExecute() {
                dialog = new JDSProgressDialog(JDSStampListActivity.this, true);
                dialog.show();
            }
            @Override
            protected String doInBackground(Void... params) {
                // The two requests run sequentially on the same worker thread; a failure in either
                // leaves that list null.
                mItems = mDataLoader.doLoad(getApplicationContext());
                mItemsHeader = mDataLoaderForHeader.doLoad(getApplicationContext());
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                try {
                    if (dialog.isShowing()) {
                        boolean isLoaded = true;
                        // Null in either list means a network error and nothing is built. Empty in
                        // either list shows the no-contents toast, and dataLoadFinishOnMainThread
                        // then returns early on that same emptiness.
                        if (mItems == null || mItemsHeader == null) {
                            Toast.makeText(JDSStampListActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
                            isLoaded = false;
                        }
                        else if (mItems.size() == 0 || mItemsHeader.size() == 0) {
                            Toast.makeText(JDSStampListActivity.this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
                            isLoaded = true;
                        }
                        if (isLoaded) {
                            dataLoadFinishOnMainThread();
                        }
                    }
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void dataLoadFinishOnMainThread() {
        // The list needs both contents and header, since the header's first element is read below.
        if(mItems == null || mItemsHeader == null) {
            return;
        } else if (mItems.size() == 0 || mItemsHeader.size() == 0) {
            return;
        }

        // Saved stamp state for this group is applied to the items before the adapter renders
        // them.
        JDSStampUtil.setStampDataToItems(mGroupID, mItems);

        mAdapter = new JDSStampAdapter(this, 0, mItems);
        final ListView list = (ListView) this.findViewById(R.id.special_list_view);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JDSStampAPIData data = mItems.get(position);

                Intent intent = new Intent(JDSStampListActivity.this, JDSStampDetailActivity.class);
                intent.putExtra("ITEM_ID", data.ItemId);
                intent.putExtra("GROUP_ID", mGroupID);
                intent.putExtra("NUM", mSettingStampNum);
                // Passes the full list of item IDs in display order along with the tapped item's
                // ID.
                intent.putExtra("ARRAY", JDSStampUtil.getItemIDList(mItems));
                startActivity(intent);
                JDSStampListActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        // The logo is requested with a size parameter of 1024 added to the header's URL; a null
        // URL leaves the ImageView unchanged.
        if (mItemsHeader.get(0).LogoImageUrl != null ) {
            final ImageView iv = (ImageView)this.findViewById(R.id.imageview);
            String URL = JDSImageManager.URLAddSizeParam(mItemsHeader.get(0).LogoImageUrl, 1024);
            JDSImageManager.getInstance().LoadAsync(URL, new JDSImageManagerListener() {
                @Override
                public void OnLoadFinished(Bitmap bitmap) {
                    if(bitmap == null) return;
                    iv.setImageBitmap(bitmap);
                }
            });
        }

        // Runs on every rebuild so the button reflects the current stamp count for the group's
        // items.
        JDSStampUtil.updateRightButton(this, mGroupID, mSettingStampNum, JDSStampUtil.getItemIDList(mItems));
    }
}
