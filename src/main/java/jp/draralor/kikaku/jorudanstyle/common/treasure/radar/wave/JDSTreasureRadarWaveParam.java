/*
 * Supplies per-level wave settings: colour, lifetime in ms, and the interval between new waves.
 * High is the fastest, and any level other than Middle or High falls back to the slowest values.
 * Colours come from the app config map whenever that map is non-empty; otherwise fixed RGBA
 * defaults are returned.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave;

import jp.draralor.kikaku.jorudanstyle.common.JDSRGBA;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

public class JDSTreasureRadarWaveParam {

    //******************************************************
    // レベルにて、色の取得
    //******************************************************
    public static JDSRGBA color(JDSTreasureRadarLevel level) {
        // APP設定に渡されていればそれを使用
        if (!JDSAppConfigManager.getInstance().Data().mTreaureRadarColorMap.isEmpty()) {
            //APP設定から戻す
            return JDSAppConfigManager.getInstance().Data().mTreaureRadarColorMap.get(level);
        }

        // デフォルトの実装
        if (level == JDSTreasureRadarLevel.Middle) {
            return new JDSRGBA(0xFF, 0x81, 0x19, 0xFF);
        }
        if (level == JDSTreasureRadarLevel.High) {
            return new JDSRGBA(0xFF, 0x28, 0x19, 0xFF);
        }

        return new JDSRGBA(0x1E, 0x8D, 0xFF, 0xFF);
    }

    //******************************************************
    // 上がりきる時間
    //******************************************************
    public static int timeLimit(JDSTreasureRadarLevel level) {
        // How long a wave takes to grow fully; the wave view also removes waves once they reach
        // this age.
        if (level == JDSTreasureRadarLevel.Middle) {
            return 2000;
        }
        if (level == JDSTreasureRadarLevel.High) {
            return 1000;
        }
        return 4000;
    }

    //******************************************************
    // 作成の間隔（WAVEが作成される間隔）
    //******************************************************
    public static int createInterval(JDSTreasureRadarLevel level) {
        // Each level keeps lifetime / interval at about 3.3 (Low 4000/1200, Middle 2000/600, High
        // 1000/300), so roughly three or four waves are alive at once.
        if (level == JDSTreasureRadarLevel.Middle) {
            return 600;
        }
        if (level == JDSTreasureRadarLevel.High) {
            return 300;
        }
        return 1200;
    }

}
