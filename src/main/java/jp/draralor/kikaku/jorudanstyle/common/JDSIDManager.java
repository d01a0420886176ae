/*
 * Hands out per-category sequence numbers from one shared instance: each Type maps to a string key
 * in a counter map seeded with 0 by the constructor, and increment reads and advances that counter
 * under a lock.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import java.util.HashMap;

/**
 * ID採番機
 */

public class JDSIDManager {

	// シングルトン
	private static final JDSIDManager ourInstance = new JDSIDManager();
	public static JDSIDManager getInstance() {
		return ourInstance;
	}

	// 一意性をすべきベースのタイプ
	public enum Type {
		Activity,
		Fragment,
		AsyncTask,
		ProgressDialog
	}

	// MapをSynchronized
	private HashMap<String, Integer> mMap;
	private Object mLockForMap;

	private JDSIDManager() {
		mMap = new HashMap<String, Integer>();
		for (Type type : Type.values()) {
			mMap.put(key(type), new Integer(0));
		}
		mLockForMap = new Object();
	}

	private String key(Type id) {
		if (id == Type.Activity) {
			return "ACTIVITY";
		} else if (id == Type.Fragment) {
			return "FRAGMENT";
		} else if (id == Type.AsyncTask) {
			return "ASYNC-TASK";
		} else if (id == Type.ProgressDialog) {
			return "PROGRESS-DIALOG";
		} else {
			return "UNKNOWN";
		}
	}

	// 一意性のためにIDをIncrement
	public int increment(Type id) {
		synchronized (mLockForMap) {
			// Returns the value before advancing, so the first call for a type yields 0 and the
			// next yields 1; once the stored value reaches Integer.MAX_VALUE it goes back to 0.
			int orignal = mMap.get(key(id));
			int now = 0;
			if (orignal >= Integer.MAX_VALUE) {
				now = 0;
			} else {
				now = orignal + 1;
			}
			mMap.put(key(id), new Integer(now));
			return orignal;
		}
	}
}
