/*
 * Scans one QR code with the ZXing barcode view and returns the outcome to the calling activity.
 * On creation it checks that the device has a camera, then checks or requests the CAMERA
 * permission; once granted, it sets up the view and starts a single decode. Every exit goes
 * through ActivitySetResult, which returns an int code from APPWebUtil under "NUM" and a string
 * under "DATA", then finishes. Resume and pause are forwarded to the barcode view so the camera
 * runs only while the activity is in the foreground.
 */
package jp.selravo.thru.kansai.fragment.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.selravo.thru.kansai.R;

/**
 * QRカメラActivity
 */
public class APPWebViewQRCameraActivity extends CommonActivity {

    // カメラ権限リクエストのリクエストコード
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is passed here before CameraInit runs, because CaptureInit looks up
        // barcodeView and zxing_barcode_surface by ids from this layout.
        super.onCreate(savedInstanceState, R.layout.app_activity_webview_qr_camera, false);

        // On false, the activity has already set the device error result and called finish.
        if (CameraInit() == false)
            return;
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onResume() {

        super.onResume();

        // On the first resume, permission may still be pending and decoding not yet started;
        // resume is still called on the view if it is found.
        CaptureOnResume();
    }

    @Override
    public void onPause() {

        super.onPause();

        CaptureOnPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only the camera request code is handled; other request codes are ignored here.
            case REQUEST_CODE_CAMERA_PERMISSION:
                CameraOnRequestPermissionsResult(permissions, grantResults);
                break;
        }
    }

    /**
     * Activity復帰
     *
     * @param QRNum  復帰時のフラグ
     * @param QRData 復帰時のデータ
     */
    private void ActivitySetResult(final Integer QRNum, final String QRData) {

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // 呼び出し元に返すデータを格納
        extras.putInt("NUM", QRNum);
        // The string is stored as a Serializable, so the caller reads "DATA" back from the extras
        // under that key.
        extras.putSerializable("DATA", QRData);
        intent.putExtras(extras);
        // RESULT_OK is used for errors as well, so the caller must check "NUM" to tell success
        // from failure.
        setResult(Activity.RESULT_OK, intent);

        // Activityを終了
        finish();
    }

    /**
     * カメラの初期化
     *
     * @return boolean true:成功 / false:失敗
     */
    private boolean CameraInit() {

        // カメラが存在しないデバイス
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) == false) {
            // Devices without a camera finish immediately with the device error code and empty
            // data, and no permission is requested.
            ActivitySetResult(APPWebUtil.QR_CAMERA_ERROR_CODE_DEVICE, "");
            return false;
        }

        CameraRequestPermission();

        return true;
    }

    /**
     * カメラの使用許可を取得する
     */
    private void CameraRequestPermission() {

        LogManager.d("");

        // When permission is already granted, capture starts at once. Otherwise the answer arrives
        // later through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(APPWebViewQRCameraActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            CameraOnRequestPermissionsResultGranted();
        } else {
            // パミッション未許可の場合は許可リクエスト
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    /**
     * 権限リクエスト結果の処理
     */
    private void CameraOnRequestPermissionsResult(String permissions[], int[] grantResults) {

        // An empty grantResults array, which happens when the request is interrupted, is treated
        // the same as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CameraOnRequestPermissionsResultGranted();
        } else {
            CameraOnRequestPermissionsResultDenied();
        }
    }

    /**
     * 権限不許可時の処理
     */
    private void CameraOnRequestPermissionsResultDenied() {

        LogManager.d("");

        // 権限許可結果 / 不許可
        ActivitySetResult(APPWebUtil.QR_CAMERA_ERROR_CODE_DENIED, "");
    }

    /**
     * 権限許可時の処理
     */
    private void CameraOnRequestPermissionsResultGranted() {

        LogManager.d("");

        // QR読込処理
        CaptureInit();
    }

    /**
     * バーコードキャプチャー初期化
     */
    private void CaptureInit() {

        // バーコードキャプチャーViewを取得
        CompoundBarcodeView barcodeView = (CompoundBarcodeView) findViewById(R.id.barcodeView);
        // If either view is missing, decoding never starts and the activity stays open without
        // setting a result.
        if (barcodeView == null)
            return;

        // バーコードキャプチャーのInternalViewを取得
        BarcodeView zxing_barcode_surface = (BarcodeView) findViewById(R.id.zxing_barcode_surface);
        if (zxing_barcode_surface == null)
            return;

        // Set before decodeSingle so the preview uses a TextureView.
        zxing_barcode_surface.setUseTextureView(true);

        // バーコードキャプチャーWaitingViewを非表示
        barcodeView.getStatusView().setVisibility(View.GONE);

        // バーコードキャプチャー実行 / コールバック指定
        barcodeView.decodeSingle(new BarcodeCallback() {
            // バーコードキャプチャーコールバック
            @Override
            public void barcodeResult(BarcodeResult result) {

                // バーコードの取得に成功
                String QRData = result.getText();

                // The code depends on the text. "abc" returns SUCCUESS with "abc", while null or
                // empty text returns UNKNOWN with "" so the caller never receives null.
                Integer QRNum = APPWebUtil.QR_CAMERA_ERROR_CODE_UNKNOWN;
                if (StringUtil.isEmpty(QRData) == false) {
                    QRNum = APPWebUtil.QR_CAMERA_ERROR_CODE_SUCCUESS;
                } else {
                    QRData = "";
                }

                // decodeSingle delivers only one result, and this call finishes the activity after
                // storing it.
                ActivitySetResult(QRNum, QRData);
            }

            // バーコードキャプチャーコールバック
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    /**
     * バーコードキャプチャー再開
     */
    private void CaptureOnResume() {

        // バーコードキャプチャーViewを取得
        CompoundBarcodeView barcodeView = (CompoundBarcodeView) findViewById(R.id.barcodeView);
        // Returns quietly when the view is absent, so the lifecycle callbacks never fail on a
        // missing layout.
        if (barcodeView == null)
            return;

        // バーコードキャプチャー再開
        barcodeView.resume();
    }

    /**
     * バーコードキャプチャー停止
     */
    private void CaptureOnPause() {

        // バーコードキャプチャーViewを取得
        CompoundBarcodeView barcodeView = (CompoundBarcodeView) findViewById(R.id.barcodeView);
        // Pausing releases the camera while the activity is in the background, and onResume starts
        // it again.
        if (barcodeView == null)
            return;

        // バーコードキャプチャー停止
        barcodeView.pause();
    }
}
