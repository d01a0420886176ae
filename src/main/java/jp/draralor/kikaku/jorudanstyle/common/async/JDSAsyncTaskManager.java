/*
 * Keeps a shared list of JDSAsyncTask instances and cancels those that belong to one owner ID when
 * that owner pauses or is destroyed. A task leaves the list either by removing itself in
 * onPostExecute or through cancellation here.
 */
package jp.draralor.kikaku.jorudanstyle.common.async;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSAsyncTaskManager {
	
	private static final JDSAsyncTaskManager ourInstance = new JDSAsyncTaskManager();
	
	public static JDSAsyncTaskManager getInstance() {
		
		return ourInstance;
	}
	
	private JDSAsyncTaskManager() {}
	
	private ArrayList<JDSAsyncTask> mTasks = new ArrayList<>(0);
	
	public void add(JDSAsyncTask task) {
		
		mTasks.add(task);
		LogManager.d( String.format("SIZE[%d] %s", CommonUtil.getListSize(mTasks), task.toString()) );
	}
	
	public void remove(JDSAsyncTask task) {
		
		mTasks.remove(task);
		LogManager.d(String.format("SIZE[%d] %s", CommonUtil.getListSize(mTasks), task.toString()));
	}
	
	/**
	 * Cancels every task whose owner ID matches. Matches are gathered into a separate list and
	 * removed after the loop, because removing from mTasks while iterating over it would throw
	 * ConcurrentModificationException.
	 */
	private void cancel(int ObjectID) {
		
		if (CommonUtil.isListEmpty(mTasks)) {
			return;
		}
		
		ArrayList<JDSAsyncTask> tasks = new ArrayList<>(0);
		for ( JDSAsyncTask task: mTasks ) {
			
			if (task.objectID() == ObjectID) {
				
				task.cancel(true);
				tasks.add(task);
				
				LogManager.d(task.toString());
			}
		}
		mTasks.removeAll(tasks);
	}
	
	/**
	 * 指定したObject用のタスクを全てキャンセルする
	 */
	public void onObjectDestroy(int ObjectID) {
		
		cancel(ObjectID);
	}
	
	/**
	 * 指定したObject用のタスクを全てキャンセルする
	 */
	public void onObjectPause(int ObjectID) {
		
		cancel(ObjectID);
	}
}
