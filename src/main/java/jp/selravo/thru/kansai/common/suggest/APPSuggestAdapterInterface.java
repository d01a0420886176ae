/*
 * Callback fired when a suggest row's accessory label is tapped, receiving that row's item.
 */
package jp.selravo.thru.kansai.common.suggest;

import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;

public interface APPSuggestAdapterInterface {

    void onClickAccessory(JDSSuggestAPIData _item);

}
