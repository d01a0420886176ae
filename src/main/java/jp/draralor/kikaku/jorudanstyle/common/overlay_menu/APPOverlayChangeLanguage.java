/*
 * Shows a hidden overlay with three language rows and reports the tapped row to an
 * APPOverlayMenuInterface observer. The layout is inflated and the row listeners are wired at
 * construction. start then supplies the observer. VisibleFadeIn disables the host Activity's
 * content view and fades the overlay in. VisibleFadeOut, or close without any animation, hides the
 * overlay and re-enables that content, which can only be found when the observer is an Activity.
 */
package jp.draralor.kikaku.jorudanstyle.common.overlay_menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

/**
 * 言語切り替えダイアログ
 */

public class APPOverlayChangeLanguage extends LinearLayout {
    /**
     * Fade length in milliseconds when passed to VisibleFadeIn or VisibleFadeOut, since
     * AlphaAnimation.setDuration takes milliseconds.
     */
    public static final int ANIM_DURATION = 150;

    /**
     * Passed to the observer's onSelect: rows layout_1, layout_2 and layout_3 map to Japanese,
     * English and Default in that order.
     */
    public enum Type {
        Japanese,
        English,
        Default,
    }

    /**
     * The shown code only ever sets this to State.None: in start and when either fade ends.
     */
    private CommonUtil.State mState;
    /**
     * Receives row selections and, when it is an Activity, supplies the content view to disable;
     * it stays null until start is called.
     */
    private APPOverlayMenuInterface mObserver;


    public APPOverlayChangeLanguage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APPOverlayChangeLanguage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public APPOverlayChangeLanguage(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view (true) makes the rows children of the overlay, so findViewById in
        // UIInit finds them.
        inflater.inflate(R.layout.app_layout_overlay_change_language, this, true);

        setVisibility(View.GONE);
        UIInit();
    }

    /**
     * 開始
     * @param activity
     */
    public void start(APPOverlayMenuInterface activity){
        // A null observer returns early and leaves the previous observer and state as they were.
        if (activity == null) {
            return;
        }
        mObserver = activity;
        StateSet(CommonUtil.State.None);

        // Re-applies backgrounds and listeners; the listeners read mObserver at tap time, so the
        // observer set above receives selections.
        UIInit();
    }

    /**
     * 閉じる
     */
    public void close(){
        // Already hidden or gone means nothing to do; otherwise the overlay is hidden at once,
        // without a fade.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        VisibleFadeOutOnAnimationEnd();
    }

    public CommonUtil.State State(){
        return mState;
    }

    public void StateSet(CommonUtil.State state){
        this.mState = state;
    }


    /**
     * UIを初期化
     */
    private void UIInit(){
        int bgColor = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_base);
        int highlightColor = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_1), bgColor, highlightColor, 3, UIUtil.CournerRadius(), 0, 0 );
        // Each tap forwards its row's Type to whatever mObserver holds at that moment.
        findViewById(R.id.layout_1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mObserver.onSelect(Type.Japanese);
            }
        });
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_2), bgColor, highlightColor, 0.0f, 0, 0 );
        findViewById(R.id.layout_2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mObserver.onSelect(Type.English);
            }
        });
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_3), bgColor, highlightColor, 0.0f, 0, 0 );
        findViewById(R.id.layout_3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mObserver.onSelect(Type.Default);
            }
        });
    }

    /**
     * ContentView
     */
    private View UILayoutContentView(){
        // Returns null unless the observer is an Activity, and both fades then skip toggling the
        // content.
        if (!(mObserver instanceof Activity)) {
            return null;
        }
        return ((Activity)mObserver).findViewById(R.id.layout_content);
    }

    /**
     * 表示 フェードイン
     */
    public void VisibleFadeIn(int duration) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration);
        // fillAfter keeps alpha at 1.0 until onAnimationEnd clears the animation.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                StateSet(CommonUtil.State.None);
                // Removing the finished animation drops the held transformation, and the view
                // stays VISIBLE at full opacity.
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Disables the host content recursively so it takes no input while the overlay is shown.
        if (UILayoutContentView() != null) {
            UIUtil.ViewGroupSetEnabledRecursive((ViewGroup) UILayoutContentView(), false);
        }
        // Must be made visible before startAnimation, since a GONE view is not drawn and the fade
        // would not show.
        setVisibility(View.VISIBLE);
        startAnimation(anim);

    }

    /**
     * 非表示 フェードアウト
     */
    public void VisibleFadeOut(int duration) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(duration);
        // fillAfter holds alpha at 0 until the end handler hides the view, so it does not flash
        // back to full opacity.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Same ending as close: reset state, clear the animation, hide, re-enable content.
                VisibleFadeOutOnAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    /**
     * 非表示 終了処理
     */
    private void VisibleFadeOutOnAnimationEnd(){
        StateSet(CommonUtil.State.None);
        clearAnimation();

        setVisibility(View.GONE);

        // Re-enables what VisibleFadeIn disabled; this again needs an Activity observer.
        if (UILayoutContentView() != null) {
            UIUtil.ViewGroupSetEnabledRecursive((ViewGroup) UILayoutContentView(), true);
        }

    }



}
