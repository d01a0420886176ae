/*
 * Singleton marker manager that keeps the base grid of 0.05 degree blocks but lowers the zoom
 * limit to 10, so its markers show once the zoom is above 10.
 */
package jp.draralor.kikaku.jorudanstyle.common.marker;

public class JDSMarkerLandmarkManager extends JDSMarkerManager {
    private static final JDSMarkerLandmarkManager ourInstance = new JDSMarkerLandmarkManager();
    public static JDSMarkerLandmarkManager getInstance() {
        return ourInstance;
    }

    private JDSMarkerLandmarkManager() {
    }

    /** Param*/
    // ズーム閾値
    protected float ParamZoomLimit() {
        return 10f;
    };
    // ブロック分割単位
    protected double ParamBlockUnit() {
        return 0.05;
    };
}
