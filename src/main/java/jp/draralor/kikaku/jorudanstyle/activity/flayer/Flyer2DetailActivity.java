/*
 * Shows one flyer item and the landmarks and events linked to it. onCreate needs an ITEM_ID string
 * extra and finishes without it. UIInit blanks the texts, sets a placeholder image and hides both
 * linked sections, then DataLoad fetches the item on a worker thread through mLoader. DataUpdate
 * fills the views and starts two independent background loads, LandmarkLoad and EventLoad, and
 * each reveals its own section only when it gets a non-empty list. Tapping a linked row opens the
 * landmark or event detail screen with that row's ItemId.
 */
package jp.draralor.kikaku.jorudanstyle.activity.flayer;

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
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class Flyer2DetailActivity extends CommonActivity {

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_flyer2_detail);

		// Runs before the extras check, so the screen starts from a blank state that DataUpdate
		// fills later.
		UIInit();

        String itemId = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("ITEM_ID")) {
				itemId = extras.getString("ITEM_ID");
			}
		}
		// A missing extras bundle, a missing key and a null value all end here.
		if (itemId == null) {
			finish();
			return;
		}

		// The loader needs its type and item id before DataLoad, which reads mLoader on the worker
		// thread.
		mLoader = new NewsDataLoader();
		mLoader.setType(NewsDataLoader.Type.Flayer);
		mLoader.setItemID(itemId);
		DataLoad();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // mItem is set only by the background load, so it may still be null on the first start;
        // DataUpdate sends the same screen event once the item arrives.
        if (mItem != null) {
            JDSTrackingManager.getInstance().sendScreenName("\u96fb\u5b50\u30c1\u30e9\u30b7\u8a73\u7d30",
                                                            new ArrayList<String>(Arrays.asList(mItem.mItemID, mItem.mTitle)));
        }
    }

	private void UIInit() {
		DetailImageView detailImageView = (DetailImageView) findViewById(R.id.detailImageView);
		// The placeholder is set only for the Single image type.
		if (detailImageView != null && detailImageView.getType() == DetailImageView.Type.Single) {
			detailImageView.singleSetVisibility(View.VISIBLE);
			detailImageView.singleSetImageResource(R.drawable.ico_no_image);
		}
		((TextView) findViewById(R.id.textview_detail_title)).setText("");
		((TextView) findViewById(R.id.textview_detail_message)).setText("");
		// Both linked sections start hidden, and only LandmarkUpdate or EventUpdate shows them,
		// when they have rows.
		findViewById(R.id.connect_landmark_title).setVisibility(View.GONE);
		findViewById(R.id.connect_landmark_view).setVisibility(View.GONE);
		findViewById(R.id.connect_event_title).setVisibility(View.GONE);
		findViewById(R.id.connect_event_view).setVisibility(View.GONE);
	}

    @SuppressLint("NewApi")
	private void DataLoad() {

		new AsyncTask<Void, Void, String>() {
			JDSProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(Flyer2DetailActivity.this, true);
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {

				List<NewsData> list = mLoader.load(getApplicationContext());
				// Only the first item of the result is used; a null or empty result leaves mItem
				// null, which DataUpdate reports as a network error.
				if (!CommonUtil.isListEmpty(list)) {
					mItem = list.get(0);
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
                try {
                    // The dialog is dismissed before DataUpdate, and only when it is still
                    // showing; if it is no longer showing, the loaded item is not displayed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        DataUpdate();
                    }
                } catch (Exception e) {
                    //nop
                }
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void DataUpdate() {

        // Without an item nothing else runs, so the linked sections and the tracking call are
        // skipped too.
        if (mItem == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

		((TextView) findViewById(R.id.textview_detail_title)).setText(mItem.mTitle);
		((TextView) findViewById(R.id.textview_detail_message)).setText(mItem.mMainText);

		DetailImageView detailImageView = (DetailImageView) findViewById(R.id.detailImageView);
		DetailImageViewUtil.ImageSet(detailImageView, mItem, mAreaImageId);
        // The two linked loads run in parallel on the thread pool and may finish in either order;
        // each touches only its own field and views.
        LandmarkLoad(mItem.mLandmarks);
		EventLoad(mItem.mEvents);

        JDSTrackingManager.getInstance().sendScreenName("\u96fb\u5b50\u30c1\u30e9\u30b7\u8a73\u7d30",
                                                        new ArrayList<String>(Arrays.asList(mItem.mItemID, mItem.mTitle)));
    }

	@SuppressLint("NewApi")
	private void LandmarkLoad(String[] landmarks) {

		// With no ids no request is sent, and the section stays hidden as UIInit left it.
		if (CommonUtil.isEmptyStringArray(landmarks)) {
			return;
		}

		// Reset before the load; the loader's result replaces it, and null afterwards is reported
		// as a network error.
		mLandmarks = new ArrayList<LandmarkData>();
		final LandmarkDataLoader loader = new LandmarkDataLoader();
		// The ids go out as one string built with a comma separator.
		loader.setItemId(StringUtil.array2SeparateString(landmarks, ","));
		// Results are sorted by the current position as passed through clipLimitedArea.
		loader.setWgsSort(clipLimitedArea(getLatestWGS()));
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				mLandmarks = loader.doLoadLandmark(getApplicationContext());
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Any exception from LandmarkUpdate ends the callback without further effect.
				try {
					LandmarkUpdate();
				} catch (Exception e) {
					return;
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void LandmarkUpdate() {

		if (mLandmarks == null) {
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
			return;
		} else if (mLandmarks.size() == 0) {
			return;
		}

		findViewById(R.id.connect_landmark_title).setVisibility(View.VISIBLE);
		findViewById(R.id.connect_landmark_view).setVisibility(View.VISIBLE);

		LandmarkAdapter adapter = new LandmarkAdapter(this, 0, mLandmarks);

		ListView listView = (ListView) findViewById(R.id.connect_landmark_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// position indexes mLandmarks, the list backing this adapter.
				LandmarkData data = mLandmarks.get(position);

				Intent intent = new Intent(Flyer2DetailActivity.this, LandmarkDetailActivity.class);
				intent.putExtra("ITEM_ID", data.ItemId);
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});
		CommonUtil.updateListViewHeight(listView, adapter);
	}

	@SuppressLint("NewApi")
	private void EventLoad(String[] events) {

		// The same rule as LandmarkLoad: an empty or missing id array sends no request.
		if (CommonUtil.isEmptyStringArray(events)) {
			return;
		}

		mEvents = new ArrayList<EventData>();
		final EventDataLoader loader = new EventDataLoader();
		// Unlike the landmark load, no position sort is set for events.
		loader.setItemId(StringUtil.array2SeparateString(events, ","));

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				mEvents = loader.doLoadEvent(getApplicationContext());
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					EventUpdate();
				} catch (Exception e) {
					return;
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void EventUpdate() {
		if (mEvents == null) {
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
			return;
		} else if (mEvents.size() == 0) {
			return;
		}

		findViewById(R.id.connect_event_title).setVisibility(View.VISIBLE);
		findViewById(R.id.connect_event_view).setVisibility(View.VISIBLE);

		EventAdapter adapter = new EventAdapter(this, 0, mEvents);
		ListView listView = (ListView) findViewById(R.id.connect_event_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				EventData data = mEvents.get(position);

				Intent intent = new Intent(Flyer2DetailActivity.this, EventDetailActivity.class);
				intent.putExtra("ITEM_ID", data.ItemId);
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});

		CommonUtil.updateListViewHeight(listView, adapter);
	}

	/**
	 * Linked landmarks; null after a load means that load failed.
	 */
	private List<LandmarkData> mLandmarks;
	private List<EventData> mEvents;
	/**
	 * The first item of the detail load, or null until that load succeeds.
	 */
	private NewsData mItem;
	/**
	 * Set up in onCreate with the Flayer type and the requested item id.
	 */
	private NewsDataLoader mLoader;
}
