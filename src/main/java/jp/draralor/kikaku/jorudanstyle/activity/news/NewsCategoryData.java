/*
 * One news category parsed from the server list: a title and a code.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

public class NewsCategoryData {
    public String mTitle;
    public String mCode;

    public NewsCategoryData(String title, String code) {
        mTitle = title;
        mCode = code;
    }
}
