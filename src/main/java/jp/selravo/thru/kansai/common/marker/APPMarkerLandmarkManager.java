/*
 * Single shared marker manager that uses the base grid of 0.05 degree cells but shows markers from
 * zoom above 10.
 */
package jp.selravo.thru.kansai.common.marker;

public class APPMarkerLandmarkManager extends APPMarkerManager {
    private static final APPMarkerLandmarkManager ourInstance = new APPMarkerLandmarkManager();

    public static APPMarkerLandmarkManager getInstance() {
        return ourInstance;
    }

    private APPMarkerLandmarkManager() {
    }

    protected float ParamZoomLimit() {
        return 10.0f;
    }

    protected double ParamBlockUnit() {
        return 0.05;
    }
}
