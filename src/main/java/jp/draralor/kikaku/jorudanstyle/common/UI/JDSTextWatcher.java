/*
 * Adapts TextWatcher to JDSTextWatcherListener by forwarding each of the three text-change
 * callbacks together with the view given at construction. One listener can then serve several
 * fields and tell them apart by that view. With a null listener, every callback returns without
 * doing anything.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class JDSTextWatcher implements TextWatcher {
    private View view;
    private JDSTextWatcherListener mListener;

    public JDSTextWatcher(View _view, JDSTextWatcherListener _listner) {
        super();
        // The view is only passed through to the listener; this class never reads it.
        this.view = _view;
        this.mListener = _listner;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        if (null == this.mListener) {
            return;
        }
        this.mListener.beforeTextChanged(this.view, charSequence, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        if (null == this.mListener) {
            return;
        }
        this.mListener.onTextChanged(this.view, charSequence, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable editable) {

        if (null == this.mListener) {
            return;
        }
        this.mListener.afterTextChanged(this.view, editable);
    }
}
