/*
 * Weather panel that, when opened, fetches hourly and weekly forecasts in the background and shows
 * them under two tabs, Today and Week. open resets the title, tabs and content, then starts
 * DataLoad. The async task fills mHourArray and mWeekArray and then calls DataLoadComplete on the
 * UI thread, which either shows an error toast and leaves the panel hidden or shows the panel on
 * the Today tab. TabSetMode stores the mode in mMode, restyles the tab buttons and hands over to
 * ContentSetMode, which swaps the visible sections and refills them from the two lists. close only
 * hides the panel; the loaded lists stay in the fields.
 */
package jp.selravo.thru.kansai.common.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.selravo.thru.kansai.R;

public class APPWeatherLayout extends FrameLayout {

    /**
     * Unknown is the state after TabInit, before any data has loaded and before a tab has been
     * chosen.
     */
    private enum Mode {
        Unknown,
        Today,
        Week,
    }

    /**
     * Set by open and used for the progress dialog and the task id; it must be set before DataLoad
     * runs.
     */
    private CommonActivity mActivity;
    /**
     * Hourly forecast list filled by the background load; null means the load failed.
     */
    private ArrayList<JDSWeatherData> mHourArray;
    private ArrayList<JDSWeatherData> mWeekArray;
    private Mode mMode;

    public APPWeatherLayout(Context context) {
        super(context);
        init(context);
    }

    public APPWeatherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APPWeatherLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only inflates and styles the panel; nothing is fetched until open is called with an
     * activity.
     */
    protected void init(Context context) {
        UIInit(context);
    }

    /**
     * Hidden first so nothing shows while the steps below reset the view; it becomes visible only
     * from DataLoadComplete after a good load.
     */
    public void open(CommonActivity activity) {
        setVisibility(View.GONE);
        mActivity = activity;
        TitleInit();
        TabInit();
        ContentInit();
        DataLoad();
    }

    public void close() {
        setVisibility(View.GONE);
    }

    private void DataLoad() {
        // The task is created with the activity's id, and JDSAsyncTaskManager is given it before
        // execute.
        JDSAsyncTask<Void, Void, Boolean> thread =
                new JDSAsyncTask<Void, Void, Boolean>(mActivity.ID()) {
                    private JDSProgressDialog dlg;

                    @Override
                    protected void onPreExecute() {
                        // The dialog is created for this activity's id before the background work
                        // starts and is kept in the field so onPostExecute can dismiss it.
                        dlg = JDSProgressDialogManager.getInstance().dialog(mActivity, mActivity.ID(), false);
                        dlg.show();
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Both loads run one after the other on the background thread, and each
                        // result, possibly null, goes straight into its field. The week list is
                        // fetched even if the hour list came back null.
                        final JDSWeatherDataLoader loader1 = new JDSWeatherDataLoader();
                        loader1.mType = JDSWeatherDataLoader.TYPE.HOUR;
                        loader1.mEki = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_hour_weather_eki);
                        mHourArray = loader1.doLoad(JDSApplicationManager.getInstance().getApplicationContext());

                        final JDSWeatherDataLoader loader2 = new JDSWeatherDataLoader();
                        loader2.mType = JDSWeatherDataLoader.TYPE.WEEK;
                        loader2.mEki = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_week_weather_eki);
                        mWeekArray = loader2.doLoad(JDSApplicationManager.getInstance().getApplicationContext());

                        // Always true: success is judged in DataLoadComplete from the two lists,
                        // not from this result.
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        JDSProgressDialogManager.getInstance().dismissIfNeed(dlg);

                        // Runs on the UI thread after the dialog is dismissed, so the views can be
                        // changed here.
                        DataLoadComplete();
                    }
                };
        JDSAsyncTaskManager.getInstance().add(thread);
        thread.execute();
    }

    /**
     * Both lists must be non-null and non-empty. A null list gives the network error toast and an
     * empty one gives the no-contents toast; in both cases the panel stays GONE.
     */
    private void DataLoadComplete() {
        // error
        if(mHourArray == null || mWeekArray == null) {
            Toast.makeText(
                    JDSApplicationManager.getInstance().getApplicationContext(),
                    JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.err_msg_network_error),
                    Toast.LENGTH_SHORT).show( );
            return;
        }

        // no data
        if(mHourArray.size() == 0 || mWeekArray.size() == 0) {
            Toast.makeText(
                    JDSApplicationManager.getInstance().getApplicationContext(),
                    JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.err_msg_no_contents),
                    Toast.LENGTH_SHORT).show( );
            return;
        }

        // ok
        setVisibility(View.VISIBLE);
        findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_tab).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_content_weather).setVisibility(View.VISIBLE);
        // Selecting Today also fills the content, so the first screen shown reflects the loaded
        // data.
        TabSetMode(Mode.Today);
    }

    /**
     * Returns a new list of up to six hourly entries, starting from the entry for the current
     * hour, or null when the list is missing or no entry matches. The match compares only the hour
     * and the day of the month, and skips entries with no date. For example, a match at index 8 in
     * a list of 10 gives entries 8 and 9 only, because the loop still counts to six but skips
     * indexes past the end.
     */
    private ArrayList<JDSWeatherData> DataHourArray() {
        if( mHourArray == null ) { return null; }

        int hitIdx = -1;
        int nowHHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY );
        int nowDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH );
        for( final JDSWeatherData data : mHourArray ) {
            if( data.mDate == null ) { continue; }

            int date = data.mDate.get(Calendar.DAY_OF_MONTH );
            if( nowHHour != data.mHour ) { continue; }
            if( nowDate != date) { continue; }

            hitIdx = mHourArray.indexOf(data);
            break;
        }

        // error
        if( hitIdx < 0 ) { return null; }

        // ok
        final ArrayList<JDSWeatherData> array = new ArrayList<JDSWeatherData>( );
        // Callers get this new list, so removing items from it does not change mHourArray.
        int cnt = 0;
        while(cnt < 6) {
            if( hitIdx < mHourArray.size() ) {
                array.add( mHourArray.get(hitIdx ) );
            }
            hitIdx ++;
            cnt ++;
        }

        return array;
    }

    /**
     * Runs once from the constructors: it inflates the panel into this FrameLayout, hides it and
     * gives the header and footer their rounded backgrounds.
     */
    private void UIInit(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_layout_weather, this, true);
        setVisibility(View.GONE);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header),
                getResources().getColor(R.color.app_color_main),
                getResources().getColor(R.color.app_color_main),
                3,
                UIUtil.CournerRadiusLarge(),
                0,
                0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_footer),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.color_white),
                12,
                UIUtil.CournerRadiusLarge(),
                0,
                0);

        // Back only hides the panel through close; a later open loads the data again.
        findViewById(R.id.layout_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * The title is the region name and the weather string joined by one space.
     */
    private void TitleInit() {
        String name = String.format("%s %s",
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.region_name),
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.weather));
        ((TextView)findViewById(R.id.textview_title)).setText( name );
    }

    /**
     * Puts the tabs back to the unloaded state, with mode Unknown and the tab bar INVISIBLE until
     * DataLoadComplete shows it. The styling calls below also cover the Today summary icon, the
     * hour label and the week summary box.
     */
    private void TabInit() {
        mMode = Mode.Unknown;
        findViewById(R.id.layout_tab).setVisibility(View.INVISIBLE);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.button_weather_today),
                getResources().getColor(R.color.color_base),
                getResources().getColor(R.color.color_select),
                5,
                UIUtil.CournerRadiusLarge(),
                3,
                getResources().getColor(R.color.color_select));

        findViewById(R.id.button_weather_today).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TabSetMode(Mode.Today);
            }
        });

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.button_weather_week),
                getResources().getColor(R.color.color_base),
                getResources().getColor(R.color.color_select),
                10,
                UIUtil.CournerRadiusLarge(),
                3,
                getResources().getColor(R.color.color_select));

        findViewById(R.id.button_weather_week).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TabSetMode(Mode.Week);
            }
        });

        // 今日
        UIUtil.ViewSetBackgroundDrawableOval(findViewById(R.id.imageview_today_summary_icon),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.color_white));

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_today_summary_hour),
                getResources().getColor(R.color.color_transparent),
                getResources().getColor(R.color.color_transparent),
                UIUtil.CournerRadiusLarge(),
                3,
                getResources().getColor(R.color.color_white));



        // week
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_week_summary),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.color_white),
                3,
                UIUtil.CournerRadiusLarge(),
                0,
                0);
    }

    /**
     * mMode is stored first because ContentSetMode refills the content from mMode, not from its
     * argument. Both buttons are reset to unselected with the normal text colour before the chosen
     * one is selected and its text turned white.
     */
    private void TabSetMode(Mode mode) {
        mMode = mode;

        TabButton(Mode.Today).setSelected(false);
        TabButton(Mode.Today).setTextColor(getResources().getColor(R.color.color_text));
        TabButton(Mode.Week).setSelected(false);
        TabButton(Mode.Week).setTextColor(getResources().getColor(R.color.color_text));

        TabButton(mode).setSelected(true);
        TabButton(mode).setTextColor(getResources().getColor(R.color.color_white));

        ContentSetMode(mode);
    }

    /**
     * Any mode other than Today, including Unknown, maps to the week button.
     */
    private Button TabButton(Mode mode) {
        if( mode == Mode.Today) {
            return (Button)findViewById(R.id.button_weather_today);
        }
        return (Button)findViewById(R.id.button_weather_week);
    }

    private void ContentInit() {
        findViewById(R.id.layout_content_weather).setVisibility(View.INVISIBLE);
    }

    /**
     * Today shows the today sections and hides the week ones with GONE; any other mode does the
     * reverse.
     */
    private void ContentSetMode( Mode mode ) {
        if( mode == Mode.Today) {
            ContentSetVisibility(Mode.Today, View.VISIBLE);
            ContentSetVisibility(Mode.Week, View.GONE);
        } else {
            ContentSetVisibility(Mode.Today, View.GONE);
            ContentSetVisibility(Mode.Week, View.VISIBLE);
        }
        ContentUpdate(mMode);
    }
    /**
     * Unknown matches neither branch and changes nothing.
     */
    private void ContentSetVisibility(Mode mode, int visibility) {
        if( mode == Mode.Today) {
            findViewById(R.id.layout_today_summary).setVisibility(visibility);
            findViewById(R.id.layout_today_detail).setVisibility(visibility);
        } else if(mode == Mode.Week) {
            findViewById(R.id.layout_week_summary).setVisibility(visibility);
            findViewById(R.id.layout_week_detail).setVisibility(visibility);
        }
    }

    /**
     * Every mode except Today refreshes the week content.
     */
    private void ContentUpdate(Mode mode) {
        if( mode == Mode.Today) {
            ContentUpdateToday();
        } else {
            ContentUpdateWeek();
        }
    }
    private void ContentUpdateToday() {
        ContentUpdateTodaySummary();
        ContentUpdateTodayDetail();
    }
    private void ContentUpdateWeek() {
        ContentUpdateWeekSummary();
        ContentUpdateWeekDetail();
    }
    /**
     * Shows the current-hour entry, which is the first item of DataHourArray; when that list is
     * null or empty, the summary keeps whatever it showed before.
     */
    private void ContentUpdateTodaySummary() {
        ArrayList<JDSWeatherData> array = DataHourArray();
        if(CommonUtil.isListEmpty(array)) { return; }

        final JDSWeatherData data = array.get(0);

        // 1. 背景
        int id = R.drawable.weather_bg_sun;
        // Codes 20, 30 and 40 pick their own backgrounds; every other code keeps the sun
        // background.
        if( data.mCode == 20 ) { id = R.drawable.weather_bg_cloud; }
        if( data.mCode == 30 ) { id = R.drawable.weather_bg_snow; }
        if( data.mCode == 40 ) { id = R.drawable.weather_bg_rain; }

        ImageView imageView = (ImageView) findViewById(R.id.imageview_today_summary_bg);
        imageView.setImageResource(id);

        // 2. 天候
        id = JDSWeatherData.code2ImageResource(data.mCode);
        // A zero resource id means the code has no icon, so the current icon is left in place.
        if( id != 0 ) {
            imageView = (ImageView) findViewById(R.id.imageview_today_summary_icon);
            imageView.setImageResource(id);
        }

        // 3. 天候名
        String s = JDSWeatherData.stringWithCode(JDSApplicationManager.getInstance().getApplicationContext(), data.mCode);
        TextView textView = (TextView)findViewById(R.id.textview_today_summary_weather_name);
        textView.setText(s);

        // 4. 時
        s = String.valueOf(data.mHour) + JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.hour);
        // The hour is shown as its number followed by the R.string.hour text, so mHour 14 becomes
        // 14 plus that string.
        textView = (TextView) findViewById(R.id.textview_today_summary_hour);
        textView.setText(s);

        // 5. 降水量
        s = String.valueOf(data.mPrec) + "mm";
        textView = (TextView) findViewById(R.id.textview_today_summary_prec);
        textView.setText(s);

        // 6. 気温
        s = String.valueOf(data.mTemp) + "℃";
        textView = (TextView) findViewById(R.id.textview_today_summary_temp);
        textView.setText(s);
    }

    /**
     * Calls DataHourArray again to get its own new list and drops the first entry, which the
     * summary already shows, so the list holds up to five following hours.
     */
    private void ContentUpdateTodayDetail() {
        ArrayList<JDSWeatherData> array = DataHourArray();
        if(CommonUtil.isListEmpty(array)) { return; }

        // 0個目は使用しない
        array.remove(0);

        ListView listView = (ListView) findViewById(R.id.listview_today_detail);
        // A new adapter is made on every update, so switching tabs rebuilds the list rather than
        // adding to an old one.
        APPWeatherTodayAdapter adapter = new APPWeatherTodayAdapter(JDSApplicationManager.getInstance().getApplicationContext());
        listView.setAdapter(adapter);
        adapter.addAll( array );
    }
    private void ContentUpdateWeekSummary() {
        // The week summary shows today's date as formatted by CalendarUtil, not a date taken from
        // the loaded data.
        String date = CalendarUtil.string( JDSApplicationManager.getInstance().getApplicationContext(), Calendar.getInstance());
        ((TextView)findViewById(R.id.textview_week_summary_date)).setText(date);
    }

    private void ContentUpdateWeekDetail() {
        // The whole week list is shown as loaded, with no filtering by date.
        if(CommonUtil.isListEmpty(mWeekArray)) { return; }

        ListView listView = (ListView) findViewById(R.id.listview_week_detail);
        APPWeatherWeekAdapter adapter = new APPWeatherWeekAdapter(JDSApplicationManager.getInstance().getApplicationContext());
        listView.setAdapter(adapter);
        adapter.addAll(mWeekArray);
    }
}
