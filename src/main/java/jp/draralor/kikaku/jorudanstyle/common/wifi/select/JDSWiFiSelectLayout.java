/*
 * Panel view that lists Wi-Fi entries for the user to pick from and stays hidden until open is
 * called. open fills the list, stores the caller's callback, creates a Handler on the calling
 * thread and subscribes to the Wi-Fi state-change manager. close reverses each of those steps.
 * Tapping a row reports its position and then closes the panel. The close button and a
 * connected-network event also close it; the event is posted through the Handler, so close runs on
 * the thread that called open.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.state.JDSWiFiStateChangeBroadcastReceiveManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.state.JDSWiFiStateChangeBroadcastReceiveManagerInterface;

/**
WiFi選択レイアウト。
*/
public class JDSWiFiSelectLayout extends FrameLayout implements JDSWiFiStateChangeBroadcastReceiveManagerInterface
{
    /**
     * Set by open and cleared by close; while it is null, row taps report nothing.
     */
    private JDSWiFiSelectLayoutInterface mObserver;
    /**
     * Created in open on the calling thread's looper; close sets it back to null, and onConnected
     * then ignores events.
     */
    private Handler mHandler;
    
    public JDSWiFiSelectLayout(@NonNull Context context) {
        super(context);
        init(context);
    }
    public JDSWiFiSelectLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public JDSWiFiSelectLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    
    /**
     * Shared by all three constructors: inflates layout_select_wifi into this FrameLayout and
     * starts hidden, so nothing shows until open.
     */
    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_select_wifi, this, true);
        
        setVisibility(GONE);
        
        findViewById(R.id.imageview_close).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                close();
            }
        });
    }
    
    
    public void open(ArrayList<JDSWiFiData> array, JDSWiFiSelectLayoutInterface observer)
    {
        setVisibility(View.VISIBLE);
        
        ListInit(array);
        mObserver = observer;
        mHandler = new Handler();
        
        // start first unregisters any receiver that is already running, so calling open twice
        // still leaves only one receiver registered.
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().start();
        // The observer list allows duplicates, so opening twice without closing adds this view
        // twice, and a single close removes only one of them.
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().ObserverAdd(this);
    }
    
    
    public void close()
    {
        setVisibility(View.GONE);
        
        mObserver = null;
        mHandler = null;
        
        // The receiver belongs to the shared singleton, so stopping it ends state-change delivery
        // for every observer, not only this panel.
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().stop();
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().ObserverRemove(this);
    }
    
    
    private void ListInit(ArrayList<JDSWiFiData> wifi_array)
    {
        // A new adapter is built on each open, so the rows always match the array passed in.
        JDSWiFiSelectAdapter adapter = new JDSWiFiSelectAdapter(getContext(), 0, wifi_array);
        
        ListView list = (ListView)findViewById(R.id.listview);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is reported before close is called, because close clears mObserver.
                if( mObserver != null ) {
                    mObserver.onSelect(position);
                }
                close();
            }
        });
        
        CommonUtil.updateListViewHeight(list, adapter);
    }
    // ---------------------------------------------------------------------------------------------
    // Implements JDSWiFiStateChangeBroadcastReceiveManagerInterface
    // ---------------------------------------------------------------------------------------------
    
    @Override
    public void onConnected(String SSID)
    {
        // Events that arrive after close are dropped here, because close sets mHandler to null.
        if( mHandler == null ) return;
        
        // close is posted rather than called directly: it removes this observer from the manager's
        // list while ObserverNotify is still iterating that list, which would throw
        // ConcurrentModificationException.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                close();
            }
        });
    }
}
