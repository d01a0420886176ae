/*
 * Preference dialog for entering a birth year and month. onBindDialogView reads the stored string,
 * splits it through JDSStampUtil to fill the two fields, and limits the month field with a min/max
 * filter. showDialog replaces the positive button's handler so the dialog closes only when
 * onClickPositiveButton accepts the input. That method checks the fields, clamps the month, saves
 * the joined string and updates the summary.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSInputFilterMinMax;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSStampBirthDialogPreference extends DialogPreference {

    /**
     * Set in onBindDialogView and read in onClickPositiveButton, so the dialog view must be bound
     * before the button is pressed.
     */
    private EditText mEditTexYear;
    private EditText mEditTextMonth;

    private AlertDialog mDialog;

    public JDSStampBirthDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.layout_preference_birth, null);
        return view;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        mEditTexYear = (EditText) view.findViewById(R.id.edittext_year);
        mEditTextMonth = (EditText) view.findViewById(R.id.edittext_month);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With no stored value the default is "", which is passed to the split as is.
        String sharedPrefBirthValue = preference.getString(getContext().getString(R.string.pref_key_stamp_birth), "");
        final ArrayList<String> birthArray = JDSStampUtil.registBirthString2BirthArray(sharedPrefBirthValue);
        // The fields are filled only when the split gives exactly a year and a month; any other
        // size leaves them blank.
        if (birthArray.size() == 2) {
            mEditTexYear.setText(birthArray.get(0));
            mEditTextMonth.setText(birthArray.get(1));
        }

        // 月部 1 ~ 12 のみ入力可能に
        JDSInputFilterMinMax filter = new JDSInputFilterMinMax("1", "12");
        // setFilters replaces any filters already on the month field with this single one.
        mEditTextMonth.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // The dialog exists only after super.showDialog, and setting the listener after show
        // overrides the default handler that would always dismiss.
        mDialog = (AlertDialog) getDialog();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean result = onClickPositiveButton();
                if (result) {
                    // Invalid input leaves the dialog open, because dismiss is called only when
                    // validation passes.
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        LogManager.d("res:" + positiveResult);

        if (!positiveResult) {
            super.onDialogClosed(positiveResult);
            return;
        }
        super.onDialogClosed(positiveResult);
    }

    private boolean onClickPositiveButton() {

        // 設定ダイアログの処理
        boolean result = true;

        String year = mEditTexYear.getText().toString();
        String month = mEditTextMonth.getText().toString();

        // The do/while(false) lets each failed check break straight to the return with result
        // false.
        do {
            // 年部
            if (StringUtil.length(year) != 4) {
                result = false;
                Toast.makeText(getContext(), getContext().getString(R.string.input_birth_error_year_digit), Toast.LENGTH_SHORT).show();
                break;
            }

            // 月部
            if (StringUtil.length(month) == 0) {
                result = false;
                Toast.makeText(getContext(), getContext().getString(R.string.input_birth_error_month), Toast.LENGTH_SHORT).show();
                break;
            }

            int intMonth = Integer.parseInt(month);

            // 1〜12に
            if (intMonth < 1) {
                // Clamps out-of-range months, so "0" becomes 1 and "13" becomes 12; converting
                // back also drops a leading zero, so "07" is saved as "7".
                intMonth = 1;
            } else if (intMonth > 12) {
                intMonth = 12;
            }

            month = Integer.toString(intMonth);

            ArrayList<String> writeBirthArray = new ArrayList<String>();
            writeBirthArray.add(year);
            writeBirthArray.add(month);

            // 登録用文字列に変換
            String registBirthString = JDSStampUtil.birthArray2RegistBirthString(writeBirthArray);

            // 設定に保存
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getContext().getString(R.string.pref_key_stamp_birth), registBirthString);
            // commit writes synchronously, so the value is stored before the summary is updated.
            editor.commit();

            // View に表示
            setSummary(JDSStampUtil.registBirthString2ShowBirthString(registBirthString));

        } while (false);

        return result;
    }
}
