/*
 * A Button that shrinks its text to fit its own bounds after every layout pass. It steps the pixel
 * size down by one until the measured text height and width both fit, and never goes below a
 * minimum set in sp.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

public class JDSButton extends Button {

    /**
     * Default minimum text size in sp, used until MininumSizeSetSP sets another value.
     */
    private static final float _MININUM_SIZE_SP = 8f;

    private float mMinimumSizeSP;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        update();
    }

    public JDSButton(Context context) {
        super(context);
        init();
    }

    public JDSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMinimumSizeSP = _MININUM_SIZE_SP;
    }

    public void MininumSizeSetSP(float minimumSizeSP){
        mMinimumSizeSP = minimumSizeSP;
    }

    public float MinimumSizeSP(){
        return mMinimumSizeSP;
    }

    /**
     * Starts from the current text size, which is the size an earlier pass left, so a pass can
     * only keep the size or shrink it. Height is measured from the font's top to its descent, and
     * width from the full button text.
     */
    private void update(){
        Context appContext = this.getContext();

        int textviewHeightPX = this.getHeight();
        int textviewWidthPX = this.getWidth();

        final float defaultPX = getTextSize();
        float sizePX = defaultPX;

        Paint testPaint = new Paint();
        testPaint.setTextSize(sizePX);

        Paint.FontMetrics fm = testPaint.getFontMetrics();
        float height = Math.abs(fm.top) + Math.abs(fm.descent);
        float width = testPaint.measureText(this.getText().toString());
        float minimumHeightPX = CommonUtil.SPToPX(appContext, MinimumSizeSP());

        // Shrink the text one pixel at a time until it fits, but not below the minimum size
        while( textviewHeightPX < height || textviewWidthPX < width ){
            // The minimum check comes before each step down. With a 16 px floor, size 17 steps to
            // 16 and is measured again; if it still does not fit, 16 >= 16 holds and the loop
            // stops at 16 px.
            if(minimumHeightPX >= sizePX){ sizePX = minimumHeightPX; break; }

            sizePX -= 1;

            testPaint.setTextSize(sizePX);
            fm = testPaint.getFontMetrics();
            height = Math.abs(fm.top) + Math.abs(fm.descent);
            width = testPaint.measureText(this.getText().toString());
        }

        // The size is set in raw pixels to match the pixel values measured above.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePX);
    }
}
