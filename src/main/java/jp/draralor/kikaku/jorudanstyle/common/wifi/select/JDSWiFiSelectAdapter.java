/*
 * List adapter that draws each JDSWiFiData as a list_item_wifi row showing its SSID and a
 * signal-strength icon. Rows handed back by the ListView as convertView are reused rather than
 * inflated again. The icon is chosen by using mSignalLevel as an index into the image list from
 * JDSWiFiCommonUtil.SignalLevelImages.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

public class JDSWiFiSelectAdapter extends ArrayAdapter<JDSWiFiData>
{
    private LayoutInflater mLayoutInflater;
    
    public JDSWiFiSelectAdapter(Context context, int resource, List<JDSWiFiData> objects) {
        super(context, resource, objects);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        
        JDSWiFiData data = getItem(position);
        
        // A reused row already has the inflated views, so only its text, color and image are set
        // below.
        if(convertView == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_wifi, null);
        }
        else {
            view = convertView;
        }
        
        TextView tv = (TextView) view.findViewById(R.id.textview_name);
        tv.setText(data.mSSID);
        tv.setTextColor(view.getResources().getColor(R.color.color_text));
        
        ArrayList<Integer> image_resource_array = JDSWiFiCommonUtil.SignalLevelImages();
        ImageView iv = (ImageView)view.findViewById(R.id.imageview);
        // mSignalLevel must lie between 0 and the list size minus one: a level of 2 picks the
        // third image, and a level outside that range throws IndexOutOfBoundsException.
        iv.setImageResource(image_resource_array.get(data.mSignalLevel));
        
        return view;
    }
}
