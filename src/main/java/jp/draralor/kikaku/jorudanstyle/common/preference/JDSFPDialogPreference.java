/*
 * Asks the user for a 10-character FP value, entered twice, and saves it to the default shared
 * preferences. The dialog view holds two EditTexts. Only the first is prefilled from the stored
 * value. After the dialog is shown, the positive button is rewired so that the dialog closes only
 * when onClickPositiveButton validates the input and saves it.
 */
package jp.draralor.kikaku.jorudanstyle.common.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSFPDialogPreference extends DialogPreference {

    private EditText mEditText;
    private EditText mEditText2;
    private AlertDialog mDialog;

    public JDSFPDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_preference_fp, null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // onClickPositiveButton reads both fields, so it depends on this binding having run first.
        mEditText = (EditText) view.findViewById(R.id.edittext);
        mEditText2 = (EditText) view.findViewById(R.id.edittext2);

        {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            String stamp_fp = defaultSharedPreferences.getString(getContext().getString(R.string.pref_key_stamp_fp), "");
            // The second field stays empty. Saving therefore requires the value to be typed again,
            // even when it is unchanged.
            mEditText.setText(stamp_fp);
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        // The listener is replaced after super.showDialog, once the dialog and its buttons exist.
        // It keeps the dialog open when validation fails and dismisses it only when
        // onClickPositiveButton returns true.
        super.showDialog(state);
        mDialog = (AlertDialog)getDialog();
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickPositiveButton()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if(!positiveResult)  {
            super.onDialogClosed(positiveResult);
            return;
        }
        super.onDialogClosed(positiveResult);
    }

    /**
     * The checks run in order: both fields empty, then a mismatch, then length. Example: "123" in
     * both fields passes the first two checks and fails the length check. An empty field paired
     * with "x" fails as a mismatch. Each failure shows a toast and returns false.
     */
    private boolean onClickPositiveButton() {
        String pref_stamp_fp = mEditText.getText().toString();
        String pref_stamp_fp2 = mEditText2.getText().toString();

        if(StringUtil.isEmpty(pref_stamp_fp) && StringUtil.isEmpty(pref_stamp_fp2)) {
            Toast.makeText(getContext(), getContext().getString(R.string.input_error_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!StringUtil.isEqual(pref_stamp_fp, pref_stamp_fp2)) {
            Toast.makeText(getContext(), getContext().getString(R.string.input_error_nomatch_again), Toast.LENGTH_SHORT).show();
            return false;
        }

        // the FP number must be exactly 10 characters
        if(pref_stamp_fp.length() != 10) {
            Toast.makeText(getContext(), getContext().getString(R.string.input_fp_error_digit), Toast.LENGTH_SHORT).show();
            return false;
        }

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        // commit writes synchronously, under the same key that onBindDialogView reads. The summary
        // then shows the value prefixed with "FP".
        edit.putString(getContext().getString(R.string.pref_key_stamp_fp), pref_stamp_fp).commit();

        setSummary("FP" + pref_stamp_fp);

        return true;
    }
}
