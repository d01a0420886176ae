package jp.draralor.kikaku.jorudanstyle.common.menu;

/**
 * メニューバナーデータ
 */
public class MenuBannerData {
    /** バナーの名前 */
    public String mName;
    /** バナーに対応するURL */
    public String mURL;
}
