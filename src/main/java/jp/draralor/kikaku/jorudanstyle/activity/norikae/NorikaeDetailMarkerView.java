/*
 * Draws one cell of the vertical route strip on the route detail screen: either a route segment
 * with its transport icon, or a station ring at the start, the end or a transfer. Callers set
 * LineType, ColorFrom and ColorTo, and the next onDraw reads them; changing a field does not
 * redraw the view by itself. All geometry scales from the canvas width and is centred on the
 * vertical middle line. The icon and the ring are each w/2 tall, so they fit only when the height
 * is at least half the width.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.draralor.kikaku.jorudanstyle.R;

/**
 * 詳細画面の駅マーカー
 */
public class NorikaeDetailMarkerView extends ImageView {

    /**
     * Line_* values draw a full-height segment with an icon. Start, End and Norikae draw a ring
     * joined to the line below, above or both. None matches no case in onDraw, so the view stays
     * blank.
     */
    public enum DrawLineType{
        None,
        Start,
        Line_Rail,
        Line_Bus,
        Line_walk,
        Line_Ferry,
        Line_car,
        Line_taxi,
        Line_bicycle,
        End,
        Norikae,

    }

    /**
     * Read only in onDraw, so a change shows only after the next draw.
     */
    public DrawLineType LineType = DrawLineType.None;
    /**
     * Colour of every Line_* segment, of the whole End marker and of the upper half at Norikae.
     */
    public int ColorFrom  = Color.BLUE;     //開始色
    /**
     * Colour of the Start marker and of the ring and lower half at Norikae; no Line_* case uses
     * it.
     */
    public int ColorTo  = Color.RED;     //終了色

    public NorikaeDetailMarkerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the skip-drawing flag so onDraw is called, and the transparent background lets
        // whatever is behind the view show through; all three constructors repeat these same two
        // steps.
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public NorikaeDetailMarkerView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public NorikaeDetailMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wipes the earlier pixels in CLEAR mode so that a changed LineType does not leave the
        // previous marker behind.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int h = canvas.getHeight();  // height of this view
        int w = canvas.getWidth();   // width of this view
        // Integer division: for w = 80 the stroke is 10 px, and for any w below 8 it is 0, which
        // Android draws as a hairline.
        int bordertWidth = w/8;      // width of the border

        // A new Paint starts with the default fill style, so drawCircle paints solid discs; the
        // ring look comes from drawing a smaller white disc over a coloured one.
        Paint myPaint = new Paint();
        switch (LineType){
            case Line_Rail:
                myPaint.setColor(ColorFrom);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, 0, w/2, h, myPaint);
                // The icon is a w/2 square centred on the line and is drawn after it, so it covers
                // the line; with w = 80 and h = 120 the rect is (20,40)-(60,80). Because the
                // source rect is null, the whole bitmap is scaled into that square.
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_rail), null, new Rect(w/4,h/2-w/4, w*3/4,h/2+w/4), null);
                break;
            case Line_Bus:
                myPaint.setColor(ColorFrom);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, 0, w/2, h, myPaint);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_bus), null, new Rect(w/4,h/2-w/4, w*3/4,h/2+w/4), null);
                break;
            case Line_walk:
                myPaint.setColor(ColorFrom);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, 0, w/2, h, myPaint);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_walk), null, new Rect(w/4,h/2-w/4, w*3/4,h/2+w/4), null);
                break;
            case Line_car:
                myPaint.setColor(ColorFrom);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, 0, w/2, h, myPaint);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_car), null, new Rect(w/4,h/2-w/4, w*3/4,h/2+w/4), null);
                break;
            case Line_Ferry:
                myPaint.setColor(ColorFrom);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, 0, w/2, h, myPaint);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_ferry), null, new Rect(w/4,h/2-w/4, w*3/4,h/2+w/4), null);
                break;
            case Line_taxi:
                myPaint.setColor(ColorFrom);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, 0, w/2, h, myPaint);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_taxi), null, new Rect(w/4,h/2-w/4, w*3/4,h/2+w/4), null);
                break;
            case Line_bicycle:
                myPaint.setColor(ColorFrom);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, 0, w/2, h, myPaint);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_route_cycle), null, new Rect(w/4,h/2-w/4, w*3/4,h/2+w/4), null);
                break;
            // Start draws a ColorTo disc of radius w/4 and a line from the centre down. The white
            // disc of radius w/4 - bordertWidth comes last so it hides the top of the line inside
            // the ring; with w = 80 this leaves a 10 px ring around a white centre of radius 10.
            case Start:
                myPaint.setColor(ColorTo);
                canvas.drawCircle(w/2, h/2, w/4, myPaint);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, h/2, w/2, h, myPaint);
                myPaint.setColor(Color.WHITE);
                canvas.drawCircle(w/2, h/2, w/4 - bordertWidth, myPaint);
                break;
            // End mirrors Start: the line runs from the top edge to the centre, and everything is
            // drawn in ColorFrom.
            case End:
                myPaint.setColor(ColorFrom);
                canvas.drawCircle(w/2, h/2, w/4, myPaint);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, 0, w/2, h/2, myPaint);
                myPaint.setColor(Color.WHITE);
                canvas.drawCircle(w/2, h/2, w/4 - bordertWidth, myPaint);
                break;
            // The upper half is drawn in ColorFrom, while the ring and the lower half switch to
            // ColorTo. The ColorTo line is drawn after the disc but before the white disc, so the
            // white centre still covers it.
            case Norikae:
                myPaint.setColor(ColorFrom);
                myPaint.setStrokeWidth(bordertWidth);
                canvas.drawLine(w/2, 0, w/2, h/2, myPaint);
                myPaint.setColor(ColorTo);
                canvas.drawCircle(w/2, h/2, w/4, myPaint);
                canvas.drawLine(w/2, h/2, w/2, h, myPaint);
                myPaint.setColor(Color.WHITE);
                canvas.drawCircle(w/2, h/2, w/4 - bordertWidth, myPaint);
                break;
        }
    }

}
