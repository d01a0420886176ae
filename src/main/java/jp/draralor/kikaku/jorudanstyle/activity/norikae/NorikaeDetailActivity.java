/*
 * Shows the detail of one route from a route search. The route finder comes from a static field of
 * NorikaeMapActivity, and the route index comes from the "NUM" extra. onCreate wires the back,
 * close, next and optional previous buttons, and each route change calls startGetRoute.
 * startGetRoute loads the result on a background thread, then on the UI thread applayRoute fills
 * the time, fare, recommendation mark and title, and applayNorikaeDetailList binds a fresh adapter
 * to one of two lists. Tapping a row opens a timetable and stores its key, which onLoadComplete
 * later passes back with the downloaded diagram data.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;

public class NorikaeDetailActivity extends CommonActivity implements AdapterView.OnItemClickListener, DiagramDataLoader.OnLoadCompleteListener, NorikaeTimetableDialogFragment.OnItemClickListener{
	/**
	 * Zero-based index of the route on screen; the title shows it plus one.
	 */
	private int mCurRouteNo=0;
	/**
	 * Written in doInBackground on a pool thread and read by applayRoute on the UI thread.
	 */
	private JDSNorikaeRouteResult mRouteResult;
    private NorikaeRouteFinder   mNorikaeRoute;
	/**
	 * Set by onItemClick and handed to NorikaeDetailUtil when the diagram download completes.
	 */
	public String mTimetableKey;
	/**
	 * Replaced by a new adapter each time a route is applied.
	 */
	public NorikaeDetailAdapter  listViewAdapter;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// CommonActivity's overload takes the layout, which is why the missing-super-call lint
    	// warning is suppressed.
    	super.onCreate(savedInstanceState, R.layout.activity_norikae_detail);

		mNorikaeRoute=NorikaeMapActivity.sNorikaeRouteFroDetail;
        final Bundle bundle = getIntent().getExtras();
        // The screen needs both the static route finder and a "NUM" extra; without either it
        // finishes at once.
        if ( bundle != null && mNorikaeRoute != null && bundle.containsKey("NUM")) {
            mCurRouteNo = bundle.getInt("NUM", 0);

			// bar title
            View.OnClickListener close_listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the current route index back so the calling screen can show the route
                    // the user last viewed here.
                    Intent intent = new Intent();
                    intent.putExtra("NUM", mCurRouteNo);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            };

            ImageButton btnBack = (ImageButton) findViewById(R.id.imageButtonNorikaeMap);
            btnBack.setOnClickListener(close_listener);

            ImageButton btnClose = (ImageButton) findViewById(R.id.button_global_back);
            btnClose.setOnClickListener(close_listener);

            // 次ボタン.
            ImageButton btnNext = (ImageButton) findViewById(R.id.imageButtonNorikaeNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
					// The pre-increment changes the field, then CommonUtil.roundInt keeps the
					// result within 0..ResultCount()-1 before the route is reloaded.
					mCurRouteNo = CommonUtil.roundInt(++mCurRouteNo, 0, mNorikaeRoute.ResultCount()-1);
					startGetRoute();
                }
            });

			// 前検索ボタン-.
			if (getResources().getBoolean(R.bool.enable_route_backbutton)) {
				// When the previous button is enabled, the map button gets 10dp padding and all
				// three buttons get the same margins so they fit side by side.
				findViewById(R.id.imageButtonNorikaeMap).setPadding(CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 10));
				((ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeMap).getLayoutParams()).setMargins(0, CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 6), CommonUtil.DPToPX(this, 10));
				((ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeBefore).getLayoutParams()).setMargins(0, CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 6), CommonUtil.DPToPX(this, 10));
				((ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeNext).getLayoutParams()).setMargins(0, CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 6), CommonUtil.DPToPX(this, 10));
				findViewById(R.id.imageButtonNorikaeBefore).setVisibility(View.VISIBLE);
				findViewById(R.id.imageButtonNorikaeBefore).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mCurRouteNo = CommonUtil.roundInt(--mCurRouteNo, 0, mNorikaeRoute.ResultCount()-1);
						startGetRoute();
					}
				});
			}

            // The labels and recommendation mark stay blank until the background load fills them.
            TextView labelTime = (TextView)findViewById(R.id.labelNorikaeTime);
            labelTime.setText("");
            TextView labelYen = (TextView)findViewById(R.id.labelNorikaeYen);
            labelYen.setText("");
            ImageView osusumeImage = (ImageView)findViewById(R.id.imageViewForOsusume);
            osusumeImage.setVisibility(View.INVISIBLE);

            // onPostExecute runs only after onCreate returns, so the footers below are added
            // before applayNorikaeDetailList calls setAdapter.
            startGetRoute();

			// 両リストにフッターを追加
			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each list gets its own footer view; only one list is visible at a time, chosen
			// in applayRoute.
			View view = layoutInflater.inflate(R.layout.norikae_list_item_footer, null, false);
			((ListView)findViewById(R.id.norikae_detail_list_view)).addFooterView(view);
			((ListView)findViewById(R.id.norikae_detail_list_view_special)).addFooterView(layoutInflater.inflate(R.layout.norikae_list_item_footer, null, false));
        } else {
            finish();
        }
	}

	@Override
	protected void onStart() {
		super.onStart();

        // 画面名を送信
        JDSTrackingManager.getInstance().sendScreenName("経路詳細");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 詳細経路データを取得する。
	 */
	@SuppressLint("NewApi")
	private void startGetRoute() {
		// ルート詳細を取得する
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void,Void,Boolean>() {
			// Also tells onPostExecute whether loading is still wanted: if it is no longer
			// showing, the activity finishes.
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(NorikaeDetailActivity.this, true);
				dialog.show();
			}
			@Override
			protected Boolean doInBackground(Void... arg0) {
	       		// Blocking search call kept off the UI thread.
	       		mRouteResult = mNorikaeRoute.Result(getApplicationContext(), mCurRouteNo, true);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try{
					// A dialog that was dismissed before the load ended makes the activity finish
					// instead of applying the result.
					if(dialog.isShowing()){
						if( result){
							applayRoute();
						}
						else{
							Toast.makeText(getApplicationContext(), R.string.err_msg_route_found_faild, Toast.LENGTH_SHORT).show();

						}
					}
					else {
						finish();
					}
					// Only reached when applayRoute and finish do not throw, since any exception
					// jumps to the catch below.
					dialog.dismiss();
				}
				catch(Exception e){
					// 例外は無視する
				}
			};
		};
		// Uses the shared thread pool rather than the default serial executor, which is the newer
		// API the NewApi suppression covers.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 経路情報を適用する
	 */
	void applayRoute() {
		// If no result is available, the labels keep their previous text.
		if (mRouteResult == null) {
			LogManager.w("mRouteResult == null");
			return;
		}

		NorikaeDetailFareInfo fareInfo = NorikaeDetailUtil.fareInfo(this, mRouteResult);

		TextView labelTime;
		TextView labelYen;
		ImageView osusumeImage;
		// There are three layouts: a discount fare and a route with an excluded fare tag both use
		// the special list and note area, and any other route uses the normal list. The
		// recommendation mark is hidden in every case and shown again below if it applies.
		if (StringUtil.length(fareInfo.mDiscountFare) > 0) {
			((LinearLayout)findViewById(R.id.layoutNormal)).setVisibility(View.VISIBLE);
			findViewById(R.id.norikae_detail_list_view).setVisibility(View.GONE);
			findViewById(R.id.norikae_detail_list_view_special).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_special).setVisibility(View.VISIBLE);
			labelTime = (TextView)findViewById(R.id.labelNorikaeTime);
			labelYen = (TextView)findViewById(R.id.labelNorikaeYen);
			findViewById(R.id.imageViewForOsusume).setVisibility(View.INVISIBLE);
			osusumeImage = (ImageView)findViewById(R.id.imageViewForOsusume);
		} else if (mRouteResult.hasExceptTagRyoukin()) {
			((LinearLayout)findViewById(R.id.layoutNormal)).setVisibility(View.VISIBLE);
			findViewById(R.id.norikae_detail_list_view).setVisibility(View.GONE);
			findViewById(R.id.norikae_detail_list_view_special).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_special).setVisibility(View.VISIBLE);
			labelTime = (TextView)findViewById(R.id.labelNorikaeTime);
			labelYen = (TextView)findViewById(R.id.labelNorikaeYen);
			findViewById(R.id.imageViewForOsusume).setVisibility(View.INVISIBLE);
			osusumeImage = (ImageView)findViewById(R.id.imageViewForOsusume);
		} else {
			((LinearLayout)findViewById(R.id.layoutNormal)).setVisibility(View.VISIBLE);
			findViewById(R.id.norikae_detail_list_view).setVisibility(View.VISIBLE);
			findViewById(R.id.norikae_detail_list_view_special).setVisibility(View.GONE);
			findViewById(R.id.layout_special).setVisibility(View.GONE);
			labelTime = (TextView)findViewById(R.id.labelNorikaeTime);
			labelYen = (TextView)findViewById(R.id.labelNorikaeYen);
			findViewById(R.id.imageViewForOsusume).setVisibility(View.INVISIBLE);
			osusumeImage = (ImageView)findViewById(R.id.imageViewForOsusume);
		}

		// 料金表示部分
		if (StringUtil.length(fareInfo.mDiscountFare) > 0) {
			TextView tv = (TextView)findViewById(R.id.note_detail);
			// In the NagoyaKotsu build, the label shows the plain fare and the note shows the
			// absolute fare delta, so -50 becomes "50" plus the yen string.
			if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
				LinearLayout ll = (LinearLayout)findViewById(R.id.layout_note_detail);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
				lp.weight = 0.25f;
				ll.setLayoutParams(lp);
				labelYen.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);

				tv.setText(getString(R.string.discount_note_detail, "" +
						Math.abs(mRouteResult.preFareDeltaDiscount()) + getString(R.string.common_yen)));
			} else {
				// Other builds show both fares in one label, so fare A, discount B and transfer
				// text C give "A(B) C"; the note area grows only when the footer note is enabled.
				if (JDSBuildConfig.isEnableRouteDetailNoteFooter()) {
					LinearLayout ll = (LinearLayout)findViewById(R.id.layout_note_detail);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
					lp.weight = 0.6f;
					ll.setLayoutParams(lp);
				}
				labelYen.setText(fareInfo.mFare + "(" + fareInfo.mDiscountFare + ") " + fareInfo.mNorikaeStr);
				tv.setText(fareInfo.mFare + "(" + fareInfo.mDiscountFare + ") "+ fareInfo.mNorikaeStr + "\n" + getString(R.string.discount_note_detail));
			}

			// Japanese text gets 13 and every other language 11.
			if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_JP)) {
				tv.setTextSize(13.0f);
			} else {
				tv.setTextSize(11.0f);
			}
		} else if (mRouteResult.hasExceptTagRyoukin()) {
			labelYen.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
			TextView tv = (TextView)findViewById(R.id.note_detail);
			tv.setText(getString(R.string.ryoukin_note));
		}  else {
			labelYen.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
		}

		// English fare text gets a smaller size, 10.
		if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
			labelYen.setTextSize(10.0f);
		}

		labelTime.setText(NorikaeDetailUtil.timeString(this, mNorikaeRoute, mRouteResult));

		// Set only to visible; it was made invisible above, so it never carries over from the
		// previous route.
		boolean isOsusume = CommonUtil.isOsusume(this, mCurRouteNo, mRouteResult);
		if(isOsusume){
			osusumeImage.setVisibility(View.VISIBLE);
		}
		TextView tv = (TextView)findViewById(R.id.TextViewTitle);
		// For index 0 of 5 routes, this gives the title followed by "  1/5".
		tv.setText(getString(R.string.norikae_detail_title) + "  " + (mCurRouteNo+1) + "/" + mNorikaeRoute.ResultCount());

		// The discount string's length picks which list receives the adapter.
		applayNorikaeDetailList(mRouteResult, fareInfo.mDiscountFare);
	}

	/**
	 * アダプターとリスナーをセット
	 * @param routeResult	アダプターにセットするデータ
	 */
	void applayNorikaeDetailList(JDSNorikaeRouteResult routeResult, String discountMoney) {
		// 詳細データを設定したアダプタを作成
		ArrayList<NorikaeDetailData> array;
		array = NorikaeDetailUtil.getNorikaeDetailDataArray(this, mNorikaeRoute, routeResult);
        listViewAdapter = new NorikaeDetailAdapter(this, 0, array, mNorikaeRoute);

		// アダプタにルート情報を渡す
		if( routeResult != null){
			if( routeResult.NorikaePath != null){
				if( routeResult.NorikaePath.getRoutes() != null){
					listViewAdapter.mRoutes		= routeResult.NorikaePath.getRoutes();
				}
			}
		}
		ListView listView = null;
		// Same test as in applayRoute, so the adapter goes to the list that is currently visible.
		if (discountMoney.length() > 0 || mRouteResult.hasExceptTagRyoukin()) {
			listView = (ListView)findViewById(R.id.norikae_detail_list_view_special);
		} else {
			listView = (ListView)findViewById(R.id.norikae_detail_list_view);
		}

		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(this);
	}

	/*
	 * 詳細リストの項目タップ
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The returned key identifies the timetable request so the later diagram callback can be
		// matched to it.
		mTimetableKey = NorikaeDetailUtil.TimetableOpen(position, this, mNorikaeRoute, mRouteResult, listViewAdapter);
	}


	/*
	 * Diagramデータダウンロード完了通知
	 */
	@Override
	public void onLoadComplete( ArrayList<DiagramDataTotal> diagTotalArray, String key, Calendar operationDate){

		// Hands the stored key over with the data; a tap after the request replaces the key first.
		NorikaeDetailUtil.onLoadCompleteDiagram(diagTotalArray, key, operationDate, this, mTimetableKey);
	}

	/**
	 * Taps on items in the timetable dialog are ignored on this screen.
	 */
	@Override
	public void onItemClick(NorikaeTimetableDialogFragment dialog, DiagramData item) {
	}
}
