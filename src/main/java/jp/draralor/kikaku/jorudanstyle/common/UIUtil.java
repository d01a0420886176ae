/*
 * Static helpers for Android views. They build backgrounds that change with pressed and selected
 * state (rounded rectangles or ovals), disable views for a while or down a whole tree, look up
 * children and views, read a TextView's first link, and swap EditText listeners. Both background
 * builders make a normal and a pressed drawable and wrap them in one StateListDrawable. They apply
 * it through ViewSetBackgroundDrawable, which does nothing for a null view. EditTextSetText uses
 * EditTextRemoveListener and then EditTextSetListener so the watcher does not see its own setText.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class UIUtil {
    private static final long VIEW_DISABLE_TIME = 1000;      // 多重タップ防止取得の無効時間

    /**
     * Each corner is a separate bit, so flags can be ORed together; RECT_CORNER_ALL works out to
     * 1|2|4|8 = 15.
     */
    public static final int RECT_CORNER_TOP_LEFT     = 1;   // 角丸(左上)
    public static final int RECT_CORNER_TOP_RIGHT    = 2;   // 角丸(右上)
    public static final int RECT_CORNER_BOTTOM_LEFT  = 4;   // 角丸(左下)
    public static final int RECT_CORNER_BOTTOM_RIGHT = 8;   // 角丸(右下)
    public static final int RECT_CORNER_ALL = RECT_CORNER_TOP_LEFT | RECT_CORNER_TOP_RIGHT | RECT_CORNER_BOTTOM_LEFT |RECT_CORNER_BOTTOM_RIGHT;   // 角丸(全て)

    public static float CournerRadius()
    {
        return 15f;
    }
    public static float CournerRadiusLarge()
    {
        return 50f;
    }

    // ビュー背景ドローアブル設定
    public static void ViewSetBackgroundDrawable(View view, Drawable drawable)
    {
        if(null == view)
        {
            return;
        }

        view.setBackground(drawable);
    }

    // ビュー背景角丸設定
    public static void ViewSetBackgroundDrawableCornerRadius(View view, int n_color, int s_color, int corners, float radius, int width, int around_color)
    {
        // corners:  RECT_CORNER_* のOR条件で指定可能

        float[] rids = new float[8];
        // setCornerRadii takes 8 values as x/y radius pairs, in the order top-left, top-right,
        // bottom-right, bottom-left. For example, corners = TOP_LEFT|BOTTOM_RIGHT (9) gives
        // {r,r,0,0,r,r,0,0}.
        for (int lp=0; lp<8; lp++) {
            rids[lp] = 0;
        }
        if ((corners & RECT_CORNER_TOP_LEFT) > 0) {
            rids[0] = radius;
            rids[1] = radius;
        }
        if ((corners & RECT_CORNER_TOP_RIGHT) > 0) {
            rids[2] = radius;
            rids[3] = radius;
        }
        if ((corners & RECT_CORNER_BOTTOM_RIGHT) > 0) {
            rids[4] = radius;
            rids[5] = radius;
        }
        if ((corners & RECT_CORNER_BOTTOM_LEFT) > 0) {
            rids[6] = radius;
            rids[7] = radius;
        }

        GradientDrawable normal = new GradientDrawable();
        normal.setColor(n_color);
        normal.setCornerRadii(rids);

        // A border is added only for a positive width, so a width of 0 or less gives no stroke;
        // the pressed drawable follows the same rule and shares the same radii.
        if (width > 0) {
            normal.setStroke(width, around_color);
        }

        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(s_color);
        pressed.setCornerRadii(rids);

        if (width > 0) {
            pressed.setStroke(width, around_color);
        }


        // StateListDrawable uses the first entry that matches. Normal shows only when the view is
        // neither pressed nor selected; pressed colours show when pressed (selected or not) or
        // when selected without being pressed.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, normal);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_selected}, pressed);

        ViewSetBackgroundDrawable( view, bg );
    }
    /**
     * Same as above with all four corners rounded.
     */
    public static void ViewSetBackgroundDrawableCornerRadius(View view, int n_color, int s_color, float radius, int width, int around_color)
    {
        ViewSetBackgroundDrawableCornerRadius( view, n_color, s_color, RECT_CORNER_ALL, radius, width, around_color);
    }

    // ビュー背景だ円設定
    public static void ViewSetBackgroundDrawableOval(View view, int n_color, int s_color)
    {
        // With no intrinsic size set, the oval fills the view's bounds, so a view that is not
        // square gets an ellipse.
        ShapeDrawable normal = new ShapeDrawable();
        normal.setShape(new OvalShape());
        normal.getPaint().setColor(n_color);

        ShapeDrawable pressed = new ShapeDrawable();
        pressed.setShape(new OvalShape());
        pressed.getPaint().setColor(s_color);

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { -android.R.attr.state_pressed,-android.R.attr.state_selected }, normal);
        bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
        bg.addState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_selected }, pressed);

        ViewSetBackgroundDrawable( view, bg );
    }

    // ボタン連続押し禁止設定
    public static void ViewSetDisableTime(final View view)
    {
        if(null == view)
        {
            return;
        }

        // Disables the view at once and enables it again VIEW_DISABLE_TIME (1000 ms) later. new
        // Handler() binds to the calling thread's Looper, so call this from a thread that has one,
        // normally the UI thread. The view is enabled again even if other code changed its state
        // in the meantime.
        view.setEnabled(false);

        Handler ui_handler = new Handler();
        ui_handler.postDelayed( new Runnable(){
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, VIEW_DISABLE_TIME);
    }

    // 再帰的にEnabledを設定する
    public static void ViewGroupSetEnabledRecursive(ViewGroup parent, boolean enabled) {
        if(null == parent)
        {
            return;
        }

        int count;
        View view;

        // Sets the group itself and then every child; child groups recurse, so every descendant at
        // any depth gets the same value.
        parent.setEnabled(enabled);

        count = parent.getChildCount();
        for (int lp=0; lp<count; lp++) {
            view = parent.getChildAt(lp);
            if (view instanceof ViewGroup) {
                // 再帰
                ViewGroupSetEnabledRecursive((ViewGroup) view, enabled);
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    // 指定のクラスを持つ子どもを取得する
    public static View ViewInstanceOfChild(View view, Class cls) {
        // The cast throws ClassCastException for a view that is not a ViewGroup. Only direct
        // children are checked, against the exact runtime class, so subclasses do not match. The
        // loop does not stop at a match, so it returns the last matching child, or null if none
        // matches.
        ViewGroup parent = (ViewGroup) view;

        View child, return_view;

        return_view = null;
        for (int lp=0; lp<parent.getChildCount(); lp++) {
            child = parent.getChildAt(lp);
            if (child.getClass() == cls)
                return_view = child;
        }

        return return_view;
    }

    // FRG,ACTからViewを探す
    public static View ViewFindViewByID(Activity act, Fragment frg, int id)
    {
        // If both act and frg are given, the fragment's result replaces the activity's.
        // frg.getView() must already exist or a NullPointerException follows; with both null the
        // result is null.
        View view = null;

        if(act != null)
        {
            view = act.findViewById(id);
        }
        if(frg != null)
        {
            view = frg.getView().findViewById(id);
        }
        return view;
    }
    // 1つ目のURLを得る
    public static String firstURL(TextView target)
    {
        // Returns "" for a null view or one with no URL spans; otherwise it returns the URL of the
        // first span getUrls reports.
        if(null == target)
        {
            return "";
        }
        String s_url = "";
        URLSpan[] urls = target.getUrls();                  // テキスト中のURLSpanを取得する
        if (urls != null && urls.length > 0)
        {
            s_url = urls[0].getURL();
        }
        return s_url;
    }

    // EditText : OnEditorActionListener と TextWatcherの toggle
    public static void EditTextSetListener(EditText edit, TextView.OnEditorActionListener editor_listener, TextWatcher watcher)
    {
        // Pairs with EditTextRemoveListener, which clears the editor action listener completely by
        // setting null, but removes only the given watcher.
        edit.setOnEditorActionListener( editor_listener );
        edit.addTextChangedListener(watcher);
    }
    public static void EditTextRemoveListener(EditText edit, TextWatcher watcher)
    {
        edit.setOnEditorActionListener( null );
        edit.removeTextChangedListener(watcher);
    }

    // StringBuilder取得
    public static String EditText2String(EditText editable)
    {
        // The cast throws ClassCastException if the text is held in any Editable class other than
        // SpannableStringBuilder; the same holds for the overload below.
        return ((SpannableStringBuilder)editable.getText()).toString();
    }
    public static String EditTextEditable2String(Editable editable)
    {
        return ((SpannableStringBuilder)editable).toString();
    }

    // StringBuilder設定
    public static void EditTextSetText(EditText edit, TextView.OnEditorActionListener editor_listener, TextWatcher watcher, String text)
    {
        // The watcher is detached so this programmatic setText does not trigger it, then
        // reattached; the editor action listener ends up as editor_listener.
        EditTextRemoveListener( edit, watcher );
        edit.setText(text);
        EditTextSetListener(edit, editor_listener, watcher);
    }
}
