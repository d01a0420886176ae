/*
 * Contract for menus that configure themselves when setup is called.
 */
package jp.draralor.kikaku.jorudanstyle.common.menu;

/**
 * メニューインターフェース
 */
public interface Menu2ManagerInterface {
    void setup();
}
