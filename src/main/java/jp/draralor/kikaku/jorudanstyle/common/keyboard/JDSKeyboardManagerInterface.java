/*
 * Callbacks an activity implements so JDSKeyboardManager can report keyboard show and hide.
 */
package jp.draralor.kikaku.jorudanstyle.common.keyboard;

public interface JDSKeyboardManagerInterface {

    void onShow();

    void onHide();
}
