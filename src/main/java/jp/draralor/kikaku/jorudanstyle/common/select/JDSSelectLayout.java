/*
 * A FrameLayout base for a pop-up selection panel. Each constructor inflates the panel into
 * itself, styles the header and footer, sets the back area to call close(), and leaves the view
 * hidden. open() shows the panel and then calls the ListInit() hook, so subclasses refill their
 * list each time it opens; close() only hides it.
 */
package jp.draralor.kikaku.jorudanstyle.common.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

public class JDSSelectLayout extends FrameLayout {

    public JDSSelectLayout(Context context) {
        super(context);
        init(context);
    }

    public JDSSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JDSSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor, so UIInit, and through it Title(), run inside the superclass
     * constructor; a subclass override of Title() therefore sees its own fields still at their
     * default values.
     */
    protected void init(Context context) {
        UIInit(context);
    }

    public void open() {
        setVisibility(VISIBLE);
        // Runs after the view becomes visible, on every open rather than once at construction.
        ListInit();
    }

    public void close() {
        setVisibility(GONE);
    }

    protected void ListInit() {
        // override in subclasses
    }

    protected String Title() {
        return "";
    }

    private void UIInit(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The KTP and KTPforCN build targets use layout_select2 and all others use layout_select;
        // both layouts must contain layout_header, textview_title, view_footer and layout_back,
        // because the lookups below use those ids directly.
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTP ||
                JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTPforCN) {
            layoutInflater.inflate(R.layout.layout_select2, this, true);
        } else {
            layoutInflater.inflate(R.layout.layout_select, this, true);
        }

        // 開くまで非表示にする
        setVisibility(GONE);

        // Header
        View viewHeader = findViewById(R.id.layout_header);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(viewHeader,
                getResources().getColor(R.color.color1), getResources().getColor(R.color.color1),
                3, UIUtil.CournerRadiusLarge(),
                0, 0);
        JDSTextView textViewTitle = (JDSTextView)findViewById(R.id.textview_title);
        // The title is set only here, so a later change in what Title() returns does not update
        // the text.
        textViewTitle.setText(Title());

        // Footer
        View view_footer = findViewById(R.id.view_footer);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view_footer,
                getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white),
                12, UIUtil.CournerRadiusLarge(),
                0, 0);

        // Touch
        View layout_back = findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }
}
