/*
 * Activity base that drives beacon scanning through JDSBLEManager across its lifecycle. On
 * creation it prepares the adapter, or, if Bluetooth is off, asks the user to turn it on through
 * the system dialog. Scanning starts on resume and stops on pause. If the user grants the request,
 * the activity prepares the adapter and starts scanning; if the user refuses, the activity closes.
 * Results arrive in onScan, which does nothing here.
 */
package jp.draralor.kikaku.jorudanstyle.common.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;

public class JDSBLEScanActivity extends CommonActivity implements JDSBLEManager.OnScanCallback {
	
	/* **********************************
	 * 
	 * 定数
	 * 
	 * **********************************/
	private static final int BLE_REQUEST = 9003;
	
	/**
	 * ScanRun is set even when start returned early because the adapter was not ready, so the
	 * state shows what was requested, not whether a scan is running.
	 */
	public enum State {
		Init, RequestAuth, ScanRun, ScanStop
	}
	
	/* **********************************
	 * 
	 * メンバ
	 * 
	 * **********************************/
	private State mState;
	
	/* **********************************
	 * 
	 * 生成・削除
	 * 
	 * **********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState, int ResourceID) {
		// Delegates with the flag set to true.
		onCreate(savedInstanceState, ResourceID, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState, int ResourceID, boolean flag) {
		super.onCreate(savedInstanceState, ResourceID, flag);
		
		// BLE
		BLEInit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Scan
		ScanStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Scan
		ScanStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the enable-Bluetooth request is handled here. prepare must run again at this point
		// because it returned early while Bluetooth was off.
		if (BLE_REQUEST == requestCode) {
			
			if (Activity.RESULT_OK == resultCode ) {
				
				// アダプタの準備
				JDSBLEManager.getInstance().prepare();
				
				// スキャンの開始
				ScanStart();
			}
			else {
				finish();
			}
		}
	}
	
	/* **********************************
	 * 
	 * 状態
	 * 
	 * **********************************/
	protected State State() {
		
		return mState;
	}
	
	private void StateSet(State state) {
		
		mState = state;
	}
	
	/**
	 * スキャンの開始
	 */
	protected void ScanStart() {
		
		// スキャン開始
		JDSBLEManager.getInstance().start(this);
		
		// 状態の設定
		StateSet(State.ScanRun);
	}
	
	/**
	 * スキャンの停止
	 */
	protected void ScanStop() {
		
		// 停止
		JDSBLEManager.getInstance().stop();
		
		// 状態の設定
		StateSet(State.ScanStop);
	}
	
	/* **********************************
	 * 
	 * BLE
	 * 
	 * **********************************/
	private void BLEInit() {
		
		// 状態の設定
		StateSet(State.Init);
		
		// BLE
		if ( JDSHardwareUtil.isEnableBluetooth() ) {				// 利用可能の場合
			
			// BLEの準備
			JDSBLEManager.getInstance().prepare();
		}
		else {														// 利用不可の場合
			
			// 状態を権限リクエストに
			StateSet(State.RequestAuth);
			
			// Android標準の権限確認画面を表示
			Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
			// The onResume call to ScanStart that follows creation does nothing until Bluetooth is
			// on and the adapter is prepared. Scanning then begins from onActivityResult.
			startActivityForResult(enableBtIntent, BLE_REQUEST);
		}
	}
	
	/* **********************************
	 * 
	 * スキャン
	 * 
	 * **********************************/
	@Override
	public void onScan(JDSBLEPeripheral peripheral) { }
}
