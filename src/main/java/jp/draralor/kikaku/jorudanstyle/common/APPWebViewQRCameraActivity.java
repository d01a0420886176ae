/*
 * Scans one QR or barcode with the camera and returns its text to the activity that started this
 * screen, through setResult and finish. onCreate checks that the device has a camera and then asks
 * for the camera permission. That permission is either already held or answered later in
 * onRequestPermissionsResult. Only a granted permission reaches CaptureInit, which starts a single
 * decode. The camera-missing, permission-denied and scan outcomes all end in ActivitySetResult
 * with RESULT_OK, so the caller must read the NUM extra to tell success from error. onResume and
 * onPause forward to the barcode view so that the preview follows the activity lifecycle.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;

public class APPWebViewQRCameraActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.app_activity_webview_qr_camera, false);

		// When there is no camera, CameraInit has already set the error result and called finish,
		// so setup stops here.
		if(!CameraInit()) {
			return;
		}
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();

		// The barcode view is looked up again by id on each resume and pause rather than kept in a
		// field, and the null check covers a layout without it.
		CaptureOnResume();
	}

	@Override
	public void onPause() {

		super.onPause();

		CaptureOnPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the camera request code is handled; any other code is ignored here after the
		// superclass has seen it.
		switch(requestCode) {
			case PERMISSION_REQUEST_CODE_CAMERA:

				CameraOnRequestPermissionsResult(permissions, grantResults);

				break;
			default:
		}
	}

	/**
	 * Puts the status code under NUM and the text under DATA, then finishes, so every call ends
	 * this screen. For example, a scan of "ABC" gives NUM = QR_CAMERA_ERROR_CODE_SUCCUESS and DATA
	 * = "ABC", and a denial gives NUM = QR_CAMERA_ERROR_CODE_DENIED and DATA = "".
	 */
	private void ActivitySetResult(Integer num, String data) {

		Intent i = new Intent();
		Bundle b = new Bundle();

		b.putInt("NUM", num);
		b.putSerializable("DATA", data);

		i.putExtras(b);
		// RESULT_OK is used for errors as well, so the status lives only in the NUM extra.
		setResult(RESULT_OK, i);

		finish();
	}

	private boolean CameraInit() {

		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

			ActivitySetResult(APPWebUtil.QR_CAMERA_ERROR_CODE_DEVICE, "");

			return false;
		}

		// Returns true even while the permission dialog is still open; scanning then starts later
		// from onRequestPermissionsResult.
		CameraRequestPermission();

		return true;
	}

	private void CameraRequestPermission() {

		LogManager.d("");

		// Check self permission
		int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

		// With the permission already held, scanning starts at once and no dialog is shown.
		if(permissionResult == PackageManager.PERMISSION_GRANTED) {

			CameraOnRequestPermissionsResultGranted();
		} else {

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
		}
	}

	private void CameraOnRequestPermissionsResult(String[] permissions, int[] grantResults) {

		// An empty grantResults array, which Android reports when the request is interrupted, is
		// treated like a denial.
		if(grantResults.length > 0) {

			if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				CameraOnRequestPermissionsResultGranted();
			} else {

				CameraOnRequestPermissionsResultDenied();
			}
		} else {

			CameraOnRequestPermissionsResultDenied();
		}
	}

	private void CameraOnRequestPermissionsResultDenied() {

		LogManager.d("");

		ActivitySetResult(APPWebUtil.QR_CAMERA_ERROR_CODE_DENIED, "");
	}

	private void CameraOnRequestPermissionsResultGranted() {

		LogManager.d("");

		CaptureInit();
	}

	// ----------------------------------------------------------------
	// codebar library
	// ----------------------------------------------------------------
	private void CaptureInit() {

		// If either view id is missing from the layout, no decode is started and the screen stays
		// open without a result.
		CompoundBarcodeView _barcodeView = this.findViewById(R.id.barcodeView);
		if(_barcodeView == null) {
			return;
		}

		BarcodeView _surfaceView = this.findViewById(R.id.zxing_barcode_surface);
		if(_surfaceView == null) {
			return;
		}
		_surfaceView.setUseTextureView(true);

		// Hides the library's status text overlay so that only the preview shows.
		_barcodeView.getStatusView().setVisibility(View.GONE);

		// decodeSingle stops after the first decoded result, so this callback fires at most once
		// and its result finishes the activity.
		_barcodeView.decodeSingle(new BarcodeCallback() {
			@Override
			public void barcodeResult(BarcodeResult result) {

				String _code = result.getText();
				Integer _num = APPWebUtil.QR_CAMERA_ERROR_CODE_UNKNOWN;
				// A decode with empty text is reported as QR_CAMERA_ERROR_CODE_UNKNOWN with "",
				// never as a success.
				if(StringUtil.isEmpty(_code)) {
					_code = "";
				} else {
					_num = APPWebUtil.QR_CAMERA_ERROR_CODE_SUCCUESS;
				}

				ActivitySetResult(_num, _code);
			}

			@Override
			public void possibleResultPoints(List<ResultPoint> resultPoints) {

			}
		});
	}

	private void CaptureOnResume() {

		CompoundBarcodeView _barcodeView = this.findViewById(R.id.barcodeView);
		if(_barcodeView == null) {
			return;
		}

		_barcodeView.resume();
	}

	private void CaptureOnPause() {

		CompoundBarcodeView _barcodeView = this.findViewById(R.id.barcodeView);
		if(_barcodeView == null) {
			return;
		}

		_barcodeView.pause();
	}
}
