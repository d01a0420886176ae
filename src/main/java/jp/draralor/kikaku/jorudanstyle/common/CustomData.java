package jp.draralor.kikaku.jorudanstyle.common;

/**
 * メニュー(ドロワー)項目データ
 *
 * Ids of 0 mean "none". A non-zero textSubId shows textId and textSubId on two lines; otherwise a
 * non-empty text is shown instead of textId.
 */
public class CustomData {

	public int icon;                // アイコン (drawable)
	public int textId;              // 表示文字列 (string)
	public int textSubId;           // サブ文字列 (string、0 でなし)
	public int textcolorId;         // 文字色 (color)
	public int bgcolorId;           // 背景 (drawable)
	/**
	 * No constructor sets text; it stays null until assigned directly.
	 */
	public String text;             // 表示文字列 (textId より優先)
	public CustomDataAction action; // 選択時の処理 (null あり)

	public CustomData(int icon, int textId, int textcolorId, int bgcolorId, CustomDataAction action) {
		// The short form has no sub text, so textSubId is 0.
		this(icon, textId, 0, textcolorId, bgcolorId, action);
	}

	public CustomData(int icon, int textId, int textSubId, int textcolorId, int bgcolorId, CustomDataAction action) {
		this.icon = icon;
		this.textId = textId;
		this.textSubId = textSubId;
		this.textcolorId = textcolorId;
		this.bgcolorId = bgcolorId;
		this.action = action;
	}
}
