/*
 * Tracks layout changes of one activity's content view at a time to decide whether the soft
 * keyboard is showing. start removes any earlier listener before it switches activities, and stop
 * removes the listener and drops the activity. When the activity implements
 * JDSKeyboardManagerInterface, it hears onShow or onHide on each layout pass. A single shared
 * instance holds this state.
 */
package jp.draralor.kikaku.jorudanstyle.common.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSKeyboardManager {

    private static final JDSKeyboardManager ourInstance = new JDSKeyboardManager();
    public static JDSKeyboardManager getInstance() {
        return ourInstance;
    }

    private JDSKeyboardManager() {
    }

    private Activity mActivity;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public void start(Activity activity){
        // Stopping must come before mActivity changes, because the listener is removed from the
        // current activity's content view, and after the change that view can no longer be
        // reached.
        ViewTreeObserverStop();
        mActivity = activity;
        ViewTreeObserverStart();
    }

    public void stop(){
        ViewTreeObserverStop();
        // The listener is removed before the activity is dropped, because removal needs the
        // activity to find its view.
        mActivity = null;
    }

    private View ActivityRootView(){
        if( mActivity == null)
            return null;
        return mActivity.findViewById(android.R.id.content);
    }

    private void ViewTreeObserverStart(){
        ViewTreeObserverStop();

        final View rootView = ActivityRootView();
        if( rootView==null )
            return;

        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                final View rootView = ActivityRootView();
                if( rootView==null )
                    return;

                // heightDiff is the window root height minus the content height, and defLimte is
                // the content's top offset. With root 1920, content 1794 and top 126, the diff of
                // 126 is at most 126, which means hide. A keyboard that shrinks the content to
                // 1094 gives 826, which means show.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                int defLimte = mActivity.getWindow().findViewById(android.R.id.content).getTop(); //ステータスバーとタイトルバー分の高さ

                LogManager.d(String.format("diff[%d] top[%d]",heightDiff,defLimte));

                // Runs on every layout pass, so onShow or onHide can repeat for an unchanged
                // state.
                if(heightDiff <= defLimte) {
                    LogManager.d("hide");

                    if( mActivity instanceof JDSKeyboardManagerInterface)
                        ((JDSKeyboardManagerInterface)mActivity).onHide();
                }
                else {
                    LogManager.d("show");

                    if( mActivity instanceof JDSKeyboardManagerInterface)
                        ((JDSKeyboardManagerInterface)mActivity).onShow();
                }
            }
        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Does nothing when no activity is set or no listener is registered.
     */
    private void ViewTreeObserverStop(){
        final View rootView = ActivityRootView();
        if( rootView==null )
            return;

        if( mLayoutListener==null )
            return;

        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mLayoutListener = null;
    }

}
