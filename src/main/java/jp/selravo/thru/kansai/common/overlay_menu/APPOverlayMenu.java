/*
 * Hosts a menu panel that stays hidden until VisibleFadeIn shows it over the host screen. Taps on
 * its rows send AppInfo, Setting or TOS to the observer passed to start. While the menu is
 * visible, the activity's layout_content tree is disabled. VisibleFadeOut, or close without any
 * animation, hides the menu and enables that tree again through one shared routine. That tree can
 * be reached only when the observer is itself an Activity.
 */
package jp.selravo.thru.kansai.common.overlay_menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.selravo.thru.kansai.R;

/**
 * オーバレイメニュー
 */
public class APPOverlayMenu extends LinearLayout {

    /** アニメーション時間 */
    public static final int ANIM_DURATION = 150;

    /** 状態 */
    private CommonUtil.State mState;

    /** Observer */
    private APPOverlayMenuInterface mObserver;

    /**
     * Values passed to the observer's onSelect; the row listeners in this class send only AppInfo,
     * Setting and TOS.
     */
    public enum Type
    {
        Information,
        Weather,
        AppInfo,
        Setting,
        Guide,
        TOS,
    }

    public APPOverlayMenu(Context context) {
        super(context);
        init(context);
    }

    public APPOverlayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APPOverlayMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by every constructor: it inflates the menu into this view, hides it, and wires the
     * rows, whose listeners call whatever observer start has stored.
     */
    public void init(Context context){
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_layout_overlay_menu, this, true);

        this.setVisibility(View.GONE);

        //UI初期化
        UIInit();

    }

    /**
     * A null observer is ignored, which keeps any earlier observer and state; otherwise the state
     * is reset and the rows are styled and wired again.
     */
    public void start(APPOverlayMenuInterface observer) {
        if (observer == null) {
            return;
        }

        mObserver = observer;

        StateSet(CommonUtil.State.None);

        //UI初期化
        UIInit();
    }

    /**
     * Hides at once without a fade, and only when visible, so closing an already hidden menu does
     * not touch the state or the content tree.
     */
    public void close() {

        if (this.getVisibility() != View.VISIBLE) {
            return;
        }

        //非表示
        VisibleFadeOutOnAnimationEnd();
    }

    public CommonUtil.State State() {
        return mState;
    }

    public void StateSet(CommonUtil.State state) {
        mState = state;
    }

	/**
	 * UI初期化
	 */
	private void UIInit() {

		//背景角丸（1つ目）
		UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_3),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_base),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                3,
                UIUtil.CournerRadius(),0,0);

        //クリック処理（1つ目）
        findViewById(R.id.layout_3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mObserver.onSelect(Type.AppInfo);
            }
        });

        //背景角丸（2つ目）
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_4),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_base),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                0.0F,
                0,0);

        //クリック処理（2つ目）
        findViewById(R.id.layout_4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mObserver.onSelect(Type.Setting);
            }
        });

        //背景角丸（3つ目）
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_6),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_base),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                12,
                UIUtil.CournerRadius(),0,0);

        //クリック処理（3つ目）
        findViewById(R.id.layout_6).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mObserver.onSelect(Type.TOS);
            }
        });


	}

    /**
     * コンテンツ
     *
     * @return
     */
    private View UILayoutContentView() {
        // Also returns null before start, since a null observer is not an Activity; callers check
        // for null and then skip the enable or disable step.
        if (!(mObserver instanceof Activity)) {
            return null;
        }

        return ((Activity)mObserver).findViewById(R.id.layout_content);
    }

    /**
     * フェードイン
     *
     * @param duration
     */
    public void VisibleFadeIn(int duration) {
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                //状態変更
                StateSet(CommonUtil.State.None);

                // Clearing does not change the look here, because the fade ends fully opaque,
                // which is the same as no animation.
                clearAnimation();
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });

        //無効
        if (UILayoutContentView() != null) {
            // Disables the whole content tree behind the menu so its views stop responding until
            // the menu is hidden again.
            UIUtil.ViewGroupSetEnabledRecursive((ViewGroup) UILayoutContentView(), false);
        }

        //表示
        setVisibility(View.VISIBLE);

        // Visibility is set first because a GONE view is not drawn, so the fade would not be seen.
        startAnimation(anim);
    }

    /**
     * フェードアウト
     *
     * @param duration
     */
    public void VisibleFadeOut(int duration) {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                // All hiding work waits for the fade to end, so the menu stays on screen while it
                // fades.
                VisibleFadeOutOnAnimationEnd();
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });

        startAnimation(anim);
    }

    private void VisibleFadeOutOnAnimationEnd() {
        //状態変更
        StateSet(CommonUtil.State.None);

        // Clearing drops the fill-after alpha, which on its own would show the menu fully opaque
        // again; hiding it right after prevents that.
        clearAnimation();

        //非表示
        setVisibility(View.GONE);

        //有効
        if (UILayoutContentView() != null) {
            // Undoes the recursive disable done by VisibleFadeIn.
            UIUtil.ViewGroupSetEnabledRecursive((ViewGroup) UILayoutContentView(), true);
        }
    }

}
