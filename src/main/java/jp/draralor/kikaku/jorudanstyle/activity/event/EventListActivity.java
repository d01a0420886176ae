/*
 * Shows the events for a date range passed in the starting intent. onCreate reads EVENT_FROM and
 * EVENT_TO as epoch milliseconds and an optional EVENT_AREA name, configures mEventDataLoader and
 * labels the range. UpdateList then runs the loader on a worker thread behind a progress dialog,
 * and applayEventList binds the result to the list. Tapping a row opens EventDetailActivity with
 * that event's ItemId as ITEM_ID; if either bound is missing, the activity finishes at once.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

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
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

public class EventListActivity extends CommonActivity {

    private List<EventData> mEventItems;

    /**
     * The lint check is suppressed because the super call goes to the CommonActivity overload that
     * also takes the layout.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_event_list);

        mEventDataLoader = new EventDataLoader();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        // Both keys must be present; having one without the other takes the else branch and
        // finishes the activity.
        if (extras != null && extras.containsKey("EVENT_FROM")
            && extras.containsKey("EVENT_TO")) {
            from.setTimeInMillis(extras.getLong("EVENT_FROM"));
            to.setTimeInMillis(extras.getLong("EVENT_TO"));

            mEventDataLoader.setFromTo(from, to);

            // The area filter is applied only for a non-empty name, so an absent or empty
            // EVENT_AREA leaves the loader unfiltered from here.
            String areaName = JDSBundleUtil.getString(extras, "EVENT_AREA");
            if (!StringUtil.isEmpty(areaName)) {
                mEventDataLoader.setAreaFilter(areaName);
            }

            TextView tv = (TextView) findViewById(R.id.EventListSpan);
            // compareTo is 0 only when both hold the same millisecond, e.g. from=to=1000 shows one
            // date; any difference shows the from date, a separator character and the to date.
            if (from.compareTo(to) == 0) {
                tv.setText(CalendarUtil.string(this, from));
            } else {
                tv.setText(CalendarUtil.string(this, from) + "\uff5e"
                           + CalendarUtil.string(this, to));
            }
        } else {
            finish();
            return;
        }

        UpdateList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("\u30a4\u30d9\u30f3\u30c8\u4e00\u89a7");
    }

    @SuppressLint("NewApi")
    void UpdateList() {
        // Reset to an empty list; the background result replaces it, and a null result means the
        // load failed.
        mEventItems = new ArrayList<EventData>();

        new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(EventListActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs on a worker thread; the list is only read later in onPostExecute on the UI
                // thread.
                mEventItems = mEventDataLoader.doLoadEvent(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Any exception while binding or dismissing is swallowed, leaving the screen as it
                // was.
                try {
                    // If the dialog is no longer showing when the load finishes, the result is not
                    // bound to the list.
                    if (dialog.isShowing()) {
                        applayEventList();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    // nop
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayEventList() {
        // null shows the network error and leaves the list unset; an empty list shows the
        // no-contents message but still attaches an empty adapter.
        if (mEventItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (mEventItems.size() == 0) {
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
        }

        EventAdapter adapter = new EventAdapter(this, 0, mEventItems);

        ListView listView = (ListView) findViewById(R.id.event_list_view);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes mEventItems, the same list the adapter was built from, so rows
                // and items line up.
                EventData data = mEventItems.get(position);

                Intent intent = new Intent(EventListActivity.this, EventDetailActivity.class);
                intent.putExtra("ITEM_ID", data.ItemId);
                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    /**
     * Assigned in onCreate before UpdateList runs, carrying the range and area settings the load
     * uses.
     */
    EventDataLoader mEventDataLoader;
}
