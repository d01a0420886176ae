/*
 * Draws a gray border along the top and bottom of a horizontal scroll view, plus an arrow icon at
 * either edge while more content lies off that side. All drawing happens in onDraw, after the
 * normal content. It uses coordinates shifted by the current scroll offset, so the border and
 * arrows stay fixed on screen while the content moves under them.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import jp.draralor.kikaku.jorudanstyle.R;

// アプリで利用するHorizontalScrollView
// 共通のスクロールビジュアルを表示する
public class JDSHorizontalScrollView extends HorizontalScrollView {
    // ボーダー太さ
    protected final int borderWidth = 4;

    public JDSHorizontalScrollView(Context context) {
        super(context);
    }

    public JDSHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JDSHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int scrollX = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange();
        int width = this.getWidth();
        int height = this.getHeight();
        // The canvas is in content coordinates, so starting at the scroll offset and spanning one
        // view width keeps the lines and arrows on the visible part.
        int x0 = scrollX;
        int x1 = x0 + width;
        // Width of content still hidden to the right; e.g. range 1000, width 400 and scroll 500
        // leave 1000 - 900 = 100.
        int scrollRectX = range - (x0 + width);

        // 上下のボーダーの描画
        Paint paint = new Paint();
        paint.setColor(this.getResources().getColor(R.color.app_color_gray_light));
        paint.setStrokeWidth((float)this.borderWidth);
        // Each line is centered half a stroke in from its edge, so the whole 4px stroke stays
        // inside the view instead of half of it being clipped.
        canvas.drawLine(x0, (float)this.borderWidth * 0.5f,
                        x1, (float)this.borderWidth * 0.5f, paint);
        canvas.drawLine(x0, (float)height - (float)this.borderWidth * 0.5f,
                        x1, (float)height - (float)this.borderWidth * 0.5f, paint);

        // 画像スクロールの補助矢印アイコン表示
        float px0 = (float)x0;
        // One fixed vertical pixel position shared by both arrows, independent of the view's
        // height.
        float py = 430.0f;
        // 左端に表示
        if (40 < x0)
        {
            // Shown only after scrolling more than 40px away from the left edge; the icon is
            // scaled to 84x84 before drawing.
            Bitmap bitmap0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_detailimageview_left_arrow);
            Bitmap bitmapResized0 = Bitmap.createScaledBitmap(bitmap0, 84, 84, true);
            canvas.drawBitmap(bitmapResized0, px0, py, null);
        }
        // 右端に表示
        if (40 < scrollRectX)
        {
            // Shown while more than 40px of content remains to the right; in the example above,
            // 100 > 40, so the arrow appears.
            Bitmap bitmap1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_detailimageview_right_arrow);
            Bitmap bitmapResized1 = Bitmap.createScaledBitmap(bitmap1, 84, 84, true);
            // Subtracting the scaled width puts the arrow's right edge on the view's visible right
            // edge.
            canvas.drawBitmap(bitmapResized1, x1 - bitmapResized1.getWidth(), py, null);
        }
    }
}
