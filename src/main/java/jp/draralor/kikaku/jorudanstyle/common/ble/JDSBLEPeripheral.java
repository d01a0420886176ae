/*
 * Parses one BLE scan result into beacon fields. The device and RSSI are always stored. The raw
 * record is copied only when it is longer than 30 bytes, and the UUID, major, minor and transmit
 * power are filled only when bytes 5 to 8 hold the fixed beacon header; otherwise those fields
 * stay null or zero.
 */
package jp.draralor.kikaku.jorudanstyle.common.ble;

import android.bluetooth.BluetoothDevice;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSBLEPeripheral {
	
	public BluetoothDevice mDevice;
	
	public byte[] mAdvertisingData;
	
	public String mUUID;
	
	public String mMajor;
	
	public String mMinor;
	
	public int mTxPower;
	
	public int mRSSI;
	
	public JDSBLEPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
		
		// device
		mDevice = device;
		
		// rssi
		mRSSI = rssi;
		
		// data
		if ( null == scanRecord ) {
			return;
		}
		
		// Offsets up to 29 are read below, so this length check comes before any indexing.
		if (scanRecord.length <= 30) {
			return;
		}
		// Bytes 9 to 24 become the UUID, in groups of 4, 2, 2, 2 and 6 bytes joined by hyphens.
		// Major and minor are big-endian pairs at 25–26 and 27–28, so bytes 0x01 and 0x02 give
		// "258". Transmit power is byte 29 minus 256, so 0xC5 gives 197 - 256 = -59. Masking with
		// 0xff first turns Java's signed bytes into values from 0 to 255.
		mAdvertisingData = scanRecord.clone();
		
		// iBeacon形式の広告データの場合
		if (mAdvertisingData[5] == (byte) 0x4c &&
				mAdvertisingData[6] == (byte) 0x00 &&
				mAdvertisingData[7] == (byte) 0x02 &&
				mAdvertisingData[8] == (byte) 0x15) {
			
			// UUID
			mUUID = StringUtil.Decimal2HexString((int) (mAdvertisingData[9] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[10] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[11] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[12] & 0xff)) +
					"-" +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[13] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[14] & 0xff)) +
					"-" +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[15] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[16] & 0xff)) +
					"-" +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[17] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[18] & 0xff)) +
					"-" +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[19] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[20] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[21] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[22] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[23] & 0xff)) +
					StringUtil.Decimal2HexString((int) (mAdvertisingData[24] & 0xff));
			
			// Major
			mMajor = String.valueOf(((mAdvertisingData[25] & 0xff) * 256) +
					(mAdvertisingData[26] & 0xff));
			
			// Minor
			mMinor = String.valueOf(((mAdvertisingData[27] & 0xff) * 256) +
					(mAdvertisingData[28] & 0xff));
			
			// TX
			mTxPower = (int) ((int) (mAdvertisingData[29] & 0xff) - 256);
		}
	}
	
	/**
	 * Fields left unparsed print as null or 0.
	 */
	@Override
	public String toString() {
		
		return String.format("UUID[%s] MAJOR[%s] MINOR[%s] RSSI[%d] TX-POWER[%d]",
				mUUID, mMajor, mMinor, mRSSI, mTxPower );
	}
}
