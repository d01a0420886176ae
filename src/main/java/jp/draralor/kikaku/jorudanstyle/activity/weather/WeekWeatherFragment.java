/*
 * Shows a dialog that lists weekly weather entries, with an optional section for a single hourly
 * entry. A caller passes JDSWeatherData from JDSWeatherDataLoader to show, which stores it in the
 * fragment arguments. onCreateDialog reads the data back, builds the dialog from a layout and
 * fills one ListView per section through the two inner adapters. The adapters pick icons and names
 * with JDSWeatherData's static mappers. onActivityCreated then stretches the window to the display
 * width and pins it to the top of the screen. Build-config flags and the request language adjust
 * colours, the title and the precipitation column. The dialog closes on any row tap or when the
 * fragment pauses.
 */
package jp.draralor.kikaku.jorudanstyle.activity.weather;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

/**
 * Arguments must be set through show so that onCreateDialog finds the data under the two keys
 * below.
 */
public class WeekWeatherFragment extends JDSDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle keys shared by show, which writes them, and onCreateDialog, which reads them; the
     * HOUR key is present only when an hourly entry was given.
     */
    private static final String _KEY_WEEK = "WEEK";
    private final static String _KEY_HOUR = "HOUR";

    /**
     * Row adapter for the weekly list. Each row shows a day label, icon, name, high and low
     * temperature, and precipitation from one JDSWeatherData.
     */
    public class ListAdapter extends ArrayAdapter<JDSWeatherData> {

        private LayoutInflater inflater;

        public ListAdapter(Context context) {
            super(context, 0);
            LogManager.d("");
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when one is given, so the text fields below are set again
            // on every call rather than only after inflation.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.weather_list_item, parent, false);
            }

            TextView textYmd = (TextView) view.findViewById(R.id.date);
            ImageView imgWeather = (ImageView) view.findViewById(R.id.icon);
            TextView textName = (TextView) view.findViewById(R.id.weather_name);
            TextView textTemp = (TextView) view.findViewById(R.id.temp);
            TextView textPrec = (TextView) view.findViewById(R.id.prec);

            if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamashina) {
                // YAMASHINA　天気名の文字色を指定
                textName.setTextColor(Color.parseColor(getString(R.color.color_text)));
            }

            // リスト項目
            JDSWeatherData dataItem = getItem(position);

            {
                // Today and tomorrow come from the device clock at the moment the row is drawn.
                // Comparing year, month and day separately ignores the time of day in mDate, so an
                // entry timed late on today's date still reads as today.
                Calendar cal = Calendar.getInstance();
                Calendar calTomorrow = CommonUtil.getCalendarAddDay(cal, 1);

                int year1 = cal.get(Calendar.YEAR);
                int month1 = cal.get(Calendar.MONTH);
                int day1 = cal.get(Calendar.DAY_OF_MONTH);

                int year2 = calTomorrow.get(Calendar.YEAR);
                int month2 = calTomorrow.get(Calendar.MONTH);
                int day2 = calTomorrow.get(Calendar.DAY_OF_MONTH);

                int year3 = dataItem.mDate.get(Calendar.YEAR);
                int month3 = dataItem.mDate.get(Calendar.MONTH);
                int day3 = dataItem.mDate.get(Calendar.DAY_OF_MONTH);

                if (year1 == year3 && month1 == month3 && day1 == day3) {
                    textYmd.setText(getString(R.string.today));
                } else if (year2 == year3 && month2 == month3 && day2 == day3) {
                    textYmd.setText(getString(R.string.tommorow));

                } else {
                    // Other days show month and day without padding, followed by the abbreviated
                    // weekday of the default locale in parentheses.
                    SimpleDateFormat sdf = new SimpleDateFormat("M/d(E)");
                    textYmd.setText(sdf.format(dataItem.mDate.getTime()));
                }
            }

            {
                // 天気アイコン
                int wf = JDSWeatherData.code2ImageResource(dataItem.mCode);
                // 0 means the code is not in code2ImageResource's list; no new image is set in
                // that case.
                if (wf != 0) {
                    imgWeather.setImageResource(wf);
                }
            }
            // 天気名
            textName.setText(JDSWeatherData.stringWithCode(JDSApplicationManager.getInstance()
                            .getApplicationContext(), dataItem.mCode)
            );

            {
                // 温度
                final String strColorRed = "<font color=#ff0000>";
                final String strColorBlue = "<font color=#0000ff>";
                final String strColorEnd = "</font>";
                // Example: a high of 25 and a low of 18 become 25/18℃ after Html.fromHtml, with 25
                // in red and 18 in blue.
                String temp = strColorRed + dataItem.mHighTemp + strColorEnd + "/" + strColorBlue
                                + dataItem.mLowTemp + strColorEnd + "℃";
                CharSequence text = Html.fromHtml(temp);
                textTemp.setText(text);
            }
            {
                // With the mixed-rain flag, the server's precipitation text is shown as it is.
                // Otherwise the numeric probability gets a percent sign, so 30 shows as 30%.
                if (JDSBuildConfig.isEnableWeekWeatherMixedRain()) {
                    textPrec.setText(dataItem.mPrecText);
                    /* 降水情報はパーセントか文字のどちらかで届く
                     * 文字列パーセントを含んでいるとき　　16f
                     * 文字のみとき　　10f
                     */
                    if (StringUtil.isContains(dataItem.mPrecText, "%")) {
                        textPrec.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                    } else {
                        textPrec.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                    }
                } else {
                    // This branch leaves the text size as the layout defines it.
                    textPrec.setText(dataItem.mPrec + "%");
                }

            }
            return view;
        }
    }

    /**
     * Row adapter for the hourly section. It shows an icon, a name and the single temperature
     * mTemp, and uses code2ImageResourceHour, so the four base codes get the plain daily icons.
     */
    public class ListAdapterHour extends ArrayAdapter<JDSWeatherData> {

        private LayoutInflater inflater;

        public ListAdapterHour(Context context) {
            super(context, 0);
            LogManager.d("");
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.weather_list_item_hour, parent, false);
            }

            ImageView imgWeather = (ImageView) view.findViewById(R.id.icon);
            TextView textName = (TextView) view.findViewById(R.id.weather_name);
            TextView textTemp = (TextView) view.findViewById(R.id.temp);

            // リスト項目
            JDSWeatherData dataItem = getItem(position);

            {
                // 天気アイコン
                int wf = JDSWeatherData.code2ImageResourceHour(dataItem.mCode);
                if (wf != 0) {
                    imgWeather.setImageResource(wf);
                }
            }
            // 天気名
            textName.setText(JDSWeatherData.stringWithCode(JDSApplicationManager.getInstance()
                            .getApplicationContext(), dataItem.mCode)
            );

            {
                // 温度
                final String strColorBlue = "<font color=#0000ff>";
                final String strColorEnd = "</font>";
                // Only mTemp is shown, in blue; a value of 12 reads 12℃.
                String temp = strColorBlue + dataItem.mTemp + strColorEnd + "℃";
                CharSequence text = Html.fromHtml(temp);
                textTemp.setText(text);
            }

            return view;
        }
    }

    /**
     * ダイアログ生成
     *
     * @param activity        アクティビティ
     * @param weekWeatherData 一週間天気データ
     */
    public static void show(FragmentActivity activity,
                            ArrayList<JDSWeatherData> weekWeatherData) {
        // Delegates with no hourly entry, so the hourly section keeps the visibility its layout
        // gives it.
        show(activity, weekWeatherData, null);
    }

    /**
     * ダイアログ生成
     *
     * @param activity        アクティビティ
     * @param weekWeatherData 一週間天気データ
     * @param hourWeatherData 時間帯天気データ
     */
    public static void show(FragmentActivity activity,
                            ArrayList<JDSWeatherData> weekWeatherData,
                            JDSWeatherData hourWeatherData) {
        // A new fragment is created on each call. The data travels in the arguments Bundle, so the
        // framework can rebuild the dialog from it.
        WeekWeatherFragment alt = new WeekWeatherFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(_KEY_WEEK, weekWeatherData);
        if (hourWeatherData != null) {
            bundle.putSerializable(_KEY_HOUR, hourWeatherData);
        }

        alt.setArguments(bundle);
        // The tag week_weather names this fragment in the activity's support FragmentManager.
        alt.show(activity.getSupportFragmentManager(), "week_weather");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        init();

        Dialog dialog = new Dialog(getActivity());
        // Removing the title must come before setContentView, because Android rejects
        // requestWindowFeature once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.weekweather_dialog);
        // A transparent window background lets the layout's own background and shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Reads back what show stored under the two keys; both casts are unchecked.
        ArrayList<JDSWeatherData> WeatherData_Week = (ArrayList<JDSWeatherData>) JDSBundleUtil.getSerializable(getArguments(), _KEY_WEEK);
        JDSWeatherData WeatherData_Hour = (JDSWeatherData) JDSBundleUtil.getSerializable(getArguments(), _KEY_HOUR);

        {

            ListView listView2 = (ListView) dialog.findViewById(R.id.listview);
            ListAdapter listAdapter = new ListAdapter(getActivity());
            listView2.setAdapter(listAdapter);
            listView2.setOnItemClickListener(this);

            // ArrayAdapter.addAll notifies the attached ListView, so the rows appear even though
            // they are added after setAdapter.
            listAdapter.addAll(WeatherData_Week);
        }

        if (WeatherData_Hour != null) {
            // The hourly adapter works on a list, so the single entry is wrapped in a one-element
            // list.
            ArrayList<JDSWeatherData> WeatherData_Hours = new ArrayList<JDSWeatherData>();
            WeatherData_Hours.add(WeatherData_Hour);

            ListView listView = (ListView) dialog.findViewById(R.id.listview_hour);
            ListAdapterHour listAdapterHour = new ListAdapterHour(getActivity());

            listView.setAdapter(listAdapterHour);
            listView.setOnItemClickListener(this);
            listAdapterHour.addAll(WeatherData_Hours);

            // Both the section container and its list are made visible only in this branch;
            // without an hourly entry they keep their layout visibility.
            dialog.findViewById(R.id.layout_hour).setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }

        // Runs after the lists are set up and changes only the header and title views.
        UIInit(dialog);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogManager.d("");
        // Closing on pause means the dialog does not survive the activity going to the background
        // or being recreated.
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog returns the dialog built in onCreateDialog, which the DialogFragment lifecycle
        // creates before this callback.
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // 幅はディスプレイ幅にあわせる
        params.width = getResources().getDisplayMetrics().widthPixels;
        // 高さは内容に合わせる
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 上寄せで表示
        params.gravity = Gravity.TOP;

        // Assigning the attributes back applies the changed width, height and gravity to the
        // window.
        dialog.getWindow().setAttributes(params);
    }

    private void UIInit(Dialog dialog) {
        // 言語依存処理
        if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_TH)) {
            TextView prec = (TextView) dialog.findViewById(R.id.textview_prec);
            prec.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        }

        // 固定文言
        if (JDSBuildConfig.isEnableWeekWeatherStation()) {
            // The title is the priority weather point name for the request language, then a space,
            // then the week title.
            String title = new AppSetting(getActivity()).PriorityWeatherPointName2(CommonUtil.getRequestLanguageId());
            title = title + " " + getString(R.string.weather_week_title);
            TextView titleTextView = (TextView) dialog.findViewById(R.id.textview_title);
            titleTextView.setText(title);
        }

        // 降水欄の見出しを差し替え
        if (JDSBuildConfig.isEnableWeekWeatherMixedRain()) {
            TextView prec = (TextView) dialog.findViewById(R.id.textview_prec);
            prec.setText(getString(R.string.weather_prec2));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on any row in either list, weekly or hourly, closes the dialog; position and id
        // are ignored.
        dismiss();
    }
}
