/*
 * Singleton marker manager that uses the base 0.05 degree blocks and picks its zoom limit by build
 * target: markers need a zoom above 16 for the KUC and Akita targets and above 14 for any other
 * target.
 */
package jp.draralor.kikaku.jorudanstyle.common.marker;

import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;

public class JDSMarkerStationManager extends JDSMarkerManager {
    private static final JDSMarkerStationManager ourInstance = new JDSMarkerStationManager();
    public static JDSMarkerStationManager getInstance() {
        return ourInstance;
    }

    private JDSMarkerStationManager() {
    }

    /** Param*/
    // ズーム閾値
    protected float ParamZoomLimit() {
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KUC){
            return 16f;
        } else if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita){
            return 16f;
        }
        return 14f;
    };
    // ブロック分割単位
    protected double ParamBlockUnit() {
        return 0.05;
    };
}
