/*
 * Callbacks a panel host implements to learn of a cancel or a decision.
 */
package jp.draralor.kikaku.jorudanstyle.common.category;

public interface JDSCategoryManagerInterface {
    void onCancel(int category);
    void onDecide(int category, boolean isChange);
}
