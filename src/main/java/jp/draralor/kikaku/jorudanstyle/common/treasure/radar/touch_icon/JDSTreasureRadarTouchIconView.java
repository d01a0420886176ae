/*
 * Places a marker beside the radar icon and shows it only while the radar icon's position maps to
 * an RSSI at or above the treasure's threshold. After init(target), call update(targetView) on
 * every frame. Each call runs a visibility state machine (Invisible → FadeIn → Visible → FadeOut →
 * Invisible) with 200 ms fades. It then positions the view relative to the radar icon. While the
 * marker is Visible, it also repeats a 500 ms horizontal pulse between scale 0.6 and 1.0. The two
 * views share state only through the radar icon's position: its Y is turned into a signal by
 * YPos2Signal, then into an RSSI using the target data.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.touch_icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.JDSTreasureUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.icon.JDSTreasureRadarIconView;

public class JDSTreasureRadarTouchIconView extends ImageView {

    //******************************************************
    // define
    //******************************************************
    static final int ALPHA_TIME_MAX = 200;    // アルファ変更の時間

    static final int SCALE_TIME_MAX = 500;    // スケール変更の時間

    static final float SCALE_VALUE_MIN = 0.6f; // 最小倍率

    static final float SCALE_VALUE_MAX = 1.0f;  // 最大倍率

    //******************************************************
    // private
    //******************************************************
    private JDSTreasureData mTargetData;         // お宝データ

    private CommonUtil.VisibleState mAlphaState; // Visible / Invisible / FadeIn / FadeOut

    private Date mAlphaStartDate;                // アルファ処理の開始時間

    /**
     * Alpha that the current fade interpolates from; it is captured with getAlpha() when the fade
     * starts.
     */
    private float mAlphaStart;                   // アルファの開始値

    private CommonUtil.State mScaleState;        // スケール処理の状態 Ready / Processing

    private Date mScaleStartDate;                // スケール処理の開始時間

    //******************************************************
    // コンストラクタ
    //******************************************************
    public JDSTreasureRadarTouchIconView(Context context) {
        super(context);
    }

    public JDSTreasureRadarTouchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JDSTreasureRadarTouchIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //******************************************************
    // 初期化
    //******************************************************
    public void init(JDSTreasureData targetData) {
        // アルファ関係の初期化
        this.setAlpha(0.0f);
        // Starts Invisible at alpha 0, so the first update fades in only if the signal already
        // meets the threshold.
        this.setVisibility(View.INVISIBLE);

        mAlphaState = CommonUtil.VisibleState.Invisible;
        mAlphaStart = 0.0f;
        mAlphaStartDate = new Date();

        // Scale関係の初期化
        mScaleState = CommonUtil.State.Ready;
        mScaleStartDate = new Date();

        // The Visible and Invisible handlers read fields of mTargetData, so it must be non-null
        // before update() is called.
        mTargetData = targetData;
    }

    //******************************************************
    // 更新
    //******************************************************
    // 座標、スケール、アルファを更新
    public void update(JDSTreasureRadarIconView targetView) {
        // One timestamp is shared by the fade and scale steps of this frame.
        Date updateDate = new Date();

        // Visibility runs first, so a pulse started when a fade-in completes is applied by
        // ScaleUpdate in the same call.
        VisibleUpdate(updateDate, targetView);
        PositionUpdate(targetView);
        ScaleUpdate(updateDate);
    }

    //******************************************************
    // Visible関係
    //******************************************************
    // 可視状態を更新
    private void VisibleUpdate(Date updateDate, JDSTreasureRadarIconView targetView) {
        if (mAlphaState == CommonUtil.VisibleState.Visible) {
            VisibleUpdateVisible(updateDate, targetView);
        }
        if (mAlphaState == CommonUtil.VisibleState.Invisible) {
            VisibleUpdateInvisible(updateDate, targetView);
        }
        // FadeIn and FadeOut never check the signal, so a fade that has started always runs its
        // full 200 ms before the state can reverse.
        if (mAlphaState == CommonUtil.VisibleState.FadeIn) {
            VisibleUpdateFadeIn(updateDate, targetView);
        }
        if (mAlphaState == CommonUtil.VisibleState.FadeOut) {
            VisibleUpdateFadeOut(updateDate, targetView);
        }
    }

    // 可視状態を更新：Visible
    private void VisibleUpdateVisible(Date updateDate, JDSTreasureRadarIconView targetView) {
         int signal =  targetView.YPos2Signal();

        // 最小信号強度より下になる場合は発見されていないようにしておく
        int rssi = JDSTreasureUtil.Signal2RSSI(mTargetData, signal);

        // Below the threshold the marker starts fading out. An RSSI exactly equal to
        // mBLERSSICanGet counts as visible, matching the >= test in the Invisible handler.
        if (rssi < mTargetData.mBLERSSICanGet) {
            // フェードアウトを開始する
            mAlphaStart = getAlpha();
            mAlphaStartDate = new Date();
            mAlphaState = CommonUtil.VisibleState.FadeOut;
            // The view stays VISIBLE during the fade so the falling alpha can be seen. ScaleStop
            // ends the pulse and resets the X scale to 1.
            setVisibility(View.VISIBLE);

            // スケール処理の終了
            ScaleStop();
        }
    }

    // 可視状態を更新：Invisible
    private void VisibleUpdateInvisible(Date updateDate, JDSTreasureRadarIconView targetView) {
        int signal =  targetView.YPos2Signal();

        // 最小信号強度以上になった場合は発見されたようにする
        int rssi = JDSTreasureUtil.Signal2RSSI(mTargetData, signal);

        if (rssi >= mTargetData.mBLERSSICanGet) {
            // フェードインを開始する
            mAlphaStart = getAlpha();
            mAlphaStartDate = new Date();
            mAlphaState = CommonUtil.VisibleState.FadeIn;
            setVisibility(View.VISIBLE);
            // スケールに関しては何もしない
        }
    }

    // 可視状態を更新：FadeIn
    private void VisibleUpdateFadeIn(Date updateDate, JDSTreasureRadarIconView targetView) {
        // 開始からの経過時間
        int duration = CommonUtil.diffMilliSecond(mAlphaStartDate, updateDate);
        // Progress of the fade; for example, 100 ms elapsed gives 0.5.
        float cnt = CommonUtil.clamp(duration / (float)ALPHA_TIME_MAX, 0.0f, 1.0f);

        // もし最大時間を超えた場合はこのステートは終了
        if (duration > ALPHA_TIME_MAX) {
            // フェードインから可視へ
            this.setAlpha(1.0f);
            mAlphaState = CommonUtil.VisibleState.Visible;
            setVisibility(View.VISIBLE);
            // スケールを開始する
            ScaleStart(updateDate);
            return;
        }

        // 途中の場合は増やしていく

        float max = 1.0f;
        // The fade goes from the start alpha up to 1. For example, with a start of 0.4 and an
        // eased value of 0.5, the alpha is 0.4 + 0.6 × 0.5 = 0.7.
        float virtualAlpha = max - mAlphaStart;

        double lerp = CommonUtil.LerpFS(cnt);

        float newAlpha = CommonUtil.clamp((float)(mAlphaStart + virtualAlpha * lerp), 0.0f, 1.0f);

        this.setAlpha(newAlpha);
    }

    // 可視状態を更新：FadeOut
    private void VisibleUpdateFadeOut(Date updateDate, JDSTreasureRadarIconView targetView) {
        // 開始からの経過時間
        int duration = CommonUtil.diffMilliSecond(mAlphaStartDate, updateDate);
        // Same progress calculation as the fade-in, over the same 200 ms.
        float cnt = CommonUtil.clamp(duration / (float)ALPHA_TIME_MAX, 0.0f, 1.0f);

        // もし最大時間を超えた場合はこのステートは終了
        if (duration > ALPHA_TIME_MAX) {
            // フェードアウトから消失へ
            this.setAlpha(0.0f);
            mAlphaState = CommonUtil.VisibleState.Invisible;
            setVisibility(View.INVISIBLE);
            // スケールは何もしない
            return;
        }

        // 途中の場合は減らしていく
        float virtualAlpha = mAlphaStart;

        double lerp = CommonUtil.LerpFS(cnt);

        // The fade goes from the start alpha down to 0. For example, with a start of 0.8 and an
        // eased value of 0.5, the alpha is 0.8 − 0.8 × 0.5 = 0.4.
        float newAlpha = CommonUtil.clamp((float)(mAlphaStart - virtualAlpha * lerp), 0.0f, 1.0f);

        this.setAlpha(newAlpha);
    }

    //******************************************************
    // Position関係
    //******************************************************
    // 座標を更新
    private void PositionUpdate(JDSTreasureRadarIconView targetView) {
        float newX = targetView.getX();
        // The marker sits above the radar icon, raised by 70% of its own height, and is clamped to
        // the top edge at 0.
        float newY = targetView.getY() - (float)this.getHeight() * 0.7f;

        // 見切れパターンは調整する
        if (newY < 0.0f) {
            newY = 0.0f;
        }
        // The marker is aligned to the radar icon's right edge, pulled back by 30% of its own
        // width. For example, a target x of 150 and target width of 100 with a marker width of 60
        // give 150 + 100 − 18 = 232.
        newX = newX + (float)targetView.getWidth() - (float)this.getWidth() * 0.3f;

        this.setX(newX);
        this.setY(newY);
    }

    //******************************************************
    // Scaler関係
    //******************************************************
    // スケール処理の開始
    private void ScaleStart(Date updateDate) {
        // The start time is a fresh Date rather than updateDate, so the first duration may be
        // slightly negative; the clamp in ScaleUpdate turns that into 0.
        mScaleState = CommonUtil.State.Processing;
        mScaleStartDate = new Date();
        this.setScaleX(1.0f);
    }

    // スケール処理の停止
    private void ScaleStop() {
        // Stops the pulse and restores full width; the vertical scale is never changed by this
        // class.
        mScaleState = CommonUtil.State.Ready;
        this.setScaleX(1.0f);
    }

    // スケールを更新
    private void ScaleUpdate(Date updateDate) {
        if (mScaleState != CommonUtil.State.Processing) {
            return;
        }

        int duration = CommonUtil.diffMilliSecond(mScaleStartDate, updateDate);
        // When the cycle passes 500 ms the start time is reset so the pulse loops. The frame that
        // resets still uses cnt = 1.
        float cnt = CommonUtil.clamp(duration / (float)SCALE_TIME_MAX, 0.0f, 1.0f);

        // もし最大時間を超えた場合はループ
        if (duration > SCALE_TIME_MAX) {
            // リセット
            mScaleStartDate = new Date();
        }

        // スケールの計算
        float max = SCALE_VALUE_MAX;
        float min = SCALE_VALUE_MIN;
        float lerp = (float)(1.0 - CommonUtil.LerpARC(cnt));
        // scale = 0.6 + 0.4 × (1 − LerpARC(cnt)): an eased value of 0 gives 1.0 and an eased value
        // of 1 gives 0.6. The clamp keeps the result within those bounds.
        float newScale = CommonUtil.clamp(min + (max - min) * lerp, min, max);

        // 反映させる
        this.setScaleX(newScale);
    }


}
