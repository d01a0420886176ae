package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方位センサー (加速度 + 地磁気)
 *
 * Reports the compass azimuth of the device top in degrees, 0..360 clockwise from magnetic
 * north, to the DirectionCallBack on the main thread. Nothing is reported until both sensors
 * have delivered a value.
 */
public class CustomSensor implements SensorEventListener {

	/**
	 * 方位コールバック
	 */
	public interface DirectionCallBack {
		/**
		 * @param direction 方位 (度 0..360、北から時計回り)
		 */
		void onDirectionCallBack(float direction);
	}

	private SensorManager mSensorManager;
	private DirectionCallBack mDirectionCallBack;

	private float[] mAccelerometerValues;
	private float[] mMagneticValues;
	private final float[] mRotationMatrix = new float[9];
	private final float[] mOrientationValues = new float[3];

	public CustomSensor(Context context) {
		// Null when no sensor service exists; Resume and Pause then do nothing.
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setDirectionCallBack(DirectionCallBack callBack) {
		mDirectionCallBack = callBack;
	}

	/**
	 * センサー開始
	 */
	public void Resume() {
		if (mSensorManager == null) return;

		// A second Resume without Pause must not register twice.
		mSensorManager.unregisterListener(this);
		// Readings from before a pause are dropped, so the first azimuth after Resume uses fresh
		// values from both sensors.
		mAccelerometerValues = null;
		mMagneticValues = null;

		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (accelerometer == null || magnetic == null) {
			LogManager.w("orientation sensors are not available.");
			return;
		}
		// Both sensors must be registered, because a direction needs one value from each.
		mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * センサー停止
	 */
	public void Pause() {
		if (mSensorManager == null) return;

		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// The values are copied because the framework may reuse an event's array for later
				// events.
				mAccelerometerValues = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				mMagneticValues = event.values.clone();
				break;
			default:
				return;
		}
		if (mAccelerometerValues == null || mMagneticValues == null) return;

		// Fails while the device is in free fall or the field is unusable: nothing is reported.
		if (!SensorManager.getRotationMatrix(mRotationMatrix, null, mAccelerometerValues, mMagneticValues)) {
			return;
		}
		SensorManager.getOrientation(mRotationMatrix, mOrientationValues);

		// values[0] is the azimuth in radians, -PI..PI.
		float direction = (float) Math.toDegrees(mOrientationValues[0]);
		// Adding 360 first turns -90 into 270, and 90 stays 90 (450 % 360).
		direction = (direction + 360f) % 360f;

		if (mDirectionCallBack != null) {
			mDirectionCallBack.onDirectionCallBack(direction);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
