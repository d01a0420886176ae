/*
 * Supplies menu rows; listMenuFromClassName calls menuList reflectively by name.
 */
package jp.draralor.kikaku.jorudanstyle.common.menu;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CustomData;

/**
 * メニューインターフェース
 */
public interface MenuManagerInterface {
    ArrayList<CustomData> menuList();
}
