/*
 * Wraps Bluetooth LE scanning for beacons with one configured proximity UUID. prepare must succeed
 * before start does anything: it obtains the adapter once and builds the scan callback. start
 * registers a listener and begins scanning, and each result is parsed into a JDSBLEPeripheral and
 * forwarded only when its UUID matches. stop clears the listener and ends the scan.
 */
package jp.draralor.kikaku.jorudanstyle.common.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;

public class JDSBLEManager {
	
	private static final JDSBLEManager ourInstance = new JDSBLEManager();
	
	public static JDSBLEManager getInstance() {
		
		return ourInstance;
	}
	
	/**
	 * Must be set before start. While it is empty, start logs an error and returns without
	 * scanning.
	 */
	private String mProximityUUID;
	
	public void setProximityUUID(String proximityUUID) {
		
		mProximityUUID = proximityUUID;
	}
	
	private JDSBLEManager() {}
	
	private BluetoothAdapter mAdapter;
	
	private BluetoothAdapter.LeScanCallback mInnerCallback;
	
	private OnScanCallback mCallback;
	
	/**
	 * Returns early when Bluetooth is off, so the adapter stays null and start and stop do
	 * nothing. Calling it again after Bluetooth is enabled completes the setup, and once the
	 * adapter is held, later calls do nothing.
	 */
	public void prepare() {
		
		// BLE
		if( !JDSHardwareUtil.isEnableBluetooth() ) {
			return;
		}
		
		// 既に準備完了済みの場合
		if ( null != mAdapter ) {
			return;
		}
		
		// アダプタの取得
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if ( null == mAdapter ) {
			LogManager.e("get adapter error.");
			return;
		}
		
		// スキャン
		initScanCallback();
	}
	
	@TargetApi(18)
	private void initScanCallback() {
		
		mInnerCallback = new BluetoothAdapter.LeScanCallback() {
			
			@Override
			public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
				
				// Peripheral
				JDSBLEPeripheral peripheral = new JDSBLEPeripheral(bluetoothDevice, rssi, scanRecord);
				
				// UUID
				if ( ! StringUtil.isEqualIgnoreCase(mProximityUUID, peripheral.mUUID) ) {
					return;
				}
				
				// Callback
				if ( null == mCallback ) {
					return;
				}
				mCallback.onScan(peripheral);
			}
		};
	}
	
	@TargetApi(18)
	public void start(OnScanCallback callback) {
		
		if( !JDSHardwareUtil.isEnableBluetooth() ) {
			return;
		}
		
		if ( null == mAdapter ) {
			return;
		}
		
		if ( StringUtil.isEmpty(mProximityUUID) ) {
			LogManager.e("proximity UUID" );
			return;
		}
		
		// Callback
		mCallback = callback;
		
		mAdapter.startLeScan(mInnerCallback);
	}
	
	/**
	 * Clears the listener before stopping, so results that arrive while the scan winds down are
	 * ignored.
	 */
	@TargetApi(18)
	public void stop() {
		
		if ( null == mAdapter ) {
			return;
		}
		
		// Callback
		mCallback = null;
		
		mAdapter.stopLeScan(mInnerCallback);
	}
	
	public interface OnScanCallback {
		
		public void onScan(JDSBLEPeripheral peripheral);
	}
}
