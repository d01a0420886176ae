/*
 * Scans one QR code and records it as a stamp for the group given in GROUP_ID. onCreate checks for
 * a camera and the camera permission. Once the permission is granted, CaptureInit starts a
 * single-shot decode on the CompoundBarcodeView. The decoded text is checked against the stamps
 * already saved for the group and the caller's list of valid content IDs. A new stamp is added
 * with the current time, saved through JDSStampSettingDataManager and reported to the server in
 * the background. After any decoded result the activity closes itself.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class JDSStampQRActivity extends CommonActivity {
    /**
     * Assigned only once the permission is granted, so it stays null while the permission dialog
     * is open or after a denial.
     */
    private CompoundBarcodeView mBarcodeView;
    private String mGroupID;
    /**
     * Content IDs that count as stamps for this group, taken from the caller's ARRAY extra.
     */
    private ArrayList<String> mContentIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_stamp_qr);

        // GROUP_ID is required; without it the activity closes before touching the camera.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null && extras.containsKey("GROUP_ID")) {
            mGroupID = extras.getString("GROUP_ID");
            mContentIDs = extras.getStringArrayList("ARRAY");
            CameraInit();
        } else {
            finish();
            return;

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        JDSTrackingManager.getInstance().sendScreenName("スタンプQR撮影");
    }

    public void onResume() {
        super.onResume();
        // The null checks cover resume and pause events that happen before CaptureInit has run.
        if(mBarcodeView != null) mBarcodeView.resume();
    }

    public void onPause() {
        super.onPause();
        if(mBarcodeView != null) mBarcodeView.pause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // PERMISSION_REQUEST_CODE_CAMERA must match the request code passed to requestPermissions in
            // CameraRequestPermission.
            case PERMISSION_REQUEST_CODE_CAMERA:
                CameraOnRequestPermissionsResult(permissions, grantResults);
                break;
        }
    }

    /**
     * A device without a camera closes the screen; the returned boolean is not used by onCreate.
     */
    private boolean CameraInit() {
        if(!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            finish();
            return false;
        }
        CameraRequestPermission();
        return true;
    }

    private void CameraRequestPermission() {
        LogManager.d("");

        // If the permission is already held, capture starts at once. Otherwise the system dialog's
        // answer arrives in onRequestPermissionsResult.
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED ) {
            CameraOnRequestPermissionsResultGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.CAMERA
            }, PERMISSION_REQUEST_CODE_CAMERA);
        }
    }

    private void CameraOnRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // An empty grantResults array, which Android delivers when the request is interrupted, is
        // handled as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CameraOnRequestPermissionsResultGranted();
        } else {
            CameraOnRequestPermissionsResultDenied();
        }
    }

    private void CameraOnRequestPermissionsResultDenied() {
        LogManager.d("");

        finish();
    }

    private void CameraOnRequestPermissionsResultGranted() {
        LogManager.d("");

        CaptureInit();
    }

    private void CaptureInit() {
        mBarcodeView = (CompoundBarcodeView) findViewById(R.id.barcodeView);
        // The status text overlay of the scanner view is hidden.
        mBarcodeView.getStatusView().setVisibility(View.GONE);
        BarcodeView v = (BarcodeView)this.findViewById(R.id.zxing_barcode_surface);
        if ( v != null ) {
            // Switches the preview surface inside the compound view to a TextureView when that
            // child view exists.
            v.setUseTextureView(true);
        }
        // decodeSingle delivers only the first decoded code, so the callback handles exactly one
        // scan.
        mBarcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Settings for the group must already be in the manager; without them the scan is
                // dropped and the screen closes.
                JDSStampSettingData data = JDSStampSettingDataManager.getInstance().get(mGroupID);
                if (data == null) {
                    LogManager.e("data is null");
                    finish();
                    return;
                }

                String text = result.getText();
                LogManager.i("QR : " + text);
                if (StringUtil.isEmpty(text)) {
                    LogManager.e("QR text is empty.");
                    finish();
                    return;
                }
                // Linear search over the group's saved stamps for the same content ID.
                boolean alreadyGot = false;
                for (JDSStampData stamp : data.mStamps) {
                    if (stamp.mContentID.equals(text)) {
                        alreadyGot = true;
                        break;
                    }
                }

                // An already-collected ID is checked before membership, so a saved ID shows the
                // already message even if it is no longer in mContentIDs. Only an ID that is new
                // and listed becomes a stamp.
                if (alreadyGot) {
                    Toast.makeText(JDSStampQRActivity.this, getString(R.string.stamp_qr_already), Toast.LENGTH_SHORT).show();
                } else if ( !mContentIDs.contains(text) ) {
                    Toast.makeText(JDSStampQRActivity.this, getString(R.string.stamp_qr_outside), Toast.LENGTH_SHORT).show();
                }
                else {
                    // The stamp is stored with the local time of the scan.
                    data.mStamps.add(new JDSStampData(text, Calendar.getInstance()));
                    Toast.makeText(JDSStampQRActivity.this, getString(R.string.stamp_qr_get), Toast.LENGTH_SHORT).show();
                    // The server call is started without waiting and its outcome is not checked,
                    // so the local save below does not depend on it.
                    sendStampAccessAPIOnBackgroud(data.mPreID, text);
                }
                // The settings are written back and saved in all three branches, including when
                // nothing was added.
                JDSStampSettingDataManager.getInstance().set(getApplicationContext(), data);
                JDSStampSettingDataManager.getInstance().save(getApplicationContext());
                // The screen closes after any decoded result, so a second scan needs a new launch.
                JDSStampQRActivity.this.finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    @SuppressLint("NewApi")
    private void sendStampAccessAPIOnBackgroud(final String preID, final String contentID) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override protected void onPreExecute() {
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                JDSStampDataLoader loader = new JDSStampDataLoader();
                loader.doStampAccess(JDSStampQRActivity.this, preID, contentID);
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
