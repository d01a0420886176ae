/*
 * Callback the bottom menu bar calls on each button tap, passing the tapped Type after any
 * selection change.
 */
package jp.selravo.thru.kansai.common.bottom_menu_bar;

//**********************************************************************
// APPButtonMenuBarInterface
//**********************************************************************
public interface APPButtonMenuBarInterface {
	public void onSelect(APPBottomMenuBar.Type type);
}
