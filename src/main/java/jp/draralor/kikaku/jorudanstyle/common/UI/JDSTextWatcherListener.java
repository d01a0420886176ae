/*
 * Callback set mirroring TextWatcher, with the changed view as an extra first argument;
 * JDSTextWatcher calls it. It is visible only within this package.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.text.Editable;
import android.view.View;

interface JDSTextWatcherListener {
    public void beforeTextChanged(View view, CharSequence s, int start, int count, int after);
    public void onTextChanged(View view, CharSequence s, int start, int before, int count);
    public void afterTextChanged(View view, Editable editable);
}
