/*
 * Single shared marker manager that keeps the base grid of 0.05 degree cells and shows markers
 * only at zoom above 14.
 */
package jp.selravo.thru.kansai.common.marker;

public class APPMarkerStationManager extends APPMarkerManager {
    private static final APPMarkerStationManager ourInstance = new APPMarkerStationManager();

    public static APPMarkerStationManager getInstance() {
        return ourInstance;
    }

    private APPMarkerStationManager() {
    }

    protected float ParamZoomLimit() {
        return 14.0f;
    }

    protected double ParamBlockUnit() {
        return 0.05;
    }
}
