/*
 * Runs the Wi-Fi choice flow for an activity: start records the activity and a flag, then runs a
 * scan whose results come back through onScan. Only scanned networks already held in
 * JDSWiFiDataManager's list are kept; each gets the fresh signal level, the list is sorted and
 * then shown in the activity's layout_selectwifi panel. If nothing matches, no panel is shown.
 * When a row is picked, onSelect closes the panel and asks JDSWiFiConnectManager to connect to
 * that entry, or shows a Wi-Fi-disabled alert instead. The single instance keeps the activity,
 * flag and list between these calls.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.connect.JDSWiFiConnectManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiDataManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.scan.JDSWiFiScanManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.scan.JDSWiFiScanManagerInterface;

public class JDSWiFiSelectManager implements JDSWiFiScanManagerInterface, JDSWiFiSelectLayoutInterface
{
    /**
     * Must be set by start before onScan or onSelect look up the panel through it.
     */
    private FragmentActivity mActivity;
    /**
     * Passed unchanged to the Wi-Fi-disabled alert.
     */
    private boolean mIsFinish;
    
    /**
     * Replaced on each scan; onSelect indexes into it by row position, so it must be the same list
     * the panel was opened with.
     */
    private ArrayList<JDSWiFiData> mArray;
    
    private static final JDSWiFiSelectManager ourInstance = new JDSWiFiSelectManager();
    public static JDSWiFiSelectManager getInstance()
    {
        return ourInstance;
    }
    private JDSWiFiSelectManager() {

    }
    
    
    public void start(FragmentActivity activity, boolean is_finish)
    {
        mActivity = activity;
        mIsFinish = is_finish;
        
        JDSWiFiScanManager.getInstance().start(this);
    }
    
    
    // ---------------------------------------------------------------------------------------------
    // Implements JDSWiFiScanManagerInterface
    // ---------------------------------------------------------------------------------------------
    
    @Override
    public void onScan(ArrayList<JDSWiFiData> scanned_array)
    {
        ArrayList<JDSWiFiData> registered_array = JDSWiFiDataManager.getInstance().array();
        
        mArray = new ArrayList<JDSWiFiData>();
        for( int i = 0; i < CommonUtil.getListSize(scanned_array); i++ )
        {
            JDSWiFiData scanned_wifi = scanned_array.get(i);
            
            // indexOf matches entries through JDSWiFiData.equals, so that method decides which
            // scanned network counts as a registered one.
            int index = registered_array.indexOf(scanned_wifi);
            if( index >= 0 )
            {
                JDSWiFiData registered_wifi = registered_array.get(index);
                // The registered object itself is changed and then added, so its stored signal
                // level is overwritten with the value just scanned.
                registered_wifi.mSignalLevel = scanned_wifi.mSignalLevel;
                
                mArray.add(registered_wifi);
            }
        }
        
        // Rows appear in JDSWiFiData's natural ordering, so their order on screen follows its
        // compareTo.
        Collections.sort(mArray);
        
        if( CommonUtil.isListEmpty(mArray) ) return;
        
        open(mArray);
    }
    
    
    private void open(ArrayList<JDSWiFiData> array)
    {
        JDSWiFiSelectLayout select_layout = (JDSWiFiSelectLayout)mActivity.findViewById(R.id.layout_selectwifi);
        select_layout.open(array, this);
    }
    
    
    // ---------------------------------------------------------------------------------------------
    // Implements JDSWiFiSelectLayoutInterface
    // ---------------------------------------------------------------------------------------------
    
    @Override
    public void onSelect(int position)
    {
        JDSWiFiSelectLayout select_layout = (JDSWiFiSelectLayout)mActivity.findViewById(R.id.layout_selectwifi);
        select_layout.close();
        
        // A position past the end of mArray is ignored once the panel has been closed.
        if( position >= mArray.size() ) return;
        
        // Checked when the row is tapped, since Wi-Fi may have been switched off while the panel
        // was open.
        if( JDSWiFiCommonUtil.WiFiStateIsEnable() == false ) {
            JDSWiFiCommonUtil.AlertWiFiDisabledShow(mActivity, mIsFinish);
            return;
        }
        
        JDSWiFiData selected_wifi = mArray.get(position);
        JDSWiFiConnectManager.getInstance().connect(selected_wifi);
    }
}
