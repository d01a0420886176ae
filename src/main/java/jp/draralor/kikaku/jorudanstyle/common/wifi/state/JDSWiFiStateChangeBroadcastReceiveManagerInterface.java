/*
 * Receives the unquoted SSID each time a connected Wi-Fi state is reported.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.state;

public interface JDSWiFiStateChangeBroadcastReceiveManagerInterface
{
    void onConnected(String SSID);
}
