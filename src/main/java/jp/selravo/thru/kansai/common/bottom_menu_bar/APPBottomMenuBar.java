/*
 * A bottom bar of five buttons, Menu1 to Menu5, that keeps at most one button selected and reports
 * each tap to an observer. init inflates the layout, and UIInit gives each button a two-colour
 * background and a click listener. start stores the observer, shows the bar and selects Menu3. On
 * a tap, the selection moves to the tapped button before the observer is told, except for Menu2,
 * which only notifies. UISelectExclusive also rewrites the static isHome and isTimetable flags,
 * which are shared by every bar.
 */
package jp.selravo.thru.kansai.common.bottom_menu_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;

//**********************************************************************
// APPBottomMenuBar
//**********************************************************************
public class APPBottomMenuBar extends LinearLayout {

	/**
	 * Builds a new map on each call, mapping ViewPageType Menu1 to Menu5 onto the Type of the same
	 * name; get on this map returns null for any page type not put here.
	 */
	final static public HashMap<APPCommonUtil.ViewPageType, Type> BottomMenuBarTypeMap()
	{
		return new HashMap<APPCommonUtil.ViewPageType, APPBottomMenuBar.Type>()
		{
			{
				put( APPCommonUtil.ViewPageType.Menu1, Type.Menu1);
				put( APPCommonUtil.ViewPageType.Menu2, Type.Menu2);
				put( APPCommonUtil.ViewPageType.Menu3, Type.Menu3);
				put( APPCommonUtil.ViewPageType.Menu4, Type.Menu4);
				put( APPCommonUtil.ViewPageType.Menu5, Type.Menu5);
			}
		};
	}

	// コンストラクタ
	public APPBottomMenuBar(Context context) { super(context); init(context); }

	// コンストラクタ
	public APPBottomMenuBar(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

	// コンストラクタ
	public APPBottomMenuBar(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(context); }

	/**
	 * Only Menu1 to Menu5 have a button in UILayoutMap, so passing any other value to
	 * UISelectExclusive leaves every button deselected.
	 */
	public enum Type {
		Home, Menu, Oshirase, Ktp, Guide , Menu1, Menu2, Menu3, Menu4, Menu5
	}

	private APPButtonMenuBarInterface mObserver;
	/**
	 * Static, so one value is shared by all bars and can be read without an instance; each call to
	 * UISelectExclusive rewrites it.
	 */
	public static boolean isHome = true;
	public static boolean isTimetable = false;

	/**
	 * Called from each constructor; UIInit needs the inflated views, so it must come after the
	 * inflate.
	 */
	public void init(Context context) {
		// ビュー設定
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.app_layout_bottom_menu_bar, this, true);
		UIInit();
	}

	// 開く
	public void start(APPButtonMenuBarInterface observer) {
		// Must be set before any tap is handled, because every button listener calls onSelect on
		// this field.
		mObserver = observer;

		setVisibility(VISIBLE);

		// Menu3 is the starting selection, so isHome becomes true here.
		UISelectExclusive(Type.Menu3);
	}

	// UI初期化
	private void UIInit() {
		// メインカラー(通常)、色取得
		final int color_main = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_main_select);

		// メインカラー(選択)、色取得
		final int color_main_select = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_main);
		
		// Each listener captures its own final key, so a tap reports the button that was tapped
		// and not the last key in the loop.
		HashMap<Type, View> map = UILayoutMap();
		for (final Type key : map.keySet()) {
			// レイアウト
			View layout = map.get(key);
			UIUtil.ViewSetBackgroundDrawableCornerRadius(layout, color_main, color_main_select, 0.0f, 0, 0);
			
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

                    // Tapping Menu2 leaves the current highlight where it is; the observer is
                    // still told about the tap.
                    if (key != APPBottomMenuBar.Type.Menu2) {
                        // リムーブ、アッド（非選択、選択の瞬間を与えるため）
                        UISelectExclusive(key);
                    }

                    // Called after UISelectExclusive, so the observer already sees the updated
                    // isHome and the new selection.
                    mObserver.onSelect(key);
				}
			});
		}
	}

	// UI マップ取得
	public HashMap<Type, View> UILayoutMap() {
		// A fresh map is built on each call, which repeats the five findViewById lookups.
		return new HashMap<Type, View>() {
			{
				put( Type.Menu1, findViewById(R.id.layout_menu1));
				put( Type.Menu2, findViewById(R.id.layout_menu2));
				put( Type.Menu3, findViewById(R.id.layout_menu3));
				put( Type.Menu4, findViewById(R.id.layout_menu4));
				put( Type.Menu5, findViewById(R.id.layout_menu5));
			}
		};
	}

	// 選択排他制御
	public void UISelectExclusive(Type type) {
		if (type.name() == "Timetable") {
			isTimetable = true;
		} else {
			isTimetable = false;
		}
		// Menu3 is the home page of the pager. Home is never a key in UILayoutMap, so when Home is
		// passed no button is left selected.
		if (type == Type.Home || type == Type.Menu3) {
			isHome = true;
		} else {
			isHome = false;
		}
		HashMap<Type, View> map = UILayoutMap();
		for (Type key : map.keySet()) {
			View view = map.get(key);
			// Every button is cleared first, and only the one whose key equals type is then
			// selected; e.g. UISelectExclusive(Menu4) sets isHome to false and leaves only Menu4
			// selected.
			view.setSelected(false);

			if (type == key) {
				view.setSelected(true);
			}
		}
	}
}
