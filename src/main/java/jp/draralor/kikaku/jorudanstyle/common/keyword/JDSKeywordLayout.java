/*
 * Same keyword-box behaviour as the app variant, but with no title and no enabled or disabled
 * styling. start stores the observer and the keyboard-hiding view, attaches the listeners and
 * shows the box; stop detaches them and hides it. The keyword lives in mKeyword, which
 * afterTextChanged and clear update, and the observer is called only when the value actually
 * changes. Visibility serves as the started flag that isStarting reads.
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
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

public class JDSKeywordLayout extends LinearLayout implements TextView.OnEditorActionListener, TextWatcher {
    private InputMethodManager mInputMethodManager = null;
    /**
     * Set by start and cleared by stop, so changes made while stopped update mKeyword without
     * notifying anyone.
     */
    private JDSKeywordLayoutInterface mObserver = null;
    private View mViewDoneFocus = null;
    /**
     * Only start calls clear, so Keyword returns null until the first start.
     */
    private String mKeyword;

    public JDSKeywordLayout(Context context) {
        super(context);
        init(context);
    }

    public JDSKeywordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JDSKeywordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_keyword, this, true);
        // ### 表示設定
        setVisibility(View.GONE);
        // ### イベント
        findViewById(R.id.textview_keyword_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                JDSKeywordLayout.this.clear();
            }
        });
        {
            int strokeColor = getResources().getColor(R.color.color_white);
            int solidColor = getResources().getColor(R.color.color_white);
            // White stroke and fill give the text field a borderless rounded white background; the
            // clear button below gets a light-gray border around a gray fill.
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.edittext_keyword), strokeColor, solidColor, UIUtil.CournerRadiusLarge(), 0, 0);
        }
        {
            int strokeColor = getResources().getColor(R.color.color_lightgray);
            int solidColor = getResources().getColor(R.color.color_gray);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_keyword_clear), strokeColor, solidColor, UIUtil.CournerRadiusLarge(), 0, 0);
        }
    }

    public void start(JDSKeywordLayoutInterface keyword_layout_observer, View edittext_done_focus_view){
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mObserver = keyword_layout_observer;
        mViewDoneFocus = edittext_done_focus_view;
        setVisibility(View.VISIBLE);
        // Called after the observer is set, so a leftover keyword that differs from the emptied
        // field is reported once.
        clear();
        UIUtil.EditTextSetListener((EditText)findViewById(R.id.edittext_keyword),this,this);
    }

    public void stop(){
        EditTextKeyboardClose();
        // Nulling the observer before clear means stop never triggers onChange.
        mObserver = null;
        mViewDoneFocus = null;
        // GONE also makes isStarting return false.
        setVisibility(View.GONE);
        clear();
        UIUtil.EditTextRemoveListener((EditText)findViewById(R.id.edittext_keyword),this);
    }

    public boolean isStarting(){
        return (getVisibility() == View.VISIBLE);
    }

    private void clear(){
        // Empties the field, then reads it back directly so mKeyword matches what the field now
        // holds.
        UIUtil.EditTextSetText((EditText) findViewById(R.id.edittext_keyword), this, this, "");
        EditTextSetString(UIUtil.EditText2String((EditText)findViewById(R.id.edittext_keyword)));
    }

    public String Keyword(){
        return mKeyword;
    }

    // ### イベント
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, None and Next hide the keyboard and return true so the action is consumed; any
        // other action returns false and the system handles it.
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
        // Repeated text events with an unchanged value stop here. For example, mKeyword "abc" with
        // a field of "abc" gives no onChange, while a field of "ab" stores "ab" and calls onChange
        // once.
        if(StringUtil.isEqual(mKeyword,keyword)){
            return;
        }
        mKeyword = keyword;
        if (mObserver == null) return;
        mObserver.onChange();
    }

    private void EditTextKeyboardClose(){
        // Without a focus view, before start or after stop, the input manager, which only start
        // sets, is never touched.
        if (mViewDoneFocus == null) return;
        mInputMethodManager.hideSoftInputFromWindow(mViewDoneFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // ソフトキーボードを隠す。
    }

}
