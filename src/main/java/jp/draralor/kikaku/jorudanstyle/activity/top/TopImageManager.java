/*
 * Keeps the single top image the app shows, loaded in the background from the list
 * TopImageDataLoader returns. load marks the manager Processing and fetches the list without
 * bitmaps on an AsyncTask worker. It picks the entry at the stored counter, downloads only that
 * logo and stores it, then on the UI thread marks Complete and notifies the one registered
 * observer. Readers get copies through ImageDataGet, and the image and the counter are each
 * guarded by their own lock.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;

public class TopImageManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TopImageManager ourInstance = new TopImageManager();

    public static TopImageManager getInstance() {
        return ourInstance;
    }

    private TopImageManager() {
        init();
    }

    private void init() {
        LogManager.i("");

        mLockForImage   = new Object();
        mImage          = new TopImageData();

        mLockForCnt     = new Object();
        mCnt            = 0;

        StateInit();
    }

    public void load(final Context context) {

        // A second call while a load is running returns at once; the running load's completion
        // still notifies the observer.
        if (State() == CommonUtil.State.Processing) {
            LogManager.i("processing...");
            return;
        }
        StateSet(CommonUtil.State.Processing);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(final Void... param) {
                final int maxLenWidth = 1024;
                TopImageDataLoader loader = new TopImageDataLoader();
                // Bitmaps are not fetched here, so no entry is dropped from the list and only the
                // chosen logo is downloaded.
                final List<TopImageData> datas = loader.load(context, false, maxLenWidth);
                if (CommonUtil.isListEmpty(datas)) {
                    LogManager.d("list is empty.");
                    return Boolean.TRUE;
                }

                int cnt = TopImageManager.getInstance().Cnt();
                // The stored counter passes through roundInt with bounds 0 and size minus one, and
                // the result is written back and used as the list index.
                cnt = CommonUtil.roundInt(cnt, 0, datas.size() - 1);
                TopImageManager.getInstance().CntSet(cnt);

                final TopImageData data = datas.get(cnt);
                // An entry without a logo hash has no URL; the stored image is then left as it
                // was.
                if (StringUtil.isEmpty(data.LogoImageUrl)) {
                    LogManager.e("image URL is empty.");
                    return Boolean.TRUE;
                }

                final String url2 = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, maxLenWidth);
                data.LogoImageBitmap = JDSImageManager.getInstance().LoadSync(url2);
                TopImageManager.getInstance().ImageDataSet(data);

                // Every path returns TRUE, so onPostExecute behaves the same whether or not an
                // image was stored.
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                try {
                    // Runs on the UI thread, so the observer callback may touch views. State is
                    // set before the callback, so it stays Complete even if the callback throws.
                    TopImageManager.getInstance().StateSet(CommonUtil.State.Complete);
                    if (TopImageManager.getInstance().Observer() != null) {
                        TopImageManager.getInstance().Observer().onTopImageManagerComplete();
                    }
                } catch (Exception e) {
                }
            }
        }.execute();
    }


    // data
    private TopImageData mImage;
    private Object mLockForImage;

    /**
     * Returns a copy so callers cannot replace fields of the stored entry, though the Bitmap
     * inside is shared. Before any load finishes, every field is null.
     */
    public TopImageData ImageDataGet() {
        synchronized (mLockForImage) {
            final TopImageData obj = new TopImageData(this.mImage);
            return obj;
        }
    }

    private void ImageDataSet(final TopImageData image) {
        synchronized (mLockForImage) {
            this.mImage = image;
        }
    }


    public int Cnt() {
        synchronized (mLockForCnt) {
            return mCnt;
        }
    }

    private void CntSet(int value) {
        synchronized (mLockForCnt) {
            mCnt = value;
        }
    }

    public void CntIncrement() {
        synchronized (mLockForCnt) {
            mCnt += 1;
        }
    }

    /**
     * Index of the entry the next load shows. It starts at 0 and callers advance it with
     * CntIncrement.
     */
    private int mCnt;
    private Object mLockForCnt;


    // Observer
    private TopImageManagerInterface mObserver;
    /**
     * Only one observer is held; setting a new one replaces the previous.
     */
    public void ObserverSet(TopImageManagerInterface obj) {
        mObserver = obj;
    }
    public TopImageManagerInterface Observer() {
        return mObserver;
    }
    /**
     * Clears the observer only while it is obj, so a page going away leaves the registration of
     * a page that took the slot over.
     */
    public void ObserverRemove(TopImageManagerInterface obj) {
        if (mObserver == obj) {
            mObserver = null;
        }
    }

    // state
    private CommonUtil.State mState;
    private void StateInit() {
        mState = CommonUtil.State.None;
    }
    private void StateSet(CommonUtil.State value) {
        mState = value;
    }
    private CommonUtil.State State() {
        return mState;
    }

}
