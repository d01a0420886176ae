/*
 * Binds a list of route-detail rows to an Android list, picking one of four row layouts for each
 * position: transfer point, pass (ride segment), a time-shift row and a footer. getItemViewType
 * picks the layout from the position (the last one or two rows) and from each item's pointType.
 * getView then reuses the recycled view or inflates a new one, and runs a fixed series of setters
 * on it. Each setter first hides every optional subview and then shows only what the item needs.
 * The route finder's time type decides whether the time-shift row exists, and taps on its buttons,
 * accessory badges and link cells are passed to the observer when one is set.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil.TransportationType;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData.NorikaeDetailItemPointType;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData.NorikaeDetailItemRideType;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailUtil;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailUtil.TimeViewType;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * Items are NorikaeDetailData rows. When time shifting is enabled, the caller's list must end with
 * two extra entries, one for the time-change row and one for the footer; otherwise it must end
 * with one footer entry.
 */
public class APPRouteAdapter extends ArrayAdapter<NorikaeDetailData> {

    /**
     * Obtained once from the activity and used by every *GetView helper to inflate row layouts.
     */
    private LayoutInflater mInflater;
    /**
     * Receives the tap callbacks. It may be null, and every click listener returns early in that
     * case, so rows still render without an observer.
     */
    private APPRouteAdapterInterface mObserver;
    /**
     * Read for mParamTimeType, which decides whether the time-change row exists. It is also passed
     * to NorikaeDetailUtil.TimeViewType to decide which times a row may show.
     */
    private NorikaeRouteFinder mRouteLoader;

    /**
     * Ordinals double as Android view-type ids. TimeChange must stay last, because
     * getViewTypeCount drops the final constant when time shifting is off, and the remaining
     * ordinals 0..2 must stay below that count.
     */
    private enum Type {
        Point,
        Pass,
        Footer,
        TimeChange,
    }

    /**
     * routeIndex is handed to ArrayAdapter as its layout-resource argument. getView below inflates
     * its own layouts instead.
     */
    public APPRouteAdapter(Activity context, APPRouteAdapterInterface observer, int routeIndex, List<NorikaeDetailData> arrayList, NorikaeRouteFinder mainRouteLoader){
        super(context, routeIndex, arrayList);
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        mObserver = observer;
        mRouteLoader = mainRouteLoader;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    // override method
    //
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * ListItem の View Type 数取得
     *
     * @return View Type Count
     */
    @Override
    public int getViewTypeCount() {
        // With time shifting on, all four types are used (count 4). With it off, only Point, Pass
        // and Footer (0..2) can occur, so a count of 3 is enough.
        if (TimeChangeIsEnable(mRouteLoader)) {
            return Type.values().length;
        } else {
            return Type.values().length - 1;
        }
    }

    /**
     * ListItem の View Type 取得
     *
     * @param position List Position
     * @return View Type
     */
    @Override
    public int getItemViewType(int position) {
        // Fetched before the trailing-row checks, but it is only read for ordinary rows.
        NorikaeDetailData datum = getItem(position);

        // 時間変更
        if (TimeChangeIsEnable(mRouteLoader)) {
            // Example: with 10 items and time shifting on, position 8 is TimeChange, position 9 is
            // Footer, and positions 0..7 are typed by pointType. With it off, only position 9 is
            // special.
            if (position == getCount() - 2) {
                return Type.TimeChange.ordinal();
            }
        }

        // フッター
        if (position == getCount() - 1) {
            return Type.Footer.ordinal();
        }

        // ポイント種別
        Map<NorikaeDetailItemPointType, Type> dict = new HashMap<NorikaeDetailItemPointType, Type>() {{
            put(NorikaeDetailItemPointType.NorikaePoint, Type.Point);
            put(NorikaeDetailItemPointType.PassPoint,    Type.Pass);
        }};
        return dict.get(datum.pointType).ordinal();
    }

    /**
     * ListItem の View 取得
     *
     * @param position List Position
     * @param convertView ConvertView
     * @param parent ViewGroup
     * @return View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Converts the ordinal back to the enum. Android only hands back a convertView that was
        // built for the same view type, so each branch can reuse it as its own layout.
        Type type = Type.values()[getItemViewType(position)];

        View rowView = convertView;

        // 時間変更
        if (type == Type.TimeChange) {
            // Only one branch runs per call, because the view type is a single value.
            rowView = TimeChangeGetView(position, rowView);
            TimeChangeSetAccessory(position, rowView);
        }

        // フッター
        if (type == Type.Footer) {
            rowView = FooterGetView(position, rowView);
        }

        // 乗り換えポイント
        if (type == Type.Point) {
            // Setter order does not matter for correctness, because each setter resets its own
            // subviews before filling them, which recycled rows need.
            rowView = PointGetView(position, rowView);
            PointSetTime(position, rowView);
            PointSetLine(position, rowView);
            PointSetName(position, rowView);
            PointSetAccessory(position, rowView);
        }

        // 通過ポイント
        if (type == Type.Pass) {
            rowView = PassGetView(position, rowView);
            PassSetTime(position, rowView);
            PassSetLine(position, rowView);
            PassSetIcon(position, rowView);
            PassSetName(position, rowView);
            PassSetAccessory(position, rowView);
        }

        return rowView;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 時間変更
    //
    /////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean TimeChangeIsEnable(NorikaeRouteFinder finder) {
        // First-train and last-train style searches (FIRST, LAST) have no time-shift row. Every
        // other TimeType value, including any added later, enables it.
        if (finder.mParamTimeType == TimeType.FIRST) {
            return false;
        }
        if (finder.mParamTimeType == TimeType.LAST) {
            return false;
        }
        return true;
    }

    // 時間変更 GetView
    private View TimeChangeGetView(int position, View convertView) {
        View rowView = convertView;
        if (rowView == null) {
            // Inflated without a parent, and reused unchanged when recycled.
            // TimeChangeSetAccessory restyles it on every bind.
            rowView = mInflater.inflate(R.layout.app_list_item_route_timechange, null);
        }

        return rowView;
    }
    private void TimeChangeSetAccessory(int position, View rowView) {
        {
            {
                // Rounded button background: white normally and the select colour when pressed,
                // with a 2-pixel gray border.
                UIUtil.ViewSetBackgroundDrawableCornerRadius(rowView.findViewById(R.id.layout_prev),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                        UIUtil.CournerRadius(),
                        2,
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray));

                JDSTextView labelView = (JDSTextView) rowView.findViewById(R.id.textview_prev);
                // The "%1" placeholder in the localized string is filled with "10", which must
                // match the -10 passed in onClickTimeChange below.
                labelView.setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.min_before).replace("%1", "10"));

                // The listener is replaced on every bind, so a recycled row never keeps a stale
                // handler.
                rowView.findViewById(R.id.layout_prev).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mObserver == null) {
                            return;
                        }
                        if ((mObserver instanceof APPRouteAdapterInterface) == false) {
                            return;
                        }
                        // Asks the observer to move the search time 10 minutes earlier.
                        mObserver.onClickTimeChange(-10);
                    }
                });
            }
        }

        {
            {
                UIUtil.ViewSetBackgroundDrawableCornerRadius(rowView.findViewById(R.id.layout_next),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                        UIUtil.CournerRadius(),
                        2,
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray));

                // Mirror of the earlier button: the same styling, with the label and offset set to
                // later.
                JDSTextView labelView = (JDSTextView) rowView.findViewById(R.id.textview_next);
                labelView.setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.min_later).replace("%1", "10"));

                rowView.findViewById(R.id.layout_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mObserver == null) {
                            return;
                        }
                        if ((mObserver instanceof APPRouteAdapterInterface) == false) {
                            return;
                        }
                        // Asks the observer to move the search time 10 minutes later.
                        mObserver.onClickTimeChange(10);
                    }
                });
            }
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    // フッター
    //
    /////////////////////////////////////////////////////////////////////////////////////////////

    // フッター GetView
    private View FooterGetView(int position, View convertView) {
        View rowView = convertView;
        if (rowView == null) {
            // The footer has no per-item content, so a recycled view is returned as it is.
            rowView = mInflater.inflate(R.layout.app_list_item_route_footer, null);
        }

        return rowView;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 乗り換えポイント
    //
    /////////////////////////////////////////////////////////////////////////////////////////////

    // 乗り換えポイント GetView
    private View PointGetView(int position, View convertView) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.app_list_item_route_point, null);
        }

        return rowView;
    }
    private void PointSetTime(int position, View rowView) {
        {
            // All three time views start hidden, so values from a previously bound item never leak
            // into this row.
            rowView.findViewById(R.id.textview_time_1).setVisibility(View.GONE);
            rowView.findViewById(R.id.textview_time_2).setVisibility(View.GONE);
            rowView.findViewById(R.id.space_time).setVisibility(View.GONE);

            // Decides which times may appear. Allow shows both, AllowArrive only arrival,
            // AllowDeparture only departure, and any other value shows neither.
            TimeViewType viewType = NorikaeDetailUtil.TimeViewType(position, mRouteLoader, this);
            NorikaeDetailData datum = getItem(position);
            // 24-hour clock; for example, a 14:05 arrival becomes "14:05" followed by the
            // localized arrive label.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");

            // A missing time suppresses its line even when the view type allows it.
            if (datum.arrTime != null) {
                // 到着時刻
                if (viewType == TimeViewType.Allow || viewType == TimeViewType.AllowArrive) {
                    rowView.findViewById(R.id.textview_time_1).setVisibility(View.VISIBLE);
                    ((TextView) rowView.findViewById(R.id.textview_time_1)).setText(String.format("%s %s", df.format(datum.arrTime), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.arrive)));
                }
            }

            if (datum.depTime != null) {
                // 発車時刻
                if (viewType == TimeViewType.Allow || viewType == TimeViewType.AllowDeparture) {
                    rowView.findViewById(R.id.textview_time_2).setVisibility(View.VISIBLE);
                    ((TextView) rowView.findViewById(R.id.textview_time_2)).setText(String.format("%s %s", df.format(datum.depTime), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.depature)));
                }
            }

            // スペース表示
            if (rowView.findViewById(R.id.textview_time_1).getVisibility() != View.GONE &&
                    rowView.findViewById(R.id.textview_time_2).getVisibility() != View.GONE) {
                // The spacer appears only when both the arrival and departure lines are visible,
                // so a single line has no gap.
                rowView.findViewById(R.id.space_time).setVisibility(View.VISIBLE);
            }
        }
    }
    private void PointSetLine(int position, View rowView) {
        {
            rowView.findViewById(R.id.layout_line_top).setVisibility(View.GONE);
            rowView.findViewById(R.id.layout_line_bottom).setVisibility(View.GONE);

            NorikaeDetailData datum = getItem(position);
            // The arrival ride type colours the top half of the route line, and the departure ride
            // type colours the bottom half.
            TransportationType rideTypeArr = APPCommonUtil.NorikaeRideType2TransportationType(datum.rideTypeArr);
            TransportationType rideTypeDep = APPCommonUtil.NorikaeRideType2TransportationType(datum.rideTypeDep);

            // top
            {
                // The inner white dot is drawn even when the segment stays hidden.
                UIUtil.ViewSetBackgroundDrawableOval(rowView.findViewById(R.id.view_line_top_circle),
                        rowView.getResources().getColor(R.color.color_white),
                        rowView.getResources().getColor(R.color.color_white));

                // Unknown means there is no incoming leg, as at a route's start, so the top
                // segment stays hidden.
                if (rideTypeArr != TransportationType.Unknown) {
                    rowView.findViewById(R.id.layout_line_top).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.view_line_top_bg).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.view_line_top_bg).setBackgroundColor(APPCommonUtil.TransportationTypeColorMap().get(rideTypeArr));

                    // 徒歩は直線を表示させない
                    if (rideTypeArr == TransportationType.Walk) {
                        // Walking keeps its coloured circle but drops the solid bar. The bar is
                        // made visible just above, so this must come after that.
                        rowView.findViewById(R.id.view_line_top_bg).setVisibility(View.GONE);
                    }

                    UIUtil.ViewSetBackgroundDrawableOval(rowView.findViewById(R.id.view_line_top_bg_circle),
                            APPCommonUtil.TransportationTypeColorMap().get(rideTypeArr),
                            APPCommonUtil.TransportationTypeColorMap().get(rideTypeArr));
                }
            }

            // bottom
            {
                UIUtil.ViewSetBackgroundDrawableOval(rowView.findViewById(R.id.view_line_bottom_circle),
                        rowView.getResources().getColor(R.color.color_white),
                        rowView.getResources().getColor(R.color.color_white));

                // Same rule for the outgoing leg: Unknown, as at a route's end, hides the bottom
                // segment.
                if (rideTypeDep != TransportationType.Unknown) {
                    rowView.findViewById(R.id.layout_line_bottom).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.view_line_bottom_bg).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.view_line_bottom_bg).setBackgroundColor(APPCommonUtil.TransportationTypeColorMap().get(rideTypeDep));

                    // 徒歩は直線を表示させない
                    if (rideTypeDep == TransportationType.Walk) {
                        rowView.findViewById(R.id.view_line_bottom_bg).setVisibility(View.GONE);
                    }

                    UIUtil.ViewSetBackgroundDrawableOval(rowView.findViewById(R.id.view_line_bottom_bg_circle),
                            APPCommonUtil.TransportationTypeColorMap().get(rideTypeDep),
                            APPCommonUtil.TransportationTypeColorMap().get(rideTypeDep));
                }
            }
        }
    }
    private void PointSetName(int position, View rowView) {
        {
            rowView.findViewById(R.id.textview_name_1).setVisibility(View.GONE);
            rowView.findViewById(R.id.textview_name_2).setVisibility(View.GONE);
            // Reset before filling, because recycled rows may still show both names.
            rowView.findViewById(R.id.space_name).setVisibility(View.GONE);

            NorikaeDetailData datum = getItem(position);

            // 停車場の場合は一カ所の表示とする
            if (StringUtil.isEmpty(datum.ekiArr) == false &&
                    StringUtil.isEqual(datum.ekiArr, datum.ekiDep)) {
                rowView.findViewById(R.id.textview_name_1).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.textview_name_1)).setText(datum.ekiArr);
                // バス乗り場を駅名の後ろに表示
                if (JDSBuildConfig.isEnableRouteDetailBusPlatform() &&
                    datum.rideTypeArr == NorikaeDetailItemRideType.bus &&
                    !StringUtil.isEmpty(datum.toPlatform)) {
                    String stationNameAndPlatform = String.format("%s %s", datum.ekiArr, JDSTranslateDataManager.getInstance().localizedString(datum.toPlatform));
                    ((TextView) rowView.findViewById(R.id.textview_name_1)).setText(stationNameAndPlatform);
                }
            } else {
                // 到着駅名
                if (datum.ekiArr != null) {
                    rowView.findViewById(R.id.textview_name_1).setVisibility(View.VISIBLE);
                    ((TextView) rowView.findViewById(R.id.textview_name_1)).setText(datum.ekiArr);
                    // バス乗り場を駅名の後ろに表示
                    if (JDSBuildConfig.isEnableRouteDetailBusPlatform() &&
                        datum.rideTypeArr == NorikaeDetailItemRideType.bus &&
                        !StringUtil.isEmpty(datum.toPlatform)) {
                        String stationNameAndPlatform = String.format("%s %s", datum.ekiArr, JDSTranslateDataManager.getInstance().localizedString(datum.toPlatform));
                        ((TextView) rowView.findViewById(R.id.textview_name_1)).setText(stationNameAndPlatform);
                    }
                }
                // 発車駅名
                if (datum.ekiDep != null) {
                    rowView.findViewById(R.id.textview_name_2).setVisibility(View.VISIBLE);
                    ((TextView) rowView.findViewById(R.id.textview_name_2)).setText(datum.ekiDep);
                    // バス乗り場を駅名の後ろに表示
                    if (JDSBuildConfig.isEnableRouteDetailBusPlatform() &&
                        datum.rideTypeDep == NorikaeDetailItemRideType.bus &&
                        !StringUtil.isEmpty(datum.fromPlatform)) {
                        String stationNameAndPlatform = String.format("%s %s", datum.ekiDep, JDSTranslateDataManager.getInstance().localizedString(datum.fromPlatform));
                        ((TextView) rowView.findViewById(R.id.textview_name_2)).setText(stationNameAndPlatform);
                    }
                }
            }

            // スペース表示
            if (rowView.findViewById(R.id.textview_name_1).getVisibility() != View.GONE &&
                    rowView.findViewById(R.id.textview_name_2).getVisibility() != View.GONE) {
                rowView.findViewById(R.id.space_name).setVisibility(View.VISIBLE);
            }
        }
    }

    private void PointSetAccessory(int position, View rowView) {
        {
            rowView.findViewById(R.id.textview_accessory_info_1).setVisibility(View.GONE);
            // Keeps the row's pressed state from being copied to the badges, so each badge shows
            // its own pressed colour when tapped.
            rowView.findViewById(R.id.textview_accessory_info_1).setDuplicateParentStateEnabled(false);
            rowView.findViewById(R.id.textview_accessory_info_2).setVisibility(View.GONE);
            rowView.findViewById(R.id.textview_accessory_info_2).setDuplicateParentStateEnabled(false);
            rowView.findViewById(R.id.space_accessory_info).setVisibility(View.GONE);

            NorikaeDetailData datum = getItem(position);
            TransportationType typeArr = APPCommonUtil.NorikaeRideType2TransportationType(datum.rideTypeArr);
            TransportationType typeDep = APPCommonUtil.NorikaeRideType2TransportationType(datum.rideTypeDep);

            // 停車場の場合は一カ所の表示とする
            if (StringUtil.isEmpty(datum.ekiArr) == false &&
                    StringUtil.isEqual(datum.ekiArr, datum.ekiDep)) {

                // 駅・バスの場合
                if (typeArr == TransportationType.Station || typeArr == TransportationType.Bus) {
                    // In the single-stop case only the arrival type is checked and only the first
                    // badge is used.
                    PointSetAccessory(position, (TextView) rowView.findViewById(R.id.textview_accessory_info_1), typeArr, datum.ekiArrNoLocalize, datum);
                }
            } else {
                // 到着
                {
                    if (typeArr == TransportationType.Station || typeArr == TransportationType.Bus) {
                        PointSetAccessory(position, (TextView) rowView.findViewById(R.id.textview_accessory_info_1), typeArr, datum.ekiArrNoLocalize, datum);
                    }

                }

                // 出発
                {
                    if (typeDep == TransportationType.Station || typeDep == TransportationType.Bus) {
                        // The second badge uses the departure type and the non-localized departure
                        // name.
                        PointSetAccessory(position, (TextView) rowView.findViewById(R.id.textview_accessory_info_2), typeDep, datum.ekiDepNoLocalize, datum);
                    }
                }
            }

            // スペース表示
            if (rowView.findViewById(R.id.textview_accessory_info_1).getVisibility() != View.GONE &&
                    rowView.findViewById(R.id.textview_accessory_info_2).getVisibility() != View.GONE) {
                // As with names and times, the spacer shows only when both badges are visible.
                rowView.findViewById(R.id.space_accessory_info).setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Fills one badge. Its label and background colour come from maps keyed by the transport type.
     * Its tap reports the type, the non-localized stop name and the whole item to the observer.
     */
    private void PointSetAccessory(int position, TextView textView, final TransportationType type, final String nameNoLocalize, final NorikaeDetailData datum) {
        // The label text for a type comes from this map, so a type missing from it gets a null
        // label.
        final HashMap<TransportationType, String> dict = APPCommonUtil.TransportationTypeInformationNameMap();

        ///////////////////////////////////////////////////////////////////////////////////
        // Set Cell
        ///////////////////////////////////////////////////////////////////////////////////

        textView.setVisibility(View.VISIBLE);
        textView.setText(dict.get(type));
        // The fill uses the type's colour normally and the select colour when pressed, with zero
        // border width.
        UIUtil.ViewSetBackgroundDrawableCornerRadius(textView, APPCommonUtil.TransportationTypeColorMap().get(type), textView.getResources().getColor(R.color.color_select), UIUtil.CournerRadius(), 0, 0);

        ///////////////////////////////////////////////////////////////////////////////////
        // Set Action
        ///////////////////////////////////////////////////////////////////////////////////
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mObserver == null) {
                    return;
                }
                if ((mObserver instanceof APPRouteAdapterInterface) == false) {
                    return;
                }

                // The captured parameters are final, so the listener reports the values from this
                // bind, not from later recycling.
                mObserver.onClickAccessory(type, nameNoLocalize, datum);
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 通過ポイント
    //
    /////////////////////////////////////////////////////////////////////////////////////////////

    // 通過ポイント GetView
    private View PassGetView(int position, View convertView) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.app_list_item_route_pass, null);
        }

        return rowView;
    }
    private void PassSetTime(int position, View rowView) {
        {
            // Hidden first, so every early return below leaves no duration from a previous item.
            rowView.findViewById(R.id.textview_time).setVisibility(View.GONE);

            TimeViewType viewType = NorikaeDetailUtil.TimeViewType(position, mRouteLoader, this);
            NorikaeDetailData datum = getItem(position);

            // 所要時間表示しない
            if (datum.durationMin <= 0) {
                return;
            }

            // 所要時間表示しない
            if (viewType != TimeViewType.Allow) {
                return;
            }

            // 所要時間 を表示
            rowView.findViewById(R.id.textview_time).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.textview_time)).setText(String.format("%d%s", datum.durationMin, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_min)));
        }
    }
    private void PassSetLine(int position, View rowView) {
        {
            // Both line styles start hidden, and exactly one is shown below.
            rowView.findViewById(R.id.view_line).setVisibility(View.GONE);
            rowView.findViewById(R.id.layout_line_dot).setVisibility(View.GONE);

            // dot color
            for (Integer viewId : new ArrayList<Integer>() {{
                add(R.id.view_line_dot_1);
                add(R.id.view_line_dot_2);
                add(R.id.view_line_dot_3);
                add(R.id.view_line_dot_4);
                add(R.id.view_line_dot_5);
                add(R.id.view_line_dot_6);
                add(R.id.view_line_dot_7);
                add(R.id.view_line_dot_8);
            }}) {
                UIUtil.ViewSetBackgroundDrawableOval(rowView.findViewById(viewId),
                        rowView.getResources().getColor(R.color.app_color_gray),
                        rowView.getResources().getColor(R.color.app_color_gray));
            }

            // draw line
            NorikaeDetailData datum = getItem(position);
            TransportationType typeDep = APPCommonUtil.NorikaeRideType2TransportationType(datum.rideTypeDep);
            // Station and Bus legs get a solid line in their transport colour. Any other departure
            // type, such as Walk, shows the dotted line.
            if (typeDep == TransportationType.Station || typeDep == TransportationType.Bus) {
                rowView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.view_line).setBackgroundColor(APPCommonUtil.TransportationTypeColorMap().get(typeDep));
            } else {
                rowView.findViewById(R.id.layout_line_dot).setVisibility(View.VISIBLE);
            }
        }
    }
    private void PassSetIcon(int position, View rowView) {
        {
            // icon image
            NorikaeDetailData datum = getItem(position);
            // The icon follows the departure ride type, the same type that chose the line style.
            TransportationType type = APPCommonUtil.NorikaeRideType2TransportationType(datum.rideTypeDep);

            // Only Station, Bus and Walk have icons in this map.
            HashMap<TransportationType, Integer> dict = new HashMap<TransportationType, Integer>() {{
                put(TransportationType.Station, R.drawable.ico_route_station);
                put(TransportationType.Bus,     R.drawable.ico_route_bus);
                put(TransportationType.Walk,    R.drawable.ico_route_walk);
            }};

            ((ImageView) rowView.findViewById(R.id.imageview_icon)).setImageResource(dict.get(type));
        }
    }
    /**
     * position is final because the link cell's click listener captures it.
     */
    private void PassSetName(final int position, View rowView) {
        {
            // The defaults are the plain name shown and the link cell hidden, so recycled rows
            // start in the plain state.
            rowView.findViewById(R.id.textview_name).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.layout_norikae_annai).setVisibility(View.GONE);

            NorikaeDetailData datum = getItem(position);
            NorikaeDetailData datumBefore = null;
            // The first row has no previous row, so the through-train check is skipped there.
            if (position > 0) {
                datumBefore = getItem(position-1);
            }

            // line
            String lineName = datum.lineName;
            if (StringUtil.isEmpty(datum.lineType) == false) {
                // Example: lineType "Rapid" and lineName "X" give "Rapid X".
                lineName = String.format("%s %s", datum.lineType, lineName);
            }

            // 直通
            if (datumBefore != null) {
                // The through-train marker depends on the previous row's isThrough flag, not on
                // this row's.
                if ((datumBefore).isThrough) {
                    lineName = String.format("%s%s", lineName, getContext().getString(R.string.through_train));
                }
            }

            // 乗り換え案内連携
            if (NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDuration(datum.estimateTimeFromDuration)) {
                rowView.findViewById(R.id.textview_name).setVisibility(View.GONE);
                rowView.findViewById(R.id.layout_norikae_annai).setVisibility(View.VISIBLE);

                // cell
                UIUtil.ViewSetBackgroundDrawableCornerRadius(rowView.findViewById(R.id.layout_norikae_annai),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.layout_norikae_annai),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                        UIUtil.CournerRadius(),
                        0,
                        0);

                // text
                ((TextView) rowView.findViewById(R.id.textview_norikae_annai_linename)).setText(lineName);

                // action
                rowView.findViewById(R.id.layout_norikae_annai).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mObserver == null) {
                            return;
                        }
                        if ((mObserver instanceof APPRouteAdapterInterface) == false) {
                            return;
                        }
                        // Reports the row position, so the observer must look the item up in the
                        // same list.
                        mObserver.onClickNorikaeAnnaiLink(position);
                    }
                });

                // Returns early so that the hidden plain name label is not filled.
                return;
            }

            ((TextView) rowView.findViewById(R.id.textview_name)).setText(lineName);
        }
    }

    // accessory
    private void PassSetAccessory(int position, View rowView) {
        {
            // reset
            ((TextView) rowView.findViewById(R.id.textview_accessory_fare)).setText("");

            final NorikaeDetailData datum = getItem(position);

            // no fare
            if (datum.yen <= 0 &&
                    datum.fareExceptTagRyoukin <= 0) {
                return;
            }

            // 乗り換え案内連携は運賃表示不要
            if (NorikaeUtil.isNorikaeAnnaiKeiroDiv(datum.keiroDiv)) {
                return;
            }

            // Default is a single line holding the formatted yen amount and the currency label.
            String stringFare = String.format("%s%s", StringUtil.formattedNumber(datum.yen), getContext().getString(R.string.common_yen));

            // A negative preFareDelta takes priority and adds a second line with the adjusted
            // amount. Example: yen 500 and delta -20 show 500 and then (480).
            if (datum.preFareDelta < 0) {
                stringFare = String.format("%s%s\n(%s%s)",
                        StringUtil.formattedNumber(datum.yen),
                        getContext().getString(R.string.common_yen),
                        StringUtil.formattedNumber(datum.yen + datum.preFareDelta),
                        getContext().getString(R.string.common_yen));
            } else if (datum.fareExceptTagRyoukin > 0) {
                {
                    // Otherwise a positive fareExceptTagRyoukin adds a second line. Example: yen
                    // 500 and fareExceptTagRyoukin 300 show 500 and then (300).
                    stringFare = String.format("%s%s\n(%s%s)",
                            StringUtil.formattedNumber(datum.yen),
                            getContext().getString(R.string.common_yen),
                            StringUtil.formattedNumber(datum.fareExceptTagRyoukin),
                            getContext().getString(R.string.common_yen));
                }
            }

            // set
            ((TextView) rowView.findViewById(R.id.textview_accessory_fare)).setText(stringFare);
        }
    }
}
