/*
 * Turns off single-line mode on the preference's title after the standard binding, so a long title
 * wraps onto several lines.
 */
package jp.draralor.kikaku.jorudanstyle.common.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class JDSEditTextPreferenceMultiLine extends EditTextPreference {
    public JDSEditTextPreferenceMultiLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JDSEditTextPreferenceMultiLine(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final TextView title = (TextView) view.findViewById(android.R.id.title);
        // Returns without changes when the bound row has no view with the platform title id.
        if (title == null) {
            return;
        }

        title.setSingleLine(false);
    }
}
