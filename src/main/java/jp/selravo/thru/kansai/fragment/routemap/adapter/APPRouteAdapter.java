/*
 * Renders a route's detail list as rows of four kinds: stop points, passages between stops, an
 * optional time-shift row and a footer. getItemViewType picks the kind from the row's position and
 * the item's pointType. getView then gets or inflates the row's layout and calls a series of Set
 * methods that first reset and then fill its child views. The NorikaeRouteFinder's time type
 * decides whether the time-shift row exists, so the last one or two entries of the list are drawn
 * as those fixed rows whatever data they hold. Taps are passed to the observer as a minute offset,
 * a timetable request or a guidance-link position.
 */
package jp.selravo.thru.kansai.fragment.routemap.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailUtil;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.APPCommonUtil.TransportationType;

// 乗り換え詳細
public class APPRouteAdapter extends ArrayAdapter<NorikaeDetailData> {
    /**
     * Fetched once from the activity in the constructor and shared by every GetView method that
     * inflates a row layout.
     */
    private LayoutInflater mInflater;
    /**
     * Receives all taps from the rows; every click listener returns early when it is null, so an
     * adapter built without an observer shows buttons that do nothing.
     */
    private APPRouteAdapterInterface mObserver;
    /**
     * Read on each view-type query for its mParamTimeType, and passed to
     * NorikaeDetailUtil.TimeViewType so that helper can decide which times a row may show.
     */
    private NorikaeRouteFinder mRouteLoader;

    /**
     * listRowRes only reaches the ArrayAdapter base; the overridden getView inflates its own
     * layouts per row kind, so rows never use that resource.
     */
    public APPRouteAdapter(Activity activity, APPRouteAdapterInterface observer, int listRowRes, List<NorikaeDetailData> objects, NorikaeRouteFinder loader) {
        super(activity, listRowRes, objects);
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mObserver = observer;
        mRouteLoader = loader;
    }

    /**
     * The ordinals are the values returned as view types, and getViewTypeCount drops one by
     * subtracting from the count, so TimeChange must stay the last constant or the wrong kind
     * would be dropped.
     */
    private enum Type {
        Point,
        Pass,
        Footer,
        TimeChange,
    }

    // ビューの種類の数を利用した分だけ（ビューをオーバライドした際に必須）
    @Override
    public int getViewTypeCount () {
        // With TimeType FIRST or LAST the count is 3 (Point, Pass, Footer, ordinals 0 to 2); with
        // any other time type it is 4.
        if (TimeChangeIsEnable(mRouteLoader)) {
            return Type.values().length;
        } else {
            return Type.values().length - 1;
        }
    }

    // リストの位置に応じたビューの種類を定義する（ビューをオーバライドした際に必須）
    @Override
    public int getItemViewType (int position) {
        // Fetched before the position checks, so getItem runs for every position, including the
        // trailing footer and time-change rows.
        NorikaeDetailData item = getItem(position);

        if (TimeChangeIsEnable(mRouteLoader)) {
            // With 10 entries and time change enabled, position 8 becomes the TimeChange row and
            // position 9 the Footer; when it is disabled, only position 9 is special.
            if (position == getCount() - 2) {
                return Type.TimeChange.ordinal();
            }
        }

        if (position == getCount() - 1) {
            return Type.Footer.ordinal();
        }

        // Only NorikaePoint maps to Point and PassPoint to Pass; the map is rebuilt on each call.
        return new HashMap<NorikaeDetailData.NorikaeDetailItemPointType,Type>() {{
            put(NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint, Type.Point);
            put(NorikaeDetailData.NorikaeDetailItemPointType.PassPoint, Type.Pass);
        }}.get(item.pointType).ordinal();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Turns the ordinal back into the enum, which relies on the declaration order of Type
        // matching the ordinals returned above.
        Type rowType = Type.values()[getItemViewType(position)];
        // Because the view type count is declared, a recycled convertView always comes from a row
        // of the same kind, and the Set methods reset visibility first so no state from the
        // earlier row remains.
        if (rowType == Type.TimeChange) {
            view = TimeChangeGetView(position, view);
            TimeChangeSetAccessory(position, view);
        }
        if (rowType == Type.Footer) {
            view = FooterGetView(position, view);
        }
        if (rowType == Type.Point) {
            view = PointGetView(position, view);
            PointSetTime(position, view);
            PointSetLine(position, view);
            PointSetName(position, view);
            PointSetAccessory(position, view);
        }
        if (rowType == Type.Pass) {
            view = PassGetView(position, view);
            PassSetTime(position, view);
            PassSetLine(position, view);
            PassSetIcon(position, view);
            PassSetName(position, view);
            PassSetAccessory(position, view);
        }

        return view;
    }

    /**
     * Returns false for the FIRST and LAST time types and true for every other value, including
     * null.
     */
    static public boolean TimeChangeIsEnable(NorikaeRouteFinder loader) {
        if (loader.mParamTimeType == TimeType.FIRST) {
            return false;
        }
        else if (loader.mParamTimeType == TimeType.LAST) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Inflating with a null parent means layout parameters on the layout's root are not applied; a
     * recycled view is returned unchanged.
     */
    private View TimeChangeGetView(final int position, View convertView) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.app_list_item_route_timechange, null);
        }
        return view;
    }

    /**
     * Styles the earlier and later buttons the same way and puts 10 into the "%1" slot of each
     * label string; the offsets sent on tap are -10 and 10.
     */
    private void TimeChangeSetAccessory(final int position, View view) {
        // 10分前
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.layout_prev),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(),
                2,
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray)
        );
        ((JDSTextView) view.findViewById(R.id.textview_prev)).setText(
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.min_before).replace("%1", "" + Integer.toString(10))
        );
        // Set again on each bind, replacing any listener left on a recycled row.
        view.findViewById(R.id.layout_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mObserver == null) {
                    return;
                }
                if (!(mObserver instanceof APPRouteAdapterInterface)) {
                    return;
                }
                // A negative offset asks for the earlier search; the observer decides what to do
                // with it.
                mObserver.onClickTimeChange(-10);
            }
        });

        // 10分後
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.layout_next),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(),
                2,
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray)
        );
        ((JDSTextView) view.findViewById(R.id.textview_next)).setText(
                JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.min_later).replace("%1", "" + Integer.toString(10))
        );
        view.findViewById(R.id.layout_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mObserver == null) {
                    return;
                }
                if (!(mObserver instanceof APPRouteAdapterInterface)) {
                    return;
                }
                // The positive counterpart of the earlier button, using the same 10-minute amount.
                mObserver.onClickTimeChange(10);
            }
        });
    }

    /**
     * The footer layout is inflated when needed but has no data bound to it.
     */
    private View FooterGetView(final int position, View convertView) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.app_list_item_route_footer, null);
        }
        return view;
    }

    private View PointGetView(final int position, View convertView) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.app_list_item_route_point, null);
        }
        return view;
    }

    /**
     * Both time labels and the spacer start hidden, so a recycled row never keeps an earlier row's
     * times.
     */
    private void PointSetTime(final int position, View view) {
        view.findViewById(R.id.textview_time_1).setVisibility(View.GONE);
        view.findViewById(R.id.textview_time_2).setVisibility(View.GONE);
        view.findViewById(R.id.space_time).setVisibility(View.GONE);

        // The helper's verdict limits what is shown: Allow shows both times, AllowArrive only
        // arrival and AllowDeparture only departure; any other value shows none.
        NorikaeDetailUtil.TimeViewType type = NorikaeDetailUtil.TimeViewType(position, mRouteLoader, this);
        NorikaeDetailData data = getItem(position);

        // Formats in 24-hour hours and minutes with the default locale; a new formatter is built
        // on each bind.
        SimpleDateFormat dfDateFormat = new SimpleDateFormat("HH:mm");

        if (data.arrTime != null) {
            if (type == NorikaeDetailUtil.TimeViewType.Allow || type == NorikaeDetailUtil.TimeViewType.AllowArrive) {
                    view.findViewById(R.id.textview_time_1).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.textview_time_1)).setText(
                            String.format("%s %s", dfDateFormat.format(data.arrTime), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.arrive))
                    );
            }
        }
        if (data.depTime != null) {
            if (type == NorikaeDetailUtil.TimeViewType.Allow || type == NorikaeDetailUtil.TimeViewType.AllowDeparture) {
                view.findViewById(R.id.textview_time_2).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.textview_time_2)).setText(
                        String.format("%s %s", dfDateFormat.format(data.depTime), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.depature))
                );
            }
        }

        // The spacer appears only when neither label is GONE; for example, a row with an arrival
        // time but no departure time keeps it hidden.
        if (!(view.findViewById(R.id.textview_time_1).getVisibility() == View.GONE ||
            view.findViewById(R.id.textview_time_2).getVisibility() == View.GONE)) {
            view.findViewById(R.id.space_time).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The top segment shows how the rider arrived and the bottom segment how they leave, each
     * derived from that side's ride type.
     */
    private void PointSetLine(final int position, View view) {
        view.findViewById(R.id.layout_line_top).setVisibility(View.GONE);
        view.findViewById(R.id.layout_line_bottom).setVisibility(View.GONE);

        NorikaeDetailData data = getItem(position);
        TransportationType arrType = APPCommonUtil.NorikaeRideType2TransportationType(data.rideTypeArr);
        TransportationType depType  = APPCommonUtil.NorikaeRideType2TransportationType(data.rideTypeDep);


        // The white inner circle is drawn whether or not the top segment is shown, so it is in
        // place if the segment becomes visible.
        UIUtil.ViewSetBackgroundDrawableOval(
                view.findViewById(R.id.view_line_top_circle),
                view.getResources().getColor(R.color.color_white),
                view.getResources().getColor(R.color.color_white)
        );
        // An Unknown ride type leaves the whole top segment hidden; any other type shows it
        // colored from the transportation color map.
        if (arrType != TransportationType.Unknown) {
            view.findViewById(R.id.layout_line_top).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line_top_bg).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line_top_bg).setBackgroundColor(APPCommonUtil.TransportationTypeColorMap().get(arrType));
            // For walking or taxi, the solid colored bar is hidden again, but the segment layout
            // and its colored circle stay visible.
            if (arrType == TransportationType.Walk ||
                arrType == TransportationType.Taxi) {
                view.findViewById(R.id.view_line_top_bg).setVisibility(View.GONE);
            }

            UIUtil.ViewSetBackgroundDrawableOval(
                    view.findViewById(R.id.view_line_top_bg_circle),
                    APPCommonUtil.TransportationTypeColorMap().get(arrType),
                    APPCommonUtil.TransportationTypeColorMap().get(arrType)
            );
        }

        UIUtil.ViewSetBackgroundDrawableOval(
                view.findViewById(R.id.view_line_bottom_circle),
                view.getResources().getColor(R.color.color_white),
                view.getResources().getColor(R.color.color_white)
        );
        // Mirrors the top segment using the departure ride type.
        if (depType != TransportationType.Unknown) {
            view.findViewById(R.id.layout_line_bottom).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line_bottom_bg).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line_bottom_bg).setBackgroundColor(APPCommonUtil.TransportationTypeColorMap().get(depType));
            // As above, walking or taxi keeps only the colored circle on the bottom segment.
            if (depType == TransportationType.Walk ||
                depType == TransportationType.Taxi) {
                view.findViewById(R.id.view_line_bottom_bg).setVisibility(View.GONE);
            }

            UIUtil.ViewSetBackgroundDrawableOval(
                    view.findViewById(R.id.view_line_bottom_bg_circle),
                    APPCommonUtil.TransportationTypeColorMap().get(depType),
                    APPCommonUtil.TransportationTypeColorMap().get(depType)
            );
        }
    }

    /**
     * Shows one name when the arrival and departure station match, otherwise up to two names, with
     * the spacer only when both show.
     */
    private void PointSetName(final int position, View view) {
        view.findViewById(R.id.textview_name_1).setVisibility(View.GONE);
        view.findViewById(R.id.textview_name_2).setVisibility(View.GONE);
        view.findViewById(R.id.space_name).setVisibility(View.GONE);

        NorikaeDetailData data = getItem(position);

        // For example, arrival "A" and departure "A" give a single "A" line, while "A" and "B" go
        // to the else branch and give two lines.
        if (!StringUtil.isEmpty(data.ekiArr) && StringUtil.isEqual(data.ekiArr, data.ekiDep)) {
            view.findViewById(R.id.textview_name_1).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textview_name_1)).setText(data.ekiArr);
            // A bus platform is appended only when the build config enables it, the arriving ride
            // is a bus and toPlatform is not empty; the platform text passes through the
            // translation manager first.
            if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && data.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(data.toPlatform)) {
                String name = String.format("%s %s", data.ekiArr, JDSTranslateDataManager.getInstance().localizedString(data.toPlatform));
                ((TextView) view.findViewById(R.id.textview_name_1)).setText(name);
            }
        }
        else {
            // Each name is checked only for null, so an empty name still makes its label visible.
            if (data.ekiArr != null) {
                view.findViewById(R.id.textview_name_1).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.textview_name_1)).setText(data.ekiArr);
                if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && data.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(data.toPlatform)) {
                    String name = String.format("%s %s", data.ekiArr, JDSTranslateDataManager.getInstance().localizedString(data.toPlatform));
                    ((TextView) view.findViewById(R.id.textview_name_1)).setText(name);
                }
            }
            if (data.ekiDep != null) {
                view.findViewById(R.id.textview_name_2).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.textview_name_2)).setText(data.ekiDep);
                // The departure side uses rideTypeDep and fromPlatform, while the arrival side
                // uses rideTypeArr and toPlatform.
                if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && data.rideTypeDep == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(data.fromPlatform)) {
                    String name = String.format("%s %s", data.ekiDep, JDSTranslateDataManager.getInstance().localizedString(data.fromPlatform));
                    ((TextView) view.findViewById(R.id.textview_name_2)).setText(name);
                }
            }
        }

        // As with the times, the spacer is shown only when both name labels are visible.
        if (!(view.findViewById(R.id.textview_name_1).getVisibility() == View.GONE ||
            view.findViewById(R.id.textview_name_2).getVisibility() == View.GONE)) {
            view.findViewById(R.id.space_name).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Timetable buttons follow the same merged or split logic as the names; duplicate parent state
     * is turned off so the buttons do not take on the row's pressed state.
     */
    private void PointSetAccessory(final int position, View view) {
        view.findViewById(R.id.textview_accessory_info_1).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_info_1).setDuplicateParentStateEnabled(false);
        view.findViewById(R.id.textview_accessory_info_2).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_info_2).setDuplicateParentStateEnabled(false);
        view.findViewById(R.id.space_accessory_info).setVisibility(View.GONE);

        NorikaeDetailData data = getItem(position);
        TransportationType arrType = APPCommonUtil.NorikaeRideType2TransportationType(data.rideTypeArr);
        TransportationType depType  = APPCommonUtil.NorikaeRideType2TransportationType(data.rideTypeDep);

        // In the merged case the arrival type decides whether a button appears, but the button
        // carries the departure type, the departure name and hasKeito true.
        if (!StringUtil.isEmpty(data.ekiArr) && StringUtil.isEqual(data.ekiArr, data.ekiDep)) {
            if (arrType == TransportationType.Station) {
                PointSetAccessory(position, (TextView) view.findViewById(R.id.textview_accessory_info_1), depType, data.ekiDepNoLocalize, data, true);
            }
            else if (arrType == TransportationType.Bus) {
                PointSetAccessory(position, (TextView) view.findViewById(R.id.textview_accessory_info_1), depType, data.ekiDepNoLocalize, data, true);
            }
        }
        else {
            // In the split case the first button is for the arrival side with hasKeito false and
            // the second for the departure side with hasKeito true; only Station and Bus get a
            // button.
            if (arrType == TransportationType.Station) {
                PointSetAccessory(position, (TextView) view.findViewById(R.id.textview_accessory_info_1), arrType, data.ekiArrNoLocalize, data, false);
            }
            else if (arrType == TransportationType.Bus) {
                PointSetAccessory(position, (TextView) view.findViewById(R.id.textview_accessory_info_1), arrType, data.ekiArrNoLocalize, data, false);
            }
            if (depType == TransportationType.Station) {
                PointSetAccessory(position, (TextView) view.findViewById(R.id.textview_accessory_info_2), depType, data.ekiDepNoLocalize, data, true);
            }
            else if (depType == TransportationType.Bus) {
                PointSetAccessory(position, (TextView) view.findViewById(R.id.textview_accessory_info_2), depType, data.ekiDepNoLocalize, data, true);
            }
            // This spacer is only considered in the split case; a merged row never shows it.
            if (!(view.findViewById(R.id.textview_accessory_info_1).getVisibility() == View.GONE ||
                view.findViewById(R.id.textview_accessory_info_2).getVisibility() == View.GONE)) {
                view.findViewById(R.id.space_accessory_info).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the timetable label on a background colored for the transport type and wires the tap
     * to the observer.
     */
    private void PointSetAccessory(final int position, TextView view, final TransportationType type, final String nameNoLocalize, final NorikaeDetailData data, final boolean hasKeito)
    {
        view.setVisibility(View.VISIBLE);
        view.setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view,
                APPCommonUtil.TransportationTypeColorMap().get(type),
                view.getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(),
                0, 0);
        // The listener captures the type, name, data and flag of this bind, so a recycled button
        // reports the row it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mObserver == null) {
                    return;
                }
                if (!(mObserver instanceof APPRouteAdapterInterface)) {
                    return;
                }
                mObserver.onClickAccessory(type, nameNoLocalize, data, hasKeito);
            }
        });
    }

    /**
     * Same get-or-inflate pattern as the other row kinds, using the passage layout.
     */
    private View PassGetView(final int position, View convertView) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.app_list_item_route_pass, null);
        }
        return view;
    }

    /**
     * The duration label stays hidden unless durationMin is positive and the verdict is exactly
     * Allow; the AllowArrive and AllowDeparture verdicts do not show it.
     */
    private void PassSetTime(final int position, View view) {
        view.findViewById(R.id.textview_time).setVisibility(View.GONE);

        NorikaeDetailUtil.TimeViewType type = NorikaeDetailUtil.TimeViewType(position, mRouteLoader, this);
        NorikaeDetailData data = getItem(position);

        if (data.durationMin <= 0) {
            return;
        }
        if (type == NorikaeDetailUtil.TimeViewType.Allow) {
            // For example, durationMin 15 is shown as 15 followed directly by the common_min
            // string, with no space.
            view.findViewById(R.id.textview_time).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textview_time)).setText(
                    String.format("%d%s", data.durationMin, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_min))
            );
        }
    }

    /**
     * The eight dots are painted gray on each bind; Station or Bus gets a solid line in its color,
     * while any other type, such as walking or taxi, gets the dotted line.
     */
    private void PassSetLine(final int position, View view) {
        view.findViewById(R.id.view_line).setVisibility(View.GONE);
        view.findViewById(R.id.layout_line_dot).setVisibility(View.GONE);

        // A new list of the eight dot ids is built on each call just to loop over them.
        for (int resId : new ArrayList<Integer>() {{
            add(R.id.view_line_dot_1);
            add(R.id.view_line_dot_2);
            add(R.id.view_line_dot_3);
            add(R.id.view_line_dot_4);
            add(R.id.view_line_dot_5);
            add(R.id.view_line_dot_6);
            add(R.id.view_line_dot_7);
            add(R.id.view_line_dot_8);
        }}) {
            UIUtil.ViewSetBackgroundDrawableOval(
                    view.findViewById(resId),
                    view.getResources().getColor(R.color.app_color_gray),
                    view.getResources().getColor(R.color.app_color_gray)
            );
        }

        NorikaeDetailData data = getItem(position);
        // The passage's type comes from the item's departure ride type.
        TransportationType arrType = APPCommonUtil.NorikaeRideType2TransportationType(data.rideTypeDep);

        if (arrType == TransportationType.Station || arrType == TransportationType.Bus) {
            view.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line).setBackgroundColor(APPCommonUtil.TransportationTypeColorMap().get(arrType));
        }
        else {
            view.findViewById(R.id.layout_line_dot).setVisibility(View.VISIBLE);
        }
    }

    private void PassSetIcon(final int position, View view) {
        NorikaeDetailData data = getItem(position);
        TransportationType arrType = APPCommonUtil.NorikaeRideType2TransportationType(data.rideTypeDep);

        // Only Station, Bus, Walk and Taxi have icons in this table.
        final Map<TransportationType,Integer> iconMapTable = new HashMap<TransportationType,Integer>() {{
            put(TransportationType.Station, R.drawable.ico_route_station);
            put(TransportationType.Bus, R.drawable.ico_route_bus);
            put(TransportationType.Walk, R.drawable.ico_route_walk);
            put(TransportationType.Taxi, R.drawable.ico_route_taxi);
        }};
        ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(iconMapTable.get(arrType));
    }

    /**
     * Builds the line label, then picks one of four displays: a taxi link, a guidance box without
     * a line name, a guidance box with a line name, or plain text.
     */
    private void PassSetName(final int position, View view) {
        view.findViewById(R.id.textview_name).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.textview_name)).setLinksClickable(false);
        // Link handling is turned off and the guidance box hidden at the start, so a recycled row
        // does not keep a taxi or guidance state.
        view.findViewById(R.id.layout_norikae_annai).setVisibility(View.GONE);

        NorikaeDetailData data = getItem(position);
        NorikaeDetailData dataPrev = null;
        // Position 0 has no previous item, so a through-service suffix can never appear on the
        // first row.
        if (position > 0) {
            dataPrev = getItem(position - 1);
        }

        String lineName = data.lineName;
        if (!StringUtil.isEmpty(data.lineType)) {
            // For example, lineType "X" and lineName "Y" become "X Y"; an empty lineType leaves
            // the name unchanged.
            lineName = String.format("%s %s", data.lineType, lineName);
        }
        // The through flag is read from the row above, not from this row, and adds the
        // through_train string directly after the name.
        if (dataPrev != null && dataPrev.isThrough) {
            lineName = String.format("%s%s", lineName, getContext().getString(R.string.through_train));
        }

        TransportationType type = APPCommonUtil.NorikaeRideType2TransportationType(data.rideTypeDep);

        // Taxi replaces the line name with an HTML link built from the url_taxi and
        // taxi_route_message strings; LinkMovementMethod is needed for a tap on it to open the
        // link.
        if (type == TransportationType.Taxi) {
            ((TextView) view.findViewById(R.id.textview_name)).setLinksClickable(true);
            String text = String.format("<a href=\"%s\">%s</a>", getContext().getString(R.string.url_taxi), getContext().getString(R.string.taxi_route_message));
            ((TextView) view.findViewById(R.id.textview_name)).setText(Html.fromHtml(text));
            ((TextView) view.findViewById(R.id.textview_name)).setMovementMethod(LinkMovementMethod.getInstance());
        }
        else if (NorikaeUtil.isNorikaeAnnaiKeiroDiv(data.keiroDiv)) {
            // The keiroDiv check comes before the duration check, so a row matching both shows the
            // box without the line name.
            view.findViewById(R.id.textview_name).setVisibility(View.GONE);
            view.findViewById(R.id.layout_norikae_annai).setVisibility(View.VISIBLE);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(
                    view.findViewById(R.id.layout_norikae_annai),
                    JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_blue),
                    JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                    UIUtil.CournerRadius(),
                    0,
                    0);
            // The line-name field inside the box is hidden and cleared because a recycled row may
            // have shown a name from the duration case.
            view.findViewById(R.id.textview_norikae_annai_linename).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.textview_norikae_annai_linename)).setText("");
            view.findViewById(R.id.layout_norikae_annai).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mObserver == null) {
                        return;
                    }
                    if (!(mObserver instanceof APPRouteAdapterInterface)) {
                        return;
                    }
                    // Only the adapter position is sent; the observer looks up the row itself.
                    mObserver.onClickNorikaeAnnaiLink(position);
                }
            });
        }
        else if (NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDuration(data.estimateTimeFromDuration)) {
            // Same box as the keiroDiv case, but this one shows the built line name inside it.
            view.findViewById(R.id.textview_name).setVisibility(View.GONE);
            view.findViewById(R.id.layout_norikae_annai).setVisibility(View.VISIBLE);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(
                    view.findViewById(R.id.layout_norikae_annai),
                    JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_blue),
                    JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                    UIUtil.CournerRadius(),
                    0,
                    0);
            view.findViewById(R.id.textview_norikae_annai_linename).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textview_norikae_annai_linename)).setText(lineName);
            view.findViewById(R.id.layout_norikae_annai).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mObserver == null) {
                        return;
                    }
                    if (!(mObserver instanceof APPRouteAdapterInterface)) {
                        return;
                    }
                    mObserver.onClickNorikaeAnnaiLink(position);
                }
            });
        }
        else {
            ((TextView) view.findViewById(R.id.textview_name)).setText(lineName);
        }
    }

    /**
     * The fare label is cleared first and stays empty when both fare values are zero or negative,
     * or when the row is a guidance keiroDiv row.
     */
    private void PassSetAccessory(final int position, View view) {
        ((TextView) view.findViewById(R.id.textview_accessory_fare)).setText("");

        NorikaeDetailData data = getItem(position);

        if (data.yen <= 0 && data.fareExceptTagRyoukin <= 0) {
            return;
        }
        if (NorikaeUtil.isNorikaeAnnaiKeiroDiv(data.keiroDiv)) {
            return;
        }

        // The base text is the formatted yen value followed by the common_yen string.
        String yen = String.format("%s%s", StringUtil.formattedNumber(data.yen), getContext().getString(R.string.common_yen));
        // A negative preFareDelta takes precedence. For example, yen 500 and preFareDelta -100
        // give 500 and the yen string, then 400 with the yen string in parentheses on a second
        // line.
        if (data.preFareDelta < 0) {
            yen = String.format("%s%s\n(%s%s)", StringUtil.formattedNumber(data.yen), getContext().getString(R.string.common_yen), StringUtil.formattedNumber(data.yen + data.preFareDelta), getContext().getString(R.string.common_yen));
        }
        else if (data.fareExceptTagRyoukin > 0) {
            yen = String.format("%s%s\n(%s%s)", StringUtil.formattedNumber(data.yen), getContext().getString(R.string.common_yen), StringUtil.formattedNumber(data.fareExceptTagRyoukin), getContext().getString(R.string.common_yen));
        }
        ((TextView) view.findViewById(R.id.textview_accessory_fare)).setText(yen);
    }
}
