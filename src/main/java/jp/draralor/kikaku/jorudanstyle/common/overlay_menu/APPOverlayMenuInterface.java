/*
 * Callback that receives the language row picked in APPOverlayChangeLanguage.
 */
package jp.draralor.kikaku.jorudanstyle.common.overlay_menu;

public interface APPOverlayMenuInterface {
    public void onSelect(APPOverlayChangeLanguage.Type type);
}
