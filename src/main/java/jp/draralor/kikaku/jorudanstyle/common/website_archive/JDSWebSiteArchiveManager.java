package jp.draralor.kikaku.jorudanstyle.common.website_archive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSNetworkUtilInterface;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.zip.JDSZipUtil;

/**
 * Webサイトのアーカイブ(オフライン表示用)管理。
 * Each key (APPCommonUtil.WEB_ARCHIVE_ID_*) has an online URL and, once downloaded, a local copy
 * unpacked from a zip into files/website_archive/KEY/ whose index.html is shown instead.
 * One download runs at a time; State() is Processing meanwhile.
 */
public class JDSWebSiteArchiveManager {
    private static JDSWebSiteArchiveManager ourInstance = new JDSWebSiteArchiveManager();

    public static JDSWebSiteArchiveManager getInstance() {
        return ourInstance;
    }

    private JDSWebSiteArchiveManager() {
        // The state starts as None, so the first Download is accepted.
        StateInit();
    }

    // アーカイブの保存先(内部ストレージ files/ 配下)
    private static final String ARCHIVE_DIR_NAME = "website_archive";
    // 表示の起点となるファイル
    private static final String ARCHIVE_INDEX_FILE_NAME = "index.html";


    /**
     * オンライン版のURL。末尾は "?" か "&"(呼び出し側がパラメータを続ける)。
     * Unknown keys give null.
     */
    public String PathOnlineURL(String key) {
        // Also null for an empty or null key, because OnlineURLResId returns INVALID_RESID for
        // both.
        int resId = OnlineURLResId(key);
        if (resId == CommonUtil.INVALID_RESID) {
            LogManager.w("unknown key[" + key + "]");
            return null;
        }
        return Context().getString(resId);
    }

    private int OnlineURLResId(String key) {
        // A switch on a null String throws NullPointerException, so null is handled first.
        if (key == null) {
            return CommonUtil.INVALID_RESID;
        }
        switch (key) {
            case APPCommonUtil.WEB_ARCHIVE_ID_MENU:   return R.string.url_web_archive_menu;
            case APPCommonUtil.WEB_ARCHIVE_ID_MENU1:  return R.string.url_web_archive_menu1;
            case APPCommonUtil.WEB_ARCHIVE_ID_MENU2:  return R.string.url_web_archive_menu2;
            case APPCommonUtil.WEB_ARCHIVE_ID_MENU3:  return R.string.url_web_archive_menu3;
            case APPCommonUtil.WEB_ARCHIVE_ID_MENU4:  return R.string.url_web_archive_menu4;
            case APPCommonUtil.WEB_ARCHIVE_ID_MENU5:  return R.string.url_web_archive_menu5;
            case APPCommonUtil.WEB_ARCHIVE_ID_GUIDE:  return R.string.url_web_archive_guide;
            case APPCommonUtil.WEB_ARCHIVE_ID_ENJOY:  return R.string.url_web_archive_site_enjoy;
        }
        return CommonUtil.INVALID_RESID;
    }

    /**
     * true when the archive of this key has been unpacked (its index.html exists).
     */
    public boolean PathArchiveIsEnable(String key) {
        File dir = ArchiveDir(key);
        if (dir == null) {
            return false;
        }
        // isFile means a directory named index.html does not count. Only the index file is
        // checked, not the rest of the archive.
        return new File(dir, ARCHIVE_INDEX_FILE_NAME).isFile();
    }

    /**
     * アーカイブのディレクトリ(絶対パス、末尾に "/" なし)。
     * Null for an invalid key.
     */
    public String PathArchive(String key) {
        File dir = ArchiveDir(key);
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * Keys come from web pages (jstyle://WebSiteArchiveDownload?id=), so a key that could leave
     * the archive directory is refused.
     */
    private File ArchiveDir(String key) {
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        // Rejecting separators and "." / ".." keeps the result a direct child of the archive root.
        // For example, "../x" or "a/b" gives null.
        if (key.contains("/") || key.contains("\\") || key.equals(".") || key.equals("..")) {
            LogManager.w("invalid key[" + key + "]");
            return null;
        }
        // The key is not checked against OnlineURLResId. Any other name that passes the test above
        // gets a directory.
        return new File(ArchiveRoot(), key);
    }

    private File ArchiveRoot() {
        return new File(Context().getFilesDir(), ARCHIVE_DIR_NAME);
    }

    private Context Context() {
        return JDSApplicationManager.getInstance().getApplicationContext();
    }


    /**
     * Downloads the zip at zipURL and unpacks it as the archive of key, replacing the old one only
     * when the new one is complete. Progress goes to the observer from the download thread, the
     * result on the main thread. Ignored while another download is running (the observer set last
     * receives that one's progress and result).
     */
    public void Download(final String key, final String zipURL) {
        // A request made while another download runs gets no NotifyComplete of its own.
        if (State() == CommonUtil.State.Processing) {
            LogManager.i("processing...");
            return;
        }

        final File dir = ArchiveDir(key);
        // The state is not changed here, so a bad request never blocks later downloads.
        if (dir == null || StringUtil.isEmpty(zipURL)) {
            LogManager.e("invalid request. key[" + key + "] url[" + zipURL + "]");
            // Reported after returning, on the main thread, as for a real download.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NotifyComplete(false);
                }
            });
            return;
        }

        // Set before the task starts, so a second Download right after this one is refused.
        StateSet(CommonUtil.State.Processing);

        // For key KEY, the zip is cache/website_archive_KEY.zip and the work directory is
        // files/website_archive/KEY.tmp, next to the final directory.
        final File zipFile = new File(Context().getCacheDir(), ARCHIVE_DIR_NAME + "_" + key + ".zip");
        final File tmpDir = new File(ArchiveRoot(), key + ".tmp");

        // Runs on the thread pool rather than the serial default executor, so it does not queue
        // behind other AsyncTasks.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    JDSNetworkUtilInterface progress = new JDSNetworkUtilInterface() {
                        @Override
                        public void onDownloadProgress(int loaded, int total) {
                            NotifyProgress(loaded, total);
                        }
                    };
                    // If the download fails, the old archive and tmpDir are left as they were.
                    if (!JDSNetworkUtil.downloadFile(progress, zipURL, zipFile)) {
                        return Boolean.FALSE;
                    }

                    // 作業ディレクトリに解凍
                    DeleteIfExists(tmpDir);
                    // Unpacking into tmpDir instead of dir keeps the old archive usable until the
                    // new one passes the index.html check. tmpDir is cleared first so files from
                    // an earlier run do not mix in.
                    if (!JDSZipUtil.uncompress(zipFile, tmpDir)) {
                        LogManager.e("uncompress failed.");
                        DeleteIfExists(tmpDir);
                        return Boolean.FALSE;
                    }
                    // The index must be at the top of the zip, because PathArchiveIsEnable looks
                    // only there.
                    if (!new File(tmpDir, ARCHIVE_INDEX_FILE_NAME).isFile()) {
                        LogManager.e("no " + ARCHIVE_INDEX_FILE_NAME + " in archive.");
                        DeleteIfExists(tmpDir);
                        return Boolean.FALSE;
                    }

                    // 旧アーカイブと入れ替え
                    DeleteIfExists(dir);
                    // The old archive is already deleted at this point. If the rename fails, the
                    // key is left with no archive, and PathArchiveIsEnable returns false.
                    if (!tmpDir.renameTo(dir)) {
                        LogManager.e("rename failed.");
                        DeleteIfExists(tmpDir);
                        return Boolean.FALSE;
                    }
                    return Boolean.TRUE;
                } finally {
                    // Runs on every path, including early returns and exceptions, so no zip is
                    // left in the cache.
                    DeleteIfExists(zipFile);
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Complete is set before the observer runs, so a page reload from the callback
                // already sees the new state.
                StateSet(CommonUtil.State.Complete);
                // A null result counts as failure.
                NotifyComplete(success != null && success);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void DeleteIfExists(File f) {
        if (f.exists()) {
            FileUtil.delete(f);
        }
    }

    /**
     * Called on the download thread, not the main thread.
     */
    private void NotifyProgress(int readByte, int byteSize) {
        JDSWebSiteArchiveManagerInterface observer = Observer();
        if (observer != null) {
            observer.onDownloadProgress(readByte, byteSize);
        }
    }

    private void NotifyComplete(boolean success) {
        // The observer is read once, so replacing it during the call does not affect this
        // delivery. Exceptions thrown by the observer are caught here.
        JDSWebSiteArchiveManagerInterface observer = Observer();
        if (observer != null) {
            try {
                observer.onDownloadComplete(success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // Observer
    private volatile JDSWebSiteArchiveManagerInterface mObserver;
    /**
     * Only one observer is held. Setting a new one replaces the old one, and null stops all
     * notifications.
     */
    public void ObserverSet(JDSWebSiteArchiveManagerInterface obj) {
        mObserver = obj;
    }
    public JDSWebSiteArchiveManagerInterface Observer() {
        return mObserver;
    }

    // state
    private volatile CommonUtil.State mState;
    private void StateInit() {
        mState = CommonUtil.State.None;
    }
    private void StateSet(CommonUtil.State value) {
        mState = value;
    }
    public CommonUtil.State State() {
        return mState;
    }
}
