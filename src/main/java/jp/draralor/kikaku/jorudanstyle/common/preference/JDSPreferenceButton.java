/*
 * Shows a preference row built from layout_preference_button. The row's button and text view take
 * their listener and label from fields set by setOnClickListener and setText. Those fields are
 * applied only in onBindView, so a value set after the row is bound shows up at its next binding.
 */
package jp.draralor.kikaku.jorudanstyle.common.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;

public class JDSPreferenceButton extends Preference {
    private String mText;
    private View.OnClickListener mListener;
    
    public JDSPreferenceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_button);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View layout = view.findViewById(R.id.button);
        // A listener that was never set is passed on as null.
        layout.setOnClickListener(mListener);
        ((TextView)view.findViewById(R.id.textview)).setText(mText);
    }

    
    /**
     * Only stores the listener, so it is applied the next time onBindView runs.
     */
    public void setOnClickListener(final View.OnClickListener listener) {
        mListener = listener;
    }
    
    /**
     * Only stores the label, so it appears the next time onBindView runs.
     */
    public void setText(final String text) {
        mText = text;
    }
}
