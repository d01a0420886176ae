/*
 * Shows the ktp screen's image: it starts with a default drawable and switches to the logo bitmap
 * that the shared TopImageManager loads. The fragment registers as the manager's observer and asks
 * for a load when its view is created and again on each visible hint while a view exists. The
 * observer is removed when the view is destroyed. The completion callback hides the progress
 * indicator and displays the bitmap when one is present.
 */
package jp.selravo.thru.kansai.fragment.ktp;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class APPKtpFragment extends Fragment implements TopImageManagerInterface {

    private TimeType mSearchTimeType;
    private Calendar mSearchCalendar;
    private boolean mSearchIsNowTime;
    private static final int _DEBUG_COUNT = 20;
    private int mDebugCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated unattached; the container is used only for layout parameters.
        View view = inflater.inflate(R.layout.app_fragment_ktp, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() is first usable here, which ImageViewInit needs, and the default image is set
        // before the load is started.
        ImageViewInit();
        SearchInit();
        TopImageLoadStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TopImageLoadStop();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (!visible)
            return;
        // With no view yet, the load is left to onViewCreated.
        if (getView() == null)
            return;

        TopImageLoadStart();
    }

    private void TopImageLoadStart() {
        // Set before load so the completion callback can reach this fragment.
        TopImageManager.getInstance().ObserverSet(this);
        TopImageManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());
    }

    private void TopImageLoadStop() {
        // Removes this fragment from the observers so callbacks stop once the view is gone.
        TopImageManager.getInstance().ObserverRemove(this);
    }

    private void ImageViewInit() {
        ((ImageView)(getView().findViewById(R.id.imageview_ktp))).setImageResource(R.drawable.img_ktp_default);
    }

    private void SearchInit() {
    }

    @Override
    public void onTopImageManagerComplete() {
        // The indicator is hidden ahead of the checks, so even a failed load clears it and the
        // default image remains.
        getView().findViewById(R.id.progress).setVisibility(View.GONE);
        TopImageData data = TopImageManager.getInstance().ImageDataGet();
        if (data == null) {
            LogManager.e("data is null.");
            return;
        }
        if (data.LogoImageBitmap == null) {
            LogManager.e("bitmap is null.");
            return;
        }
        ((ImageView)(getView().findViewById(R.id.imageview_ktp))).setImageBitmap(data.LogoImageBitmap);
        // Raised only after the bitmap has been placed in the view.
        TopImageManager.getInstance().CntIncrement();
    }
}
