/*
 * A WebView that drives a SwipeRefreshLayout pull-to-refresh. SwipeInit attaches the layout, an
 * overscroll that hits an edge enables swiping, lifting the finger disables it again, and a
 * refresh reloads the page. Until SwipeInit stores a layout, every swipe hook returns without
 * effect.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import jp.draralor.kikaku.jorudanstyle.R;

/**
 * WebView拡張
 * 	Swipe対応
 */

public class JDSWebView extends WebView {

	public JDSWebView(Context context) {
		super(context);
	}

	public JDSWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JDSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Clamping on either axis means the content has hit an edge, and only then is the pull
		// gesture allowed to reach the refresh layout.
		if (clampedX || clampedY) {
			// 最上画面・最下画面にいるのでSwipeActiveにする
			if (mSwipe == null) return;
			mSwipe.setEnabled(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP :
			// Touchが終ったら、スワイプをInActive
			if (mSwipe == null) break;
			mSwipe.setEnabled(false);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private SwipeRefreshLayout mSwipe;
	public void SwipeInit(SwipeRefreshLayout swipe) {
		// For the KOBEKankyo build target the layout is never stored, so the view has no
		// pull-to-refresh.
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBEKankyo) return;

		mSwipe = swipe;
		mSwipe.setColorSchemeResources(R.color.color_blue3);
		mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.YukariPass
						&& JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.WMG2021) {
					// ゆかりパス・WMG2021の時はキャッシュクリアしない
					clearCache(true);
				}
				reload();
			}
		});
	}

	public void SwipeSetRefreshing(boolean refreshing) {
		if (mSwipe == null) return;
		// The spinner state is changed only when it differs from the requested one.
		if (!refreshing) {
			if (mSwipe.isRefreshing()) mSwipe.setRefreshing(refreshing);
		} else {
			if (!mSwipe.isRefreshing()) mSwipe.setRefreshing(refreshing);
		}
	}
}
