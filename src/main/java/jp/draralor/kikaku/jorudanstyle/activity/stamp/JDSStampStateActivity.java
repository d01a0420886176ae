/*
 * Shows the collection state of one group, passed in as GROUP_ID, with buttons to scan a QR stamp
 * or open the subscription settings. The UI starts in an "no stamps yet" state. A background
 * AsyncTask loads the group's items, merges the saved stamp state into them and filters them down
 * to the stamped ones. Only when at least one stamp exists does the list replace the placeholder
 * text, and tapping a row opens that stamp's detail screen. mItems is shared between the loader,
 * the QR button and the row click handler.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.subscribe.JDSStampSubscribePreferenceActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class JDSStampStateActivity extends CommonActivity {

    private List<JDSStampAPIData> mItems;
    private JDSStampAdapter mAdapter;
    /**
     * Configured with the group ID in onCreate before the background load uses it.
     */
    JDSStampDataLoader mDataLoader;

    private String mGroupID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_stamp_state);

        Bundle extras = this.getIntent().getExtras();
        // Only the presence of any extras is checked here; GROUP_ID is read as-is and logged.
        if (extras != null) {
            mGroupID = extras.getString("GROUP_ID");
            LogManager.d("GROUP ID : " + mGroupID);
        } else {
            finish();
            return;
        }

        // The buttons and the initial placeholder are set up before the load starts, so they work
        // while the progress dialog is up.
        initUI();

        mDataLoader = new JDSStampDataLoader();
        mDataLoader.setGroupId(mGroupID);
        loadDataOnBackground();
    }

    @Override
    protected void onStart() {
        super.onStart();

        JDSTrackingManager.getInstance().sendScreenName("スタンプ状態");
    }

    private void initUI() {
        this.findViewById(R.id.button_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JDSStampStateActivity.this, JDSStampQRActivity.class);
                // The ID list is built when the button is tapped, so it uses whatever mItems holds
                // at that moment.
                intent.putStringArrayListExtra("ARRAY", JDSStampUtil.getItemIDList(mItems));
                intent.putExtra("GROUP_ID", mGroupID);
                startActivity(intent);
                JDSStampStateActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        this.findViewById(R.id.button_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JDSStampStateActivity.this, JDSStampSubscribePreferenceActivity.class);
                intent.putExtra("GROUP_ID", mGroupID);
                startActivity(intent);
                JDSStampStateActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        // The starting state shows the placeholder text and hides the list, and this stays in
        // place when the load finds no stamps.
        this.findViewById(R.id.textview_get_stamp).setVisibility(View.VISIBLE);
        this.findViewById(R.id.listview_stamp).setVisibility(View.GONE);
        this.findViewById(R.id.textview_get_stamp_none).setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    void loadDataOnBackground() {
        new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog;
            @Override protected void onPreExecute() {
                dialog = new JDSProgressDialog(JDSStampStateActivity.this, true);
                dialog.show();
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                // The result is always true; a failed load is signalled only by mItems being null.
                mItems = mDataLoader.doLoad(getApplicationContext());
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // If the progress dialog was dismissed before the load finished, the results
                    // are not shown.
                    if (dialog.isShowing()) {
                        loadDataFinishOnMainThread();
                    }
                    dialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void loadDataFinishOnMainThread() {
        // A null result keeps the placeholder and shows the network error toast.
        if(mItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The saved stamp state is merged in first because getStampedList filters on it; for
        // example 5 items with 2 collected stamps yield a 2-row list.
        JDSStampUtil.setStampDataToItems(mGroupID, mItems);

        final List<JDSStampAPIData> stampedItems = JDSStampUtil.getStampedList(mItems);
        // With no stamps collected the placeholder stays visible and no adapter is set.
        if ( stampedItems.size() == 0 ) {
            return;
        }
        this.findViewById(R.id.textview_get_stamp_none).setVisibility(View.GONE);
        this.findViewById(R.id.listview_stamp).setVisibility(View.VISIBLE);

        mAdapter = new JDSStampAdapter(this, 0, stampedItems);
        final ListView list = (ListView) this.findViewById(R.id.listview_stamp);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered stampedItems list, not mItems, because the adapter
                // was built from the filtered list.
                JDSStampAPIData data = stampedItems.get(position);

                Intent intent = new Intent(JDSStampStateActivity.this, JDSStampDetailActivity.class);
                intent.putExtra("ITEM_ID", data.ItemId);
                intent.putExtra("GROUP_ID", mGroupID);
                // NUM is taken from the saved settings for the group, read at tap time.
                intent.putExtra("NUM", JDSStampSettingDataManager.getInstance().get(mGroupID).mSettingStampNum);
                // The detail screen receives the IDs of all the group's items, not only the
                // stamped ones.
                intent.putExtra("ARRAY", JDSStampUtil.getItemIDList(mItems));
                startActivity(intent);
                JDSStampStateActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }
}
