/*
 * A plain View that consumes every touch event dispatched to it.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class JDSEventHandleView extends View {

    public JDSEventHandleView(Context context) {
        super(context);
    }

    public JDSEventHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JDSEventHandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super marks each touch as handled, so the view's own
        // listeners never run and the event goes no further.
        return true;
    }
}
