/*
 * Base for menus drawn into a MenuFragment2 dialog that holds up to ten text-menu slots, two to a
 * row across five rows. setupFromClassName builds a subclass by name and runs its setup. The
 * protected helpers share one counter. TextMenuInit resets it, and the Current accessors fetch the
 * frame, button and image for the slot the counter points at. TextMenuCountIncrement moves to the
 * next slot, and TextMenuButtonSetupComplete shows every row and slot up to the counter.
 */
package jp.draralor.kikaku.jorudanstyle.common.menu;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.menu.MenuFragment2;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * メニュークラス
 */
public class Menu2Manager implements Menu2ManagerInterface {
    /** メニューフラグメント */
    public MenuFragment2 mFragment;
    /**
     * コンストラクタ
     * @param fragment メニューフラグメント
     */
    public Menu2Manager(MenuFragment2 fragment) {
        this.mFragment = fragment;
    }

    /**
     * 文字列からクラスを生成して、実行
     * @param className 文字列
     * @param fragment フラグメント
     */
    public static boolean setupFromClassName(String className, MenuFragment2 fragment) {
        // Returns false only when the name resolves to no class. Reflective failures below are
        // printed and the method still returns true, so true means the class was found, not that
        // setup ran.
        Class clazz = CommonUtil.getClassFromName(className);
        if (clazz == null) {
            LogManager.i("clazz == null");
            return false;
        }
        try {
            // The class needs a public constructor taking exactly MenuFragment2 and a public
            // no-argument setup, since getConstructor and getMethod see only public members.
            Constructor constructor = clazz.getConstructor(MenuFragment2.class);
            Object obj = constructor.newInstance(fragment);
            Method method = clazz.getMethod("setup");
            method.invoke(obj);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return true;
    }

    /** メニューの数をカウントする */
    private int mTextMenuCount;

    /** テキストメニューの個数を0個に初期化する */
    protected void TextMenuInit() {
        mTextMenuCount = 0;
    }

    /** テキストメニューの個数を1つ加算する */
    protected void TextMenuCountIncrement() {
        mTextMenuCount++;
    }

    /** 現在のメニューフレーム */
    protected FrameLayout TextMenuFrameCurrent() {
        // The counter is a zero-based slot index: after TextMenuInit it selects textmenu_frame1.
        // Valid values are 0 to 9, since the id arrays throw ArrayIndexOutOfBoundsException beyond
        // that. The lookup searches the fragment's dialog, so the dialog must already exist and
        // hold these ids.
        return ButtonTextMenuFrame(mTextMenuCount);
    }

    /** 現在のメニューボタン */
    protected Button TextMenuButtonCurrent() {
        return ButtonTextMenuButton(mTextMenuCount);
    }

    /** 現在のメニュー画像 */
    protected ImageView TextMenuImageViewCurrent() {
        return ButtonTextMenuImageView(mTextMenuCount);
    }

    /**
     * 指定した番号のメニューフレームの取得
     * @param index 番号
     * @return フレーム
     */
    private FrameLayout ButtonTextMenuFrame(int index) {
        int menu_frame[] = {
                R.id.textmenu_frame1, R.id.textmenu_frame2,
                R.id.textmenu_frame3, R.id.textmenu_frame4,
                R.id.textmenu_frame5, R.id.textmenu_frame6,
                R.id.textmenu_frame7, R.id.textmenu_frame8,
                R.id.textmenu_frame9, R.id.textmenu_frame10
        };
        return (FrameLayout)(mFragment.getDialog().findViewById(menu_frame[index]));
    }

    /**
     * 指定した番号のメニューボタンの取得
     * @param index 番号
     * @return ボタン
     */
    private Button ButtonTextMenuButton(int index) {
        int menu_button[] = {
                R.id.textmenu_button1, R.id.textmenu_button2,
                R.id.textmenu_button3, R.id.textmenu_button4,
                R.id.textmenu_button5, R.id.textmenu_button6,
                R.id.textmenu_button7, R.id.textmenu_button8,
                R.id.textmenu_button9, R.id.textmenu_button10
        };
        return (Button)(mFragment.getDialog().findViewById(menu_button[index]));
    }

    /**
     * 指定した番号のメニュー画像の取得
     * @param index 番号
     * @return 画像
     */
    private ImageView ButtonTextMenuImageView(int index) {
        int menu_image[] = {
                R.id.textmenu_image1, R.id.textmenu_image2,
                R.id.textmenu_image3, R.id.textmenu_image4,
                R.id.textmenu_image5, R.id.textmenu_image6,
                R.id.textmenu_image7, R.id.textmenu_image8,
                R.id.textmenu_image9, R.id.textmenu_image10
        };
        return (ImageView)(mFragment.getDialog().findViewById(menu_image[index]));
    }
    /** テキストメニューの表示 */
    protected void TextMenuButtonSetupComplete() {
        int space_id [] = {
                R.id.space_1, R.id.space_2,
                R.id.space_3, R.id.space_4,
                R.id.space_5
        };
        int layout_id[] = {
                R.id.layout_1, R.id.layout_2,
                R.id.layout_3, R.id.layout_4,
                R.id.layout_5
        };
        // Two slots share a row. For example, a counter of 3 gives 3/2+1 = 2 rows (layout_1,
        // layout_2) and slots 0 to 3. A counter above 9 overruns the five-entry space_id.
        int layout_count = (mTextMenuCount/2)+1;
        for(int i=0;i<layout_count;i++) {
            mFragment.getDialog().findViewById(space_id[i]).setVisibility(View.VISIBLE);
            mFragment.getDialog().findViewById(layout_id[i]).setVisibility(View.VISIBLE);
        }
        // The bound is inclusive, so the slot at the counter is shown too. Image views are left as
        // the subclass set them.
        for(int i=0;i<=mTextMenuCount;i++) {
            ButtonTextMenuFrame(i).setVisibility(View.VISIBLE);
            ButtonTextMenuButton(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty by default, so naming a class without an override only creates it.
     */
    @Override
    public void setup() {
    }
}
