/*
 * An overlay panel that shows the app's title and version name. Every constructor calls init,
 * which inflates the panel's layout into this frame, hides it, styles the header and footer
 * backgrounds and sets the back button to call close. open stores the activity, shows the panel
 * and fills in the title and version text again each time it runs. close only hides the panel.
 * Title is protected so a subclass can supply a different heading.
 */
package jp.selravo.thru.kansai.common.appinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.selravo.thru.kansai.R;

//**********************************************************************
// APPAppInfoLayout
//**********************************************************************
public class APPAppInfoLayout extends FrameLayout
{
    private CommonActivity mActivity;

    // コンストラクタ
    public APPAppInfoLayout(Context context) { super(context); init(context); }

    // コンストラクタ
    public APPAppInfoLayout(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

    // コンストラクタ
    public APPAppInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(context); }

    // タイトル
    protected String Title() { return JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.app_info); }

    /**
     * Called from each constructor just after super, so an override in a subclass runs before that
     * subclass's own field initializers.
     */
    protected void init(Context context) {
        UIInit(context);
    }

    // 開く
    public void open(CommonActivity activity) {
        // Activity を格納
        mActivity = activity;

        // The panel starts GONE after UIInit, so nothing of it is visible until open runs.
        setVisibility(View.VISIBLE);

        // UI更新
        ((JDSTextView)findViewById(R.id.textview_title)).setText(Title());
        // Built on each open from the installed version name, e.g. a version name of 1.2.0 gives
        // "Ver. 1.2.0".
        String version = "Ver. " + CommonUtil.getVersionName(JDSApplicationManager.getInstance().getApplicationContext());
        ((JDSTextView)findViewById(R.id.textview_version)).setText(version);
    }

    // 閉じる
    public void close() {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        setVisibility(View.GONE);
    }

    // UI初期化
    private void UIInit(Context context) {
        // ビュー設定
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated views become children of this frame, which
        // lets the findViewById calls on this view find them.
        layoutInflater.inflate(R.layout.app_layout_app_info, this, true);

        // Stays hidden until open is called.
        setVisibility(View.GONE);

        // ヘッダー
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main), 3, UIUtil.CournerRadiusLarge(), 0, 0);

        // フッター
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_footer), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), 12, UIUtil.CournerRadiusLarge(), 0, 0);

        // 戻る
        findViewById(R.id.layout_back).setOnClickListener(new OnClickListener() {

            // Back hides the panel without any other cleanup.
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }
}
