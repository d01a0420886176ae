/*
 * Lists flyer items fetched through NewsDataLoader with type Flayer. onCreate calls DataLoad,
 * which runs the load on a worker thread behind a progress dialog. DataUpdate then binds the items
 * to the list view with NewsAdapter. Tapping a row opens Flyer2DetailActivity with the item's
 * mItemID as ITEM_ID.
 */
package jp.draralor.kikaku.jorudanstyle.activity.flayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class Flyer2Activity extends CommonActivity {

    public List<NewsData>       mItems;

    @SuppressLint("MissingSuperCall")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_flyer2_list);

		DataLoad();
	}

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("\u96fb\u5b50\u30c1\u30e9\u30b7\u4e00\u89a7");
    }

	@SuppressLint("NewApi")
	public void DataLoad() {

		// Replaced by the loader's result; DataUpdate treats a null result as a network failure.
		mItems = new ArrayList<NewsData>();

		new AsyncTask<Void, Void, String>() {
			
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(Flyer2Activity.this, true);
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {

				// A new loader is made on each call, so each DataLoad fetches afresh with no
				// loader state carried over.
				NewsDataLoader loader = new NewsDataLoader();
				loader.setType(NewsDataLoader.Type.Flayer);
				mItems = loader.load(getApplicationContext());

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
                try {
                    // The list is bound only while the dialog is still showing; otherwise the
                    // fetched items are dropped.
                    if (dialog.isShowing()) {
                        DataUpdate();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    return;
                }

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

     void DataUpdate() {

        // An empty result returns right after its message, so no adapter is attached in that case.
        if (mItems == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (mItems.size() == 0) {
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }

		NewsAdapter adapter = new NewsAdapter( this, 0, mItems );

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position maps straight into mItems, the list passed to the adapter.
                NewsData data = mItems.get(position);

				Intent intent = new Intent(Flyer2Activity.this, Flyer2DetailActivity.class);
				intent.putExtra("ITEM_ID", data.mItemID);
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});
	}
}
