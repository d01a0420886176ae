/*
 * Shows the notice screen image: a bundled default is set once the view exists, and a logo bitmap
 * obtained from the shared TopImageManager singleton replaces it. The fragment registers itself as
 * the manager's observer and starts a load from onViewCreated and from every setUserVisibleHint
 * call that reports it visible with a view present; onDestroyView removes the registration.
 * Completion arrives in onTopImageManagerComplete, which hides the progress view, sets the bitmap
 * when data and bitmap are both non-null, then increments the manager's per-image count. Because
 * that handler dereferences getView() directly, unregistering in onDestroyView must stay paired
 * with the view's lifetime.
 */
package jp.selravo.thru.kansai.fragment.oshirase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.activity.top.TopImageData;
import jp.draralor.kikaku.jorudanstyle.activity.top.TopImageManager;
import jp.draralor.kikaku.jorudanstyle.activity.top.TopImageManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.selravo.thru.kansai.R;

/**
 * お知らせ画面Fragment
 */
public class APPOshiraseFragment extends Fragment implements TopImageManagerInterface {
    // デバッグ用ボタン連打数
    private static final int _DEBUG_COUNT = 20;

    // 検索条件
    private Calendar mSearchCalendar;
    private TimeType mSearchTimeType;
    private boolean mSearchIsNowTime;

    // デバッグ用ボタン連打数
    private int mDebugCount ;

    /**
     * @see android.support.v4.app.Fragment#onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // インフレータの受け取り
        View view = inflater.inflate(R.layout.app_fragment_oshirase, container, false);

        return view ;
    }

    /**
     * @see android.support.v4.app.Fragment#onViewCreated
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The default image is set before loading, so the view is never blank while waiting or
        // when the manager delivers nothing.
        ImageViewInit() ;

        SearchInit();

        TopImageLoadStart() ;
    }

    /**
     * @see android.support.v4.app.Fragment#onDestroyView
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        TopImageLoadStop() ;
    }

    /**
     * @see android.support.v4.app.Fragment#setUserVisibleHint
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser == false) {
            // このFragmentがユーザから見えない場合なにもしない
            return;
        }

        // A visibility hint can come before the view is created; loading then would let the
        // completion handler call findViewById on a null view.
        if (getView() == null) {
            // まだViewができていない場合なにもしない
            return;
        }

        // Every visible transition re-registers the observer and requests another load.
        TopImageLoadStart() ;
    }

    // --------------------------------------------------------------------------------------------------
    /**
     * TopImageLoad 開始.
     */
    private void TopImageLoadStart() {
        // ImageManager の設定とロード
        TopImageManager.getInstance().ObserverSet(this);
        TopImageManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());
    }

    /**
     * TopImageLoad 停止.
     */
    private void TopImageLoadStop() {
        // ImageManager の解除
        TopImageManager.getInstance().ObserverRemove(this);
    }

    // TopImageManager 処理完了
    @Override
    public void onTopImageManagerComplete() {
        // Hiding the progress view before the null checks guarantees it goes away on the
        // early-return paths too.
        View veiw_progress = getView().findViewById(R.id.progress) ;
        veiw_progress.setVisibility(View.GONE);

        TopImageData data = TopImageManager.getInstance().ImageDataGet() ;
        if (data == null) {
            LogManager.e("data is null.");
            return;
        }

        if (data.LogoImageBitmap == null) {
            LogManager.e("bitmap is null.");
            return;
        }

        // Reached only when both data and its bitmap are non-null; the count below is bumped only
        // on this path.
        ImageView view_oshirase = (ImageView)getView().findViewById(R.id.imageview_oshirase) ;
        view_oshirase.setImageBitmap(data.LogoImageBitmap);

        // 画像ごとのCount をインクリメント
        TopImageManager.getInstance().CntIncrement() ;
    }

    // --------------------------------------------------------------------------------------------------

    /**
     * ImageView の初期化
     */
    private void ImageViewInit() {
        // 初期画像の設定
        ImageView view_oshirase = (ImageView)getView().findViewById(R.id.imageview_oshirase) ;
        view_oshirase.setImageResource(R.drawable.img_oshirase_default);
    }

    /**
     * 検索Viewの初期化
     */
    private void SearchInit() {
    }
}
