/*
 * Binds suggestion entries to list rows. Each row shows a coloured icon with a type label, the
 * name, an optional reading line and an optional accessory on the right. getView picks one of two
 * binders: a fixed current-location row for an empty item at the top, or a row built from the
 * item's type, name and coordinates. The view mode dims history rows. The accessory type chooses
 * between a distance measured from the constructor's position and a tappable timetable/floor chip
 * whose taps go to the observer.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class APPSuggestAdapter extends ArrayAdapter<JDSSuggestAPIData> {
    /**
     * Default draws rows at full opacity; History draws the icon and name areas at
     * VIEWMODE_HISTORY_ALPHA.
     */
    public enum ViewMode {
        Default,
        History,
    }
    /**
     * None leaves the accessory hidden, Distance shows the distance from mLatLng to the item, and
     * TimetableAndFloor shows a tappable chip labelled by the item's type.
     */
    public enum AccessoryType {
        None,
        Distance,
        TimetableAndFloor,
    }

    private LayoutInflater mLayoutInflater;
    /**
     * Reference point for the Distance accessory; it is read only when mAccessoryType is Distance.
     */
    private WGSLatLon mLatLng;
    private ViewMode mViewMode;
    private AccessoryType mAccessoryType;
    private final static float VIEWMODE_HISTORY_ALPHA = 0.5f;

    /**
     * Receives taps on the timetable/floor chip; when null, taps do nothing.
     */
    private APPSuggestAdapterInterface mObserver;

    public APPSuggestAdapter(Context context, APPSuggestAdapterInterface observer,
                             int textViewResourceId, List<JDSSuggestAPIData> objects,
                             ViewMode viewMode,
                             AccessoryType accessoryType,
                             WGSLatLon latLng) {
        super(context, textViewResourceId, objects);
        mObserver = observer;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewMode = viewMode;
        mAccessoryType = accessoryType;
        mLatLng = latLng;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JDSSuggestAPIData item = getItem(position); // 現在の行のアイテムを取得

        View view = convertView;
        // A recycled convertView keeps whatever the previous row set, which is why both binders
        // reassign every alpha, image, text and visibility they use.
        if (view == null) {
            int layoutId = R.layout.app_list_item_suggest;
            view = mLayoutInflater.inflate(layoutId, null);
        }

        // セルのデザイン
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
                view,
                view.getResources().getColor(R.color.color_white),
                view.getResources().getColor(R.color.color_select),
                0,
                0, 0);
        // The white background with select-colour highlight is set first, and the
        // TimetableAndFloor binder overrides it. Only position 0 becomes the current-location row,
        // and only when its item lacks a type, name or coordinates (see isEmpty); an empty item
        // elsewhere goes through the default binder.
        if (position == 0 && item.isEmpty()) {
            view = getViewCurrentLocation(view);
        } else {
            view = getViewCurrentDefault(view, item);
        }

        return view;
    }

    private View getViewCurrentLocation(View view) {
        // アイコン
        view.findViewById(R.id.layout_icon).setAlpha(1.0f);
        view.findViewById(R.id.layout_name).setAlpha(1.0f);
        ((ImageView) view.findViewById(R.id.imageview_icon_bg)).setImageResource(R.drawable.img_oval_gray);
        ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(R.drawable.ico_white_point);
        // Non-Japanese requests label the icon with the fixed letter P, in line with the S/B/L
        // letters in IconTextMap; Japanese requests use the place string.
        String text = "P";
        if (CommonUtil.isRequestLanguageIDJP()) {
            text = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.place);
        }
        ((TextView) view.findViewById(R.id.textview_icon)).setText(text);

        ((TextView) view.findViewById(R.id.textview_name)).setText(
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_mypos));
        view.findViewById(R.id.textview_yomigana).setVisibility(View.GONE);

        // INVISIBLE hides the accessory but keeps its space in the layout, unlike the GONE used
        // for the two labels inside it.
        view.findViewById(R.id.layout_accessory).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.textview_accessory_distance).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_timetable_floor).setVisibility(View.GONE);

        return view;
    }

    private View getViewCurrentDefault(View view, final JDSSuggestAPIData item) {
        // With the timetable chip, the row's second background colour, color_select in getView, is
        // replaced by white; the chip gets its own background further down.
        if (mAccessoryType == AccessoryType.TimetableAndFloor) {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(
                    view,
                    view.getResources().getColor(R.color.color_white),
                    view.getResources().getColor(R.color.color_white),
                    0,
                    0, 0);
        }

        // アイコン
        view.findViewById(R.id.layout_icon).setAlpha(1.0f);
        view.findViewById(R.id.layout_name).setAlpha(1.0f);
        // Alpha is reset to 1.0 just above and lowered only in History mode, so a recycled row
        // never carries over an earlier dimming.
        if (mViewMode == ViewMode.History) {
            view.findViewById(R.id.layout_icon).setAlpha(VIEWMODE_HISTORY_ALPHA);
            view.findViewById(R.id.layout_name).setAlpha(VIEWMODE_HISTORY_ALPHA);
        }
        // The three lookup maps are rebuilt on every bind and keyed by the TYPE_STR_ constants,
        // and the item's mType picks icon, background and label. For example, "Busstop" gives the
        // bus icon on a green oval, labelled B outside Japanese.
        final HashMap<String, Integer> imageMap = IconImageMap();
        final HashMap<String, Integer> imageBGMap = IconBGImageMap();
        final HashMap<String, String> imageTextMap = IconTextMap();


        ((ImageView) view.findViewById(R.id.imageview_icon_bg)).setImageResource(imageBGMap.get(item.mType));
        ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(imageMap.get(item.mType));
        ((TextView) view.findViewById(R.id.textview_icon)).setText(imageTextMap.get(item.mType));

        ((TextView) view.findViewById(R.id.textview_name)).setText(item.mName);
        // The reading line starts hidden and is shown only when mYomi is non-empty. For
        // non-Japanese requests it is always shown, and its text is replaced by mNameRouteSearch.
        view.findViewById(R.id.textview_yomigana).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.textview_yomigana)).setText(item.mYomi);
        if (StringUtil.isEmpty(item.mYomi) == false) {
            view.findViewById(R.id.textview_yomigana).setVisibility(View.VISIBLE);
        }
        if (! CommonUtil.isRequestLanguageIDJP()) {
            view.findViewById(R.id.textview_yomigana).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textview_yomigana)).setText(item.mNameRouteSearch);
        }

        // Both accessory labels are hidden before the mode checks, so a recycled row never keeps
        // an accessory from another item.
        view.findViewById(R.id.layout_accessory).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.textview_accessory_distance).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_timetable_floor).setVisibility(View.GONE);

        // 距離
        if (mAccessoryType == AccessoryType.Distance) {
            view.findViewById(R.id.layout_accessory).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textview_accessory_distance).setVisibility(View.VISIBLE);

            // The distance from mLatLng to the item's coordinates is truncated toward zero by the
            // int cast before it is formatted.
            int distance = (int)CommonUtil.getLatLngDistanceFast(
                    mLatLng.Lat,
                    mLatLng.Lon,
                    item.mLatLng.Lat,
                    item.mLatLng.Lon);
            ((TextView) view.findViewById(R.id.textview_accessory_distance)).setText(
                    StringUtil.formattedDistance(distance));
        }
        // 地点画面時刻表
        if (mAccessoryType == AccessoryType.TimetableAndFloor) {
            view.findViewById(R.id.layout_accessory).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textview_accessory_timetable_floor).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.textview_accessory_timetable_floor)).setText(
                    APPCommonUtil.TimetableAndFloorNameMap().get(item.mType));

            UIUtil.ViewSetBackgroundDrawableCornerRadius(
                    view.findViewById(R.id.textview_accessory_timetable_floor),
                    view.getResources().getColor(R.color.app_color_blue),
                    view.getResources().getColor(R.color.color_select),
                    UIUtil.CournerRadius(),
                    0, 0);
            // A new listener is attached on each bind and captures this row's item, so a recycled
            // chip reports the item it currently shows.
            view.findViewById(R.id.textview_accessory_timetable_floor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mObserver == null) {
                        return;
                    }
                    mObserver.onClickAccessory(item);
                }
            });
        }

        return view;
    }

    /**
     * Each call builds a new anonymous HashMap whose instance initializer maps every type constant
     * to its white foreground icon.
     */
    private HashMap<String, Integer> IconImageMap() {
        return new HashMap<String, Integer>() {
            {
                put(JDSSuggestAPIData.TYPE_STR_STATION,   R.drawable.ico_white_station);
                put(JDSSuggestAPIData.TYPE_STR_BUSSTOP,   R.drawable.ico_white_bus);
                put(JDSSuggestAPIData.TYPE_STR_LANDMARK,  R.drawable.ico_white_landmark);
            }
        };
    }

    private HashMap<String, Integer> IconBGImageMap() {
        return new HashMap<String, Integer>() {
            {
                put(JDSSuggestAPIData.TYPE_STR_STATION,   R.drawable.img_oval_blue);
                put(JDSSuggestAPIData.TYPE_STR_BUSSTOP,   R.drawable.img_oval_green);
                put(JDSSuggestAPIData.TYPE_STR_LANDMARK,  R.drawable.img_oval_red);
            }
        };
    }

    /**
     * Labels come from string resources for Japanese requests and are the single letters S, B and
     * L otherwise.
     */
    private HashMap<String, String> IconTextMap() {
        if (CommonUtil.isRequestLanguageIDJP()) {
            return new HashMap<String, String>() {
                {
                    put(JDSSuggestAPIData.TYPE_STR_STATION,   JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.station));
                    put(JDSSuggestAPIData.TYPE_STR_BUSSTOP,   JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.bus));
                    put(JDSSuggestAPIData.TYPE_STR_LANDMARK,  JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_landmark));
                }
            };
        } else {
            return new HashMap<String, String>() {
                {
                    put(JDSSuggestAPIData.TYPE_STR_STATION,   "S");
                    put(JDSSuggestAPIData.TYPE_STR_BUSSTOP,   "B");
                    put(JDSSuggestAPIData.TYPE_STR_LANDMARK,  "L");
                }
            };
        }
    }
}
