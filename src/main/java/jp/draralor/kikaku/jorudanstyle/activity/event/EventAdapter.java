/*
 * Builds the rows of the event lists from EventData using the event_list_item layout. A row with
 * an empty ItemId is drawn as a "no contents" placeholder. Any other row shows its date or date
 * range and its title, plus a tag taken from its area ids or its place when build-config switches
 * allow. Rows are recycled through convertView, so each branch sets the visibilities it depends
 * on.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class EventAdapter extends ArrayAdapter<EventData> {
    private LayoutInflater layoutInflater_;

    /**
     * One instance per adapter, used only to turn an event's area ids into tag text.
     */
    CategoryManager mCategoryManager;
    /**
     * resource is handed to ArrayAdapter, but getView always inflates event_list_item itself.
     */
    public EventAdapter(Context context, int resource, List<EventData> items) {
        super(context, resource, items);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategoryManager = new CategoryManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventData item = getItem(position);
        if (convertView == null) {
            // Inflated without a parent. The row is reused for later positions, so every field
            // below is reset on each call.
            convertView = layoutInflater_.inflate(R.layout.event_list_item, null);
        }


        if(StringUtil.isEmpty(item.ItemId)){
            // The placeholder branch hides the date, tag, title and arrow; the normal path
            // below shows them again, so a reused view does not keep them hidden.
            convertView.findViewById(R.id.textview_nocontents).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.event_list_item_date).setVisibility(View.GONE);
            convertView.findViewById(R.id.tag).setVisibility(View.GONE);
            convertView.findViewById(R.id.event_list_item_title).setVisibility(View.GONE);
            convertView.findViewById(R.id.event_list_item_arrow).setVisibility(View.GONE);
            return convertView;
        }


        convertView.findViewById(R.id.textview_nocontents).setVisibility(View.GONE);
        convertView.findViewById(R.id.event_list_item_title).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.event_list_item_arrow).setVisibility(View.VISIBLE);
        TextView date = (TextView) convertView.findViewById(R.id.event_list_item_date);
        date.setVisibility(View.VISIBLE);
        if (item.StartDate != null && item.EndDate != null) {
            // Equal instants show a single date. Otherwise the start and end dates are joined by a
            // separator character.
            if (item.StartDate.compareTo(item.EndDate) == 0) {
                date.setText(CalendarUtil.string(getContext(), item.StartDate));
            } else {
                date.setText(CalendarUtil.string(getContext(), item.StartDate)
                        + "\uff5e" + CalendarUtil.string(getContext(), item.EndDate));
            }
        }

        TextView txt = (TextView) convertView.findViewById(R.id.event_list_item_title);
        txt.setText(item.Title);

        final TextView tag = (TextView) convertView.findViewById(R.id.tag);
        // Hidden first so a recycled row does not keep an earlier tag. Area text takes precedence
        // over the place.
        tag.setVisibility(View.GONE);
        if (JDSBuildConfig.isEnableEventArea() && !CommonUtil.isEmptyStringArray(item.AreaIds)) {
            tag.setVisibility(View.VISIBLE);
            // Newlines in the area text are replaced by spaces so the tag stays on one line.
            tag.setText(mCategoryManager.AreaIds2String(item.AreaIds).replace('\n', ' '));

        } else if(JDSBuildConfig.isEnableInfoPlace() && !StringUtil.isEmpty(item.Place)){
            tag.setVisibility(View.VISIBLE);
            tag.setText(item.Place);
        }

        return convertView;
    }
}
