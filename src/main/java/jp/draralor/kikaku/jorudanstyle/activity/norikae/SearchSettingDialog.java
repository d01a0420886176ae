/*
 * Dialog fragment for choosing a date and time for one of four search time types, each on its own
 * tab with a date picker, a date label and its own Now, Cancel and OK buttons; only the departing
 * and arriving tabs have a time picker. show() stores the time type, initial calendar and mode in
 * the fragment arguments, and onCreateView builds the tabs from them. The arguments Bundle is the
 * live state: switching tabs rewrites TIME_TYPE, and getCurrentCalender reads the pickers of that
 * type, clamped to the allowed range. A date change is copied to the other tabs' date pickers, and
 * a time change between the two time pickers. OK hands the dialog to the hosting activity's
 * listener.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

/**
 * The dialog is its own listener for tab changes, button clicks and date and time changes, so all
 * UI events arrive in the four callbacks below.
 */
public class SearchSettingDialog extends JDSDialogFragment implements TabHost.OnTabChangeListener, View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	/**
	 * コンポーネント
	 */
	private TabHost mTabHost;
	/**
	 * Inflated layout; every picker, label and button lookup goes through it, so those helpers
	 * work only after onCreateView has set it.
	 */
	private View mView;

	/**
	 * スタイル
	 */
	public enum JDSNorikaeSearchSettingMode {
		Default,
		A
	}

	/**
	 * 範囲
	 */
	private Calendar mDateMin;
	/**
	 * Allowed range from CommonUtil, loaded in onCreateView; it bounds the date pickers, with one
	 * second of slack, and getCurrentCalender clamps its result to it.
	 */
	private Calendar mDateMax;

	/**
	 * 最終アクション
	 */
	public enum JDSNorikaeSearchSettingUserActionType {
		None,
		Now,
		Select
	}
	/**
	 * None after onCreateView, Select after any date or time change, Now after a Now button press;
	 * read through LastUserAction().
	 */
	private JDSNorikaeSearchSettingUserActionType mLastUserAction;

	// コールバック
	private OnItemClickListener mListener;
	/**
	 * Implemented by the hosting activity and called only from the OK buttons.
	 */
	public interface OnItemClickListener
	{
		public void onItemClick(SearchSettingDialog dialog);
	}

	// タブ
	private static final String TAB_TAG_DEPARTING = "DEPARTING";
	private static final String TAB_TAG_ARRIVING = "ARRIVING";
	private static final String TAB_TAG_FIRST = "FIRST";
	private static final String TAB_TAG_LAST = "LAST";

	/**
	 * 現在選ばれているタブお名前
	 */
	public static String selectedTimeType = TAB_TAG_DEPARTING;

	/**
	 * Puts the time type, initial calendar and mode under TIME_TYPE, CALENDAR and TYPE, then shows
	 * the dialog with the tag search_setting; later methods read and rewrite this same Bundle.
	 */
	public static void show(FragmentActivity activity, TimeType timeType, Calendar calendar, JDSNorikaeSearchSettingMode type) {

		SearchSettingDialog dialog = new SearchSettingDialog();

		// create popup
		Bundle argument = new Bundle();
		argument.putSerializable("TIME_TYPE", timeType);
		argument.putSerializable("CALENDAR", calendar);
		argument.putSerializable("TYPE", type);
		dialog.setArguments(argument);

		// show popup
		dialog.show(activity.getSupportFragmentManager(), "search_setting");
	}

	/**
	 * Same as the four-argument show() with mode Default.
	 */
	public static void show(FragmentActivity activity, TimeType timeType, Calendar calendar) {
		show(activity, timeType, calendar, JDSNorikaeSearchSettingMode.Default);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		init();

		/**
		 *  View
		 */
		mView = inflater.inflate(R.layout.dialog_search_setting, null);

		/**
		 * タブホスト
		 */
		TabHost tabs = (TabHost) mView.findViewById(R.id.tabHost);
		mTabHost = tabs;
		// setup() must run before addTab on a TabHost that was found by id, and the tabs are added
		// right after it.
		tabs.setup();


		/**
		 *  日付の範囲
		 */
		mDateMin = CommonUtil.getEnableRangeCalendarMin(JDSApplicationManager.getInstance().getApplicationContext());
		mDateMax = CommonUtil.getEnableRangeCalendarMax(JDSApplicationManager.getInstance().getApplicationContext());

		/**
		 * タブ群の作成
		 */
		TextView txtView;
		// Tabs are added in the order departing, arriving, first, last; the loop below indexes the
		// tab widget and all its arrays in that same order.
		TabHost.TabSpec spec = null;
		// 出発
		spec = tabs.newTabSpec(TAB_TAG_DEPARTING);
		spec.setContent(R.id.tab_departing);
		spec.setIndicator(CommonUtil.getTimeTypeString(JDSApplicationManager.getInstance().getApplicationContext(), TimeType.DEPARTING), getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
		tabs.addTab(spec);
		// 到着
		spec = tabs.newTabSpec(TAB_TAG_ARRIVING);
		spec.setContent(R.id.tab_arriving);
		spec.setIndicator(CommonUtil.getTimeTypeString(JDSApplicationManager.getInstance().getApplicationContext(), TimeType.ARRIVING), getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
		tabs.addTab(spec);
		// 始発
		spec = tabs.newTabSpec(TAB_TAG_FIRST);
		spec.setContent(R.id.tab_first);
		spec.setIndicator(CommonUtil.getTimeTypeString(JDSApplicationManager.getInstance().getApplicationContext(), TimeType.FIRST), getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
		tabs.addTab(spec);
		// 終電
		spec = tabs.newTabSpec(TAB_TAG_LAST);
		spec.setContent(R.id.tab_last);
		spec.setIndicator(CommonUtil.getTimeTypeString(JDSApplicationManager.getInstance().getApplicationContext(), TimeType.LAST), getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
		tabs.addTab(spec);

		// listener
		tabs.setOnTabChangedListener(this);

		/**
		 * フォントサイズ
		 */
		int fontSize = 18;
		// Tab titles are 18 for Japanese, 14 for other languages and 10 for Thai.
		if (!CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_JP)) {
			fontSize = 14;
			if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_TH)){
				fontSize = 10;
			}
		}

		/**
		 * タブ、日付・時刻
		 */
		final DatePicker[] datePicker = {getDatePicker(TimeType.DEPARTING),getDatePicker(TimeType.ARRIVING),getDatePicker(TimeType.FIRST),getDatePicker(TimeType.LAST)};
		// Indexes 0 to 3 follow the tab order; timePicker holds null at 2 and 3 because
		// getTimePicker has no case for first or last.
		final TimePicker[] timePicker = {getTimePicker(TimeType.DEPARTING),getTimePicker(TimeType.ARRIVING),getTimePicker(TimeType.FIRST),getTimePicker(TimeType.LAST)};
		final int[] buttonnow = {R.id.buttonnow_departing,R.id.buttonnow_arriving,R.id.buttonnow_first,R.id.buttonnow_last};
		final int[] buttoncancel = {R.id.buttoncancel_departing,R.id.buttoncancel_arriving,R.id.buttoncancel_first,R.id.buttoncancel_last};
		final TextView[] textviewdate = {getTextViewDate(TimeType.DEPARTING),getTextViewDate(TimeType.ARRIVING),getTextViewDate(TimeType.FIRST),getTextViewDate(TimeType.LAST)};

		// Four is the number of tabs added above, and each array here holds four entries.
		for (int i=0; i<4; i++) {

			/**
			 * タブ：文字サイズ
			 */
			txtView = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			// The one-argument setTextSize takes scaled pixels.
			txtView.setTextSize(fontSize);

			/**
			 *  日付
			 */
			if (datePicker[i] != null) {
				// Each date picker starts at the CALENDAR argument, with this dialog as its change
				// listener.
				CommonUtil.initDatePicker(datePicker[i], BundleCalendar(), this);
				CommonUtil.setDatePickerVisibility(datePicker[i], 1, View.GONE);

				// 範囲の端に1秒の余裕を持たせる
				long minus = mDateMin.getTimeInMillis() - (1* 1000);
				// Widens the range by 1000 ms on each side; a minimum at 00:00:00.000 becomes
				// 23:59:59.000 of the previous day for the picker, and the maximum moves one
				// second later.
				long plus = mDateMax.getTimeInMillis() + (1* 1000);

				datePicker[i].setMinDate(minus);
				datePicker[i].setMaxDate(plus);
			}

			/**
			 *  時刻
			 */
			if (timePicker[i] != null) {
				CommonUtil.setCalenderToTimePicker(BundleCalendar(), timePicker[i]);
				timePicker[i].setOnTimeChangedListener(this);
				// Uses the 24-hour display; the starting value comes from the CALENDAR argument.
				timePicker[i].setIs24HourView(true);
			}

			/**
			 *  ボタン（現在）
			 */
			((Button) mView.findViewById(buttonnow[i])).setOnClickListener(this);

			/**
			 *  ボタン（キャンセル）
			 */
			((Button) mView.findViewById(buttoncancel[i])).setOnClickListener(this);

			/**
			 *  ボタン（OK）
			 */
			final int[] buttonok = {R.id.buttonok_departing,R.id.buttonok_arriving,R.id.buttonok_first,R.id.buttonok_last};
			((Button) mView.findViewById(buttonok[i])).setOnClickListener(this);

			/**
			 *  日付
			 */
			txtView = textviewdate[i];
			// The label is formatted with the Bundle's TIME_TYPE, not with this tab's own type.
			setCalenderToTextView(BundleCalendar(), txtView);

			/**
			 * スタイル設定、タブ：文字サイズ
			 */
			if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_TH)) {
				// For Thai, a pixel size from the dimension resources replaces the label's size.
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_medium));
			}
		}

		/**
		 * 背景のタイトルバーを消す
		 */
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above has to come before the window gets its content, which the
		// fragment sets after this method returns; here the window is stretched to the full width
		// and height.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


		/**
		 * タブを選択
		 */
		tabs.setCurrentTabByTag(convertTimeTypeToTabTag(BundleTimeType()));
		// The returned TimeType is dropped; this call only sets the static selectedTimeType for
		// the opening tab, which the date and time callbacks branch on.
		convertTabTagToTimeType(tabs.getCurrentTabTag());

		/**
		 * アクション
		 */
		// ユーザアクションの最終はどれ
		mLastUserAction = JDSNorikaeSearchSettingUserActionType.None;

		return mView;


	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Cleared first, so if the activity does not implement OnItemClickListener it stays null
		// and OK only closes the dialog.
		mListener = null;

		/**
		 *  インターフェース型で呼び出し元をキャストする
		 */
		if (!(activity instanceof OnItemClickListener)) {
			LogManager.e("activity not implement interface.");
			return;
		}

		mListener = (OnItemClickListener)activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dropped on detach, so the dialog keeps no reference to the activity it left.
		mListener = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LogManager.d( "");

		// The dialog closes itself whenever the fragment pauses, for example when the host
		// activity goes to the background.
		dismiss();
	}

	/**
	 *
	 * タブタグ
	 *
	 */
	private static String convertTimeTypeToTabTag(TimeType t) {
		// Maps each of the four TimeTypes to its tab tag; the switch has no default, so any other
		// value gives the empty string.
		String retval = "";
		switch (t) {
		case DEPARTING:
			retval = TAB_TAG_DEPARTING;
			break;
		case ARRIVING:
			retval = TAB_TAG_ARRIVING;
			break;
		case FIRST:
			retval = TAB_TAG_FIRST;
			break;
		case LAST:
			retval = TAB_TAG_LAST;
			break;
		}

		return retval;
	}

	private static TimeType convertTabTagToTimeType(String tabTag) {
		// Starts from DEPARTING, so an unknown tag returns DEPARTING and leaves selectedTimeType
		// as it was; every match also writes selectedTimeType, a side effect the caller in
		// onCreateView depends on.
		TimeType retval = TimeType.DEPARTING;

		if (tabTag.equals(convertTimeTypeToTabTag(TimeType.DEPARTING))) {
			retval = TimeType.DEPARTING;
			selectedTimeType = TAB_TAG_DEPARTING;
		} else if (tabTag.equals(convertTimeTypeToTabTag(TimeType.ARRIVING))) {
			retval = TimeType.ARRIVING;
			selectedTimeType = TAB_TAG_ARRIVING;
		} else if (tabTag.equals(convertTimeTypeToTabTag(TimeType.FIRST))) {
			retval = TimeType.FIRST;
			selectedTimeType = TAB_TAG_FIRST;
		} else if (tabTag.equals(convertTimeTypeToTabTag(TimeType.LAST))) {
			retval = TimeType.LAST;
			selectedTimeType = TAB_TAG_LAST;
		}

		return retval;
	}

	private DatePicker getDatePicker(TimeType type)
	{
		// Finds the date picker for a time type in mView; any other value gives null.
		DatePicker retval;
		switch (type)
		{
			case DEPARTING:
				retval = (DatePicker)mView.findViewById(R.id.datepicker_derating);
			break;
			case ARRIVING:
				retval = (DatePicker)mView.findViewById(R.id.datepicker_arriving);
			break;
			case FIRST:
				retval = (DatePicker)mView.findViewById(R.id.datepicker_first);
			break;
			case LAST:
				retval = (DatePicker)mView.findViewById(R.id.datepicker_last);
			break;
			default:
				retval = null;
			break;
		}

		return retval;
	}

	private TimePicker getTimePicker(TimeType type)
	{

		// Only departing and arriving have time pickers; first, last and any other value give
		// null, which the setup loop and the Now button check for.
		TimePicker retval;
		switch (type)
		{
			case DEPARTING:
				retval = (TimePicker)mView.findViewById(R.id.timepicker_derating);
			break;
			case ARRIVING:
				retval = (TimePicker)mView.findViewById(R.id.timepicker_arriving);
			break;
			default:
				retval = null;
			break;
		}

		return retval;
	}

	private TextView getTextViewDate(TimeType type){
		// Date label for each tab, found in mView; null for any other value.
		TextView retval;
		switch (type)
		{
			case DEPARTING:
				retval = (TextView)mView.findViewById(R.id.textviewdate_departing);
				break;
			case ARRIVING:
				retval = (TextView)mView.findViewById(R.id.textviewdate_arriving);
				break;
			case FIRST:
				retval = (TextView)mView.findViewById(R.id.textviewdate_first);
				break;
			case LAST:
				retval = (TextView)mView.findViewById(R.id.textviewdate_last);
				break;
			default:
				retval = null;
				break;
		}

		return retval;
	}

	private void setCalenderToTextView(Calendar calendar, TextView dateTextView) {
		// A null label is skipped, which covers a time type with no matching label.
		if (dateTextView == null) {
			return;
		}

		// 文字すべて取得して制御する
		dateTextView.setText((SpannableStringBuilder)CommonUtil.getCalenderToString(JDSApplicationManager.getInstance().getApplicationContext(), calendar, BundleTimeType(), false, true));
	}

	/**
	 * Calender取得（現在のはBundleから直接ゲットしない）※範囲チェックするためにメソッド化
	 */
	public Calendar getCurrentCalender()
	{
		// Takes year, month and day from the date picker and hour and minute from the time picker
		// of the current type, sets seconds and milliseconds to zero, then clamps. The type is
		// read from the arguments on each call, so it follows the tab that onTabChanged last
		// recorded.
		DatePicker dp = getDatePicker(BundleTimeType());
		TimePicker tp = getTimePicker(BundleTimeType());

		Calendar cdp = CommonUtil.convertDatePickerToCalendar(dp);
		Calendar ctp = CommonUtil.convertTimePickerToCalendar(tp);

		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, cdp.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, cdp.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, cdp.get(Calendar.DAY_OF_MONTH));

		cal.set(Calendar.HOUR_OF_DAY, ctp.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, ctp.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// 範囲チェック

		Calendar min = mDateMin;
		Calendar max = mDateMax;

		// 範囲外にでいたら強制的に範囲内にする
		if (cal.compareTo(min) < 0) {
			// The bound is cloned, so a caller that changes the returned Calendar does not move
			// mDateMin or mDateMax; a pick one minute below the minimum comes back as a copy of
			// the minimum.
			cal = (Calendar)min.clone();
		}
		if (cal.compareTo(max) > 0) {
			cal = (Calendar)max.clone();
		}

		return cal;
	}

	private void BundleTimeTypeSet(TimeType timeType)
	{
		Bundle argument = getArguments();
		// Writes into the arguments Bundle in place, so every later BundleTimeType call sees the
		// new type.
		argument.putSerializable("TIME_TYPE", timeType);
	}

	/**
	 * (Bundle)種別
	 * @return
	 */
	public TimeType BundleTimeType()
	{
		// Returns the type stored by show() or last rewritten on a tab change.
		return (TimeType) JDSBundleUtil.getSerializable(getArguments(), "TIME_TYPE");
	}

	/**
	 * (Bundle)カレンダー
	 */
	private void BundleCalendarSet(Calendar calendar)
	{
		Bundle argument = getArguments();
		argument.putSerializable("CALENDAR", calendar);
	}

	/**
	 * (Bundle)カレンダー
	 * @return
	 */
	public Calendar BundleCalendar()
	{
		// Returns the value under CALENDAR, which seeds the pickers and labels in onCreateView;
		// the user's current choice comes from getCurrentCalender instead.
		return (Calendar) JDSBundleUtil.getSerializable(getArguments(), "CALENDAR");
	}

	/**
	 * タブが変更されたとき
	 */
	@Override
	public void onTabChanged(String tabId) {

		/**
		 * Bundleに変更した種類を設定しなおす
		 */
		BundleTimeTypeSet(convertTabTagToTimeType(mTabHost.getCurrentTabTag()));

		/**
		 * テキストを変更
		 */
		setCalenderToTextView(getCurrentCalender(), getTextViewDate(BundleTimeType()));

	}

	/**
	 * Compares the clicked view by identity with every tab's OK, Cancel and Now buttons; the three
	 * checks are separate ifs, and each button id is in only one group.
	 */
	@Override
	public void onClick(View view) {

		/**
		 * ボタン（設定）
		 */
		if (view == mView.findViewById(R.id.buttonok_departing) || view == mView.findViewById(R.id.buttonok_arriving) || view == mView.findViewById(R.id.buttonok_first) || view == mView.findViewById(R.id.buttonok_last))
		{
			// 設定ボタンが押されたことを通知
			if (mListener != null)
			{
				// The activity gets this dialog before it is dismissed and can read
				// getCurrentCalender, BundleTimeType and LastUserAction from it.
				mListener.onItemClick(this);
			}
			dismiss();
		}

		/**
		 * ボタン（キャンセル）
		 */
		if (view == mView.findViewById(R.id.buttoncancel_departing) || view == mView.findViewById(R.id.buttoncancel_arriving) || view == mView.findViewById(R.id.buttoncancel_first) || view == mView.findViewById(R.id.buttoncancel_last)) {

			dismiss();
		}

		/**
		 * ボタン（現在）
		 */
		if (view == mView.findViewById(R.id.buttonnow_departing) || view == mView.findViewById(R.id.buttonnow_arriving) || view == mView.findViewById(R.id.buttonnow_first) || view == mView.findViewById(R.id.buttonnow_last))
		{

			// 現在のカレンダー
			Calendar calendar = Calendar.getInstance();
			// 現在選択されている DatePicker
			DatePicker dp = getDatePicker(BundleTimeType());
			// 現在選択されている TimePicker
			TimePicker tp = getTimePicker(BundleTimeType());

			// 設定
			if (dp != null) {
				// Both pickers jump to the present moment; on a tab with no time picker only the
				// date changes.
				CommonUtil.setCalenderToDatePicker(calendar, dp);
			}
			if (tp != null) {
				CommonUtil.setCalenderToTimePicker(calendar, tp);
			}
			// Assigned after the picker updates, so if those updates fire onDateChanged or
			// onTimeChanged, which set Select, the final value is still Now.
			mLastUserAction = JDSNorikaeSearchSettingUserActionType.Now;

		}
	}

	/**
	 * DatePicker 日付が変わったとき
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int mon, int mday) {

		/**
		 * テキストを変更
		 */
		setCalenderToTextView(getCurrentCalender(), getTextViewDate(BundleTimeType()));

		/**
		 * アクション
		 */
		// ユーザアクションの最終はどれ
		mLastUserAction = JDSNorikaeSearchSettingUserActionType.Select;

		/**
		 * ★未選択のタイムタイプ群の日時情報を同一にする
		 */
		// 現在選択されている DatePicker
		DatePicker dp = getDatePicker(BundleTimeType());

		// By this point the label has been refreshed from getCurrentCalender and the last action
		// set to Select; the chosen year, month and day are now copied into the three other tabs'
		// date pickers, picked by the static selectedTimeType, and init also makes this dialog
		// their listener again.
		if (selectedTimeType == TAB_TAG_DEPARTING) {

			DatePicker departing_dp = (DatePicker) mView.findViewById(R.id.datepicker_arriving);
			departing_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

			DatePicker arriving_dp = (DatePicker) mView.findViewById(R.id.datepicker_first);
			arriving_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

			DatePicker first_dp = (DatePicker) mView.findViewById(R.id.datepicker_last);
			first_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

		} else if (selectedTimeType == TAB_TAG_ARRIVING) {

			DatePicker departing_dp = (DatePicker) mView.findViewById(R.id.datepicker_derating);
			departing_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

			DatePicker arriving_dp = (DatePicker) mView.findViewById(R.id.datepicker_first);
			arriving_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

			DatePicker first_dp = (DatePicker) mView.findViewById(R.id.datepicker_last);
			first_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

		} else if (selectedTimeType == TAB_TAG_FIRST) {

			DatePicker departing_dp = (DatePicker) mView.findViewById(R.id.datepicker_derating);
			departing_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

			DatePicker arriving_dp = (DatePicker) mView.findViewById(R.id.datepicker_arriving);
			arriving_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

			DatePicker first_dp = (DatePicker) mView.findViewById(R.id.datepicker_last);
			first_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

		} else if (selectedTimeType == TAB_TAG_LAST) {

			DatePicker departing_dp = (DatePicker) mView.findViewById(R.id.datepicker_derating);
			departing_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

			DatePicker arriving_dp = (DatePicker) mView.findViewById(R.id.datepicker_first);
			arriving_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

			DatePicker first_dp = (DatePicker) mView.findViewById(R.id.datepicker_arriving);
			first_dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), this);

		}


	}


	/**
	 * TimePicker 時刻が変わったとき
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		/**
		 * テキストを変更
		 */
		setCalenderToTextView(getCurrentCalender(), getTextViewDate(BundleTimeType()));

		/**
		 * アクション
		 */
		// ユーザアクションの最終はどれ
		mLastUserAction = JDSNorikaeSearchSettingUserActionType.Select;

		/**
		 * ★未選択のタイムタイプ群の日時情報を同一にする
		 */
		// 現在選択されている TimePicker
		TimePicker tp = getTimePicker(BundleTimeType());

		// Only the departing and arriving tabs have time pickers, so hour and minute are mirrored
		// between those two; on the first and last tabs nothing is copied.
		if (selectedTimeType == TAB_TAG_DEPARTING) {

			TimePicker tp_arriving = (TimePicker) mView.findViewById(R.id.timepicker_arriving);
			tp_arriving.setCurrentHour(tp.getCurrentHour());
			tp_arriving.setCurrentMinute(tp.getCurrentMinute());

		} else if (selectedTimeType == TAB_TAG_ARRIVING) {

			TimePicker tp_departing = (TimePicker) mView.findViewById(R.id.timepicker_derating);
			tp_departing.setCurrentHour(tp.getCurrentHour());
			tp_departing.setCurrentMinute(tp.getCurrentMinute());

		}
	}


	/**
	 * 最終ユーザアクションを取得
	 */
	public JDSNorikaeSearchSettingUserActionType LastUserAction()
	{
		// None means no date, time or Now input since onCreateView built the view.
		return mLastUserAction;
	}
}
