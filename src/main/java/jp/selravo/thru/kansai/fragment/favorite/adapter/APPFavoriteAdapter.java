/*
 * Renders each saved favorite as a row of its route text plus change and delete buttons. The text
 * is "start - goal", or "start - pass - goal" when the pass point has a name; for example, start
 * A, an empty pass and goal B give "A - B". Button taps go to the observer given at construction,
 * together with the row's position. Each entry must have Start, Pass and Goal points in mPointMap,
 * because all three are read for every row.
 */
package jp.selravo.thru.kansai.fragment.favorite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.fragment.favorite.data.APPFavoriteData;

public class APPFavoriteAdapter extends ArrayAdapter<APPFavoriteData> {

    private LayoutInflater mLayoutInflater;

    private APPFavoriteAdapterInterface mObserver;

    /**
     * The observer may be null; the buttons then do nothing when tapped.
     */
    public APPFavoriteAdapter(Context context, int resource, APPFavoriteAdapterInterface observer, List<APPFavoriteData> list) {
        super(context, resource, list);

        mObserver = observer;

        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        APPFavoriteData data = (APPFavoriteData) getItem(position);

        // A recycled row is reused as it is, and its text, backgrounds and listeners are all set
        // again below.
        if(view == null){
            view = mLayoutInflater.inflate(R.layout.app_list_item_favorite, null);
        }

        UIUtil.ViewSetBackgroundDrawableCornerRadius(view, view.getResources().getColor(R.color.color_white), view.getResources().getColor(R.color.color_select), 0.0F, 0, 0);

        // "start - goal", or "start - pass - goal" when a via point is set
        String text = StringUtil.isEmpty(data.mPointMap.get(APPCommonUtil.PointType.Pass).mName) ?
                String.format("%s - %s", data.mPointMap.get(APPCommonUtil.PointType.Start).mName, data.mPointMap.get(APPCommonUtil.PointType.Goal).mName) :
                String.format("%s - %s - %s", data.mPointMap.get(APPCommonUtil.PointType.Start).mName, data.mPointMap.get(APPCommonUtil.PointType.Pass).mName, data.mPointMap.get(APPCommonUtil.PointType.Goal).mName);

        ((TextView) view.findViewById(R.id.textview_name)).setText(text);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.layout_icon_change), view.getResources().getColor(R.color.app_color_main), view.getResources().getColor(R.color.app_color_main_select), UIUtil.CournerRadius(), 0, 0);

        // New listeners are attached on every bind, replacing the old ones, so a recycled row
        // reports its current position rather than the one it was first built for.
        view.findViewById(R.id.layout_icon_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without an observer the tap is ignored instead of throwing.
                if(mObserver == null)
                    return ;

                mObserver.onClickChange(position);
            }
        });

        view.findViewById(R.id.layout_icon_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mObserver == null)
                    return ;

                mObserver.onClickDelete(position);
            }
        });

        return view;
    }
}
