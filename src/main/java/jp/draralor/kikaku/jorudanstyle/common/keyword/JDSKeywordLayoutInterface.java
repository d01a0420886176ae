/*
 * Callback for a keyword layout to report that its keyword changed.
 */
package jp.draralor.kikaku.jorudanstyle.common.keyword;

public interface JDSKeywordLayoutInterface {
    public abstract void onChange();
}
