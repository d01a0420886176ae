/*
 * Shows a keyword entry box with an optional title and a clear button, and reports each change of
 * the typed keyword to a JDSKeywordLayoutInterface observer. The box stays hidden until start
 * runs. start stores the observer and the view used to hide the soft keyboard, attaches this class
 * as editor-action and text-change listener, and shows the box; stop reverses those steps.
 * Visibility doubles as the started flag, so isStarting and setEnabled depend on start having run.
 * Text edits, the clear button, start and stop all feed EditTextSetString through afterTextChanged
 * or clear, and it stores mKeyword and notifies the observer only on a real change.
 */
package jp.draralor.kikaku.jorudanstyle.common.keyword;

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

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

public class APPKeywordLayout extends LinearLayout implements TextView.OnEditorActionListener, TextWatcher {
    /**
     * Fetched in start and used to hide the keyboard, so every keyboard-closing path needs start
     * to have run first.
     */
    private InputMethodManager mInputMethodManager = null;
    private JDSKeywordLayoutInterface mObserver = null;
    /**
     * View whose window token is passed when hiding the keyboard; it is null before start and
     * after stop, and EditTextKeyboardClose then does nothing.
     */
    private View mViewDoneFocus = null;
    /**
     * Last keyword read from the text field; null until the first clear, and compared in
     * EditTextSetString to suppress repeated notifications.
     */
    private String mKeyword;

    public APPKeywordLayout(Context context) {
        super(context);
        init(context);
    }

    public APPKeywordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APPKeywordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_layout_keyword, this, true);
        // ### 表示設定
        setVisibility(View.GONE);
        {
            // Stroke and fill use the same colour, so the rounded background has no visible
            // border.
            int strokeColor = getResources().getColor(R.color.app_color_sub2);
            int solidColor = getResources().getColor(R.color.app_color_sub2);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(this, strokeColor, solidColor, UIUtil.CournerRadiusLarge(), 0, 0);
        }
        {
            int strokeColor = getResources().getColor(R.color.color_white);
            int solidColor = getResources().getColor(R.color.color_white);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_title), strokeColor, solidColor, UIUtil.CournerRadiusLarge(), 0, 0);
        }
        // ### イベント
        findViewById(R.id.imageview_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                APPKeywordLayout.this.clear();
            }
        });
    }

    public void start(JDSKeywordLayoutInterface keyword_layout_observer, View edittext_done_focus_view, String title){
        // The cast requires this view to be inflated with an Activity context; any other Context
        // throws ClassCastException here.
        Activity activity = (Activity) getContext();
        // Keeps the keyboard from opening on its own when the window gains focus, so it appears
        // only when the user taps the field.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mObserver = keyword_layout_observer;
        mViewDoneFocus = edittext_done_focus_view;
        setVisibility(View.VISIBLE);
        ((JDSTextView)findViewById(R.id.textview_title)).setText(title);
        // An empty title is hidden with GONE so it takes no space; setEnabled leaves it that way
        // because it only toggles non-empty titles.
        if(StringUtil.isEmpty(((JDSTextView)findViewById(R.id.textview_title)).getText().toString())){
            findViewById(R.id.textview_title).setVisibility(View.GONE);
        }
        // Runs after mObserver is set, so if the stored keyword differs from the emptied field the
        // observer is told once.
        clear();
        UIUtil.EditTextSetListener((EditText)findViewById(R.id.edittext_keyword),this,this);
        setEnabled(true);
    }

    public void stop(){
        EditTextKeyboardClose();
        // The observer is cleared before the clear below, so stopping never sends an onChange.
        mObserver = null;
        mViewDoneFocus = null;
        setVisibility(View.GONE);
        clear();
        UIUtil.EditTextRemoveListener((EditText)findViewById(R.id.edittext_keyword),this);
    }

    public boolean isStarting(){
        return (getVisibility() == View.VISIBLE);
    }

    private void clear(){
        // The field is emptied and the keyword is then read back explicitly, so mKeyword does not
        // depend on afterTextChanged running.
        UIUtil.EditTextSetText((EditText) findViewById(R.id.edittext_keyword), this, this, "");
        EditTextSetString(UIUtil.EditText2String((EditText)findViewById(R.id.edittext_keyword)));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Before start or after stop the view is GONE, so only the base enabled flag changes and
        // the unset input manager is never used.
        if (! isStarting()) return;
        // ### 有効／無効
        findViewById(R.id.edittext_keyword).setFocusable(enabled);
        findViewById(R.id.edittext_keyword).setFocusableInTouchMode(enabled);
        findViewById(R.id.imageview_clear).setEnabled(enabled);
        // Disabling hides the title and clear button with INVISIBLE instead of GONE, so the layout
        // keeps its size while greyed out.
        if(enabled){
            {
                int strokeColor = getResources().getColor(R.color.app_color_sub2);
                int solidColor = getResources().getColor(R.color.app_color_sub2);
                UIUtil.ViewSetBackgroundDrawableCornerRadius(this, strokeColor, solidColor, UIUtil.CournerRadiusLarge(), 0, 0);
            }
            ((EditText)findViewById(R.id.edittext_keyword)).setTextColor(getResources().getColor(R.color.color_text));
            if(!StringUtil.isEmpty(((JDSTextView)findViewById(R.id.textview_title)).getText().toString())){
                findViewById(R.id.textview_title).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.imageview_clear).setVisibility(View.VISIBLE);
        }else{
            // Relies on start having set both the input manager and the focus view.
            mInputMethodManager.hideSoftInputFromWindow(mViewDoneFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // ソフトキーボードを隠す。
            {
                int strokeColor = getResources().getColor(R.color.app_color_gray_light);
                int solidColor = getResources().getColor(R.color.app_color_gray_light);
                UIUtil.ViewSetBackgroundDrawableCornerRadius(this, strokeColor, solidColor, UIUtil.CournerRadiusLarge(), 0, 0);
            }
            ((EditText)findViewById(R.id.edittext_keyword)).setTextColor(getResources().getColor(R.color.app_color_gray_light));
            if(!StringUtil.isEmpty(((JDSTextView)findViewById(R.id.textview_title)).getText().toString())){
                findViewById(R.id.textview_title).setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.imageview_clear).setVisibility(View.INVISIBLE);
        }
    }

    public String Keyword(){
        return mKeyword;
    }

    // ### イベント
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, None and Next close the keyboard and return true, consuming the action so default
        // handling such as moving focus for Next does not run; other actions return false and keep
        // the default behaviour.
        switch (actionId) { // 入力完了時
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_NONE:
            case EditorInfo.IME_ACTION_NEXT:
                EditTextKeyboardClose();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // キーワードの取得。
        EditTextSetString(UIUtil.EditText2String((EditText) findViewById(R.id.edittext_keyword)));
    }

    private void EditTextSetString(String keyword){
        // Example: with mKeyword "abc", a text event whose field still reads "abc" returns here
        // silently, while a field of "ab" stores "ab" and calls onChange once.
        if(StringUtil.isEqual(mKeyword,keyword)){
            return;
        }
        mKeyword = keyword;
        // mKeyword is still updated while no observer is attached, so Keyword stays current
        // between stop and the next start.
        if (mObserver == null) return;
        mObserver.onChange();
    }

    private void EditTextKeyboardClose(){
        // Before start or after stop there is no focus view, so this returns without touching the
        // input manager.
        if (mViewDoneFocus == null) return;
        mInputMethodManager.hideSoftInputFromWindow(mViewDoneFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // ソフトキーボードを隠す。
    }

}
