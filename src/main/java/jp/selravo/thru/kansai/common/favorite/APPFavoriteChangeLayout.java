/*
 * An overlay for editing the start and goal names of one saved favorite, chosen by its index in
 * APPFavoriteDataManager's data. open records the observer, the focus view and the index, shows
 * the panel, fills both fields from the saved entry and attaches this object as editor-action
 * listener and text watcher. close hides the panel, detaches the listeners and calls onClose. The
 * change button writes the names back only if either one differs from the saved names, while
 * cancel and back just close. While the panel is open, the change button is enabled only when both
 * fields have text, and the Done, Next and None keyboard actions hide the keyboard.
 */
package jp.selravo.thru.kansai.common.favorite;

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
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.fragment.favorite.data.APPFavoriteData;
import jp.selravo.thru.kansai.fragment.favorite.data.APPFavoriteDataManager;

//**********************************************************************
// APPFavoriteChangeLayout
//**********************************************************************
public class APPFavoriteChangeLayout extends FrameLayout implements TextView.OnEditorActionListener, TextWatcher {

    /**
     * Set by open and read again by the change button, so it must stay valid for Data().get until
     * the panel closes.
     */
    private int mIndex;
    /**
     * close calls onClose on this, so open must have run before any path reaches close.
     */
    private APPFavoriteChangeLayoutInterface mObserver;
    /**
     * Fetched in open and used only by onEditorAction to hide the keyboard.
     */
    private InputMethodManager mInputMethodManager;
    /**
     * The window token of this view is the one passed when hiding the keyboard.
     */
    private View mViewDoneFocus;

    // コンストラクタ
    public APPFavoriteChangeLayout(Context context) { super(context); init(context); }

    // コンストラクタ
    public APPFavoriteChangeLayout(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

    // コンストラクタ
    public APPFavoriteChangeLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(context); }

    // タイトル
    protected String Title() { return JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.favorite); }

    protected void init(Context context) {
        UIInit(context);
    }

    // 開く
    public void open(APPFavoriteChangeLayoutInterface observer, View viewFocusDone, int index) {
        mObserver = observer;
        
        // Done focus view
        mViewDoneFocus = viewFocusDone;

        mIndex = index;

        setVisibility(View.VISIBLE);
        
        // UI更新
        ((JDSTextView)findViewById(R.id.textview_title)).setText(Title());
        
        // キーボード設定
        Activity activity = (Activity)getContext();
        // ALWAYS_HIDDEN stops the keyboard from opening by itself when the window gains focus; it
        // appears only when the user taps a field.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // getContext is cast to Activity, so the view must be created with an Activity context.
        mInputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        
        // The saved entry must hold both a Start and a Goal point, because the names are read from
        // each without a check.
        APPFavoriteData data = (APPFavoriteData)APPFavoriteDataManager.getInstance().Data().get(mIndex);
        ((EditText)findViewById(R.id.edittext_start)).setText(data.mPointMap.get(APPCommonUtil.PointType.Start).mName);
        ((EditText)findViewById(R.id.edittext_goal)).setText(data.mPointMap.get(APPCommonUtil.PointType.Goal).mName);
        
        // The same object serves as listener for both fields; the removal in close undoes this.
        UIUtil.EditTextSetListener((EditText)findViewById(R.id.edittext_start), this, this);
        UIUtil.EditTextSetListener((EditText)findViewById(R.id.edittext_goal), this, this);
    }

    // 閉じる
    public void close() {
        // The panel is hidden before onClose runs, so the observer already sees it closed.
        setVisibility(View.GONE);
        
        UIUtil.EditTextRemoveListener((EditText)findViewById(R.id.edittext_start), this);
        UIUtil.EditTextRemoveListener((EditText)findViewById(R.id.edittext_goal), this);

        mObserver.onClose();
    }

    // UI初期化
    private void UIInit(Context context) {
        // ビュー設定
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_layout_favorite_change, this, true);

        setVisibility(View.GONE);

        // ヘッダー
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main), 3, UIUtil.CournerRadiusLarge(), 0, 0);

        // フッター
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_footer), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), 12, UIUtil.CournerRadiusLarge(), 0, 0);

        // 戻る
        findViewById(R.id.layout_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                close();
            }
        });
        
        // キャンセル
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_cancel), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main_select), UIUtil.CournerRadius(), 0, 0);
        // Cancel leaves the saved data untouched, and the next open reloads the fields from the
        // saved entry.
        findViewById(R.id.layout_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                close();
            }
        });
        
        
        // 変更
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_change), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main_select), UIUtil.CournerRadius(), 0, 0);
        // The entry is read again here instead of being kept from open, so the comparison uses the
        // current saved data at mIndex.
        findViewById(R.id.layout_change).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                
                // データ変更チェック
                APPFavoriteData data = (APPFavoriteData)APPFavoriteDataManager.getInstance().Data().get(mIndex);
                String start = ((EditText)findViewById(R.id.edittext_start)).getText().toString();
                String goal = ((EditText)findViewById(R.id.edittext_goal)).getText().toString();
                
                // change is true when either name differs; e.g. start unchanged and goal edited
                // from A to B makes the second isEqual false, so change becomes true.
                boolean change = !(
                    StringUtil.isEqual(start, data.mPointMap.get(APPCommonUtil.PointType.Start).mName) &&
                    StringUtil.isEqual(goal, data.mPointMap.get(APPCommonUtil.PointType.Goal).mName)
                );

                if (change) {
                    // データ変更
                    data.mPointMap.get(APPCommonUtil.PointType.Start).mName = start;
                    // Both readings are cleared whenever either name changed, including the side
                    // that was not edited.
                    data.mPointMap.get(APPCommonUtil.PointType.Start).mYomi = "";
                    data.mPointMap.get(APPCommonUtil.PointType.Goal).mName = goal;
                    data.mPointMap.get(APPCommonUtil.PointType.Goal).mYomi = "";
                    
                    // 設定
                    APPFavoriteDataManager.getInstance().DataSet(mIndex, data);
                }
                
                // The panel closes whether or not anything was saved.
                close();
            }
        });
    }
    
    //**********************************************************************
    // 完了ボタン処理
    //**********************************************************************
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;

        // NONE is included so keyboards that report no specific action also hide; returning true
        // marks the action as handled, so NEXT does not move focus to the next field.
        if (
                (actionId == EditorInfo.IME_ACTION_DONE) ||
                (actionId == EditorInfo.IME_ACTION_NONE) ||
                (actionId == EditorInfo.IME_ACTION_NEXT)
            ) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            mInputMethodManager.hideSoftInputFromWindow(mViewDoneFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            result = true;
        }

        return result;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 入力のEnableチェック
        String start = ((EditText)findViewById(R.id.edittext_start)).getText().toString();
        String goal = ((EditText)findViewById(R.id.edittext_goal)).getText().toString();
        // Both fields share this watcher, so an edit in either one rechecks both; e.g. start "X"
        // with an empty goal disables the change button.
        findViewById(R.id.layout_change).setEnabled(!StringUtil.isEmpty(start) && !StringUtil.isEmpty(goal));
    }

    /**
     * Left empty, since only afterTextChanged is needed to update the button.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Left empty for the same reason.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
