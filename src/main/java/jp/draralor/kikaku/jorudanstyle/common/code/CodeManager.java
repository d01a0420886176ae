/*
 * Runs CodeDataLoader in the background and hands its per-language landmark lists to
 * CategoryManager. update starts an AsyncTask unless the feature flag is off or a load is already
 * Processing. The task sets the state to Processing in onPreExecute and to Complete in
 * onPostExecute. waitUpdateProcess polls that state so a caller can block until the load ends.
 * mState is read and written only under mLockForState.
 */
package jp.draralor.kikaku.jorudanstyle.common.code;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class CodeManager
{
	private static CodeManager ourInstance = new CodeManager();
	private Object mLockForState = new Object();
	private CommonUtil.State mState = CommonUtil.State.None;

	public static CodeManager getInstance () {
		return ourInstance;
	}

	/**
	 * The instance is created eagerly with the class, so the network landmark container is
	 * initialised before any update can run.
	 */
	private CodeManager () {
		// ネットワークから取得するランドマークの入れ物を初期化
		CategoryManager.LandmarksMapFromNetworkInit();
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
		if (!JDSBuildConfig.isEnableDynamicCode()) return;
		if (State() == CommonUtil.State.Processing) return;
		updateOnBackground(context);
	}

	/**
	 * AsyncTaskで読み込みを実行する。
	 */
	@SuppressLint("NewApi")
	private void updateOnBackground(final Context context) {
		AsyncTask<Void, Void, HashMap<String, List<CodeData>>> task = new AsyncTask<Void, Void, HashMap<String, List<CodeData>>>() {
			@Override
			protected void onPreExecute() {
				LogManager.d("start");
				// onPreExecute runs before executeOnExecutor returns, so waitUpdateProcess called
				// right after update already sees Processing.
				StateSet(CommonUtil.State.Processing);
			}

			@Override
			protected HashMap<String, List<CodeData>> doInBackground(Void... params) {
				CodeDataLoader loader = new CodeDataLoader();
				return loader.load(context);
			}

			@Override
			protected void onPostExecute(HashMap<String, List<CodeData>> result) {
				try {
					LogManager.d("end");
					if (result != null) {
					    CategoryManager.LandmarksMapFromNetworkSet(result);
					}
					// Complete is set even when the result is null, so waiters are released either
					// way.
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
		if (!JDSBuildConfig.isEnableDynamicCode()) return;

		LogManager.d("start");
		int count = 0;
		while (true) {
			try {
				Thread.sleep(1);
				// Each pass sleeps about 1 ms, so after roughly 10001 passes (ten seconds or more)
				// the wait logs a timeout and stops. An interrupted sleep skips the counter
				// increment and retries.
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
}
