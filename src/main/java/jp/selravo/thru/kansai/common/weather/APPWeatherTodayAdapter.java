/*
 * List adapter for the Today tab's hourly rows. Each JDSWeatherData item fills one recycled or
 * newly inflated row with its hour, icon, weather name, rainfall and temperature. The last row
 * gets a rounded white background and the others a square one.
 */
package jp.selravo.thru.kansai.common.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.selravo.thru.kansai.R;

public class APPWeatherTodayAdapter extends ArrayAdapter<JDSWeatherData> {

    private LayoutInflater mLayoutInflater;

    public APPWeatherTodayAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default view.
        super(context, 0);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JDSWeatherData data = getItem(position);

        // A recycled row keeps its previous contents until the steps below overwrite them.
        View view = convertView;
        if (null == view) {
            // 受け取ったビューがnullなら新しくビューを生成
            view = mLayoutInflater.inflate(R.layout.app_list_item_weather_today, null);
        }

        // 最終
        if( position == getCount() -1) {
            // Only the row at position getCount() - 1 gets rounded corners, and the else branch
            // resets a recycled row that used to be last. For example, with five items only
            // position 4 is rounded.
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view,
                    view.getResources().getColor(R.color.color_white),
                    view.getResources().getColor(R.color.color_white),
                    12,
                    UIUtil.CournerRadius(),
                    0,
                    0);
        } else {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view,
                    view.getResources().getColor(R.color.color_white),
                    view.getResources().getColor(R.color.color_white),
                    0,
                    0,
                    0,
                    0);
        }

        // 時
        TextView dateTextView = (TextView) view.findViewById(R.id.textview_date);
        // Only the hour number is shown here, with no unit text, unlike the summary.
        dateTextView.setText(String.valueOf(data.mHour));

        // 天候
        int id = JDSWeatherData.code2ImageResource(data.mCode);
        // A zero id means the code has no icon, and the image view is then not touched.
        if( id != 0 ) {
            ImageView imageView = (ImageView)view.findViewById( R.id.imageview_icon );
            imageView.setImageResource(id);
        }

        // 天候名
        String s = JDSWeatherData.stringWithCode(JDSApplicationManager.getInstance().getApplicationContext(), data.mCode);
        TextView textView = (TextView) view.findViewById(R.id.textview_name);
        textView.setText(s);

        // 降水量
        s = String.valueOf(data.mPrec) + "mm";
        textView = (TextView) view.findViewById(R.id.textview_prec);
        textView.setText(s);

        // 気温
        s = String.valueOf(data.mTemp) + "℃";
        textView = (TextView) view.findViewById(R.id.textview_temp);
        textView.setText(s);


        return view;
    }
}
