/*
 * Shows a month calendar of 42 day cells and a short event list beneath it. Two EventDataLoader
 * instances feed the screen. One is bounded to the displayed month and fills mEventItems, which
 * updateCalender reads through getEventCount to label each day. The other loads a limited list for
 * the two-line list view. Both loads run on AsyncTask's thread pool and touch the views only in
 * onPostExecute. The month buttons move TargetDate, reset the month range and reload. Tapping a
 * day, the month title or a list row opens the list or detail screen. When area selection is
 * enabled, choosing an area re-filters both loaders and reloads both.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class EventActivity extends CommonActivity {
    /**
     * Checked and cleared in onRestart: when it is true, the activity finishes as soon as it
     * returns to the foreground. It is static, so it is shared by every instance.
     */
    public static boolean activityFinishFlag = false;

    /**
     * View ids of the day-number texts for the 6×7 grid. Day d of the month goes to index firstDay
     * + d - 1, so these three arrays must list their cells in the same order.
     */
    int[] CalDate = {R.id.CalDate01, R.id.CalDate02, R.id.CalDate03, R.id.CalDate04, R.id.CalDate05, R.id.CalDate06, R.id.CalDate07, R.id.CalDate08, R.id.CalDate09, R.id.CalDate10, R.id.CalDate11, R.id.CalDate12, R.id.CalDate13, R.id.CalDate14, R.id.CalDate15,
            R.id.CalDate16, R.id.CalDate17, R.id.CalDate18, R.id.CalDate19, R.id.CalDate20, R.id.CalDate21, R.id.CalDate22, R.id.CalDate23, R.id.CalDate24, R.id.CalDate25, R.id.CalDate26, R.id.CalDate27, R.id.CalDate28, R.id.CalDate29, R.id.CalDate30,
            R.id.CalDate31, R.id.CalDate32, R.id.CalDate33, R.id.CalDate34, R.id.CalDate35, R.id.CalDate36, R.id.CalDate37, R.id.CalDate38, R.id.CalDate39, R.id.CalDate40, R.id.CalDate41, R.id.CalDate42};
    /**
     * Buttons for the same 42 cells. A button is enabled only for cells that hold a day of the
     * month.
     */
    int[] CalBtn = {R.id.CalBtn01, R.id.CalBtn02, R.id.CalBtn03, R.id.CalBtn04, R.id.CalBtn05, R.id.CalBtn06, R.id.CalBtn07, R.id.CalBtn08, R.id.CalBtn09, R.id.CalBtn10, R.id.CalBtn11, R.id.CalBtn12, R.id.CalBtn13, R.id.CalBtn14, R.id.CalBtn15,
            R.id.CalBtn16, R.id.CalBtn17, R.id.CalBtn18, R.id.CalBtn19, R.id.CalBtn20, R.id.CalBtn21, R.id.CalBtn22, R.id.CalBtn23, R.id.CalBtn24, R.id.CalBtn25, R.id.CalBtn26, R.id.CalBtn27, R.id.CalBtn28, R.id.CalBtn29, R.id.CalBtn30,
            R.id.CalBtn31, R.id.CalBtn32, R.id.CalBtn33, R.id.CalBtn34, R.id.CalBtn35, R.id.CalBtn36, R.id.CalBtn37, R.id.CalBtn38, R.id.CalBtn39, R.id.CalBtn40, R.id.CalBtn41, R.id.CalBtn42};
    /**
     * Event-count labels for the same 42 cells. Each shows "(n)" only when n is above zero.
     */
    int[] CalEventNum = {R.id.CalEventNum01, R.id.CalEventNum02, R.id.CalEventNum03, R.id.CalEventNum04, R.id.CalEventNum05, R.id.CalEventNum06, R.id.CalEventNum07, R.id.CalEventNum08, R.id.CalEventNum09, R.id.CalEventNum10, R.id.CalEventNum11, R.id.CalEventNum12, R.id.CalEventNum13, R.id.CalEventNum14, R.id.CalEventNum15,
            R.id.CalEventNum16, R.id.CalEventNum17, R.id.CalEventNum18, R.id.CalEventNum19, R.id.CalEventNum20, R.id.CalEventNum21, R.id.CalEventNum22, R.id.CalEventNum23, R.id.CalEventNum24, R.id.CalEventNum25, R.id.CalEventNum26, R.id.CalEventNum27, R.id.CalEventNum28, R.id.CalEventNum29, R.id.CalEventNum30,
            R.id.CalEventNum31, R.id.CalEventNum32, R.id.CalEventNum33, R.id.CalEventNum34, R.id.CalEventNum35, R.id.CalEventNum36, R.id.CalEventNum37, R.id.CalEventNum38, R.id.CalEventNum39, R.id.CalEventNum40, R.id.CalEventNum41, R.id.CalEventNum42};
    /**
     * The displayed month. Only its year and month are used; the day of month carries over, and
     * Calendar.add clamps it when the new month is shorter.
     */
    Calendar TargetDate = Calendar.getInstance();

    private CategoryManager mCategoryManager;

    /**
     * Month loader. updateEventData sets its limit to 0, and its from/to is reset to the displayed
     * month on every month change.
     */
    private EventDataLoader mEventDataLoader;
    /**
     * Loader for the two-line list. It gets a limit of 5 and the area filter, but no date range is
     * set on it here.
     */
    private EventDataLoader mEventDataLoaderFor2Line;
    /**
     * Null after a load that returned no list. getEventCount then counts 0 and updateEventData
     * shows a network-error toast.
     */
    private List<EventData> mEventItems;
    private List<EventData> mEventItemsFor2Line;

    /**
     * The layout is passed through CommonActivity's two-argument onCreate, which is why the lint
     * check for the plain super call is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_event);
        TargetDate = Calendar.getInstance();
        {
            // Range of the current month, from day 1 to its actual last day. For example, a date
            // of 15 February in a leap year gives 1 to 29 February.
            Calendar from = (Calendar) TargetDate.clone();
            from.set(Calendar.DAY_OF_MONTH, 1);
            Calendar to = (Calendar) TargetDate.clone();
            to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
            mEventDataLoader = new EventDataLoader();
            mEventDataLoader.setFromTo(from, to);

            // Created with no date range, unlike the month loader.
            mEventDataLoaderFor2Line = new EventDataLoader();
        }

        // First draw happens while mEventItems is still null, so every count is blank.
        // updateEventData redraws the grid when its load finishes.
        updateCalender();
        updateEventData();
        updateEventDataFor2Line();

        ImageButton prevMonthButton = (ImageButton) findViewById(R.id.prev_month_button);
        prevMonthButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        //前月
                        TargetDate.add(Calendar.MONTH, -1);

                        Calendar from = (Calendar) TargetDate.clone();
                        from.set(Calendar.DAY_OF_MONTH, 1);
                        Calendar to = (Calendar) TargetDate.clone();
                        to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
                        mEventDataLoader.setFromTo(from, to);
                        // Redraws the grid right away for the new month. The counts are redrawn
                        // again once the load started by updateEventData completes.
                        updateCalender();
                        updateEventData();
                    }
                }
        );
        ImageButton nextMonthButton = (ImageButton) findViewById(R.id.next_month_button);
        nextMonthButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        //翌月
                        TargetDate.add(Calendar.MONTH, 1);

                        Calendar from = (Calendar) TargetDate.clone();
                        from.set(Calendar.DAY_OF_MONTH, 1);
                        Calendar to = (Calendar) TargetDate.clone();
                        to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
                        mEventDataLoader.setFromTo(from, to);
                        updateCalender();
                        updateEventData();
                    }
                }
        );

        AreaSelectInit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the fixed screen name to tracking every time the activity becomes visible.
        JDSTrackingManager.getInstance().sendScreenName("\u30a4\u30d9\u30f3\u30c8\u30ab\u30ec\u30f3\u30c0\u30fc");
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (activityFinishFlag) {
            activityFinishFlag = false;
            finish();
        }
    }

    @SuppressLint("NewApi")
    void updateEventDataFor2Line() {
        {
            // Limit 5 for this list, compared with 0 for the month loader. The list is emptied
            // before the load starts.
            mEventDataLoaderFor2Line.setLimit(5);
            mEventItemsFor2Line = new ArrayList<EventData>();
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Runs on a worker thread and replaces the field. onPostExecute reads it on
                    // the UI thread after this returns.
                    mEventItemsFor2Line = mEventDataLoaderFor2Line.doLoadEvent(getApplicationContext());
                    return null;
                }

                @Override
                protected void onPostExecute(String res) {
                    try {
                        // Any exception while building the list is caught and ignored, so a
                        // failure leaves the list as it was.
                        applayEvent2LineList();
                    } catch (Exception e) {
                    }
                }
            };
            // THREAD_POOL_EXECUTOR lets this load run alongside the month load instead of queuing
            // behind it on AsyncTask's serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    void applayEvent2LineList() {
        // A null or empty result becomes a single blank EventData. EventAdapter draws that as a
        // "no contents" row, and the click handler ignores it because its ItemId is empty.
        if (mEventItemsFor2Line == null) {
            mEventItemsFor2Line = new ArrayList<EventData>();
        }
        if (CommonUtil.isListEmpty(mEventItemsFor2Line)) {
            mEventItemsFor2Line.add(new EventData());
        }
        // Captured so the click handler looks up rows in the same list the adapter shows, even if
        // a later load replaces the field.
        final List<EventData> shownItems = mEventItemsFor2Line;
        EventAdapter adapter = new EventAdapter(this, 0, shownItems);
        ListView list = (ListView) findViewById(R.id.event_new_2line_list_view);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapter, View view, int position,
                                                                long id) {

                                            EventData data = shownItems.get(position);

                                            // The placeholder row has no ItemId, so tapping it
                                            // does nothing.
                                            if (StringUtil.isEmpty(data.ItemId)) {
                                                return;
                                            } else {
                                                Intent intent = new Intent(EventActivity.this,
                                                        EventDetailActivity.class);
                                                // Passes the tapped event's id under the key
                                                // ITEM_ID.
                                                intent.putExtra("ITEM_ID", data.ItemId);
                                                startActivityOneshotIfNeed(intent);
                                                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                                            }
                                        }
                                    }
        );

        // Runs after setAdapter so the height is computed from the rows just supplied.
        CommonUtil.updateListViewHeight(list, adapter);
    }

    @SuppressLint("NewApi")
    void updateEventData() {
        // Cleared before the load, so any grid redraw during the load shows zero counts.
        mEventItems = new ArrayList<EventData>();
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // The progress dialog doubles as a marker. onPostExecute redraws the grid only if
                // the dialog is still showing.
                dialog = new JDSProgressDialog(EventActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Limit 0 for the month load. The from/to was already set by onCreate or a month
                // button.
                mEventDataLoader.setLimit(0);
                mEventItems = mEventDataLoader.doLoadEvent(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String res) {
                try {
                    // If the dialog has already closed, the grid is not redrawn with the new
                    // items.
                    if (dialog.isShowing()) {
                        updateCalender();
                    }
                    dialog.dismiss();
                    // A null result still dismisses the dialog and redraws the grid with zero
                    // counts before the toast appears.
                    if (mEventItems == null) {
                        Toast.makeText(EventActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Counts events whose span includes targetDate, comparing instants with Calendar.compareTo.
     * Events missing either date are skipped. For example, an event from the 3rd to the 5th is
     * counted for midnight of the 4th. It is counted for midnight of the 5th only if its EndDate
     * is at or after that instant. The method is called once per visible day, so a month costs
     * days × events comparisons.
     */
    int getEventCount(Calendar targetDate) {
        if (mEventItems == null) {
            return 0;
        }

        int sum = 0;
        for (EventData event : mEventItems) {
            if (event.StartDate == null || event.EndDate == null) {
                continue;
            }
            if (event.StartDate.compareTo(targetDate) <= 0 &&
                    event.EndDate.compareTo(targetDate) >= 0) {
                ++sum;
            }
        }

        return sum;
    }

    void updateCalender() {
        // Works on a copy so TargetDate keeps its day of month.
        Calendar cal = (Calendar) TargetDate.clone();

        //day=1 month=thisMonthの月初を求める
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Time is trimmed, so monthFrom, monthTo and every per-day Calendar cloned from cal share
        // the same time of day.
        CalendarUtil.trimTime(cal);
        // Stays -1 unless the displayed month is the current one, and -1 never equals a day
        // number, so no cell is marked as today.
        int today = -1;
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                now.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
            today = now.get(Calendar.DATE);
        }
        //月表示
        Button monthbtn = (Button) findViewById(R.id.month_event_button);
        // Pattern comes from resources and is formatted with the English locale.
        SimpleDateFormat sdf_ym = new SimpleDateFormat(getString(R.string.event_YM_format),
                Locale.ENGLISH);

        monthbtn.setText(sdf_ym.format(cal.getTime()));
        // Final copies made on each redraw, so the month button opens the month drawn last.
        final Calendar monthFrom = (Calendar) cal.clone();
        monthFrom.set(Calendar.DAY_OF_MONTH, 1);
        final Calendar monthTo = (Calendar) cal.clone();
        monthTo.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        monthbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventActivity.this, EventListActivity.class);
                intent.putExtra("EVENT_FROM", monthFrom.getTimeInMillis());
                intent.putExtra("EVENT_TO", monthTo.getTimeInMillis());
                // The area filter is read when tapped, not when the grid was drawn.
                intent.putExtra("EVENT_AREA", mEventDataLoader.mAreaFilter);
                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        int text_color = getResources().getColor(R.color.color_text);
        int white_color = getResources().getColor(R.color.color_white);
        //1日の曜日を取得
        int firstDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        //今月の最終日を取得
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;

        // 6週×7日のマス
        for (int i = 0; i < 42; i++) {
            // firstDay is DAY_OF_WEEK minus 1, which is 0 for Sunday, and lastDay is the day count
            // minus 1. For example, a 30-day month starting on Wednesday gives firstDay 3 and
            // lastDay 29. Cells 3 to 32 then show days 1 to 30, and cells 0 to 2 and 33 to 41 stay
            // blank.
            TextView d = (TextView) this.findViewById(CalDate[i]);
            Button b = (Button) this.findViewById(CalBtn[i]);
            TextView eventNum = (TextView) this.findViewById(CalEventNum[i]);
            //非表示部分

            if ((firstDay > i) || ((firstDay + lastDay) < i)) {
                // Cells outside the month are cleared, disabled and unselected. Each redraw reuses
                // the same views, so stale text from the previous month must be removed.
                d.setText("");
                b.setEnabled(false);
                b.setSelected(false);
                eventNum.setText("");
                b.setBackgroundResource(R.drawable.cal_button_background);
            }
            //表示部分
            else {
                d.setText("" + (i - firstDay + 1));

                // Each cell gets its own copy, so each click listener keeps its own day.
                final Calendar thisCal = (Calendar) cal.clone();
                thisCal.set(Calendar.DAY_OF_MONTH, i - firstDay + 1);
                CalendarUtil.trimTime(thisCal);
                int eventNumber = getEventCount(thisCal);
                if (eventNumber > 0) {
                    eventNum.setText(
                            "(" + eventNumber + ")"
                    );
                    // A single day is sent as both from and to.
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EventActivity.this, EventListActivity.class);
                            intent.putExtra("EVENT_FROM", thisCal.getTimeInMillis());
                            intent.putExtra("EVENT_TO", thisCal.getTimeInMillis());
                            intent.putExtra("EVENT_AREA", mEventDataLoader.mAreaFilter);
                            startActivityOneshotIfNeed(intent);
                            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        }
                    });
                } else {
                    eventNum.setText("");
                    // Clears the listener a previous month may have attached to this reused
                    // button.
                    b.setOnClickListener(null);
                }
                // Reset before the today check because the same button may have been today's cell
                // in an earlier draw.
                b.setSelected(false);
                //今日
                boolean thisDay = false;
                if (today == (i - firstDay + 1)) {
                    b.setSelected(true);
                    thisDay = true;
                }

                b.setEnabled(true);
                // Holidays share Sunday's style. For today's cell, the bold variant replaces the
                // background set just before it.
                CommonUtil.DayType dayType = CommonUtil.getDayType(thisCal);
                //日曜,祝日
                if (dayType == CommonUtil.DayType.Holiday || dayType == CommonUtil.DayType.Sunday) {
                    b.setBackgroundResource(R.drawable.cal_button_background_holiday);
                    if (thisDay) {
                        b.setBackgroundResource(R.drawable.cal_button_background_holiday_bold);
                    }
                    d.setTextColor(white_color);
                    eventNum.setTextColor(white_color);
                } else
                    //土曜
                    if (dayType == CommonUtil.DayType.Saturday) {
                        b.setBackgroundResource(R.drawable.cal_button_background_saturday);
                        if (thisDay) {
                            b.setBackgroundResource(R.drawable.cal_button_background_saturday_bold);
                        }
                        d.setTextColor(white_color);
                        eventNum.setTextColor(white_color);
                    } else {
                        //平日
                        b.setBackgroundResource(R.drawable.cal_button_background);
                        if (thisDay) {
                            b.setBackgroundResource(R.drawable.cal_button_background_bold);
                        }
                        d.setTextColor(text_color);
                        eventNum.setTextColor(text_color);
                    }
            }
        }


    }

    /**
     * Does nothing unless the build enables area selection for events. Otherwise it shows the area
     * button row, configures a CategoryManager and wires selection to reloading.
     */
    private void AreaSelectInit() {
        if (!JDSBuildConfig.isEnableEventSelectArea()) {
            return;
        }

        findViewById(R.id.layout_selectbutton).setVisibility(View.VISIBLE);
        mCategoryManager = new CategoryManager(this);

        // Starts in single-select mode and switches to multi-select when the build enables
        // multiple landmark categories.
        mCategoryManager.SelectedMapSetMode(CategoryManager.SelectMode.Single);
        if (JDSBuildConfig.isEnableLandmarkMultiCategory()) {
            mCategoryManager.SelectedMapSetMode(CategoryManager.SelectMode.Multi);
        }

        mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect() {
            @Override
            public void OnSelect(int type, CategoryManager.CodeAndName selectedItem) {
                // Only selections reported with type 1 re-filter the lists; other types are
                // ignored here.
                if (type == 1) {
                    // The same filter string goes to both loaders, so the grid and the short list
                    // stay filtered alike.
                    String retString = mCategoryManager.SelectedMapJoinedString(1, ",");
                    mEventDataLoader.setAreaFilter(retString);
                    mEventDataLoaderFor2Line.setAreaFilter(retString);

                    // Reloads both sources. The grid is redrawn with new counts when the month
                    // load finishes.
                    updateEventData();
                    updateEventDataFor2Line();
                }
            }
        });

        ImageButton button = (ImageButton) findViewById(R.id.button_select_area);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens the category picker with type 1, the same type that triggers a
                // reload in OnSelect.
                mCategoryManager.ShowCategory(1, EventActivity.this, false);
            }
        });

        // Called once at setup with type 0.
        mCategoryManager.ShowCategory(0, this, false);
    }

}
