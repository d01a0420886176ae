/*
 * Draws rising arc "waves" over a light-gray background to show the radar level. init() sets the
 * level to Low and empties the wave list. On each frame, update() adds a wave when the level's
 * interval has passed since the last one, removes waves older than the level's lifetime, and sets
 * each remaining wave's progress to age ÷ lifetime. onDraw then strokes each wave as an upper arc
 * that widens, rises and fades with its progress. update() does not call invalidate(), so new
 * progress appears only when the view is redrawn by other means.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSRGBA;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

public class JDSTreasureRadarWaveView extends View {

    //******************************************************
    // Define
    //******************************************************
    private static final int WAVE_WIDTH = 50;        // Waveの線幅

    //******************************************************
    // 波
    //******************************************************
    private ArrayList<JDSTreasureRadarWave> mWaves;

    //******************************************************
    // 波の最終生成時間
    //******************************************************
    private Date mWaveLastCreateDate;

    //******************************************************
    // 現在の波のレベル
    //******************************************************
    private JDSTreasureRadarLevel mLevel;

    //******************************************************
    // コンストラクタ
    //******************************************************
    public JDSTreasureRadarWaveView(Context context) {
        super(context);
    }

    public JDSTreasureRadarWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JDSTreasureRadarWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //******************************************************
    // 描画
    //******************************************************
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //背景描画
        canvas.drawColor(super.getResources().getColor(R.color.color_lightgray2));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(super.getResources().getColor(R.color.color_lightgray2));

        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);

        //カーブ描画
        for (JDSTreasureRadarWave wave : mWaves) {
            drawWave(canvas, wave);
        }
    }

    //******************************************************
    // Levelの設定
    //******************************************************
    public void LevelSet(JDSTreasureRadarLevel level) {
        mLevel = level;
    }
    /**
     * The level is read on every call, so changing it affects the interval, lifetime, progress and
     * colour of waves that already exist.
     */
    public JDSTreasureRadarLevel Level() {
        return mLevel;
    }

    //******************************************************
    // 初期化
    //******************************************************
    public void init() {
        LevelSet(JDSTreasureRadarLevel.Low);
        reset();
    }

    //******************************************************
    // Update
    //******************************************************
    // 更新する
    public void update() {
        Date updateDate = new Date();

        // 必要な場合は波を作成
        createIfNeed(updateDate);

        // 必要な場合は波を破棄
        destroyIfNeed(updateDate);

        // 波の状態を更新
        updateState(updateDate);
    }

    //******************************************************
    // 状態のリセット（波の全消し）
    //******************************************************
    public void reset() {
        mWaves = new ArrayList<JDSTreasureRadarWave>();
        // A null last-creation time makes the next update create a wave immediately.
        mWaveLastCreateDate = null;
    }

    //******************************************************
    // 波の作成
    //******************************************************
    private void createIfNeed(Date updateDate) {
        boolean isCreate;
        if (mWaveLastCreateDate != null) {
            // 最終生成からインターバルが過ぎているか確認する
            int duration = CommonUtil.diffMilliSecond(mWaveLastCreateDate, updateDate);
            // For example, at Middle a wave created at 0 ms is followed by one at the first update
            // that is at least 600 ms later.
            isCreate = duration >= JDSTreasureRadarWaveParam.createInterval(Level());
        } else {
            isCreate = true;
        }
        if (!isCreate) {
            return;
        }

        // 波の生成
        mWaveLastCreateDate = updateDate;

        JDSTreasureRadarWave wave = new JDSTreasureRadarWave();
        wave.mCreateDate = updateDate;
        mWaves.add(wave);
    }

    //******************************************************
    // 波の破棄
    //******************************************************
    private void destroyIfNeed(Date updateDate) {
        // Removal goes through Iterator.remove, because removing from the list during a for-each
        // loop would throw ConcurrentModificationException.
        Iterator iterator = mWaves.iterator();

        while (iterator.hasNext()) {
            JDSTreasureRadarWave wave = (JDSTreasureRadarWave)iterator.next();

            // 削除対象か確認する
            int duration = CommonUtil.diffMilliSecond(wave.mCreateDate, updateDate);
            // Lifetime is looked up from the current level, so switching to High immediately
            // expires waves older than 1000 ms.
            boolean isDestroy = duration >= JDSTreasureRadarWaveParam.timeLimit(Level());
            if (!isDestroy) {
                continue;
            }

            // 削除する
            iterator.remove();
        }
    }

    //******************************************************
    // 波の状態更新
    //******************************************************
    private void updateState(Date updateDate) {
        for (JDSTreasureRadarWave wave : mWaves) {
            wave.mUpdateDate = updateDate;
            // For example, at Low a wave aged 1000 ms gets progress 1000 / 4000 = 0.25.
            float t = CommonUtil.diffMilliSecond(wave.mCreateDate, updateDate) / (float)JDSTreasureRadarWaveParam.timeLimit(Level());
            wave.mCnt = CommonUtil.clamp(t, 0.0f, 1.0f);
        }
    }

    //******************************************************
    // waveの描画
    //******************************************************
    private void drawWave(Canvas canvas, JDSTreasureRadarWave wave) {
        if (wave == null) {
            return;
        }

        // ペイントの生成と、初期設定
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WAVE_WIDTH);

        // alpha
        JDSRGBA color = JDSTreasureRadarWaveParam.color(Level());
        // Alpha is 255 scaled by 1 minus the eased progress, so waves fade as they rise.
        int alpha = (int)(255.0 * (1.0 - CommonUtil.LerpSF(wave.mCnt)));
        paint.setColor(Color.argb(alpha, color.mRed, color.mGreen, color.mBlue));

        // ビューのサイズを取得
        int w = this.getWidth();
        int h = this.getHeight();

        // 波の描画範囲を設定（幅は進行度に応じて広がり、下から上へ上がっていく）
        float endX = w * wave.mCnt;

        float marginX = (w - endX) * 0.5f;

        float topY = h * (1.0f - wave.mCnt);

        // 上部だけのArc
        RectF rectF = new RectF(marginX, topY, w - marginX, endX + topY);

        // 上部だけ描画
        float baseStartAngle = 205.0f;
        // Angles are in degrees clockwise from 3 o'clock. The arc runs from 205 to 335, centred on
        // 270 (straight up), so only the top of the circle is drawn.
        float baseSweepAngle = 130.0f;

        canvas.drawArc(rectF,
                baseStartAngle,
                baseSweepAngle,
                false,
                paint);
    }

}
