/*
 * Holds the downloaded company link list as a singleton and refreshes it in the background. update
 * starts an AsyncTask unless route company links are disabled or a load is already Processing. The
 * task runs CompanyLinkDataLoader off the main thread. In onPostExecute it replaces mList only
 * when the loader returned a list, then marks the state Complete. waitUpdateProcess polls that
 * state to block a caller until the load ends, and array hands out copies of mList.
 */
package jp.draralor.kikaku.jorudanstyle.common.company_link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class CompanyLinkDataManager {
    private static CompanyLinkDataManager ourInstance = new CompanyLinkDataManager();
    private Object mLockForState = new Object();
    private CommonUtil.State mState = CommonUtil.State.None;
    /**
     * Starts empty and keeps the last successful list whenever a later load returns null.
     */
    private List<CompanyLinkData> mList = new ArrayList<>();

    public static CompanyLinkDataManager getInstance () {
        return ourInstance;
    }

    private CompanyLinkDataManager() {
    }

    private CommonUtil.State State() {
        synchronized (mLockForState) {
            return mState;
        }
    }

    private void StateSet(CommonUtil.State aState) {
        synchronized (mLockForState) {
            mState = aState;
        }
    }

    /**
     * バックグラウンドで更新を開始する。処理中なら何もしない。
     */
    public void update(final Context context) {
        if (!JDSBuildConfig.isEnableRouteCompanyLink()) return;
        if (State() == CommonUtil.State.Processing) return;
        updateOnBackground(context);
    }

    /**
     * AsyncTaskで読み込みを実行する。
     */
    @SuppressLint("NewApi")
    private void updateOnBackground(final Context context) {
        AsyncTask<Void, Void, List<CompanyLinkData>> task = new AsyncTask<Void, Void, List<CompanyLinkData>>() {
            @Override
            protected void onPreExecute() {
                LogManager.d("start");
                // onPreExecute runs before executeOnExecutor returns, so the state is already
                // Processing by the time update returns.
                StateSet(CommonUtil.State.Processing);
            }

            @Override
            protected List<CompanyLinkData> doInBackground(Void... params) {
                CompanyLinkDataLoader loader = new CompanyLinkDataLoader();
                return loader.load(context);
            }

            @Override
            protected void onPostExecute(List<CompanyLinkData> result) {
                try {
                    LogManager.d("end");
                    // A null result means the download or parse failed, so the existing list is
                    // left in place.
                    if (result != null) {
                        mList = result;
                    }
                    StateSet(CommonUtil.State.Complete);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 更新処理が終わるまでwaitする。
     */
    public void waitUpdateProcess() {
        if (!JDSBuildConfig.isEnableRouteCompanyLink()) return;

        LogManager.d("start");
        int count = 0;
        while (true) {
            try {
                Thread.sleep(1);
                // A 1 ms sleep per pass and a limit of 10000 mean at least about ten seconds pass
                // before the timeout is logged. Any state other than Processing ends the wait at
                // once, including None when no update was started.
                if (count++ > 10000) {
                    LogManager.e("timeout.");
                } else {
                    if (State() == CommonUtil.State.Processing) {
                        continue;
                    } else {
                        LogManager.i("process is finish.");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }

            break;
        }
        LogManager.d("end");
    }

    /**
     * Returns a new list on each call, so callers may modify it without touching mList. When
     * CommonUtil.isListEmpty reports mList empty, a fresh empty list is returned.
     */
    public ArrayList<CompanyLinkData> array() {
        if (CommonUtil.isListEmpty(mList)) return new ArrayList<>();
        return new ArrayList<>(mList);
    }
}
