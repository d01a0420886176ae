package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * 読み仮名の正規化（表記揺れの吸収）
 *
 * Keeps reading → StringUtil.normalize(reading), so
 * "がっこう" and "かつこう" match. normalize() works on a background thread; getState() is
 * Processing until every started normalize() has finished.
 */
public class NormalizeYomiganaManager {
    /**
     * Created eagerly, so the map and counter exist before any caller asks for them.
     */
    private static NormalizeYomiganaManager ourInstance = new NormalizeYomiganaManager();

    public enum State {
        None,           // 待機中
        Processing,     // 正規化中
    }

    public static NormalizeYomiganaManager getInstance() {
        return ourInstance;
    }

    private NormalizeYomiganaManager() {
    }

    /**
     * Replaced as a whole when a normalize() finishes, so readers never see a map being filled.
     */
    private volatile HashMap<String, String> mMap = new HashMap<String, String>();
    /**
     * Guarded by this object's lock. It counts normalize() calls whose thread has not yet merged
     * its results.
     */
    private int mProcessingCount = 0;

    /**
     * Never null. Readings not normalized yet are missing.
     */
    public HashMap<String, String> getMap() {
        return mMap;
    }

    public synchronized State getState() {
        return (mProcessingCount > 0) ? State.Processing : State.None;
    }

    /**
     * Adds the normalized form of every reading in the list. The list is copied, so the caller
     * may change it afterwards.
     */
    public void normalize(ArrayList<String> yomiganaList) {
        if (yomiganaList == null) {
            return;
        }
        // Copied on the caller's thread before the worker starts, so later changes to the caller's
        // list do not reach the worker.
        final ArrayList<String> list = new ArrayList<String>(yomiganaList);

        // Counted before the thread starts, so getState() already reports Processing when
        // normalize() returns.
        synchronized (this) {
            mProcessingCount++;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> normalized = new HashMap<String, String>();
                for (String yomi : list) {
                    // Empty readings are skipped and never become keys.
                    if (StringUtil.isEmpty(yomi)) {
                        continue;
                    }
                    normalized.put(yomi, StringUtil.normalize(yomi));
                }

                synchronized (NormalizeYomiganaManager.this) {
                    // Copy, add, then swap, all under the lock. This way two workers finishing
                    // together cannot drop each other's entries. If a reading appears in both, the
                    // later merge wins.
                    HashMap<String, String> map = new HashMap<String, String>(mMap);
                    map.putAll(normalized);
                    mMap = map;
                    mProcessingCount--;
                }
                LogManager.d("normalized[" + normalized.size() + "]");
            }
        }).start();
    }
}
