/*
 * Shows route search results as a tappable list inside a select-style layout titled with a
 * localized string. open makes the layout visible and binds a new adapter over the given routes
 * and two reference times. Each call replaces the previous adapter and click listener. Tapping a
 * row hands its position to the callback and then closes the layout.
 */
package jp.selravo.thru.kansai.common.route_select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.select.JDSSelectLayout;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.fragment.routemap.adapter.APPRouteSelectAdapter;

public class APPRouteSelectLayout extends JDSSelectLayout {

    public APPRouteSelectLayout(Context context) {
        super(context);
    }

    public APPRouteSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APPRouteSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String Title() {
        return JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.route_search_result);
    }

    public void open(final APPRouteSelectLayoutInterface _callback, ArrayList<JDSNorikaeRouteResult> _list, Date _currentBus, Date _currentTrain) {
        setVisibility(VISIBLE);
        ListInit(_callback, _list, _currentBus, _currentTrain);
    }

    /**
     * The bus and train dates are handed to the adapter as given, with resource id 0. The position
     * passed to onSelect is the row index in this adapter, so callers can use it to look up the
     * route in the list they passed.
     */
    private void ListInit(final APPRouteSelectLayoutInterface observer, ArrayList<JDSNorikaeRouteResult> _list, Date _currentBus, Date _currentTrain) {
        APPRouteSelectAdapter adapter = new APPRouteSelectAdapter(getContext(), 0, _list, _currentBus, _currentTrain);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no observer the tap is ignored and close is skipped, so the panel stays
                // visible.
                if (observer == null) return;
                // The callback runs before close, so it sees the layout still open.
                observer.onSelect(i);
                close();
            }
        });
    }

}
