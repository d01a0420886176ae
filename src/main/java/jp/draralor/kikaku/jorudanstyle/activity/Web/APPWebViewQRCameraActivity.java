/*
 * Scans a single barcode with the camera and returns the outcome to the calling activity. onCreate
 * checks for a camera, then asks for the CAMERA permission if it is not already held. Once the
 * permission is granted, CaptureInit starts a one-shot decode on the barcode view, and onResume
 * and onPause resume and pause that view. Each outcome (no camera, permission denied, or a scan)
 * ends in ActivitySetResult, which stores a code under "NUM" and text under "DATA" and then
 * finishes. The caller tells outcomes apart by NUM.
 */
package jp.draralor.kikaku.jorudanstyle.activity.Web;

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

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class APPWebViewQRCameraActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_activity_webview_qr_camera, false);

        // On a device without a camera, CameraInit has already set the result and finished.
        if (!CameraInit()) {
            return;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every resume, including before the permission is granted. It does nothing only
        // when the layout lacks the barcode view.
        CaptureOnResume();
    }

    @Override
    public void onPause(){
        super.onPause();

        CaptureOnPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_REQUEST_CODE_CAMERA must match the request code passed to requestPermissions in
        // CameraRequestPermission.
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            CameraOnRequestPermissionsResult(permissions, grantResults);
        }
    }

    /**
     * Always reports RESULT_OK, even for errors, so the real outcome is the NUM code. For example,
     * a denied permission gives NUM = QR_CAMERA_ERROR_CODE_DENIED and DATA = "".
     */
    private void ActivitySetResult(Integer resultCode, String resultData) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("NUM", resultCode);
        bundle.putSerializable("DATA", resultData);
        intent.putExtras(bundle);

        setResult(Activity.RESULT_OK, intent);

        // Finishing right away means each launch yields exactly one result.
        finish();
    }

    /*****
     * CAMERA
     ******/
    private boolean CameraInit() {
        // カメラ機能有無チェック
        if(!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // カメラ未対応
            ActivitySetResult(APPWebUtil.QR_CAMERA_ERROR_CODE_DEVICE, "");
            return false;
        }

        // Capture starts either immediately, if the permission is already held, or later from
        // onRequestPermissionsResult after the user answers the dialog.
        CameraRequestPermission();
        return true;
    }

    private void CameraRequestPermission() {
        LogManager.d("");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // 既に特権が付与されている場合
            CameraOnRequestPermissionsResultGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
        }
    }

    private void CameraOnRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // An empty grantResults array, such as from an interrupted request, is treated as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // ユーザーによってパーミッションダイアログで特権が付与されているか判定
            CameraOnRequestPermissionsResultGranted();
        }
        else {
            // 特権付与されていない場合の動作
            CameraOnRequestPermissionsResultDenied();
        }
    }

    // カメラアクセス許可取得失敗の場合の動作
    private void CameraOnRequestPermissionsResultDenied() {
        LogManager.d("");
        ActivitySetResult(APPWebUtil.QR_CAMERA_ERROR_CODE_DENIED, "");
    }

    // カメラアクセス許可取得成功の場合の動作
    private void CameraOnRequestPermissionsResultGranted() {
        LogManager.d("");
        CaptureInit();
    }


    /*****
     * CAPTURE
     ******/
    private void CaptureInit(){
        // If either view is missing, the method returns silently, leaving the activity open with
        // no result set.
        CompoundBarcodeView targetView = (CompoundBarcodeView) this.findViewById(R.id.barcodeView);
        if(targetView == null){
            return;
        }

        // テクスチャビュー利用
        BarcodeView view = (BarcodeView) this.findViewById(R.id.zxing_barcode_surface);
        if(view == null){
            return;
        }
        // The texture view must be chosen before decoding starts.
        view.setUseTextureView(true);

        // 状態ビューを非表示にする
        targetView.getStatusView().setVisibility(View.GONE);

        // decodeSingle reports only the first code decoded, so the callback ends the activity
        // once.
        targetView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String resultData = result.getText();

                // For example, scanned text "ABC" gives NUM = SUCCUESS and DATA = "ABC". Text that
                // StringUtil.isEmpty rejects gives UNKNOWN and DATA = "".
                Integer resultCode = APPWebUtil.QR_CAMERA_ERROR_CODE_UNKNOWN;
                if(!StringUtil.isEmpty(resultData)){
                    resultCode = APPWebUtil.QR_CAMERA_ERROR_CODE_SUCCUESS;
                }
                else{
                    resultData = "";
                }

                ActivitySetResult(resultCode, resultData);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });
    }

    private void CaptureOnResume(){
        CompoundBarcodeView targetView = (CompoundBarcodeView) this.findViewById(R.id.barcodeView);
        if(targetView == null){
            return;
        }

        // resume and pause tie the camera preview and decoding to the activity being in the
        // foreground.
        targetView.resume();
    }

    private void CaptureOnPause(){
        CompoundBarcodeView targetView = (CompoundBarcodeView) this.findViewById(R.id.barcodeView);
        if(targetView == null){
            return;
        }

        targetView.pause();
    }
}
