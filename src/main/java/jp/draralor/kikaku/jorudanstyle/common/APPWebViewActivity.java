package jp.draralor.kikaku.jorudanstyle.common;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;

public class APPWebViewActivity extends WebViewActivity implements JDSBLEManager.OnScanCallback {
    /**
     * Request codes for startActivityForResult; onActivityResult sends each one to its own
     * handler, so the four values must stay distinct.
     */
    private static final int REQUEST_CODE_QR_CAMERA = 100;
    private static final int REQUEST_CODE_PHOTO_SELECT_CAMERA = 101;
    private static final int REQUEST_CODE_PHOTO_SELECT_SAVED = 102;
    private static final int REQUEST_CODE_BLE = 103;

    /**
     * Intent extra keys read by the BundleGet methods. KEY_URL_BASE is the base handed to
     * APPWebUtil.URL for every result page. KEY_NOT_CLOSE hides the back button and swallows the
     * back key. KEY_LOGIN makes onDestroy clear APPCommonUtil.APPLoginActivityIsVisible.
     */
    public static final String KEY_URL_BASE = "URL_BASE";
    public static final String KEY_NOT_CLOSE = "CLOSE";
    public static final String KEY_LOGIN = "LOGIN";

    /**
     * Photo state set when a PhotoSelect link is followed. FileInit sets mFileName for both types,
     * while mFilePath and mFileURI are set only for the camera type. mFileURI is where the camera
     * app writes the picture and where DataByteArray reads it back.
     */
    private Uri mFileURI;
    private String mFilePath;
    private String mFileName;

    /**
     * mHandler holds the pending scan timeout, and mPeripheralArray collects what onScan reports
     * during one scan. mProgressDialog is used only by the BLE scan; the upload keeps its own
     * dialog inside DataPost.
     */
    private Handler mHandler;
    private ArrayList<JDSBLEPeripheral> mPeripheralArray;
    private JDSProgressDialog mProgressDialog;
    /**
     * Set by BLEInit, BLEScanStart and BLEScanStop; the BLEScan link reads it to learn whether the
     * scan must wait for the Bluetooth enable dialog.
     */
    private BLEState mBLEState;
    /**
     * Handed to JDSBLEManager in BLEInit before the manager is prepared.
     */
    private static final String BLE_PROXIMITY_UUID = "69C896C0-2EC4-11E6-93B2-0002A5D5C51B";
    /**
     * Milliseconds between starting a scan and BLEScanTimeout picking a result.
     */
    private static final int BLE_SCAN_TIME = 1000;

    private static final int PIC_TIMEOUT = 120000;
    /**
     * Bounds passed to ImageUtil.ImageResizeAspectFit before the picture is compressed to JPEG for
     * upload.
     */
    private static final int PIC_MAX_WIDTH = 1024;
    private static final int PIC_MAX_HEIGHT = 1024;

    /**
     * Init is set at the start of BLEInit and RequestAuth while the system Bluetooth enable dialog
     * is open. ScanRun is set after the manager starts and ScanStop after it stops.
     */
    protected enum BLEState {
        Init,
        RequestAuth,
        ScanRun,
        ScanStop
    }

    // region - life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass receives the layout and the inverse of the KEY_NOT_CLOSE flag.
        super.onCreate(savedInstanceState, R.layout.activity_webview, !BundleGetNotClose());
        TextView textView = (TextView) findViewById(R.id.TitleTextView);
        textView.setTextColor(getResources().getColor(R.color.color_white));
        TextView button = (TextView) findViewById(R.id.button_global_close);
        button.setTextColor(getResources().getColor(R.color.color_white));

        // region 戻るボタン非表示

        if (BundleGetNotClose()) {
            findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);
        }

        // endregion

        CameraInit();

        // WebViewClientApp is protected, so a subclass can supply its own link handling, and the
        // superclass installs whatever client it returns.
        WebViewClient webViewClient = WebViewClientApp();
        WebViewClientSet(webViewClient);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a screen opened with KEY_LOGIN clears the shared login-visible flag when destroyed.
        if (BundleGetLogin())
            APPCommonUtil.APPLoginActivityIsVisible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // endregion

    // region - on new intent, result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_REQUEST_CODE_CAMERA is the camera request code used in CameraRequestPermission. Results for other codes
        // are passed to the superclass only.
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            CameraOnRequestPermissionsResult(permissions, grantResults);
            return;
        }
    }

    /**
     * The screen may be recreated while the camera app is open, so the photo's name and file are
     * kept for its result.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "FILE_NAME" and "FILE_URI" must match the ones read in onRestoreInstanceState.
        outState.putString("FILE_NAME", mFileName);
        outState.putParcelable("FILE_URI", mFileURI);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // On a recreated activity Android calls this before onActivityResult. The camera handler
        // therefore finds the restored URI and name, and reports the same file name to the page.
        mFileName = savedInstanceState.getString("FILE_NAME");
        mFileURI = savedInstanceState.getParcelable("FILE_URI");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code goes to one handler; other codes reach only the superclass.
        if (requestCode == REQUEST_CODE_QR_CAMERA) {
            onActivityResultQRCamera(requestCode, resultCode, data);
            return;
        }

        if (requestCode == REQUEST_CODE_PHOTO_SELECT_CAMERA) {
            onActivityResultPhotoSelectCamera(requestCode, resultCode, data);
            return;
        }

        if (requestCode == REQUEST_CODE_PHOTO_SELECT_SAVED) {
            onActivityResultPhotoSelectSaved(requestCode, resultCode, data);
            return;
        }

        if (requestCode == REQUEST_CODE_BLE) {
            onActivityResultBLE(requestCode, resultCode, data);
            return;
        }
    }

    /**
     * A cancelled QR screen returns without reloading, so the page stays as it was. On success,
     * the returned "DATA" string and "NUM" integer become a QRCameraResult URL, and the page is
     * reloaded with it.
     */
    private void onActivityResultQRCamera(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;

        Bundle bundle = data.getExtras();
        String qrString = JDSBundleUtil.getString(bundle, "DATA");
        Integer qrNum = JDSBundleUtil.getInteger(bundle, "NUM");

        String baseUrl = BundleGetURLBase();

        String url = APPWebUtil.URL(baseUrl, APPWebUtil.ActionType.QRCameraResult, qrNum, qrString, null, null);

        // Writing into getIntent() changes the activity's own extras, so later BundleGet calls and
        // the superclass read the updated URL and flags.
        Intent intent = getIntent();
        intent.putExtra(KEY_URL_BASE, baseUrl);
        intent.putExtra("URL", url);
        intent.putExtra("ENABLE_GPS", "1");

        onNewIntent(intent);
    }

    private void onActivityResultPhotoSelectCamera(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;

        // With no stored URI there is no picture file to read, so nothing is reported to the page.
        if (mFileURI == null)
            return;

        // On a failed decode the page still gets a PhotoSelectResult, carrying
        // PHOTO_SELECT_ERROR_CODE_UPLOAD and the file name. On success DataPost uploads the bytes
        // and reports the outcome later.
        byte[] bytes = DataByteArray("camera", data);
        if (bytes == null) {
            Intent intent = getIntent();
            intent.putExtra(KEY_URL_BASE, BundleGetURLBase());
            String url = APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null);
            intent.putExtra("URL", url);
            intent.putExtra("ENABLE_GPS", "1");
            intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            onNewIntent(intent);
            return;
        }

        DataPost("camera", bytes);
    }

    private void onActivityResultPhotoSelectSaved(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;

        // The chosen image's content URI arrives only in data.getData(), so without data there is
        // nothing to read.
        if (data == null)
            return;

        byte[] bytes = DataByteArray("saved", data);
        if (bytes == null) {
            Intent intent = getIntent();
            intent.putExtra(KEY_URL_BASE, BundleGetURLBase());
            String url = APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null);
            intent.putExtra("URL", url);
            intent.putExtra("ENABLE_GPS", "1");
            intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            onNewIntent(intent);
            return;
        }

        DataPost("saved", bytes);
    }

    private void onActivityResultBLE(int requestCode, int resultCode, Intent intent) {
        if (REQUEST_CODE_BLE == requestCode) {
            // A result for Bluetooth enabling arrives here after BLEInit set RequestAuth and the
            // BLEScan link returned without scanning.
            if (RESULT_OK == resultCode) {
                // The user enabled Bluetooth, so the manager is prepared and the requested scan
                // starts now. A refusal closes the activity, because scanning cannot continue
                // without Bluetooth.
                JDSBLEManager.getInstance().prepare();
                BLEScanStart();
            } else
                finish();
        }
    }

    // endregion

    // region - on hard key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When KEY_NOT_CLOSE is set, the back key is not passed to super.onKeyDown, so the
        // superclass back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && BundleGetNotClose()) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    // endregion

    // region - bundle
    private String BundleGetURLBase() {
        // Each BundleGet call reads the current intent's extras, so values put into getIntent() by
        // the result handlers are seen at once.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String value = JDSBundleUtil.getString(bundle, KEY_URL_BASE);
        return value;
    }

    private Boolean BundleGetNotClose() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Boolean value = JDSBundleUtil.getBoolean(bundle, KEY_NOT_CLOSE);
        return value;
    }

    private Boolean BundleGetLogin() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Boolean value = JDSBundleUtil.getBoolean(bundle, KEY_LOGIN);
        return value;
    }

    // endregion

    // region - camera

    private boolean CameraInit() {
        // Returning false here skips the permission requests.
        PackageManager packageManager = APPWebViewActivity.this.getPackageManager();
        // Devices without a camera never get the camera or storage permission requests.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return false;

        CameraRequestPermission();

        return true;
    }

    /**
     * Permissions are chained: storage is asked for only after camera is granted, either at once
     * or through onRequestPermissionsResult.
     */
    private void CameraRequestPermission() {
        LogManager.d("");

        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            CameraOnRequestPermissionsResultGranted();
            return;
        }

        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, PERMISSION_REQUEST_CODE_CAMERA);
    }

    private void CameraOnRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as a denial and closes
        // the screen. Only the first entry is checked because a single permission is requested.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CameraOnRequestPermissionsResultGranted();
            return;
        }

        CameraOnRequestPermissionsResultDenied();
    }

    private void CameraOnRequestPermissionsResultDenied() {
        LogManager.d("");

        finish();
    }

    private void CameraOnRequestPermissionsResultGranted() {
        LogManager.d("");

        // Camera permission leads straight to the storage step.
        ExternalStorageRequestPermission();
    }

    // endregion

    // region - external storage
    private void ExternalStorageRequestPermission() {
        LogManager.d("");

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            ExternalStorageOnRequestPermissionsResultGranted();
            return;
        }

        // The result for PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE is not dispatched by onRequestPermissionsResult, so
        // ExternalStorageOnRequestPermissionsResult is not reached from there.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    private void ExternalStorageOnRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // Same rule as for the camera: an empty result or a refusal of the one requested
        // permission counts as denied.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ExternalStorageOnRequestPermissionsResultGranted();
            return;
        }

        ExternalStorageOnRequestPermissionsResultDenied();
    }

    private void ExternalStorageOnRequestPermissionsResultDenied() {
        LogManager.d("");

        finish();
    }

    private void ExternalStorageOnRequestPermissionsResultGranted() {
        // Granting storage only logs; nothing else waits on this step.
        LogManager.d("");
    }

    // endregion

    // region - web view client
    protected WebViewClient WebViewClientApp() {
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only an exact match closes the screen, and RESULT_OK goes to whichever screen
                // started this one for a result.
                if (StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose")) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }

                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkDetail")) {
                    String ids = APPCommonUtil.QueryParam(url, "id");
                    // A missing id returns false, so the WebView handles the URL itself instead of
                    // a screen being opened.
                    if (StringUtil.isEmpty(ids))
                        return false;

                    Intent intent = new Intent(APPWebViewActivity.this, LandmarkDetailActivity.class);

                    intent.putExtra("ITEM_ID", ids);

                    startIntent(intent, true);
                    return true;
                }

                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMapViewList")) {
                    String ids = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(ids))
                        return false;

                    // List mode takes the ids as the sixth argument of
                    // JDSLandmarkMapActivity.Intent, while the SelectItem call below passes them
                    // fifth; the positions differ between the two overloads used.
                    Intent intent = JDSLandmarkMapActivity.Intent(APPWebViewActivity.this, JDSLandmarkMapActivity.RunMode.List, null, null, null, ids);
                    startActivity(intent);
                    return true;
                }

                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMap")) {
                    String ids = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(ids))
                        return false;

                    Intent intent = JDSLandmarkMapActivity.Intent(APPWebViewActivity.this, JDSLandmarkMapActivity.RunMode.SelectItem, null, null, ids);
                    startActivity(intent);
                    return true;
                }

                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://EventDetail")) {
                    String ids = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(ids))
                        return false;

                    Intent intent = new Intent(APPWebViewActivity.this, EventDetailActivity.class);

                    intent.putExtra("ITEM_ID", ids);

                    startIntent(intent, true);
                    return true;
                }

                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Event")) {
                    Intent intent = new Intent(APPWebViewActivity.this, EventActivity.class);

                    startIntent(intent, true);
                    return true;
                }

                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialGroup")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(id))
                        return false;

                    // A SpecialGroup link opens the list of specials in that group, passing the id
                    // as GROUP_ID.
                    Intent intent = new Intent(APPWebViewActivity.this, SpecialListActivity.class);

                    intent.putExtra("GROUP_ID", id);

                    startIntent(intent, true);
                    return true;
                }

                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialDetail")) {
                    String ids = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(ids))
                        return false;

                    Intent intent = new Intent(APPWebViewActivity.this, SpecialDetailActivity.class);

                    intent.putExtra("ITEM_ID", ids);

                    startIntent(intent, true);
                    return true;
                }

                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Special")) {
                    Intent intent = new Intent(APPWebViewActivity.this, SpecialGroupListActivity.class);

                    startIntent(intent, true);
                    return true;
                }

                if (StringUtil.isEqualIgnoreCase(url, "jstyle://QRCameraStart")) {
                    Intent intent = new Intent(APPWebViewActivity.this, APPWebViewQRCameraActivity.class);

                    // The scanned result comes back through REQUEST_CODE_QR_CAMERA to
                    // onActivityResultQRCamera.
                    startActivityForResult(intent, REQUEST_CODE_QR_CAMERA);
                    return true;
                }

                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://PhotoSelect")) {
                    String type = APPCommonUtil.QueryParam(url, "type");
                    if (StringUtil.isEmpty(type))
                        return false;

                    // FileInit runs before both branches, so mFileName is always set before any
                    // result arrives. A type other than camera or saved launches nothing, yet the
                    // link is still consumed.
                    FileInit();

                    if (StringUtil.isEqualIgnoreCase(type, "camera")) {
                        // The picture goes to the "ExternalShare" folder on external storage.
                        // mkdir's result is ignored, so an existing folder is reused. For a name
                        // "U-T" the path becomes "<storage>/ExternalShare/U-T.jpg".
                        String sdcardDirectory = Environment.getExternalStorageDirectory().toString();

                        File file = new File(sdcardDirectory, "ExternalShare");
                        file.mkdir();

                        mFilePath = String.format("%s/%s.jpg", file.getPath(), mFileName);
                        LogManager.d(String.format("filepath[%s]", mFilePath));
                        File file2 = new File(mFilePath);
                        mFileURI = FileUtil.File2ShareUri(file2);

                        // With EXTRA_OUTPUT the camera app writes the full-size image to mFileURI,
                        // which is why the result handler reads from that URI rather than from the
                        // returned intent.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileURI);
                        startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT_CAMERA);
                    }
                    else if (StringUtil.isEqualIgnoreCase(type, "saved")) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT_SAVED);
                    }
                    return true;
                }

                if (StringUtil.isEqualIgnoreCase(url, "jstyle://BLEScan")) {
                    // If Bluetooth is off, BLEInit opens the enable dialog and sets RequestAuth.
                    // The scan then starts later from onActivityResultBLE, so it is not started
                    // here.
                    BLEInit();
                    if (mBLEState == BLEState.RequestAuth)
                        return true;
                    BLEScanStart();

                    return true;
                }

                // url/queryパラメータ受け渡し

                if (StringUtil.hasPrefix(url, "jstyle://NextWeb")) {
                    String nextURLBase = APPCommonUtil.QueryParam(url, "url");
                    if (StringUtil.isEmpty(nextURLBase))
                        return false;

                    String query = null;
                    WebView webView = (WebView) findViewById(R.id.webView);
                    String webViewURL = webView.getUrl();
                    Uri uri = Uri.parse(webViewURL);
                    query = uri.getEncodedQuery();

                    String fullURL = String.format("%s%s", nextURLBase, StringUtil.isEmpty(query) ? "" : query);

                    // A new instance of this same screen is opened, with the new base as its
                    // KEY_URL_BASE, so later results on it are built against that base.
                    Intent intent = new Intent(APPWebViewActivity.this, APPWebViewActivity.class);

                    intent.putExtra(KEY_URL_BASE, nextURLBase);
                    intent.putExtra("URL", fullURL);
                    intent.putExtra("ENABLE_GPS", "1");
                    intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

                    startIntent2(intent, true);
                    return true;
                }

                // Any other jstyle link is swallowed so the WebView never tries to load the custom
                // scheme; all other URLs return false and load normally.
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://"))
                    return true;

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        };
        return client;
    }
    // endregion

    // region - post
    private void FileInit() {
        // The name joins the app's stored UUID and the current time value with a hyphen. A UUID
        // "U" and a time "T" give "U-T", so each photo link gets a fresh name.
        String fileName = "";
        String uuid = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID();
        fileName = String.format("%s-%s", uuid, String.valueOf(CommonUtil.UnixTime()));
        mFileName = fileName;
    }

    private void DatabaseUpdate(String filepath) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = JDSApplicationManager.getInstance().getApplicationContext().getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filepath);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Decodes the picture by type, scales it to fit PIC_MAX_WIDTH by PIC_MAX_HEIGHT and compresses
     * it to JPEG. A read error, a failed decode, an unknown type or empty output all yield null,
     * which the callers report as PHOTO_SELECT_ERROR_CODE_UPLOAD.
     */
    private byte[] DataByteArray(String type, Intent data) {
        Bitmap bitmap = null;
        try {
            if (StringUtil.isEqualIgnoreCase(type, "camera")) {
                // The camera case ignores the result intent and reads the file the camera app
                // wrote to mFileURI.
                bitmap = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), mFileURI);
            }
            else if (StringUtil.isEqualIgnoreCase(type, "saved")) {
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                // decodeStream gives null for data it cannot decode, which the null check below
                // turns into an error result.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap == null)
            return null;

        bitmap = ImageUtil.ImageResizeAspectFit(bitmap, PIC_MAX_WIDTH, PIC_MAX_HEIGHT);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail; the size is bounded only by the resize above.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] jpg = baos.toByteArray();
        if (jpg == null)
            return null;

        if (jpg.length == 0)
            return null;

        return jpg;
    }

    private void DataPost(final String type, final byte[] data) {
        // The task is registered with JDSAsyncTaskManager under this activity's ID() before it
        // runs. It shows a dialog, uploads on a background thread, then reports the result to the
        // page.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            // This dialog is a separate field from the activity's mProgressDialog, so an upload
            // and a BLE scan do not dismiss each other's dialogs.
            private JDSProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute()
            {
                mProgressDialog = JDSProgressDialogManager.getInstance().dialog(APPWebViewActivity.this, APPWebViewActivity.this.ID(), false);
                mProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void ... params)
            {
                return DataPostOnBackground(type, data);
            }

            @Override
            protected void onPostExecute(Boolean ret)
            {
                super.onPostExecute(ret);

                JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

                Integer code = APPWebUtil.PHOTO_SELECT_ERROR_CODE_SUCCUESS;
                // A false result from the upload changes the reported code to
                // PHOTO_SELECT_ERROR_CODE_UPLOAD; either way the page gets mFileName.
                if (!ret)
                    code = APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD;

                Intent intent = getIntent();
                intent.putExtra(KEY_URL_BASE, BundleGetURLBase());

                String url = APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, code, mFileName, null, null);
                intent.putExtra("URL", url);
                intent.putExtra("ENABLE_GPS", "1");
                intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

                onNewIntent(intent);
            }
        };

        JDSAsyncTaskManager.getInstance().add(task);
        task.execute();
    }

    /**
     * This is where the background upload runs.
     */
    private boolean DataPostOnBackground(final String type, final byte[] data) {
        // Delegates to the static upload method of the APPWebViewActivity class in the
        // activity.Web package, with this context, the current file name, the type and the JPEG
        // bytes. It runs on the task's background thread.
        return jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity.DataPostOnBackground(this, mFileName, type, data);
    }

    // endregion

    // region - BLE - callback
    @Override
    public void onScan(JDSBLEPeripheral peripheral) {
        // Each reported peripheral is appended. The list is replaced at every BLEScanStart, so
        // BLEScanTimeout compares only peripherals from the current scan.
        mPeripheralArray.add(peripheral);
    }

    // endregion

    // region - BLE - manager

    private void BLEInit() {
        // Resets the state at each BLEScan link; the proximity UUID is set before the manager is
        // prepared.
        mBLEState = BLEState.Init;

        JDSBLEManager.getInstance().setProximityUUID(BLE_PROXIMITY_UUID);

        boolean bleValid = JDSHardwareUtil.isEnableBluetooth();
        if (bleValid) {
            JDSBLEManager.getInstance().prepare();
        }
        else {
            // RequestAuth tells the BLEScan link to wait; onActivityResultBLE then prepares the
            // manager and scans, or closes the screen if the user refuses.
            mBLEState = BLEState.RequestAuth;

            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_CODE_BLE);
        }
    }

    protected void BLEScanStart() {
        // Stopping first also dismisses and clears any previous dialog. The null check below
        // therefore always creates a fresh dialog for this scan.
        BLEScanStop();

        // Passing this registers the activity as the scan callback, so found peripherals arrive
        // through onScan.
        JDSBLEManager.getInstance().start(this);
        mBLEState = BLEState.ScanRun;

        if (mProgressDialog == null) {
            mProgressDialog = new JDSProgressDialog(APPWebViewActivity.this, false);
            mProgressDialog.show();
        }

        mPeripheralArray = new ArrayList<>();

        // The scan stops after BLE_SCAN_TIME (1000 ms). BLEScanStop above has already
        // cleared any earlier handler, so repeated BLEScan links do not stack timeouts.
        mHandler = new Handler();
        // The handler is created on the calling thread, which here is the UI thread, so
        // BLEScanTimeout runs there after BLE_SCAN_TIME.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEScanTimeout();
                return;
            }
        }, BLE_SCAN_TIME);
    }

    protected void BLEScanStop() {
        JDSBLEManager.getInstance().stop();
        mBLEState = BLEState.ScanStop;

        if (mHandler != null) {
            // Removing all callbacks cancels a pending timeout, so a stopped scan never reports
            // late.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismissIfNeed();
            mProgressDialog = null;
        }
    }

    protected void BLEScanTimeout() {
        // The scan is always stopped and the dialog dismissed first. When nothing was found the
        // method returns without reloading, and the page gets no scan result.
        BLEScanStop();

        if (mPeripheralArray == null)
            return;

        if (mPeripheralArray.size() == 0)
            return;

        // picks the peripheral with the highest RSSI
        JDSBLEPeripheral peripheral = null;
        peripheral = mPeripheralArray.get(0);
        // Because of >=, the last of several equal strongest signals wins; with RSSI values -70,
        // -60 and -60 the third peripheral is chosen.
        for (JDSBLEPeripheral obj : mPeripheralArray) {
            if (obj.mRSSI >= peripheral.mRSSI)
                peripheral = obj;
        }

        String baseUrl = BundleGetURLBase();

        // The result URL carries the success code and the chosen peripheral's major, minor and
        // RSSI, with the RSSI turned into a string.
        String url = APPWebUtil.URL(baseUrl, APPWebUtil.ActionType.BLEScanResult, APPWebUtil.ERROR_CODE_SUCCESS, peripheral.mMajor, peripheral.mMinor, String.valueOf(peripheral.mRSSI));

        Intent intent = getIntent();
        intent.putExtra(KEY_URL_BASE, baseUrl);
        intent.putExtra("URL", url);
        intent.putExtra("ENABLE_GPS", "1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

        onNewIntent(intent);
    }

    // endregion
}
