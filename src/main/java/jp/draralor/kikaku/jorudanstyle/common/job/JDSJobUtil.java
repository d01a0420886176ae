/*
 * Holds one constant job id, ID_WIFI, set to 3000.
 */
package jp.draralor.kikaku.jorudanstyle.common.job;

public class JDSJobUtil {

    public static final int ID_WIFI = 3000;
}
