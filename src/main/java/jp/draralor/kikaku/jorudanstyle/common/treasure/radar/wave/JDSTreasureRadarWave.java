/*
 * Holds one radar wave: its creation time, which decides when it expires; the time of its last
 * update; and its progress mCnt, which the wave view keeps clamped to [0, 1].
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave;

import java.util.Date;

public class JDSTreasureRadarWave {

    //******************************************************
    // 上がってきた時間
    //******************************************************
    public float mCnt;

    //******************************************************
    // 作成時間
    //******************************************************
    public Date mCreateDate;

    //******************************************************
    // 最終更新時間
    //******************************************************
    public Date mUpdateDate;

}
