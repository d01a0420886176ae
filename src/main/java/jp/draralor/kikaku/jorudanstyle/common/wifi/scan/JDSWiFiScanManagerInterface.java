/*
 * Callback that receives the list of Wi-Fi entries built from one scan.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.scan;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

public interface JDSWiFiScanManagerInterface
{
    void onScan(ArrayList<JDSWiFiData> array);
}
