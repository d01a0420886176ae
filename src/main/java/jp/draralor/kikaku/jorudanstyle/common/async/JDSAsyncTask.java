/*
 * Base for background tasks that run in parallel and are tagged with an owner object ID, so
 * JDSAsyncTaskManager can cancel them as a group. When a task completes, it removes itself from
 * that manager.
 */
package jp.draralor.kikaku.jorudanstyle.common.async;

import android.os.AsyncTask;

import jp.draralor.kikaku.jorudanstyle.common.JDSIDManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	private int mObjectID;
	
	private int mID;
	
	/**
	 * The owner ID groups tasks for cancellation. mID is a fresh counter value from JDSIDManager
	 * and appears only in toString output.
	 */
	public JDSAsyncTask(int ObjectID) {
		
		// Object-ID
		mObjectID = ObjectID;
		
		// ID
		mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.AsyncTask);
	}
	
	@Override
	protected Result doInBackground(Params... params) {
		
		LogManager.w("invalid method call.");
		return null;
	}
	
	@Override
	protected void onCancelled() {
		
		LogManager.d(toString());
	}
	
	@Override
	protected void onPostExecute(Result result) {
		
		LogManager.d(toString());
		
		JDSAsyncTaskManager.getInstance().remove(this);
	}
	
	@Override
	public String toString() {
		
		return String.format( "ID[%d] OBJECT-ID[%d]", mID, mObjectID );
	}
	
	public int objectID() {
		
		return mObjectID;
	}
	
	/**
	 * Uses the thread-pool executor so several tasks can run at the same time instead of one after
	 * another.
	 */
	public final AsyncTask<Params, Progress, Result> exec(Params... params) {
		
		// 並列実行
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
