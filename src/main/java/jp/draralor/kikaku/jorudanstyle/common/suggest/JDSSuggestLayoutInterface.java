/*
 * Callbacks that tell the host which suggestion or history row was picked.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

public interface JDSSuggestLayoutInterface {
    public void onSelect(JDSSuggestAPIData data);
    public void onSelectHistory(JDSSuggestAPIData data);
}
