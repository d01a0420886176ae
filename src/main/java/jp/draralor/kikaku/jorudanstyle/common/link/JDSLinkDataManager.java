/*
 * Process-wide holder of the link feed. update starts a background load with JDSLinkDataLoader
 * unless the build config disables link data or a load is already running, and the result is
 * stored when the load completes. waitUpdateProcess lets a caller block until that load ends, and
 * header and elements read the stored data. mState, guarded by mLockForState, moves from None to
 * Processing to Complete across threads.
 */
package jp.draralor.kikaku.jorudanstyle.common.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSLinkDataManager {

    private static JDSLinkDataManager ourInstance = new JDSLinkDataManager();

    public static JDSLinkDataManager getInstance() {
        return ourInstance;
    }

    private Object mLockForState = new Object();
    private CommonUtil.State mState = CommonUtil.State.None;

    private void StateSet(CommonUtil.State state){
        synchronized (mLockForState) {
            mState = state;
        }
    }

    private CommonUtil.State State(){
        synchronized (mLockForState){
            return mState;
        }
    }

    private JDSLinkDataManager() {
    }

    /**
     * Replaced on every finished load, with null after a failed one, and header and elements then
     * return null.
     */
    private JDSLinkData mLinkData = null;

    public void update(Context context){
        if ( ! JDSBuildConfig.isEnableLinkData() ) {
            return ;
        }
        // Skips a new load while one runs, so at most one task started here is active.
        if (State() == CommonUtil.State.Processing) {
            return;
        }
        updateOnBackground(context);
    }

    @SuppressLint("NewApi")
    private void updateOnBackground(final Context context){
        AsyncTask task = new AsyncTask<Void, Void, JDSLinkData>() {
            @Override
            protected void onPreExecute() {
                LogManager.d("start");
                // executeOnExecutor runs onPreExecute on the calling thread before it returns, so
                // the state is already Processing when update returns.
                StateSet(CommonUtil.State.Processing);
            }

            @Override
            protected JDSLinkData doInBackground(Void... voids) {
                return new JDSLinkDataLoader().load(context);
            }

            @Override
            protected void onPostExecute(JDSLinkData result) {
                try {
                    LogManager.d("end");
                    mLinkData = result;
                    // Complete is set whether or not the load succeeded.
                    StateSet(CommonUtil.State.Complete);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Must run off the main thread: onPostExecute runs on the main thread, so blocking there keeps
     * the state at Processing until the timeout.
     */
    public void waitUpdateProcess(){
        if ( ! JDSBuildConfig.isEnableLinkData() ) {
            return ;
        }
        LogManager.d("start");
        int count = 0;
        for (; ; ) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }

            // The count passes 10 * 1000 after 10001 sleeps of at least 1 ms, so the wait lasts at
            // least about ten seconds before giving up.
            if (count > 10 * 1000) {
                LogManager.e("timeout.");
                break;
            }

            // Any state but Processing ends the wait, so calling this before any update returns
            // after one sleep.
            if (State() != CommonUtil.State.Processing) {
                LogManager.i("process is finish.");
                break;
            }
            count ++;
        }
        LogManager.d("end");
    }

    public JDSLinkDataHeader header(){
        if(null == mLinkData){
            return null;
        }
        return mLinkData.mHeader;
    }

    public ArrayList<JDSLinkDataElement> elements(String item_id){
        if(null == mLinkData){
            return null;
        }
        // An unknown item id gives null, the same as having no data.
        return mLinkData.mElementMap.get(item_id);
    }
}
