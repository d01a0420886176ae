/*
 * Shows a top-aligned input dialog for picking the start or goal point, shows history rows while
 * the field is empty and suggestion rows while the user types, and reports a tapped row to the
 * host activity. Each edit goes afterTextChanged → MatchDo → a background task → MatchComplete on
 * the main thread. The fields isProcessing, mLastKeyword and mNextKeyword allow one new search at
 * a time and queue only the latest keyword typed meanwhile. The background work either queries the
 * suggest API, or runs a phone number lookup, waits for yomigana normalization and matches against
 * local data. The dialog dismisses itself on a row tap, the close button or onPause.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity.MARKER_TYPE;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NormalizeYomiganaManager;
import jp.draralor.kikaku.jorudanstyle.common.phonenumber.PhoneNumberData;
import jp.draralor.kikaku.jorudanstyle.common.phonenumber.PhoneNumberDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIDataManager;

/**
 * 「追加」ダイアログFragment
 * <p>
 * <pre>
 *           FROM 経路スタート地点  TO　目的地
 * </pre>
 */
public class NorikaeTextInputDialogFragment extends JDSDialogFragment implements TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	/**
	 * Contract the host activity must implement to receive a selection; onItemClick passes the
	 * dialog's marker type together with the tapped row.
	 */
	public interface OnItemClickListener {
		public void onItemClick(MARKER_TYPE type, NorikaeSuggestListData norikaeSuggestListData);
	}

	/**
	 * Set in onAttach only when the activity implements the interface, cleared in onDetach; when
	 * null, a tapped row just dismisses the dialog without reporting.
	 */
	private OnItemClickListener mListener;
	/**
	 * Keyword whose results are on screen; MatchDo skips a keyword equal to it, and it is reset to
	 * "" when the field is emptied so retyping the same text searches again.
	 */
	private String mLastKeyword;
	/**
	 * Only the most recent keyword typed during a running search is kept. Example: while "a" is
	 * searched, typing "ab" then "abc" leaves "abc" here, so "ab" is never searched.
	 */
	private String mNextKeyword;
	/**
	 * True from the moment MatchDo starts a task until MatchComplete handles that task's result.
	 */
	private boolean isProcessing;
	/**
	 * Written by MatchDoSuggestAPI and read by MatchSuggestList, both inside the same
	 * doInBackground run.
	 */
	private List<NorikaeSuggestListData> mAPISuggestList;
	/**
	 * Reset to an empty list at the start of every phone lookup, so a skipped lookup contributes
	 * no phone rows.
	 */
	private List<PhoneNumberData> mPhoneNumberDataList;
	/**
	 * Shared by history and suggestion display; both paths clear it before adding rows.
	 */
	private NorikaeListAdapter mListViewAdapter;

	/**
	 * The type and marker list travel as arguments under "TYPE" and "ARRAY" and are read back
	 * later; the list must be an ArrayList at runtime, since it is cast before being stored.
	 */
	public static void show(FragmentActivity activity, MARKER_TYPE type, List<NorikaeMarker> array) {
		//ダイアログを表示
		NorikaeTextInputDialogFragment dialogFragment = new NorikaeTextInputDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("TYPE", type);
		bundle.putSerializable("ARRAY", (ArrayList) array);
		dialogFragment.setArguments(bundle);
		dialogFragment.show(activity.getSupportFragmentManager(), MARKER_TYPE.FROM == type ? "from_station" : "to_station");//ここのtagには特にダミー文字列を入れとく
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		init();

		// Dialog creation.
		Dialog dialog = new Dialog(getActivity());
		// Without a title bar and with a transparent window background, only the layout's own
		// drawing is visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.norikae_input_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A touch outside does not close the dialog; it closes through a row tap, the close button
		// or onPause.
		dialog.setCanceledOnTouchOutside(false);

		// Initialize.
		UIInit(dialog);
		// UIInit must run before HistorySet below, because HistorySet clears and fills the adapter
		// that UIInit creates.
		CloseButtonInit(dialog);

		// History set.
		HistorySet();

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Dialog dialog = getDialog();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Applied once the dialog from onCreateDialog exists, stretching it to the full display
		// width and pinning it to the top of the screen.
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = null;
		if (activity instanceof OnItemClickListener) {
			mListener = (OnItemClickListener) activity;
		} else {
			LogManager.e("activity not implement interface.");
			return;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		LogManager.d("");
		// Dismissing on pause means the dialog never stays open across backgrounding; a search
		// still running finds the dialog gone and onPostExecute returns early.
		dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	//  ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
	// 	UI
	//  ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★

	/**
	 * UI生成
	 *
	 * @param alertDialog
	 */
	private void UIInit(Dialog alertDialog) {
		// Title.
		TextView title = (TextView) alertDialog.findViewById(R.id.norikaeInputTitle);
		if (title == null) {
			LogManager.w("title is null");
		}
		// Any type other than FROM, including null, gets the goal title.
		MARKER_TYPE type = (MARKER_TYPE) JDSBundleUtil.getSerializable(getArguments(), "TYPE");
		if (MARKER_TYPE.FROM == type) {
			title.setText(getString(R.string.common_start));
		} else {
			title.setText(getString(R.string.common_goal));
		}

		// EditText.
		EditText editText = (EditText) alertDialog.findViewById(R.id.editText);
		// The fragment is its own watcher; of the three callbacks only afterTextChanged does work.
		editText.addTextChangedListener(this);
		editText.setOnEditorActionListener(this);

		// EditText hint.
		if (JDSBuildConfig.isEnablePhoneNumber()) {
			// When phone numbers are disabled the hint from the layout stays.
			editText.setHint(R.string.norikae_input_hint2_tel);
		}

		//List.
		ListView listView = (ListView) alertDialog.findViewById(R.id.listView);
		mListViewAdapter = new NorikaeListAdapter(getActivity());
		listView.setAdapter(mListViewAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NorikaeSuggestListData norikaeSuggestListData = mListViewAdapter.getItem(position);
		// Rows that are null, placeholders or section headers are not selectable, so taps on them
		// are ignored and the dialog stays open.
		if (null == norikaeSuggestListData) {
			return;
		}

		// 空だった場合は何もしない
		if (norikaeSuggestListData.isEmpty) {
			return;
		}

		// セクションヘッダーだった場合は何もしない
		if (norikaeSuggestListData.isSectionHeader) {
			return;
		}

		// コールバック実行
		if (null != mListener) {
			MARKER_TYPE type = (MARKER_TYPE) JDSBundleUtil.getSerializable(getArguments(), "TYPE");
			mListener.onItemClick(type, norikaeSuggestListData);
		}

		// Dismisses even when no listener is attached.
		dismiss();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty field resets both keywords and shows history again; a search already running is
		// not stopped, but MatchComplete discards its result when it sees the empty field.
		if (StringUtil.isEmpty(s.toString())) {
			mLastKeyword = "";
			mNextKeyword = "";
			HistorySet();
		} else {
			MatchDo(s.toString());
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;

		// Done, none and next all move focus to the main layout and hide the keyboard; returning
		// true consumes the action, and any other action returns false.
		if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_NONE == actionId || EditorInfo.IME_ACTION_NEXT == actionId) {
			ret = true;
			LinearLayout linearLayout = (LinearLayout) getDialog().findViewById(R.id.mainLayout);
			linearLayout.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(linearLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return ret;
	}

	/**
	 * キーワードが変化したので、マッチング処理を開始する。
	 * afterTextChangedから呼び出される想定。
	 * ただ、重複処理を排除する機構があるので、重複して呼び出されても良いようになっている
	 *
	 * @param s
	 */
	private void MatchDo(String s) {
		// Called for every edit, so repeats of the keyword already shown are ignored here.
		if (StringUtil.isEqual(mLastKeyword, s)) {
			return;
		}

		// While a search runs the keyword is only queued; MatchComplete picks it up when the
		// running search ends.
		if (isProcessing) {
			mNextKeyword = s;
			return;
		}

		isProcessing = true;
		MatchDoOnBackground(s);
	}

	/**
	 * マッチング開始
	 *
	 * @param keyword
	 */
	@SuppressLint("NewApi")
	private void MatchDoOnBackground(final String keyword) {
		// The task is tied to this fragment's ID and registered with the manager before exec
		// starts it.
		final JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			JDSProgressDialog progressDialog;
			List<NorikaeSuggestListData> list;

			@Override
			protected void onPreExecute() {
				LogManager.d("keyword[" + keyword + "]");
				progressDialog = JDSProgressDialogManager.getInstance().dialog(NorikaeTextInputDialogFragment.this.getDialogContext(), NorikaeTextInputDialogFragment.this.ID(), false);

				// 読み仮名変換処理中の場合のみProgressDialogも出す
				boolean isPhoneNo = !JDSBuildConfig.isEnableSuggestServiceAPI() && NormalizeYomiganaManager.getInstance().getState() == NormalizeYomiganaManager.State.Processing;
				if (isPhoneNo) {
					progressDialog.show();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// 新suggestAPI
				if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
					MatchDoSuggestAPI(keyword);
				} else
				// 電話番号
				{
					MatchDoPhoneNumber(keyword);
					MatchWaitYomiganaNormalize();
				}

				// 一覧作成
				list = MatchSuggestList(keyword);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				LogManager.d("keyword[" + keyword + "]");

				// 当処理中にdestoryやdetachされた場合は何もしない
				if (!isDialogEnable()) {
					return;
				}

				// Runs on the main thread, so touching the adapter in MatchComplete is allowed;
				// exceptions from it are printed and swallowed.
				JDSProgressDialogManager.getInstance().dismissIfNeed(progressDialog);

				try {
					// マッチング完了
					MatchComplete(keyword, list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}

	/**
	 * 電話番号の読み仮名変換処理待ち
	 */
	private void MatchWaitYomiganaNormalize() {
		// The counter counts loop passes, not measured milliseconds; each pass sleeps at least 1
		// ms, so giving up after 30,000 passes means waiting at least 30 seconds. An interrupted
		// sleep skips the increment.
		int time = 0;
		while (true) {
			// 待ち
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				continue;
			}

			// 30秒待っても動かない場合はおかしい
			if (30 * 1000 < time) {
				LogManager.e("NormalizeYomiganaManager.State.Processing longtime");
				break;
			}

			// 待ち終わったらループ抜ける
			if (NormalizeYomiganaManager.getInstance().getState() == NormalizeYomiganaManager.State.None) {
				break;
			}
			time += 1;
		}
	}

	/**
	 * 電話番号
	 */
	private void MatchDoPhoneNumber(String keyword) {
		// Reset first so every early return below leaves an empty list rather than the previous
		// keyword's results.
		mPhoneNumberDataList = new ArrayList<>();
		// 対応してないなら何もしない
		if (!JDSBuildConfig.isEnablePhoneNumber()) {
			return;
		}
		// nilなら何もしない
		if (StringUtil.isEmpty(keyword)) {
			return;
		}
		// 電話番号かどうかチェック
		if (!StringUtil.isNumber(StringUtil.fullWidthNumber2HalfWidthNumber(keyword.replace("-", "")))) {
			return;
		}

		// 処理実行
		PhoneNumberDataLoader phoneNumberDataLoader = new PhoneNumberDataLoader();
		phoneNumberDataLoader.mNumber = keyword;// TODO とりあえず完全マッチ未対応なのでkeyword = numberで実行

		// 実行
		List<PhoneNumberData> list = phoneNumberDataLoader.doLoad(JDSApplicationManager.getInstance().getApplicationContext());
		// A null result keeps the empty list set above.
		if (null == list) {
			return;
		}

		// 結果反映
		mPhoneNumberDataList = list;
	}

	/**
	 * Suggest API
	 */
	private void MatchDoSuggestAPI(String keyword) {
		mAPISuggestList = new ArrayList<>();
		ArrayList<NorikaeSuggestListData> busList = new ArrayList<>();
		ArrayList<NorikaeSuggestListData> landmarkList = new ArrayList<>();
		ArrayList<NorikaeSuggestListData> phoneList = new ArrayList<>();

		// Requested kinds map to lists below: "Tel" to phone rows, "SBA" to bus rows, and every
		// other kind, here "Landmarks", to landmark rows.
		String[] kindList = {"Tel", "Landmarks", "SBA"};
		HashMap<String, ArrayList<JDSSuggestAPIData>> hashMap = JDSSuggestAPIDataManager.getInstance().SuggestLoad(JDSApplicationManager.getInstance().getApplicationContext(), kindList, keyword);

		// When loading fails, the view list is still built, from three empty lists.
		if (null == hashMap) {
			// suggestデータの取得失敗
			mAPISuggestList = NorikaeUtil.createSuggestListForView(JDSApplicationManager.getInstance().getApplicationContext(), busList, landmarkList, phoneList);
			return;
		}

		// 種別毎の処理
		for (String kind : kindList) {
			// リストの選択
			ArrayList<NorikaeSuggestListData> list;
			if (StringUtil.isEqual(kind, "Tel")) {
				list = phoneList;
			} else if (StringUtil.isEqual(kind, "SBA")) {
				list = busList;
			} else {
				list = landmarkList;
			}

			// APIのデータをリストに変換
			ArrayList<JDSSuggestAPIData> array = hashMap.get(kind);
			// Each requested kind must be present in the map, since size is called on its value
			// directly.
			int length = array.size();
			for (int i = 0; i < length; i++) {
				JDSSuggestAPIData apiData = array.get(i);
				// 種別取得
				NorikaeMarker.ITEM_TYPE itemType = SuggestAPIType2NorikaeMarkerType(apiData.mType);
				// 追加
				list.add(new NorikaeSuggestListData(apiData.mName, apiData.mLatLng, itemType, apiData.mNameRouteSearch));
			}
		}

		// 結果反映
		mAPISuggestList = NorikaeUtil.createSuggestListForView(JDSApplicationManager.getInstance().getApplicationContext(), busList, landmarkList, phoneList);
	}

	/**
	 * SuggestAPIの種別をNorikaeMarkerの種別に変換する
	 *
	 * @param type
	 * @return
	 */
	private NorikaeMarker.ITEM_TYPE SuggestAPIType2NorikaeMarkerType(String type) {
		// Matching ignores case, so "station" and "STATION" both give a station; airports count as
		// stations, phone numbers as landmarks, and any unknown type falls back to bus stop.
		if (StringUtil.isEqualIgnoreCase(type, "Busstop")) {
			return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
		} else if (StringUtil.isEqualIgnoreCase(type, "Station")) {
			return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
		} else if (StringUtil.isEqualIgnoreCase(type, "Airport")) {
			return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;// 現状、空港は駅扱い
		} else if (StringUtil.isEqualIgnoreCase(type, "PhoneNo")) {
			return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;// 現状、電話番号はオンマップランドマークマーカー扱い
		} else if (StringUtil.isEqualIgnoreCase(type, "Landmark")) {
			return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
		} else {
			return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
		}
	}

	/**
	 * マッチング一覧取得
	 *
	 * @param keyword
	 * @return
	 */
	private List<NorikaeSuggestListData> MatchSuggestList(String keyword) {
		// SuggestAPI使用時はその結果を使う
		if (JDSBuildConfig.isEnableSuggestServiceAPI()) {
			// Returns the list MatchDoSuggestAPI set earlier in the same background run.
			return mAPISuggestList;
		}

		// The marker list from the arguments is only used by the non-Nagoya branch below.
		List<NorikaeMarker> array = (List<NorikaeMarker>) JDSBundleUtil.getSerializable(getArguments(), "ARRAY");

		// リスト作成
		ArrayList<NorikaeSuggestListData> stationList = new ArrayList<NorikaeSuggestListData>();
		ArrayList<NorikaeSuggestListData> busList = new ArrayList<NorikaeSuggestListData>();
		ArrayList<NorikaeSuggestListData> landmarkList = new ArrayList<NorikaeSuggestListData>();
		// The Nagoya branch matches its own map data and adds a station section, giving four
		// lists; the other branch matches the passed markers and builds bus, landmark and phone
		// sections only.
		if (JDSBuildConfig.isKindOfNagoyaKotsu()) {
			NorikaeUtil.createSuggestListForStationBusLandmark(NorikaeUtil.matchMapNGT(JDSApplicationManager.getInstance().getApplicationContext(), keyword), stationList, busList, landmarkList, keyword);

			ArrayList<NorikaeSuggestListData> phoneList = new ArrayList<>();
			NorikaeUtil.createSuggestListForPhone(mPhoneNumberDataList, phoneList);

			// 画面反映用データの作成
			return NorikaeUtil.createSuggestListForView(JDSApplicationManager.getInstance().getApplicationContext(), stationList, busList, landmarkList, phoneList);
		} else {
			NorikaeUtil.createSuggestListForBusLandmark(NorikaeUtil.matchMap(array, keyword), busList, landmarkList, keyword);

			ArrayList<NorikaeSuggestListData> phoneList = new ArrayList<>();
			NorikaeUtil.createSuggestListForPhone(mPhoneNumberDataList, phoneList);

			// 画面反映用データの作成
			return NorikaeUtil.createSuggestListForView(JDSApplicationManager.getInstance().getApplicationContext(), busList, landmarkList, phoneList);
		}
	}

	/**
	 * マッチング完了処理
	 *
	 * @param keyword
	 * @param list
	 */
	private void MatchComplete(String keyword, List<NorikaeSuggestListData> list) {
		// The field is read again because the user may have cleared it while the search ran; in
		// that case the results are dropped so the history rows stay.
		EditText editText = (EditText) getDialog().findViewById(R.id.editText);

		// 文字が空ならなにもしない
		if (StringUtil.isEmpty(editText.getText().toString())) {
			isProcessing = false;
			mLastKeyword = "";
			mNextKeyword = "";
			return;
		}

		// Old rows are replaced, not merged, and mLastKeyword now names what is shown.
		mListViewAdapter.clear();
		mListViewAdapter.addAll(list);
		isProcessing = false;
		mLastKeyword = keyword;
		String str = "";
		// The queued keyword is copied and the field cleared before MatchDo, so the new run starts
		// with an empty queue.
		if (!StringUtil.isEmpty(mNextKeyword)) {
			str = new String(mNextKeyword);
		}
		mNextKeyword = "";

		// 次の単語が待機していない
		if (StringUtil.isEmpty(str)) {
			return;
		}

		// 現在終了した単語と次に待機している単語が同じなら何もしない
		if (StringUtil.isEqual(mLastKeyword, str)) {
			return;
		}

		// 次の単語に更新があるので処理
		MatchDo(str);
	}

	/**
	 * 閉じるボタンの設定
	 */
	private void CloseButtonInit(Dialog alertDialog) {
		// 閉じるボタン
		View parent = (View) alertDialog.findViewById(R.id.layout_close);
		// Without the close layout or its button no click handler is set, and the dialog closes
		// only through a row tap or pause.
		if (parent == null) {
			return;
		}
		ImageButton button = (ImageButton) parent.findViewById(R.id.button);
		if (button == null) {
			return;
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseButtonAction();
			}
		});
	}

	/**
	 * 閉じるボタンの処理
	 */
	private void CloseButtonAction() {
		// 閉じる
		dismiss();
	}

	/**
	 * 履歴の設定
	 */
	private void HistorySet() {
		// Clearing comes first, so when no activity is attached the list is left empty; the
		// attached activity must be a CommonActivity because of the cast.
		mListViewAdapter.clear();

		CommonActivity commonActivity = (CommonActivity) getActivity();
		if (null == commonActivity) {
			return;
		}
		// History rows are built with the activity's latest position.
		mListViewAdapter.addAll(NorikaeUtil.createHistoryListForView(getActivity(), commonActivity.getLatestWGS()));
	}

	// ArrayAdapter
	public class NorikaeListAdapter extends ArrayAdapter<NorikaeSuggestListData> {
		private LayoutInflater inflater;

		public NorikaeListAdapter(Context context) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0);
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows keep the previous row's state, so every branch below sets arrow
			// visibility, background, text color, size and margin again.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.norikae_suggest_list_item, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.suggest_title);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
			ImageView arrowView = (ImageView) convertView.findViewById(R.id.arrow_image);
			LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();

			// Hidden by default; only the three history cases make the icon visible again.
			imageView.setVisibility(View.GONE);

			NorikaeSuggestListData data = getItem(position);
			// セクションヘッダー
			if (data.isSectionHeader) {
				arrowView.setVisibility(View.GONE);
				linearLayout.setBackgroundColor(getResources().getColor(R.color.color1));
				textView.setTextColor(getResources().getColor(R.color.color_white));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
				// setMargins takes pixels; headers and placeholders sit at 10 and selectable rows
				// are indented to 30.
				params.setMargins(10, params.topMargin, params.rightMargin, params.bottomMargin);
			}

			// からっぽデータ
			else if (data.isEmpty) {
				arrowView.setVisibility(View.GONE);
				linearLayout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
				textView.setTextColor(getResources().getColor(R.color.color_text));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
				params.setMargins(10, params.topMargin, params.rightMargin, params.bottomMargin);
			} else {
				arrowView.setVisibility(View.VISIBLE);
				linearLayout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
				textView.setTextColor(getResources().getColor(R.color.color_text));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
				// 履歴
				if (data.isHistory && data.isCurrentPos) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.ico_mypos_for_map);
					imageView.setRotation(315.0f);
					textView.setTextColor(getResources().getColor(R.color.color_gray3));
				} else if (data.isHistory && data.isMyspot) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.icon_mysopt_gray);
					imageView.setRotation(0.0f);
					textView.setTextColor(getResources().getColor(R.color.color_gray3));
				} else if (data.isHistory) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.ico_clock);
					imageView.setRotation(0.0f);
					textView.setTextColor(getResources().getColor(R.color.color_gray3));
				}
				params.setMargins(30, params.topMargin, params.rightMargin, params.bottomMargin);
			}

			textView.setText(data.text);
			textView.setLayoutParams(params);
			return convertView;
		}
	}
}
