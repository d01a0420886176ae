/*
 * Feeds the favourite list view: each row is inflated from myspot_list_item, shows the entry's
 * name beside a fixed thumbnail icon and hides the tag and subtitle views. When a delete callback
 * was given, the row's delete button reports that row's entry to it. Every row reports as
 * disabled, so taps on rows themselves are not treated as item clicks.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;

public class JDSMySpotPlaceAdapter extends ArrayAdapter<JDSMySpotData> {

    private LayoutInflater layoutInflater_;
    /**
     * Null when built with the three-argument constructor; then this adapter attaches no listener
     * to the delete buttons.
     */
    OnMySpotDelete mMyspotDelete;

    /**
     * Receives the entry whose delete button was pressed; the adapter only reports it and leaves
     * removing it to the implementer.
     */
    public interface OnMySpotDelete{

        void OnDelete(JDSMySpotData item);
    }


    public JDSMySpotPlaceAdapter(Context context, int textViewResourceId, List<JDSMySpotData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public JDSMySpotPlaceAdapter(Context context, int textViewResourceId, List<JDSMySpotData> objects, OnMySpotDelete onMyspotDelete) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMyspotDelete = onMyspotDelete;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling every position keeps the list from handling row clicks, while the delete
        // button inside a row still receives its own clicks.
        return false;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final JDSMySpotData item = getItem(position);
        View view = convertView;

        // Recycled views are reused as they are, so every shown field is set again below on each
        // call.
        if (view == null) {
            view = layoutInflater_.inflate(R.layout.myspot_list_item, null);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.imageview);
        // The same placeholder resource is used for every row; mThumbnailURL is not read here.
        icon.setImageResource(R.drawable.ico_myspot_thumbnail);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView tag = (TextView) view.findViewById(R.id.tag);
        tag.setVisibility(TextView.GONE);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(item.mName);

        TextView text = (TextView) view.findViewById(R.id.subtitle);
        text.setVisibility(TextView.GONE);

        if( mMyspotDelete != null ) {
            Button button = (Button) view.findViewById(R.id.MyspotDelete);
            // A new listener is attached on each bind, so a recycled row's button reports the item
            // currently shown rather than an earlier one.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMyspotDelete.OnDelete(item);
                }
            });
        }

        return view;
    }
}
