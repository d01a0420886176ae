/*
 * Callback that receives a new float angle when a reading changes.
 */
package jp.draralor.kikaku.jorudanstyle.common.location;

public interface APPSensorInterface {

    /**
     * 変更
     * @param angle
     */
    void onChange(float angle);
}
