/*
 * Callback for taps on a suggestion row's timetable/floor accessory chip.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

public interface APPSuggestAdapterInterface {
    void onClickAccessory(JDSSuggestAPIData data);
}
