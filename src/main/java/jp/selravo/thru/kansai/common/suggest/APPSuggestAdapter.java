/*
 * Renders suggested places as list rows, optionally with an accessory showing either the distance
 * from a reference point or a tappable timetable/floor label. getView reuses or inflates a row,
 * resets its background, and then builds either the current-location row, used when position 0
 * holds an empty item, or a regular row. A regular row takes its icon, background and label from
 * the item's type string, is faded in History mode, and shows a secondary name line. Rows are
 * recycled, so both builders reset alpha and visibility before setting new values.
 */
package jp.selravo.thru.kansai.common.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;

public class APPSuggestAdapter extends ArrayAdapter<JDSSuggestAPIData> {

    /**
     * Distance shows the distance text, TimetableAndFloor shows a label whose taps go to the
     * observer, and None shows neither.
     */
    public enum AccessoryType {
        None,
        Distance,
        TimetableAndFloor,
    }

    public enum ViewMode {
        Default,
        History,
    }

    //ヒストリー表示時のアルファ値
    private final static float VIEWMODE_HISTORY_ALPHA = 0.5f;

    /**
     * May be null, in which case accessory taps are ignored.
     */
    private APPSuggestAdapterInterface mObserver;
    private LayoutInflater mLayoutInflater;
    private AccessoryType mAccessoryType;
    private ViewMode mViewMode;
    /**
     * Read only in Distance mode, where both it and each item's mLatLng are dereferenced.
     */
    private WGSLatLon mLatLng;

    public APPSuggestAdapter(Context context,
                             APPSuggestAdapterInterface observer,
                             int textViewResourceId,
                             List<JDSSuggestAPIData> objects,
                             ViewMode mode,
                             AccessoryType accessoryType,
                             WGSLatLon latLng) {

        super(context, textViewResourceId, objects);

        mObserver = observer;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewMode = mode;
        mAccessoryType = accessoryType;
        mLatLng = latLng;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final JDSSuggestAPIData item = getItem(position);
        // A recycled view keeps the state of whatever row it last showed, hence the resets that
        // follow.
        if (convertView == null) view = mLayoutInflater.inflate(R.layout.app_list_item_suggest, null);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                view, view.getResources().getColor(R.color.color_white),
                view.getResources().getColor(R.color.color_select), 0, 0, 0);

        // An empty item anywhere other than position 0 takes the regular path and is looked up in
        // the type maps.
        if (position == 0 && item.isEmpty()) return getViewCurrentLocation(view);
        return getViewCurrentDefault(view, item);
    }

    private View getViewCurrentLocation(View view) {

        view.findViewById(R.id.layout_icon).setAlpha(1.0f);
        view.findViewById(R.id.layout_name).setAlpha(1.0f);

        ((ImageView) view.findViewById(R.id.imageview_icon_bg)).setImageResource(R.drawable.img_oval_gray);
        ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(R.drawable.ico_white_point);

        // Japanese requests get the localized place string, and all others get "P".
        final String NAME_ICON = CommonUtil.isRequestLanguageIDJP() ?
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.place) : "P";

        ((TextView) view.findViewById(R.id.textview_icon)).setText(NAME_ICON);
        ((TextView) view.findViewById(R.id.textview_name)).setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_mypos));
        view.findViewById(R.id.textview_yomigana).setVisibility(View.GONE);
        // INVISIBLE keeps the accessory's space so names line up, while the two inner texts are
        // removed with GONE.
        view.findViewById(R.id.layout_accessory).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.textview_accessory_distance).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_timetable_floor).setVisibility(View.GONE);

        return view;
    }

    private View getViewCurrentDefault(View view, final JDSSuggestAPIData item) {

        // In this mode both background colours are white, so the row itself shows no highlight,
        // and the label below acts as the tap target.
        if (mAccessoryType == AccessoryType.TimetableAndFloor)
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, view.getResources().getColor(R.color.color_white), view.getResources().getColor(R.color.color_white), 0, 0, 0);

        //ViewModeHistory以外
        view.findViewById(R.id.layout_icon).setAlpha(1.0f);
        view.findViewById(R.id.layout_name).setAlpha(1.0f);

        if (mViewMode == ViewMode.History) {
            view.findViewById(R.id.layout_icon).setAlpha(VIEWMODE_HISTORY_ALPHA);
            view.findViewById(R.id.layout_name).setAlpha(VIEWMODE_HISTORY_ALPHA);
        }

        // The maps are rebuilt for each row and keyed by mType. A type other than the three keys
        // yields null, and unboxing that for setImageResource throws NullPointerException.
        HashMap<String, Integer> mapIcon = IconImageMap();
        HashMap<String, Integer> mapBGIcon = IconBGImageMap();
        HashMap<String, String> mapIconText = IconTextMap();
        ((ImageView) view.findViewById(R.id.imageview_icon_bg)).setImageResource(mapBGIcon.get(item.mType));
        ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(mapIcon.get(item.mType));
        ((TextView) view.findViewById(R.id.textview_icon)).setText(mapIconText.get(item.mType));
        ((TextView) view.findViewById(R.id.textview_name)).setText(item.mName);

        // The reading line stays hidden unless mYomi is non-empty.
        view.findViewById(R.id.textview_yomigana).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.textview_yomigana)).setText(item.mYomi);
        if (!StringUtil.isEmpty(item.mYomi)) {
            view.findViewById(R.id.textview_yomigana).setVisibility(View.VISIBLE);
        }

        //日本語でない場合は検索用の名前を表示する
        if (!CommonUtil.isRequestLanguageIDJP()) {
            // This overrides the reading line with mNameRouteSearch and shows it even when that is
            // empty.
            view.findViewById(R.id.textview_yomigana).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textview_yomigana)).setText(item.mNameRouteSearch);
        }

        // Resets the accessory before either mode can show its part.
        view.findViewById(R.id.layout_accessory).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.textview_accessory_distance).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_timetable_floor).setVisibility(View.GONE);

        if (mAccessoryType == AccessoryType.Distance) {
            view.findViewById(R.id.layout_accessory).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textview_accessory_distance).setVisibility(View.VISIBLE);
            // The distance is truncated to an int before formatting, e.g. 1234.9 becomes 1234.
            final int DISTANCE = (int) CommonUtil.getLatLngDistanceFast(mLatLng.Lat, mLatLng.Lon, item.mLatLng.Lat, item.mLatLng.Lon);
            ((TextView) view.findViewById(R.id.textview_accessory_distance)).setText(StringUtil.formattedDistance(DISTANCE));
        }

        if (mAccessoryType == AccessoryType.TimetableAndFloor) {
            view.findViewById(R.id.layout_accessory).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textview_accessory_timetable_floor).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textview_accessory_timetable_floor)).setText((CharSequence) APPCommonUtil.TimetableAndFloorNameMap().get(item.mType));

            // Gives the label a blue background with rounded corners, separate from the row's
            // background.
            UIUtil.ViewSetBackgroundDrawableCornerRadius(
                    view.findViewById(R.id.textview_accessory_timetable_floor),
                    view.getResources().getColor(R.color.app_color_blue),
                    view.getResources().getColor(R.color.color_select),
                    UIUtil.CournerRadius(), 0, 0);

            // The listener captures this row's item, and the observer is checked when the tap
            // happens, not when the row is bound.
            view.findViewById(R.id.textview_accessory_timetable_floor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mObserver == null) return;
                    mObserver.onClickAccessory(item);
                }
            });
        }

        return view;
    }

    /**
     * Icon drawables keyed by the suggest type strings Station, Busstop and Landmark.
     */
    private HashMap<String, Integer> IconImageMap() {
        return new HashMap<String, Integer>() {{
            put("Station", R.drawable.ico_white_station);
            put("Busstop", R.drawable.ico_white_bus);
            put("Landmark", R.drawable.ico_white_landmark);
        }};
    }

    /**
     * Oval backgrounds per type: blue for stations, green for bus stops, red for landmarks.
     */
    private HashMap<String, Integer> IconBGImageMap() {
        return new HashMap<String, Integer>() {{
            put("Station", R.drawable.img_oval_blue);
            put("Busstop", R.drawable.img_oval_green);
            put("Landmark", R.drawable.img_oval_red);
        }};
    }

    /**
     * Japanese requests get localized category words, and others get the single letters S, B and
     * L.
     */
    private HashMap<String, String> IconTextMap() {

        if (CommonUtil.isRequestLanguageIDJP()) {
            return new HashMap<String, String>() {

                {
                    put("Station", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.station));
                    put("Busstop", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.bus));
                    put("Landmark", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_landmark));
                }
            };

        } else {

            return new HashMap<String, String>() {{
                put("Station", "S");
                put("Busstop", "B");
                put("Landmark", "L");
            }};
        }

    }

}
