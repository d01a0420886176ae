/*
 * Holds the app's C2D_MESSAGE permission name as a constant, so code can reference it instead of
 * repeating the string literal.
 */
package jp.selravo.thru.kansai;

/**
 * AndroidManifestとソースの連携用クラス
 */
public final class Manifest {

    /***************************************************/
    /**
     * Permission
     */
    /***************************************************/
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.selravo.thru.kansai.permission.C2D_MESSAGE";
    }
}
