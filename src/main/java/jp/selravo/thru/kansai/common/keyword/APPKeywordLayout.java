/*
 * A keyword input panel, hidden by default, that a caller opens with start and closes with stop;
 * it reports each change of the typed text to a JDSKeywordLayoutInterface observer. Edits reach
 * afterTextChanged and pass through EditTextSetString, so the observer's onChange fires only when
 * the stored keyword really differs. Visibility doubles as the started flag: isStarting reads it,
 * and setEnabled only restyles the field while the panel is started. Closing the keyboard uses the
 * window token of the view given to start, so that view is only held between start and stop.
 */
package jp.selravo.thru.kansai.common.keyword;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayoutInterface;
import jp.selravo.thru.kansai.R;

public class APPKeywordLayout extends LinearLayout implements EditText.OnEditorActionListener, TextWatcher {
    private InputMethodManager mInputMethodManager = null;
    private JDSKeywordLayoutInterface mObserver = null;
    private View mViewDoneFocus = null;
    private String mKeyword;

    public APPKeywordLayout(Context context) {
        super(context);
        init(context);
    }

    public APPKeywordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APPKeywordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; the panel starts GONE so it takes no space until start is
     * called.
     */
    private void init(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_layout_keyword, this, true);
        setVisibility(View.GONE);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(this, getResources().getColor(R.color.app_color_sub2), getResources().getColor(R.color.app_color_sub2), UIUtil.CournerRadiusLarge(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_title), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), UIUtil.CournerRadiusLarge(), 0, 0);
        findViewById(R.id.imageview_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });
    }

    /**
     * The context must be an Activity, since it is cast directly to reach the window and input
     * method service.
     */
    public void start(JDSKeywordLayoutInterface observer, View viewDoneFocus, String titleText) {
        Activity activity = (Activity) getContext();

        // キーボードは閉じた状態で開始
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mObserver = observer;
        mViewDoneFocus = viewDoneFocus;
        setVisibility(View.VISIBLE);
        ((JDSTextView) findViewById(R.id.textview_title)).setText(titleText);
        // The title row is hidden when the given title is empty, and setEnabled later keeps it
        // hidden by checking the same text.
        if (StringUtil.isEmpty(((JDSTextView) findViewById(R.id.textview_title)).getText().toString())) {
            findViewById(R.id.textview_title).setVisibility(View.GONE);
        }
        // The observer is already set here, so clearing a non-empty keyword from an earlier
        // session sends it one onChange.
        clear();
        UIUtil.EditTextSetListener((EditText) findViewById(R.id.edittext_keyword), this, this);
        // Visibility is already VISIBLE here, so setEnabled does not return early and applies the
        // enabled styling.
        setEnabled(true);
    }

    public void stop() {
        // The keyboard must be closed before mViewDoneFocus is nulled, because
        // EditTextKeyboardClose returns early without it.
        EditTextKeyboardClose();
        mObserver = null;
        mViewDoneFocus = null;
        setVisibility(View.GONE);
        // The observer is already null, so resetting the keyword here updates mKeyword silently.
        clear();
        UIUtil.EditTextRemoveListener((EditText) findViewById(R.id.edittext_keyword), this);
    }

    public boolean isStarting() {
        return (getVisibility() == View.VISIBLE);
    }

    /**
     * Re-reads the field after blanking it, so mKeyword and any observer follow the same path as a
     * typed change.
     */
    private void clear() {
        UIUtil.EditTextSetText((EditText) findViewById(R.id.edittext_keyword), this, this, "");
        EditTextSetString(UIUtil.EditText2String((EditText) findViewById(R.id.edittext_keyword)));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // While stopped, only the base enabled flag changes; mViewDoneFocus and the input manager
        // may be null at that point.
        if (isStarting() == false) {
            return;
        }

        findViewById(R.id.edittext_keyword).setFocusable(enabled);
        findViewById(R.id.edittext_keyword).setFocusableInTouchMode(enabled);
        findViewById(R.id.imageview_clear).setEnabled(enabled);

        if (enabled) {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(this, getResources().getColor(R.color.app_color_sub2), getResources().getColor(R.color.app_color_sub2), UIUtil.CournerRadiusLarge(), 0, 0);
            ((EditText) findViewById(R.id.edittext_keyword)).setTextColor(getResources().getColor(R.color.color_text));
            if (StringUtil.isEmpty(((JDSTextView) findViewById(R.id.textview_title)).getText().toString()) == false) {
                findViewById(R.id.textview_title).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.imageview_clear).setVisibility(View.VISIBLE);
        } else {
            // Disabling also drops the keyboard, and the controls are made INVISIBLE rather than
            // GONE so the layout keeps its size.
            mInputMethodManager.hideSoftInputFromWindow(mViewDoneFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(this, getResources().getColor(R.color.app_color_gray_light), getResources().getColor(R.color.app_color_gray_light), UIUtil.CournerRadiusLarge(), 0, 0);
            ((EditText) findViewById(R.id.edittext_keyword)).setTextColor(getResources().getColor(R.color.app_color_gray_light));
            if (StringUtil.isEmpty(((JDSTextView) findViewById(R.id.textview_title)).getText().toString()) == false) {
                findViewById(R.id.textview_title).setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.imageview_clear).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null until the first clear, which start runs; afterwards it holds the last text read from
     * the field.
     */
    public String Keyword() {
        return mKeyword;
    }

    /**
     * Done, none and next all close the keyboard and consume the action; any other action is left
     * to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // キーボードクローズ
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_NONE:
            case EditorInfo.IME_ACTION_NEXT:
                EditTextKeyboardClose();
                return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only this callback reacts to edits; the two before it are empty because only the final text
     * is needed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        EditTextSetString(UIUtil.EditText2String((EditText) findViewById(R.id.edittext_keyword)));
    }

    /**
     * Needs start to have run first, since the input method manager is only fetched there.
     */
    public void RequestFocus() {
        findViewById(R.id.edittext_keyword).requestFocus();
        mInputMethodManager.showSoftInput(findViewById(R.id.edittext_keyword), 0);
    }

    /**
     * StringUtil.isEqual guards against repeated notifications, for example when clear runs on an
     * already empty field.
     */
    private void EditTextSetString(String keyword) {
        // 変化なかった
        if (StringUtil.isEqual(mKeyword, keyword)) {
            return;
        }
        mKeyword = keyword;

        // オブザーバーがない
        if (mObserver == null) {
            return;
        }
        mObserver.onChange();
    }

    /**
     * Without a focus view there is no window token, so the call returns and leaves the keyboard
     * as it is.
     */
    private void EditTextKeyboardClose() {
        if (mViewDoneFocus == null) {
            return;
        }
        mInputMethodManager.hideSoftInputFromWindow(mViewDoneFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
