/*
 * Text view that shrinks its own font after each layout until the text fits the view's width and
 * height or reaches a minimum size. onLayout calls update, which measures the text with a Paint at
 * the current size and lowers the size one pixel at a time. The minimum defaults to 8sp and can be
 * changed through MininumSizeSetSP.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

public class JDSTextView extends TextView {

    // SPでの最小サイズ
    private static final float _MININUM_SIZE_SP = 8.0f;

    private float mMinimumSizeSP;

    public JDSTextView(Context context) {
        super(context);
        init();
    }

    public JDSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // LAYOUTの変わったタイミングで文字サイズの更新
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // update starts from the current text size and only lowers it, so text that was shrunk
        // once is not enlarged when it later has more room.
        this.update();
    }

    private void init() {
        this.mMinimumSizeSP = _MININUM_SIZE_SP;
    }

    public void MininumSizeSetSP(float sizeSP) {
        mMinimumSizeSP = sizeSP;
    }
    public float MinimumSizeSP() {
        return mMinimumSizeSP;
    }


    // 文字サイズの調整
    private void update() {
        // View領域
        Context context = this.getContext();
        int vHeight = this.getHeight();
        int vWidth  = this.getWidth();

        // 文字サイズ
        float size = this.getTextSize();
        Paint paint = new Paint();
        // The minimum is taken in pixels so it can be compared with getTextSize, which is also in
        // pixels.
        float minSize = CommonUtil.SPToPX(context, MinimumSizeSP());
        paint.setTextSize(size);
        // Height is the distance from the font's top to its descent; width is the whole string
        // measured on one line.
        float textHeight = Math.abs(paint.getFontMetrics().top) + Math.abs(paint.getFontMetrics().descent);
        float textWidth =paint.measureText(this.getText().toString());

        // 文字がView領域に収まるか最小サイズになるまでループ
        while (vHeight < textHeight || vWidth < textWidth) {
            // E.g. with a 16px minimum and text that needs 15px, the loop lowers 17 to 16, still
            // fails to fit, then sets 16 and stops, leaving the text larger than the view.
            if(minSize < size) {
                size -= 1.0f;
            } else {
                size = minSize;
                break;
            }

            paint.setTextSize(size);
            textHeight = Math.abs(paint.getFontMetrics().top) + Math.abs(paint.getFontMetrics().descent);
            textWidth = paint.measureText(this.getText().toString());
        }

        // 文字サイズのセット
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
