/*
 * Turns each DisasterInfoData into a list row showing the update date and time, the item name, the
 * explanation and up to two marker icons. Rows are recycled through convertView, so every text and
 * icon is set again on each call.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class DisasterInfoAdapter extends ArrayAdapter<DisasterInfoData> {

    private LayoutInflater layoutInflater_;

    public DisasterInfoAdapter(Context context, int textViewResourceId, List<DisasterInfoData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DisasterInfoData item = getItem(position);
        View view = convertView;
        if (convertView == null) {
            view = layoutInflater_.inflate(R.layout.disaster_info_list_item, null);
        }

        TextView dateText = (TextView) view.findViewById(R.id.date);
        // When updateDate is null the date text is cleared.
        if (item.updateDate != null) {
            // Two lines joined by CRLF: the CalendarUtil.string3 text, then the time in the
            // device's time format.
            dateText.setText(CalendarUtil.string3(getContext(), item.updateDate) + "\r\n" +
                    DateFormat.getTimeFormat(getContext()).format(item.updateDate.getTime()));
        } else {
            dateText.setText("");
        }

        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(item.itemName);

        // Both icons are hidden first because a recycled row keeps the visibility it had for the
        // item it showed before.
        view.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.icon2).setVisibility(View.INVISIBLE);
        // A LEVEL001 item with a logo URL shows a star and a tag, one with only LEVEL001 shows the
        // star, and one with only a logo shows the tag in the first icon slot.
        if (item.level == DisasterInfoData.Level.LEVEL001 && !StringUtil.isEmpty(item.LogoImageUrl)) {
            view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ico_star);
            ((ImageView) view.findViewById(R.id.icon2)).setImageResource(R.drawable.ico_tag);
        } else if (item.level == DisasterInfoData.Level.LEVEL001) {
            view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ico_star);
        } else if (!StringUtil.isEmpty(item.LogoImageUrl)) {
            view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ico_tag);
        }

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(item.explanation);

        return view;
    }
}
