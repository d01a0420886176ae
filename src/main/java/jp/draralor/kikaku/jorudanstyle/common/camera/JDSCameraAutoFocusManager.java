/*
 * Keeps an android.hardware.Camera refocusing in a loop as one shared instance. start() stores the
 * camera and requests a focus, and onAutoFocus records Complete or Failed, then posts another
 * focus() 3000 ms later through a Handler. focus() does nothing without a camera, while Focusing
 * or once Stopped, so stop() ends the loop by setting Stopped and dropping the camera.
 */
package jp.draralor.kikaku.jorudanstyle.common.camera;

import android.hardware.Camera;
import android.os.Handler;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * 自動フォーカス管理クラス.
 *
 * カメラ用の自動フォーカスを管理します.
 *
 */
public class JDSCameraAutoFocusManager implements Camera.AutoFocusCallback {
	/**
	 * recall処理インターバル(msec).
	 */
	private static final int _FOCUS_INTERVAL = 3000;

	/**
	 * 状態.
	 */
	public enum State {
		/**
		 * 準備完了.
		 */
		Ready,
		/**
		 * フォーカスイング中.
		 */
		Focusing,
		/**
		 * フォーカス失敗.
		 */
		Failed,
		/**
		 * フォーカス完了.
		 */
		Complete,
		/**
		 * 停止中.
		 */
		Stopped
	}

	/**
	 * シングルトン.
	 */
	private static final JDSCameraAutoFocusManager ourInstance = new JDSCameraAutoFocusManager();
	public static JDSCameraAutoFocusManager getInstance() {
		return ourInstance;
	}
	private JDSCameraAutoFocusManager() {
		StateSet(State.Ready);
	}

	/**
	 * カメラ.
	 */
	private Camera mCamera;

	/**
	 * 状態. _FOCUS_INTERVAL単位でフォーカス開始される.
	 */
	private State mState;
	/**
	 * 状態を取得します.
	 * @return 状態
	 */
	public State state() { return mState; }
	/**
	 * 状態を設定します.
	 * @param state 状態
	 */
	private void StateSet(State state) {
		this.mState = state;
	}

	/**
	 * 初期化と開始.<br>
	 * インスタンス取得後はすぐにstart()実行してください.
	 * @param camera カメラ
	 */
	public void start(Camera camera) {
		LogManager.d("");
		// Resetting to Ready is needed because an earlier stop() left Stopped, which focus()
		// refuses.
		StateSet(State.Ready);
		this.mCamera = camera;
		focus();
	}

	/**
	 * フォーカス開始のキャンセルとリトライ.
	 */
	public void cancelAndRetry() {
		LogManager.d("");
		if (state() != State.Focusing) return;
		// Leaving Focusing first lets the following focus() get past its Focusing check and issue
		// a new request.
		StateSet(State.Failed);
		focusCancel();
		focus();
	}

	/**
	 * 停止.<br>
	 * いつでも実行できます.
	 */
	public void stop() {
		LogManager.d("");

		// Any re-focus already posted by onAutoFocus will find Stopped and a null camera, so it
		// does nothing.
		StateSet(State.Stopped);
		focusCancel();
		mCamera = null;
	}

	/**
	 * フォーカス開始.
	 */
	private void focus() {
		if (mCamera == null) return;
		// Prevents a second autoFocus request while one is still pending.
		if (state() == State.Focusing) return;
		if (state() == State.Stopped) return;

		StateSet(State.Focusing);

		// フォーカス実行. 完了時(成功失敗含む)は onAutoFocus() が実行される
		mCamera.autoFocus(this);
	}

	/**
	 * フォーカスキャンセル.
	 */
	private void focusCancel() {
		if (mCamera == null) return;
		mCamera.cancelAutoFocus();
	}

	/**
	 * フォーカス実行後の処理.
	 * @param success 成功/失敗
	 * @param camera カメラ
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (success) {
			StateSet(State.Complete);
		} else {
			LogManager.e("error");
			StateSet(State.Failed);
		}

		/**
		 * 次のフォーカス.
		 */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				focus();
			}
		}, _FOCUS_INTERVAL);
	}
}
