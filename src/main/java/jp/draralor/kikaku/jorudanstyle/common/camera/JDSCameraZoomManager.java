/*
 * Steps camera zoom in and out as one shared instance. init() stores the camera, and
 * zoomIn()/zoomOut() read the current and maximum zoom from the camera parameters. Each returns
 * early when there is no camera, zoom is unsupported, or the level is already at a bound.
 * Otherwise it writes level ± unitLevel(), clamped to [0, max], back to the camera. The step is
 * maxLevel / _PER in integer division, so with _PER 18 any maximum below 18 gives a step of 0 and
 * the zoom never moves. After stop() every operation is a no-op.
 */
package jp.draralor.kikaku.jorudanstyle.common.camera;

import android.hardware.Camera;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * ズーム管理クラス.
 *
 * カメラ用のズームを管理します.<br>
 * 最大zoom段階が _PER 未満のカメラではズームが動かないので注意
 */
public class JDSCameraZoomManager {
	/**
	 * シングルトン.
	 */
	private static final JDSCameraZoomManager ourInstance = new JDSCameraZoomManager();
	public static JDSCameraZoomManager getInstance() {
		return ourInstance;
	}
	private JDSCameraZoomManager() {}

	/**
	 * カメラ.
	 */
	private Camera mCamera;

	/**
	 * 初期化.<br>
	 * 比率は maxLevel / _PER で割った数値で動くので _PER の数値を変更して動作を調整してください
	 * @param camera カメラ
	 */
	public void init(Camera camera) {
		LogManager.d("");
		this.mCamera = camera;
	}

	/**
	 * 停止.
	 */
	public void stop() {
		LogManager.d("");
		if (mCamera == null) return;
		this.mCamera = null;
	}

	/**
	 * ズームイン処理.
	 */
	public void zoomIn() {
		if (mCamera == null) return;

		// level() and maxLevel() each fetch a new Parameters object from the camera.
		LogManager.d(String.format("level[%d/%d]", level(), maxLevel()));

		if (!isSupported()) {	// 未サポートは帰る
			LogManager.i("not support zoom.");
			return;
		}

		// 最大の場合は帰る
		if (level() >= maxLevel()) {
			LogManager.i("current zoom level is max.");
			return;
		}
		// Example with max 60 and _PER 18: the step is 3, so from 58 the target is 61, which
		// setLevel clamps to 60.
		setLevel(level() + unitLevel());
	}

	/**
	 * ズームアウト処理.
	 */
	public void zoomOut() {
		if (mCamera == null) return;

		LogManager.d(String.format("level[%d/%d]", level(), maxLevel()));

		if (!isSupported()) {	// 未サポートは帰る
			LogManager.i("not support zoom.");
			return;
		}

		// 最小の場合は帰る
		if (level() <= 0) {
			LogManager.i("current zoom level is min.");
			return;
		}
		// Example with a step of 3 at level 2: the target is -1, which setLevel clamps to 0.
		setLevel(level() - unitLevel());
	}
	/**
	 * ズームがサポートされているか.
	 * @return true=サポートしている
	 */
	private boolean isSupported() {
		if (mCamera == null) return false;
		return mCamera.getParameters().isZoomSupported();
	}
	/**
	 * zoomレベルを取得します.<br>
	 * @return zoomレベル
	 */
	private int level() {
		if (mCamera == null) return 0;
		return mCamera.getParameters().getZoom();
	}
	/**
	 * zoom最大値を取得します.
	 * @return zoom最大値
	 */
	private int maxLevel() {
		if (mCamera == null) return 0;
		return mCamera.getParameters().getMaxZoom();
	}
	/**
	 * zoomレベルを設定します.
	 * @param level zoomレベル
	 */
	private void setLevel(int level) {
		if (mCamera == null) return;

		int clampedLevel = CommonUtil.clampInt(level, 0, maxLevel());
		// A fresh copy is modified and passed to setParameters, because changing the Parameters
		// object alone does not reach the camera.
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setZoom(clampedLevel);
		mCamera.setParameters(parameters);
	}
	/**
	 * zoom操作単位を _PER の指定 割合から算出して取得します.
	 * @return zoom操作単位
	 */
	static int _PER = 18;
	private int unitLevel() {
		// Returns 0 when there is no camera or the camera reports a maximum of 0.
		if (maxLevel() == 0) return 0;
		// Integer division, so a maximum of 30 gives 30 / 18 = 1.
		return maxLevel() / _PER;
	}
}
