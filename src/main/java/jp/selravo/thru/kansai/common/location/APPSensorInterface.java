/*
 * Callback for a new heading, passed as a float azimuth.
 */
package jp.selravo.thru.kansai.common.location;

public interface APPSensorInterface {
    void onChange(float azimuth);
}
