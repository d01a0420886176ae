/*
 * Describes one news tab built from server values: a title, a type parsed from a string regardless
 * of case, colours, a category code and a URL. The constructor also builds a state-list background
 * from the colours, using white for any empty colour. isEqual and IsEqualList compare tabs field
 * by field and list position by list position; the text colour, focus colour and background take
 * no part in the comparison.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class NewsTabData {

    public enum Type {
        New, MyNews, Web, News, Bosai, Menu, Flyer
    }

    public String mTitle;
    public Type mType;
    public String mColor;
    public String mTextColor;
    public String mFocusColor;
    public StateListDrawable mBackgroundDrawable;
    public String mCategory;    // カテゴリー
    public String mURL;         // Web表示用URL

    /**
     * Matching ignores case, so "MyNews" and "mynews" both give MyNews, while "news" or any
     * unrecognised string falls through to News.
     */
    private static Type String2Type(String string) {
        if (StringUtil.isEqualIgnoreCase(string, "new")) {
            return Type.New;
        } else if (StringUtil.isEqualIgnoreCase(string, "mynews")) {
            return Type.MyNews;
        } else if (StringUtil.isEqualIgnoreCase(string, "web")) {
            return Type.Web;
        } else if (StringUtil.isEqualIgnoreCase(string, "bosai")) {
            return Type.Bosai;
        } else if (StringUtil.isEqualIgnoreCase(string, "menu")) {
            return Type.Menu;
        } else if (StringUtil.isEqualIgnoreCase(string, "flyer")) {
            return Type.Flyer;
        }
        return Type.News;
    }

    public NewsTabData(Context context,
                       String title, String type, String color, String textColor, String focusColor,
                       String category, String url) {
        mTitle = title;
        mType = String2Type(type);

        // ボタンの背景色
        mColor = color;
        if (StringUtil.isEmpty(mColor)) {
            mColor = "#FFFFFF";
        }

        // テキストの色
        mTextColor = textColor;
        // Text colour and focus colour fall back to white when empty, as does the button colour
        // above.
        if (StringUtil.isEmpty(mTextColor)) {
            mTextColor = "#FFFFFF";
        }

        // 選択時の縁取り色
        mFocusColor = focusColor;
        if (StringUtil.isEmpty(mFocusColor)) {
            mFocusColor = "#FFFFFF";
        }

        // Three backgrounds are built: the tab colour at rest, a fixed gray from resources while
        // pressed, and the tab colour with a 6-pixel border in the focus colour while selected.
        GradientDrawable nd = new GradientDrawable();
        nd.setColor(Color.parseColor(mColor));

        GradientDrawable pd = new GradientDrawable();
        // The colour resource is read as a string so Color.parseColor can handle it the same way
        // as the server colours.
        pd.setColor(Color.parseColor(context.getString(R.color.color_gray2)));

        GradientDrawable fd = new GradientDrawable();
        fd.setColor(Color.parseColor(mColor));
        fd.setStroke(6, Color.parseColor(mFocusColor));

        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so pressed wins over selected:
        // a tab that is both pressed and selected shows gray.
        background.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, nd);
        background.addState(new int[]{android.R.attr.state_pressed}, pd);
        background.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_selected}, fd);

        mBackgroundDrawable = background;

        mCategory = category;
        mURL = url;
    }

    public boolean  isEqual(NewsTabData data) {

        // mTextColor, mFocusColor and the drawable are not compared, so tabs that differ only in
        // those count as equal.
        if (!StringUtil.isEqual(this.mTitle, data.mTitle)) return false;
        if (!(this.mType == data.mType)) return false;
        if (!StringUtil.isEqual(this.mColor, data.mColor)) return false;
        if (!StringUtil.isEqual(this.mCategory, data.mCategory)) return false;
        if (!StringUtil.isEqual(this.mURL, data.mURL)) return false;


        return true;
    }

    public static boolean IsEqualList(List<NewsTabData> list1, List<NewsTabData> list2) {

        // Two lists that CommonUtil.isListEmpty reports empty count as equal; if only one of them
        // is empty they differ.
        if (CommonUtil.isListEmpty(list1) && CommonUtil.isListEmpty(list2)) {
            return true;
        }
        if (CommonUtil.isListEmpty(list1)) {
            return false;
        }
        if (CommonUtil.isListEmpty(list2)) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        boolean isSame = true;
        // Order matters: the same tabs in a different order give false.
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).isEqual(list2.get(i))) {
                isSame = false;
                break;
            }
        }

        return isSame;
    }
}
