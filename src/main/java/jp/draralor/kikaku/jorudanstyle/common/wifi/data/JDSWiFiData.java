package jp.draralor.kikaku.jorudanstyle.common.wifi.data;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;

/**
 * Wi-Fiアクセスポイントデータ
 *
 * Two entries are equal when their SSIDs are (a scan result matches its registered entry);
 * sorting puts the strongest signal first, then SSIDs in order.
 */
public class JDSWiFiData implements Comparable<JDSWiFiData>
{
    public String mSSID;            ///< SSID
    public int mSignalLevel;        ///< 電波強度 0 .. JDSWiFiCommonUtil.SIGNAL_LEVEL_COUNT-1
    
    
    public JDSWiFiData(ScanResult result)
    {
        mSSID = result.SSID;
        // Maps the RSSI to 0..SIGNAL_LEVEL_COUNT-1; with 4 levels the result is 0..3, the index
        // into SignalLevelImages.
        mSignalLevel = WifiManager.calculateSignalLevel(result.level, JDSWiFiCommonUtil.SIGNAL_LEVEL_COUNT);
    }
    
    
    /**
     * 登録済みのアクセスポイント (電波強度はスキャンで設定)
     */
    public JDSWiFiData(String ssid)
    {
        // mSignalLevel stays 0, the weakest level, until a scan sets it.
        mSSID = ssid;
    }
    
    
    @Override
    public int compareTo(JDSWiFiData another)
    {
        if( mSignalLevel != another.mSignalLevel ) {
            // Descending by level: this 3, another 1 gives 1 - 3 = -2, so this sorts first. Both
            // lie in 0..3, so the subtraction cannot overflow.
            return another.mSignalLevel - mSignalLevel;
        }
        return StringUtil.StringNoNull(mSSID).compareTo(StringUtil.StringNoNull(another.mSSID));
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if( this == obj ) return true;
        if( !(obj instanceof JDSWiFiData) ) return false;
        // mSignalLevel is ignored here but not in compareTo, which is zero only when SSID and
        // level both agree.
        return StringUtil.StringNoNull(mSSID).equals(StringUtil.StringNoNull(((JDSWiFiData)obj).mSSID));
    }
    
    @Override
    public String toString()
    {
        return String.format("SSID[%s] LEVEL[%d]", mSSID, mSignalLevel);
    }
}
