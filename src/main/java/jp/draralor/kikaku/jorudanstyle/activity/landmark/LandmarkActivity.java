/*
 * Shows a landmark list that can be filtered by area, by category or by a typed keyword, and
 * sorted two ways. Each filter or sort change updates the shared LandmarkDataLoader and then calls
 * UpdateList. UpdateList waits for CodeManager's update on a background thread, runs the loader
 * and passes the result to applayLandmarkList, which builds the ListView. A generation counter
 * drops results from loads that a newer load has replaced. A keyword and the area or category
 * choices exclude each other: setting a keyword clears both selections, and choosing an area or
 * category clears the keyword.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;

/**
 * 
 * 施設一覧（ランドマーク）
 *
 */
public class LandmarkActivity extends CommonActivity implements TextView.OnEditorActionListener, TextWatcher
{
	private DrawerLayout mainLayout;
	private EditText editText;
	private CategoryManager mCategoryManager;
	private LandmarkDataLoader dataLoader;
	private InputMethodManager inputMethodManager;
	/**
	 * True until the first onStart, which then forces one load even when the default area has not
	 * changed.
	 */
	private boolean yetLoad = true;
	/**
	 * Items of the latest applied load. Null means the loader returned null, which is shown as a
	 * network error. An empty list appears while a new load runs or when nothing matched, and in
	 * either state row taps are ignored.
	 */
	private List<LandmarkData> mLandmarkItems;
	/** Incremented per load; only the latest load's result is applied. */
	private int loadGeneration;
	/**
	 * The default area last applied in onStart. It starts as null, so any non-empty stored default
	 * is applied on the first start, and later only when the stored value changes.
	 */
	private String lastDefaultAreaCode;

	/** onCreate **/
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_landmark);

		//ソフトウェアキーボードは常に隠す
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mainLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		editText = (EditText)findViewById(R.id.editText);
		editText.setOnEditorActionListener(this);
		// KeywordClear detaches and reattaches the watcher through this same reference, so it must
		// stay the activity itself.
		editText.addTextChangedListener(this);
	
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		//ロード・ハンドラの初期化
		dataLoader = new LandmarkDataLoader();
		
		//カテゴリ機能の初期化
		CategoryInit();
		
		//ソートボタンの処理
		((ImageButton)findViewById(R.id.landmark_image_button_sort_01)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSort(LandmarkDataLoader.SORTTYPE.WGS_SORT);
				// Each sort button marks itself selected through updateSort, then reloads with the
				// progress dialog.
				UpdateList(true);
			}
		});
		((ImageButton)findViewById(R.id.landmark_image_button_sort_02)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateSort(LandmarkDataLoader.SORTTYPE.JP_SORT);
				UpdateList(true);
			}
		});
		
		//クリアボタンの処理
		findViewById(R.id.editTextClearButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged with an empty string, which sets an empty
				// keyword, resets the area and category selections and reloads without a dialog.
				editText.getEditableText().clear();
			}
		});
		
		//LOCATIONの初期化
		initLocationService();
				
		//ソートを設定
		updateSort(LandmarkDataLoader.SORTTYPE.WGS_SORT);
		
		//タイ語の場合はフォントサイズを少し小さくする
		if( CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_TH) ){
			((TextView)findViewById(R.id.TextView20)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,11f);
			((TextView)findViewById(R.id.TextView21)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,11f);
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		
		JDSTrackingManager.getInstance().sendScreenName("施設一覧");

		boolean needUpdate = false;

		//デフォルトエリアに変更があれば一旦変更を適用
		AppSetting appSetting = new AppSetting(this);
		final String defaultAreaCode = appSetting.DefaultAreaCode();
		// Only a non-empty default that differs from the last applied one is used, so returning
		// with an unchanged setting keeps the user's chosen area. For example, a stored "A" seen
		// twice loads once, and a change to "B" calls setArea and reloads.
		if (!StringUtil.isEmpty(defaultAreaCode) && !StringUtil.isEqual(defaultAreaCode, lastDefaultAreaCode)) {
			lastDefaultAreaCode = defaultAreaCode;
			setArea(defaultAreaCode);
			needUpdate = true;
		}
		
		//初回のみは画面を描き替える
		if (yetLoad) {
			yetLoad = false;
			needUpdate = true;
		}

		// Only the first start or a changed default area reloads; otherwise the list from the
		// earlier load stays on screen.
		if (needUpdate == false) return;
		UpdateList(true);		
		return;
	}

	//カテゴリ選択機能の初期化
	private void CategoryInit(){
		
		mCategoryManager = new CategoryManager(this);
		
		//カテゴリーは単一選択モード
		mCategoryManager.SelectedMapSetMode(CategoryManager.SelectMode.Single);
		
		//マルチカテゴリーをサポートしている場合はマルチ選択モード
		if( JDSBuildConfig.isEnableLandmarkMultiCategory() ){
			// Multi mode replaces the single mode set just above when the build enables multiple
			// landmark categories.
			mCategoryManager.SelectedMapSetMode(CategoryManager.SelectMode.Multi);
		}

		//ＵＩからのタップイベント
		mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect(){
			@Override
			public void OnSelect(int id,CategoryManager.CodeAndName namedata) {
				// Id 1 is the area picker and id 2 the category picker, the same ids the two
				// select buttons below pass to ShowCategory.
				switch(id)
				{
				case 1: //エリア選択
					// Unless the build allows area and category together, choosing an area resets
					// the category filter and its selection, so only one of the two applies.
					if( !JDSBuildConfig.isEnableLandmarkSpecifiedCategoryAndArea() ){
						setCategory(null);
						mCategoryManager.SelectedMapClear(2);
					}
					// The keyword is cleared before the picker filter is set and the list reloads,
					// keeping keyword and picker choices exclusive.
					KeywordClear();
					setAreaFromCategoryManager();
					UpdateList(true);
					break;
				case 2: //カテゴリ選択
					if( !JDSBuildConfig.isEnableLandmarkSpecifiedCategoryAndArea() ){
						setArea(null);
						mCategoryManager.SelectedMapClear(1);
					}
					KeywordClear();
					setCategoryFromCategoryManager();
					UpdateList(true);
					break;
				}
			}
		});
		
		((ImageButton)findViewById(R.id.landmark_area_select_imagebutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCategoryManager.ShowCategory(1,LandmarkActivity.this,false);
			}
		});

		((ImageButton)findViewById(R.id.landmark_category_select_imagebutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCategoryManager.ShowCategory(2,LandmarkActivity.this,false);
			}
		});
		
		mCategoryManager.ShowCategory(0,this,false);
		
		//コードのアップデート後にカテゴリを更新する
		CategoryUpdate();
		
	}

	private void CategoryUpdate(){
		// Without dynamic codes there is nothing to wait for, so the category button is never
		// disabled.
		if(!JDSBuildConfig.isEnableDynamicCode()) return;
		// The category button stays disabled until the background wait ends and updateLandmarks
		// has run, so the picker only opens after that refresh.
		findViewById(R.id.landmark_category_select_imagebutton).setEnabled(false);
		CategoryUpdateOnBackground();
	}

	//背面でコードのアップデートが終わるのをまって画面を描き替える
	@SuppressLint("NewApi")
	private void CategoryUpdateOnBackground(){
		new AsyncTask<Void,Void,Boolean>(){
			protected void onPreExecute(){}
			@Override
			protected Boolean doInBackground(Void... params){
				
				// Blocks this pool thread until CodeManager's update process ends; the result is
				// always TRUE and is not read.
				CodeManager.getInstance().waitUpdateProcess();
				
				return Boolean.TRUE;
			}
			@Override
			protected void onPostExecute(Boolean result){
				// Runs on the UI thread after the wait, refreshing category data before the button
				// is enabled again.
				mCategoryManager.updateLandmarks(LandmarkActivity.this);
				findViewById(R.id.landmark_category_select_imagebutton).setEnabled(true);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
	}

	public void setArea(String code)
	{
		TextView textView = (TextView)findViewById(R.id.textview_area);
		String name = "";
		if (StringUtil.isEmpty(name))
		{
			textView.setText(getString(R.string.landmark_by_area));
		}
		else
		{
			textView.setText(name);
		}
		// KeywordSet and the category handler pass null here, and onStart passes the stored
		// default area.
		dataLoader.setAreaFilter(code);
	}
	private void setAreaFromCategoryManager()
	{
		// Selected area codes reach the loader as one comma-joined string; for example, codes X
		// and Y become "X,Y".
		String code = mCategoryManager.SelectedMapJoinedString(1,",");
		dataLoader.setAreaFilter(code);
	}
	public void setCategory(String code)
	{
		TextView textView = (TextView)findViewById(R.id.textview_category);
		String name = "";
		if (StringUtil.isEmpty(name))
		{
			textView.setText(getString(R.string.landmark_by_category));
		}
		else
		{
			textView.setText(name);
		}
		dataLoader.setCategoryFilter(code);
	}
	private void setCategoryFromCategoryManager(){
		// Selected category codes are joined with commas in the same way as the areas.
		String code = mCategoryManager.SelectedMapJoinedString(2,",");
		dataLoader.setCategoryFilter(code);
		
	}
	
	private void KeywordSet(String keyword){
		// The raw field text becomes the keyword. Area and category are then reset in both the
		// loader and the picker selections, so the search is not combined with earlier picker
		// choices.
		dataLoader.keyword = keyword;
		//キーワード指定時はエリアとカテゴリの指定を解除する
		setArea(null);
		mCategoryManager.SelectedMapClear(1);
		setCategory(null);
		mCategoryManager.SelectedMapClear(2);
	}
	private void KeywordClear(){
		// The watcher is detached around setText so clearing the field does not re-enter
		// afterTextChanged. Without this, an empty keyword would be set, the area or category just
		// chosen would be wiped, and a second load would start.
		editText.removeTextChangedListener(this);
		dataLoader.keyword = null;
		editText.setText("");
		editText.addTextChangedListener(this);
	}
	
	public void updateSort(LandmarkDataLoader.SORTTYPE type)
	{
		View button01 = findViewById(R.id.landmark_image_button_sort_01);
		View button02 = findViewById(R.id.landmark_image_button_sort_02);
		// WGS sort takes the latest location after clipLimitedArea, while JP sort only switches
		// the sort type. This method does not reload; each caller does that itself.
		if( type == LandmarkDataLoader.SORTTYPE.WGS_SORT){
			button02.setSelected(false);
			button01.setSelected(true);
			dataLoader.setWgsSort(clipLimitedArea(getLatestWGS()));
		}else if( type == LandmarkDataLoader.SORTTYPE.JP_SORT){
			button01.setSelected(false);
			button02.setSelected(true);
			dataLoader.setSortType(LandmarkDataLoader.SORTTYPE.JP_SORT);
		}
	}
	
	/*
	 * ローダーを起動して一覧を表示する
	 */
	@SuppressLint("NewApi")
	void UpdateList(boolean showDialog) {
		// Reset before loading, so taps on rows of the old list are ignored until new items
		// arrive.
		mLandmarkItems = new ArrayList<LandmarkData>();
		// Each call takes a new generation. For example, typing "ab" starts loads 1 and 2; when
		// load 1 finishes, loadGeneration is already 2, so its result is dropped.
		final int generation = ++loadGeneration;
		
		new AsyncTask<Void,Void,Boolean>(){
			private JDSProgressDialog dialog;
			private List<LandmarkData> items;
			protected void onPreExecute()
			{
				// Keyword loads pass false, so typing shows no dialog; dialog stays null and the
				// dismiss below is skipped.
				if( showDialog == false ) return;
				dialog = new JDSProgressDialog(LandmarkActivity.this, true);
				dialog.show();
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				//コードのアップデート処理が終わるのを待つ
				CodeManager.getInstance().waitUpdateProcess();
				
				// Runs only after the code-update wait. A null result reaches applayLandmarkList
				// as a load failure.
				items = dataLoader.doLoadLandmark(getApplicationContext());
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result){
				if( result == false ) return;
				try{
					// The dialog is dismissed before the generation check, so even a replaced load
					// closes its own dialog.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (generation != loadGeneration) return;
					mLandmarkItems = items;
					// showDialog also serves as the error flag, so only dialog loads show a toast
					// on failure.
					applayLandmarkList(showDialog);
				}catch(Exception ex){
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void applayLandmarkList(boolean showError){
				
		List<LandmarkData> list = mLandmarkItems;
		
		if (mLandmarkItems == null)
		{
			if (showError) Toast.makeText(this, R.string.err_msg_network_error,Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty result shows one blank LandmarkData, whose empty ItemId makes LandmarkAdapter
		// draw the no-contents row. mLandmarkItems stays empty, so the click guard ignores that
		// row.
		if (mLandmarkItems.size() == 0){
			list = new ArrayList<LandmarkData>();
			list.add(new LandmarkData());
		}

		// A new adapter and click listener are set on every applied load.
		LandmarkAdapter adapter = new LandmarkAdapter(this,0, list);
		ListView listView = (ListView)findViewById(R.id.landmark_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mLandmarkItems == null || mLandmarkItems.size() == 0) return;

				// Positions index mLandmarkItems directly, because the adapter holds this same
				// list whenever it is non-empty.
				LandmarkData landmarkData = mLandmarkItems.get(position);
				Intent intent = new Intent(LandmarkActivity.this,LandmarkDetailActivity.class);
				intent.putExtra("ITEM_ID", landmarkData.ItemId);
				
				//エリア情報が１つだけの場合はそのエリアを渡す
				if(CommonUtil.lengthStringArray(landmarkData.AreaIds) == 1){
					LogManager.d("AREAID:" + landmarkData.AreaIds[0]);
					intent.putExtra("AREA_FOR_IMAGE", landmarkData.AreaIds[0]);
				}else{
					LogManager.d("NO AREA");
				}
				startActivityOneshotIfNeed(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});
	}

	/** EditText ENTERのタイミングでキーボードを閉じるようにする **/
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// ENTER
		if( (actionId == EditorInfo.IME_ACTION_DONE)
		|| (actionId == EditorInfo.IME_ACTION_NONE)
		|| (actionId == EditorInfo.IME_ACTION_NEXT) ){
			// Focus moves to the drawer layout before the keyboard is hidden, so the text field
			// loses focus. Returning true consumes the action.
			mainLayout.requestFocus();
			inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			return true;
		}
		
		// Other editor actions return false and are left to default handling.
		return false;
	}

	/** 
	 * EditTextのイベント
	 * 入力中の変化は処理しない
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void afterTextChanged(Editable s) {
		final String text = ((SpannableStringBuilder)editText.getText()).toString();
		LogManager.d(text);

		//前回と同じ文字ならなにもしない
		if( (dataLoader.keyword != null) && dataLoader.keyword.equals(text) ){
			// An unchanged text starts no new search. A null keyword never matches, so the first
			// change after KeywordClear always searches.
			return;
		}
		// Any other change searches at once without a dialog. Fast typing starts one load per
		// change, and the generation check keeps only the newest.
		KeywordSet(text);
		UpdateList(false);
	}
}
