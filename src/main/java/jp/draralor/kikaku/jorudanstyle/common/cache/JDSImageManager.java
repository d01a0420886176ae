/*
 * Loads images by URL, downloading and decoding them into Bitmaps that are kept in a shared
 * byte-bounded LRU cache. LoadSync does the whole job on the calling thread. LoadAsync answers at
 * once from the cache; on a miss, it records the listener in mLoadMap and starts one LoadTask per
 * URL. Later requests for a URL still loading join its listener list. When the task finishes,
 * every waiting listener gets the same result on the main thread and the URL entry is removed. Two
 * locks guard the cache and the pending-load map separately.
 */
package jp.draralor.kikaku.jorudanstyle.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * 画像の読み込みを一元管理
 * Loadで取得できたBitmapはJDSImageManager内のキャッシュに保存される
 * 同じURLの読み込みが実行中のときはリスナーを追加し、読み込み完了時にまとめて通知する
 */
public class JDSImageManager {
    /** 最小キャッシュサイズ */
    private static final int MIN_CACHE_SIZE = 3* 1024 * 1024;

    /** 画像サイズ指定パラメータ(アイコン) */
    public static final int SIZE_ICON = 96;
    /** 画像サイズ指定パラメータ(サムネイル) */
    public static final int SIZE_THUMB = 128;
    /** 画像サイズ指定パラメータ(標準) */
    public static final int SIZE_NORMAL = 640;
    /** 画像サイズ指定パラメータ(高解像度) */
    public static final int SIZE_HIGH = 1024;

    /** ダウンロードリトライ間隔 */
    private static final int RETRY_INTERVAL = 10; // milliseconds
    /** ダウンロードリトライ回数 */
    private static final int RETRY_MAX = 3;

    /**
     * Eagerly created singleton, so the cache is sized once when the class loads.
     */
    private static final JDSImageManager ourInstance = new JDSImageManager();

    public static JDSImageManager getInstance() {
        return ourInstance;
    }

    private JDSBitmapCache mCache;
    /**
     * Serializes cache access, because LoadSync can run on any thread while LoadTask writes from
     * the main thread.
     */
    private Object mLockForCache;
    /** 読み込み中 URL-リスナー */
    private HashMap<String,List<JDSImageManagerListener>> mLoadMap;
    /**
     * Guards mLoadMap between LoadAsync and onPostExecute.
     */
    private Object mLockForLoadMap;

    private JDSImageManager() {
        init();
    }

    private void init() {
        // The unit is bytes because JDSBitmapCache measures entries with getByteCount. For
        // example, a 256 MB heap gives 32 MB, while a 16 MB heap gives 2 MB, which is raised to
        // the 3 MB floor.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        if (cacheSize < MIN_CACHE_SIZE) {
            LogManager.w("cache size is min.");
            cacheSize = MIN_CACHE_SIZE;
        }
        LogManager.i(String.format("cache size %.2f[MB]", ((float)cacheSize)/(1024*1024)));
        mCache = new JDSBitmapCache(cacheSize);
        mLockForCache = new Object();
        mLoadMap = new HashMap();
        mLockForLoadMap = new Object();
    }

    public void evictAll() {
        if (mCache == null) {
            return;
        }
        LogManager.w("");
        synchronized (mLockForCache) {
            mCache.evictAll();
        }
    }

    // キャッシュからの読み込み
    private Bitmap CacheGet(String url) {
        Bitmap bitmap = null;
        synchronized (mLockForCache) {
            bitmap = mCache.get(url);
        }
        return bitmap;
    }

    // キャッシュへの書き込み
    private void CacheSet(String url, Bitmap bitmap) {
        if(bitmap == null) {
            return;
        }
        synchronized (mLockForCache) {
            // An existing entry is kept and not replaced, so when two loads of the same URL race,
            // the first bitmap stored wins.
            if(mCache.get(url) == null) {
                mCache.put(url, bitmap);
            }
        }
    }

    /**
     * 画像サイズ指定URLの作成
     * @param url 元のURL
     * @param size 画像サイズ
     */
    public static String URLAddSizeParam(String url, int size) {
        // Appends with "&", so the URL must already carry a query string. For example, "...?id=1"
        // with 128 becomes "...?id=1&size=128x128".
        url += "&size="+size+"x"+size;
        return url;
    }

    // 画像読み込み(リトライ有り)
    private byte[] LoadInner(String url) {
        // Makes at most RETRY_MAX (3) attempts and returns the first non-null download. It sleeps
        // RETRY_INTERVAL ms after each failure, including the last, and returns null if every
        // attempt fails.
        byte[] data = null;
        int retry = RETRY_MAX;
        for(int i =0; i < retry; i++) {
            data = JDSNetworkUtil.getByteArrayFromURL(url);
            if(data != null) {
                break;
            }
            try {
                Thread.sleep(RETRY_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 画像読み込み(同期)
     * @param url ロード先URL
     * @return Bitmap
     */
    public Bitmap LoadSync(final String url) {
        // Blocks the caller through download and retries on a cache miss. It bypasses mLoadMap, so
        // it can download a URL that LoadAsync is already fetching.
        Bitmap bitmap = CacheGet(url);
        if(bitmap != null) {
            return bitmap;
        }
        LogManager.d(url);
        final byte[] data = LoadInner(url);
        if(data == null) {
            LogManager.e("data is null.");
            return null;
        }
        try {
            // Decoding failures, including OutOfMemoryError, are logged and leave bitmap null, so
            // the caller gets null and nothing is cached.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (OutOfMemoryError e) {
            LogManager.e("OutOfMemoryError");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(bitmap == null) {
            LogManager.e("bitmap decode error.");
            return  null;
        }
        CacheSet(url, bitmap);
        return bitmap;
    }

    /**
     * 画像読み込み(非同期)
     * invoke on MainThread
     * @param url ロード先URL
     * @param listener 読み込み完了リスナー
     */
    public void LoadAsync(final String url, final JDSImageManagerListener listener) {
        // With a null listener no load starts at all. An empty URL or a cache hit calls back
        // synchronously on the calling thread.
        if(listener == null) {
            LogManager.e("listener is null");
            return;
        }
        if(StringUtil.isEmpty(url)) {
            LogManager.e("URL is empty.");
            listener.OnLoadFinished(null);
            return;
        }
        Bitmap bitmap = CacheGet(url);
        if(bitmap != null) {
            listener.OnLoadFinished(bitmap);
            return;
        }
        synchronized (mLockForLoadMap) {
            List<JDSImageManagerListener> l = mLoadMap.get(url);
            // A non-empty list means a LoadTask for this URL is already running, so the listener
            // just waits on that task's result.
            if(!CommonUtil.isListEmpty(l)) {
                // 読み込み実行中
                l.add(listener);
            } else {
                // 実行開始
                mLoadMap.put(url, new ArrayList<JDSImageManagerListener>(Arrays.asList(listener)));
                // THREAD_POOL_EXECUTOR lets downloads for different URLs run in parallel instead
                // of on AsyncTask's serial default.
                new LoadTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    // 画像読み込みタスク
    private class LoadTask extends AsyncTask<Object,Object,Bitmap> {

        private String mURL;

        public LoadTask(String url) {
            mURL = url;
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            LogManager.d(mURL);
            byte[] data = LoadInner(mURL);
            if(data == null) {
                LogManager.e("data is null.");
                return null;
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e) {
                LogManager.e("OutOfMemoryError");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed load is not cached, so the next request for this URL tries the network
            // again.
            if(bitmap != null) {
                CacheSet(mURL, bitmap);
            }
            // Listeners are notified before the entry is removed, and all of them, including any
            // that joined while loading, receive the same bitmap or null.
            synchronized (mLockForLoadMap) {
                List<JDSImageManagerListener> listeners = mLoadMap.get(mURL);
                for (int i = 0; i < CommonUtil.getListSize(listeners); i++) {
                    listeners.get(i).OnLoadFinished(bitmap);
                }
                // Removing the entry lets a later request for this URL start a fresh task instead
                // of waiting on a finished one.
                mLoadMap.remove(mURL);
            }
        }
    }
}
