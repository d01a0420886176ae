/*
 * Radar signal levels from weakest to strongest, used as keys for RSSI thresholds.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar;

/**
 * Enum[JDSTreasureRadarLevel]
 */
public enum JDSTreasureRadarLevel {
    Low,
    Middle,
    High

}
