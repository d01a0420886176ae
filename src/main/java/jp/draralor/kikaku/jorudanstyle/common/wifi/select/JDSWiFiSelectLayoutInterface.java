/*
 * Reports which row index of the opened list the user tapped.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

public interface JDSWiFiSelectLayoutInterface
{
    void onSelect(int position);
}
