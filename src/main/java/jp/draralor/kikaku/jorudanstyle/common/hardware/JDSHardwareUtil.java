/*
 * Static checks of Bluetooth support and state. Two of them ask the PackageManager whether the
 * device reports the classic or the low-energy Bluetooth feature, and one asks the default
 * BluetoothAdapter whether it is turned on. None of them keep state.
 */
package jp.draralor.kikaku.jorudanstyle.common.hardware;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * ハードウェア関連ユーティリティクラス
 *
 * 機能一覧
 *      ・BluetoothやBluetoothLEに対応しているかの判定
 *      ・Bluetoothが有効かの判定
 *
 */
public class JDSHardwareUtil {

    /**
     * Bluetoothに対応しているかを判定する
     *
     * @return  true：対応している
     *           false：対応していない
     */
    public static boolean hasFeatureBluetooth(Context context){
       //システム確認
        PackageManager pm = context.getPackageManager();
        // ret stays false unless the feature is reported; hasFeatureBluetoothLE below works the
        // same way.
        boolean ret = false;
        if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))
            ret = true;

        return ret;
    }

    /**
     * BluetoothLEに対応しているかを判定する
     *
     * @return  true：対応している
     *           false：対応していない
     */
    public static boolean hasFeatureBluetoothLE(Context context){
        //システム確認
        PackageManager pm = context.getPackageManager();
        boolean ret = false;
        if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            ret = true;

        return ret;
    }

    /**
     * 端末のBluetooth有効状態を判定する
     *
     * @return	true：Bluetooth ON
     * 			false：Bluetooth OFF
     */
    public static boolean isEnableBluetooth(){
        //ハードウェアBluetooth確認
        BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, and that case is reported
        // as disabled rather than failing.
        if (mBTAdapter == null)
            return false;


        return mBTAdapter.isEnabled();
    }
}
