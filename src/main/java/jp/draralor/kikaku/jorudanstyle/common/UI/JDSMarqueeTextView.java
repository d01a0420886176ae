/*
 * Single-line text view that scrolls its text as a marquee; start and stop switch between
 * scrolling and a trailing ellipsis. A state field makes repeated start or stop calls return early
 * instead of reapplying the ellipsize mode.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

public class JDSMarqueeTextView extends TextView {
    private CommonUtil.State mState;

    public JDSMarqueeTextView(Context context) {
        this(context, null);
    }

    public JDSMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDSMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat without limit.
        setMarqueeRepeatLimit(-1);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setSingleLine(true);
        mState = CommonUtil.State.None;
    }

    public void start() {
        if (mState == CommonUtil.State.Processing) {
            return;
        }
        // A view that is already scrolling returned above, so only a change from another state
        // reaches here.
        mState = CommonUtil.State.Processing;
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        invalidate();
    }

    public void stop() {
        if (mState != CommonUtil.State.Processing) {
            return;
        }
        mState = CommonUtil.State.None;
        // Stopping replaces scrolling with a trailing ellipsis; a stop before any start does
        // nothing.
        setEllipsize(TextUtils.TruncateAt.END);
        invalidate();
    }

    /**
     * Always reporting selected lets the marquee run without the view holding selection.
     */
    @Override
    public boolean isSelected() {
        return true;
    }
}
