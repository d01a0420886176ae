package jp.draralor.kikaku.jorudanstyle.common;

/**
 * Action run when a menu row (CustomData) is selected.
 */
public interface CustomDataAction {

	/**
	 * 項目選択
	 */
	void OnSelectedItem();
}
