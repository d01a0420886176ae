/*
 * Turns the touch stream of one info-window child into a delayed click. onTouch asks the
 * MapWrapperLayout whether the event falls on that child. A press starts on DOWN, and an UP
 * schedules confirmClickRunnable after 150 ms. A CANCEL, or a touch elsewhere, drops the press and
 * the pending click. Subclasses receive onClickConfirmed only when the press is still active when
 * the runnable fires.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

// InfoWindowの子要素に対するOnTouchListener
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    // タップ用変数
    private Handler mHandler = new Handler();
    /**
     * True from a DOWN on the child until the click is confirmed or cancelled;
     * confirmClickRunnable fires onClickConfirmed only while it is set.
     */
    private boolean mPressed = false;

    private View mView;
    private MapWrapperLayout mMapWrapperLayout;

    public OnInfoWindowElemTouchListener(View view, MapWrapperLayout mapWrapperLayout) {
        mView = view;
        mMapWrapperLayout = mapWrapperLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (mMapWrapperLayout.isEventOnInfoWindowChildView(ev, mView)) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    // Tap動作が発生したことをスケジューリング
                    mHandler.postDelayed(confirmClickRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
            }
        } else {
            // 子View以外をTap
            endPress();
        }

        //実trueで実処理したことになって領域内のタッチがクリックしてもonClickListenerなど発動しなくなる
        //明示的に自分でonClickListener呼び出すなり、falseで返すなりが必要
        return false;
    }

    private void startPress() {
        // A repeated DOWN while already pressed leaves any scheduled click in place.
        if (!mPressed) {
            mPressed = true;
            mHandler.removeCallbacks(confirmClickRunnable);
        }
    }

    /**
     * Returns whether a press was active, which confirmClickRunnable uses to decide if the click
     * counts; an UP without a prior DOWN on the child therefore fires nothing.
     */
    private boolean endPress() {
        if (mPressed) {
            this.mPressed = false;
            this.mHandler.removeCallbacks(this.confirmClickRunnable);
            return true;
        } else {
            return false;
        }
    }

    protected abstract void onClickConfirmed();

    // Tapをクリック判定し処理
    private final Runnable confirmClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (endPress()) {
                onClickConfirmed();
            }
        }
    };

}
