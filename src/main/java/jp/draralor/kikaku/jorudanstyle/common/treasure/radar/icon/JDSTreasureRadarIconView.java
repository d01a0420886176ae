/*
 * Animates a radar icon up and down its parent to show a queue of signal strengths. Call init()
 * first. Then push values with SignalQueueEnqueue and call update() on every frame. When the icon
 * is idle, update takes the next queued value. While a move is running, it slides the icon over
 * 500 ms from the Y of the previous signal to the Y of the new one, fading the alpha as it goes. Y
 * is the parent's free height scaled by the percentage the signal maps to. YPos2Signal reverses
 * that mapping so other views can read the current signal from the icon's position.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.collection.JDSQueue;
import jp.draralor.kikaku.jorudanstyle.common.treasure.JDSTreasureUtil;

public class JDSTreasureRadarIconView extends ImageView {

    //******************************************************
    // define
    //******************************************************
    private static final int MOVE_TIME_MAX = 500;        // 信号強度の反映に掛かる時間

    /**
     * Passed to JDSQueue as its capacity when init() builds the queue.
     */
    private static final int SIGNAL_QUEUE_MAX = 10;      // 信号強度待ち受けの最大数（全て処理終わるまで保持）

    //******************************************************
    // private
    //******************************************************
    private int mMoveSignal;                             // 現在の信号強度（移動元）

    /**
     * Target of the move in progress; it is copied into mMoveSignal when the move finishes, so it
     * becomes the start point of the next move.
     */
    private int mMoveSignalNext;                         // 現在ここへ向かっている

    private CommonUtil.State mMoveState;                 // Ready / Processing

    private Date mMoveStartDate;                         // 処理の開始時間

    private JDSQueue<Integer> mSignalQueue;              // 信号強度の待ち受け列（Int型）

    //******************************************************
    // コンストラクタ
    //******************************************************
    public JDSTreasureRadarIconView(Context context) {
        super(context);
    }

    public JDSTreasureRadarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JDSTreasureRadarIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //******************************************************
    // Queue
    //******************************************************
    public void SignalQueueEnqueue(int enrollData) {
        // mSignalQueue is only created in init(), so calling this before init() throws a
        // NullPointerException.
        mSignalQueue.enqueue(enrollData);
    }

    //******************************************************
    // 初期化
    //******************************************************
    public void init() {
        // 移動関係の初期化
        mMoveSignal = 0;

        // from -> toの実行予定先の初期化
        mMoveSignalNext = 0;

        // 処理状態
        mMoveState = CommonUtil.State.Ready;

        // 処理開始時間の初期化
        mMoveStartDate = new Date();

        // 信号強度待ち受け列の初期化
        mSignalQueue = new JDSQueue<Integer>(SIGNAL_QUEUE_MAX);
    }

    //******************************************************
    // 更新
    //******************************************************
    // 更新するメソッド、これを呼ぶことで状態の変化、実際の移動や描画などのすべての更新を行う
    public void update() {
        MoveUpdate(new Date());
    }

    // 移動状態を更新
    private void MoveUpdate(Date updateDate) {
        // These are two separate ifs rather than if/else, so when the Ready step dequeues a value
        // and switches to Processing, the first frame of that move is applied in the same update
        // call.
        if (mMoveState == CommonUtil.State.Ready) {
            MoveUpdateReady(updateDate);
        }
        if (mMoveState == CommonUtil.State.Processing) {
            MoveUpdateProcessing(updateDate);
        }
    }

    // 移動状態を更新 : Ready
    private void MoveUpdateReady(Date updateDate) {
        // 信号強度待ち受け列が空の場合は何もしない
        if (mSignalQueue.size() == 0) {
            return;
        }

        // キューから次の信号強度を取得
        mMoveSignalNext = mSignalQueue.dequeue();

        // The start time is the timestamp of this update, so elapsed time t is 0 on the first
        // Processing step.
        mMoveState = CommonUtil.State.Processing;
        mMoveStartDate = updateDate;

        // 移動するにあたって、アルファは一度1.0f
        this.setAlpha(1.0f);
    }

    // 移動状態を更新 : Processing
    private void MoveUpdateProcessing(Date updateDate) {
        // 経過時間
        int t = CommonUtil.diffMilliSecond(mMoveStartDate, updateDate);
        // Normalised progress; for example t = 250 ms gives 0.5. The clamp keeps cnt in [0, 1]
        // when t is over 500 ms or negative.
        float cnt = CommonUtil.clamp(t / (float)MOVE_TIME_MAX, 0.0f, 1.0f);

        // もし最大時間を超えた場合は終了
        if (t > MOVE_TIME_MAX) {
            // Once more than 500 ms have passed, the icon snaps exactly to the target position and
            // returns to Ready, so the next update can dequeue another value.
            mMoveSignal = mMoveSignalNext;
            mMoveState = CommonUtil.State.Ready;
            this.setAlpha(1.0f);
            this.setX(IconXPos());
            this.setY(CommonUtil.clamp(Signal2YPos(mMoveSignal), 0.0f, IconYMax()));
            return;
        }

        // 途中の場合は動かしておく

        // アルファを設定
        this.setAlpha(1.0f - (float)CommonUtil.LerpARC(cnt));

        // 位置を設定
        float x = IconXPos();

        float fromPos = Signal2YPos(mMoveSignal);

        float toPos = Signal2YPos(mMoveSignalNext);

        // y = from + (to − from) × eased progress, clamped to [0, IconYMax()] so the icon stays
        // inside its parent.
        float y = CommonUtil.clamp(fromPos + (toPos - fromPos) * (float)CommonUtil.LerpSFS(cnt),
                0.0f,
                IconYMax());

        this.setX(x);
        this.setY(y);
    }

    // Iconの横幅位置
    private float IconXPos() {
        // Assumes the parent is a View. For example, a parent width of 400 and an icon width of
        // 100 give x = 150, which centres the icon horizontally.
        float parentWidth = (float)((View)getParent()).getWidth();
        float viewWidth = (float)this.getWidth();

        float x = parentWidth * 0.5f - viewWidth * 0.5f;

        return x;
    }

    // Iconの縦幅位置の最大数値を返す
    private float IconYMax() {
        // Free vertical travel; for example, a parent height of 800 and an icon height of 100 give
        // 700.
        return ((View)this.getParent()).getHeight() - this.getHeight();
    }

    // 信号強度 → Y位置
    private float Signal2YPos(int signal) {
        float yMax = IconYMax();
        float p = JDSTreasureUtil.Signal2Percent(signal);

        // For example, a percentage of 0.25 with yMax 700 places the icon at Y = 175.
        return yMax * p;
    }

    // Y位置 → 信号強度
    public int YPos2Signal() {
        float max = IconYMax();
        // Inverse of Signal2YPos: it turns the current Y into a fraction of the free height, then
        // into a signal.
        return JDSTreasureUtil.Percent2Signal(this.getY()/max);
    }

}
