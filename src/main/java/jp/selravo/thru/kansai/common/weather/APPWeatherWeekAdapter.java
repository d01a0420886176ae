/*
 * Binds one row per day of a weekly weather list. For each row it picks background, date and
 * weekday colours from the day type: Saturday gets blue, Sunday and holidays get red, and other
 * days use the default colours. It then fills in the day of month, an optional weekday label, the
 * weather icon and name, the precipitation chance and the temperatures. Row views are reused when
 * the list supplies one, so every bind sets each field again instead of relying on how the view
 * was first inflated.
 */
package jp.selravo.thru.kansai.common.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.selravo.thru.kansai.R;

public class APPWeatherWeekAdapter extends ArrayAdapter<JDSWeatherData>  {

    private LayoutInflater mLayoutInflater;

    /**
     * Resource id 0 is passed because getView below inflates its own layout, and the base adapter
     * never uses its resource. The adapter starts empty, so rows appear only after items are added
     * through the ArrayAdapter add methods.
     */
    public APPWeatherWeekAdapter(Context context) {
        super(context, 0);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        JDSWeatherData data = (JDSWeatherData) getItem(position);

        // A row is inflated only when no recycled view is passed in; otherwise the old row is
        // overwritten field by field below.
        if(view == null){
            view = mLayoutInflater.inflate(R.layout.app_list_item_weather_week, null);
        }

        CommonUtil.DayType daytype = CommonUtil.getDayType(data.mDate);

        // These defaults apply to any day type other than Saturday, Sunday or Holiday.
        int bg_color   = view.getResources().getColor(R.color.color_white);
        int date_color = view.getResources().getColor(R.color.color_text);
        int week_color = view.getResources().getColor(R.color.color_text);

        int oval_res   = R.drawable.oval_trans;

        // A holiday takes the same red styling as Sunday, even when it falls on a weekday.
        if(daytype == CommonUtil.DayType.Saturday)
        {
            bg_color   = view.getResources().getColor(R.color.app_color_blue_light);
            date_color = view.getResources().getColor(R.color.color_blue);
            week_color = view.getResources().getColor(R.color.color_white);
            oval_res   = R.drawable.oval_blue;
        }
        else if(daytype == CommonUtil.DayType.Sunday || daytype == CommonUtil.DayType.Holiday)
        {
            bg_color   = view.getResources().getColor(R.color.app_color_red_light);
            date_color = view.getResources().getColor(R.color.color_red);
            week_color = view.getResources().getColor(R.color.color_white);
            oval_res    = R.drawable.oval_red;
        }

        // The last row gets rounded bottom corners
        if(position == (getCount() - 1))
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, bg_color, bg_color, 12, UIUtil.CournerRadius(),0, 0);
        else
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, bg_color, bg_color, 0, 0.0F,0, 0);

        // Only the day of month is shown, unpadded, so the 5th becomes "5".
        String date     = String.valueOf(data.mDate.get(Calendar.DAY_OF_MONTH));

        ((TextView) view.findViewById(R.id.textview_date)).setTextColor(date_color);
        ((TextView) view.findViewById(R.id.textview_date)).setText(date);

        // The weekday block is hidden on every bind and shown again only for Japanese, so a
        // recycled row never keeps a stale visibility.
        view.findViewById(R.id.layout_date2).setVisibility(View.GONE);

        if(StringUtil.isEqual(CommonUtil.getRequestLanguageId(), CommonUtil.LANGID_JP)) {
            view.findViewById(R.id.layout_date2).setVisibility(View.VISIBLE);

            String week     = CommonUtil.getWeekdayString(JDSApplicationManager.getInstance().getApplicationContext(), data.mDate);

            ((TextView) view.findViewById(R.id.textview_date2)).setTextColor(week_color);
            ((TextView) view.findViewById(R.id.textview_date2)).setText(week);

            ((ImageView) view.findViewById(R.id.imageview_date2)).setImageResource(oval_res);
        }

        // A resource of 0 means the code has no icon, and the image view is then left unchanged.
        int res = JDSWeatherData.code2ImageResource(data.mCode);
        if(res != 0)
            ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(res);

        String weather = JDSWeatherData.stringWithCode(JDSApplicationManager.getInstance().getApplicationContext(), data.mCode);

        ((TextView) view.findViewById(R.id.textview_name)).setText(weather);

        // A value of 30 becomes "30%".
        String prec = data.mPrec + "%";

        ((TextView) view.findViewById(R.id.textview_prec)).setText(prec);

        // A high of 25 and a low of 18 become "25/18℃".
        String temp = data.mHighTemp + "/" + data.mLowTemp + "℃";

        ((TextView) view.findViewById(R.id.textview_temp)).setText(temp);

        return view;
    }



}
