/*
 * Adapter that renders each JDSNorikaeRouteResult as a row of a route-selection list. The
 * constructor keeps two walking-only dates and an inflater. getView reuses or inflates a row,
 * repaints the row and fare-icon backgrounds, then fills the row number, time, fare, transfer
 * icons and transfer text. The text for those fields comes from APPCommonUtil formatting helpers,
 * and the stored dates go only to the time helper. Views whose visibility may change are set
 * explicitly on every call, because a recycled row still carries the state left by the position it
 * showed before.
 */
package jp.selravo.thru.kansai.fragment.routemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;

// APP経路表示Fragmentの経路選択ListViewのAdapter
public class APPRouteSelectAdapter extends ArrayAdapter<JDSNorikaeRouteResult> {
    // データ内容
    private LayoutInflater mLayoutInflater;
    /**
     * Departure and arrival dates handed to RouteInfoTimeString for each row, held for the
     * adapter's lifetime.
     */
    private Date mTimeOnlyWalkDeparting;
    private Date mTimeOnlyWalkArriving;

    public APPRouteSelectAdapter(Context context, int textViewResourceId, List<JDSNorikaeRouteResult> objects, Date dateOnlyWalkDeparting, Date dateOnlyWalkArring) {
        super(context, textViewResourceId, objects);

        // 徒歩のみの出発・到着日時を保持
        mTimeOnlyWalkDeparting = dateOnlyWalkDeparting;
        mTimeOnlyWalkArriving = dateOnlyWalkArring;

        // Obtained once here so getView can inflate rows without looking up the service per call.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * ListView の項目 Viewの作成
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JDSNorikaeRouteResult info = getItem(position);

        View view;
        // A recycled convertView is reused as is, so every field below must be overwritten for the
        // new position.
        if (convertView != null)
            view = convertView;
        else
            view = mLayoutInflater.inflate(R.layout.app_list_item_route_select, null);

        // 背景作成
        int color_bg = view.getResources().getColor(R.color.color_white);
        int color_border = view.getResources().getColor(R.color.color_select);
        float border_width_dp = 0.0f ;
        int padding_top_dp = 0;
        int padding_bottom_dp = 0;
        // Border width and both paddings are zero, so only the white fill and corner shape take
        // effect.
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view, color_bg, color_border, border_width_dp, padding_top_dp, padding_bottom_dp);

        // 運賃アイコン
        View view_layout_no = view.findViewById(R.id.textview_fare_icon);
        int color_bg_no = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_main);
        int color_border_no = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_main);
        // Fill and border use the same main color, giving a solid oval behind the fare icon.
        UIUtil.ViewSetBackgroundDrawableOval(view_layout_no, color_bg_no, color_border_no);
        // タクシーicon
        view.findViewById(R.id.textview_taxi).setVisibility(View.INVISIBLE);

        // 徒歩のみの経路
        if (info.IsWalkOnly == true) {
            // タクシー代の表示
            GpSetList GpList = info.GpSetLists.get(0) ;
            // The taxi icon is shown only for a walk-only route that uses a car and whose first
            // GpSetList has a TaxiFare above zero; the reset just above hides it for every other
            // row. For walk-only routes GpSetLists must hold at least one entry, or get(0) throws.
            if (info.IsUseCar == true && GpList != null && GpList.TaxiFare > 0){
                view.findViewById(R.id.textview_taxi).setVisibility(View.VISIBLE);
            }
        }

        // No
        String strNo = String.valueOf(position + 1);
        // Numbering is one-based: position 0 shows "1", position 4 shows "5".
        JDSTextView view_no = (JDSTextView) view.findViewById(R.id.textview_no);
        view_no.setText(strNo);

        // ルート情報 の時間文字列
        String strTime = APPCommonUtil.RouteInfoTimeString(info, mTimeOnlyWalkDeparting, mTimeOnlyWalkArriving) ;
        JDSTextView view_time = (JDSTextView)view.findViewById(R.id.textview_time);
        // Visibility is forced on here and for the fare and transfer views, so a reused row never
        // keeps a hidden state.
        view.findViewById(R.id.textview_time).setVisibility(View.VISIBLE);
        view_time.setText(strTime);

        // ルート情報 の運賃文字列
        String strFare = APPCommonUtil.RouteInfoFareString(info);
        view.findViewById(R.id.textview_fare_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.textview_fare).setVisibility(View.VISIBLE);
        TextView view_fare = (TextView) view.findViewById(R.id.textview_fare);
        view_fare.setText(strFare);

        // ルート情報 の乗継アイコン文字列
        String strNorikaeIcon = APPCommonUtil.RouteInfoIconString(info);
        view.findViewById(R.id.textview_norikae_icon).setVisibility(View.VISIBLE);
        JDSTextView view_norikae_icon = (JDSTextView) view.findViewById(R.id.textview_norikae_icon);
        view_norikae_icon.setText(strNorikaeIcon);

        // ルート情報 の乗継文字列
        String strNorikae = APPCommonUtil.RouteInfoNorikaeString(info);
        view.findViewById(R.id.textview_noriake).setVisibility(View.VISIBLE);
        TextView view_noriake = (TextView) view.findViewById(R.id.textview_noriake);
        view_noriake.setText(strNorikae);

        return (view);
    }
}
