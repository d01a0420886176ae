package jp.selravo.thru.kansai.common.overlay_menu;

/**
 * オーバレイメニューインターフェース
 */
public interface APPOverlayMenuInterface {

	/**
	 * 選択
	 *
	 * @param type
	 */
	void onSelect(APPOverlayMenu.Type type);

}
