package jp.draralor.kikaku.jorudanstyle.activity.Web;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomData;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEPeripheral;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * Web画面 共通
 */
public class APPWebViewActivity extends WebViewActivity implements JDSBLEManager.OnScanCallback {

    /** BUNDLE. */
    public static final String KEY_URL_BASE = "URL_BASE";
    /**
     * Boolean extra. When it is true, the back button is hidden, the back key skips the parent's
     * handling, and its negation is passed to the parent onCreate.
     */
    public static final String KEY_NOT_CLOSE = "CLOSE";
    /**
     * Boolean extra. When it is true, onDestroy clears the shared
     * APPCommonUtil.APPLoginActivityIsVisible flag.
     */
    public static final String KEY_LOGIN = "LOGIN";

    /**
     * Request codes for startActivityForResult. They must stay distinct, because onActivityResult
     * dispatches on the code alone.
     */
    private static final int REQUEST_CODE_QR_CAMERA = 100;
    private static final int REQUEST_CODE_PHOTO_SELECT_CAMERA = 101;
    private static final int REQUEST_CODE_PHOTO_SELECT_SAVED = 102;
    private static final int REQUEST_CODE_BLE = 103;

    /**
     * Bounds handed to ImageUtil.ImageResizeAspectFit together with the bitmap before JPEG
     * compression of an upload.
     */
    private static final int PIC_MAX_HEIGHT = 1024;
    private static final int PIC_MAX_WIDTH = 1024;
    /**
     * 1000 * 120 = 120000, passed as the timeout argument to JDSNetworkUtil.doHTTPURLConnection
     * for the photo upload.
     */
    private static final int PIC_TIMEOUT = 1000 * 120;

    /** UI関連. */
    private DrawerLayout mDrawer;
    /**
     * Menu items built in DrawerUpdate. The drawer's click listener indexes this list by row
     * position, so it must be the same list the adapter shows.
     */
    private ArrayList<CustomData> menuList;

    /** 写真アップロード関連. */
    private Uri mFileURI;
    /**
     * Made by FileInit as uuid-unixtime. It is reused as the camera file's base name, the
     * multipart filename and a parameter of the result URL. It and mFileURI are kept across
     * recreation by onSaveInstanceState.
     */
    private String mFileName;
    /**
     * Full path of the camera output file, inside an ExternalShare folder at the external storage
     * root.
     */
    private String mFilePath;

    /** BLE. */
    private static final String BLE_PROXIMITY_UUID = "69C896C0-2EC4-11E6-93B2-0002A5D5C51B";
    /**
     * 1000 ms: the delay after which BLEScanTimeout stops the scan and reports the strongest
     * peripheral.
     */
    private static final int BLE_SCAN_TIME = (1000 * 1);
    /**
     * RequestAuth marks that the user was asked to turn Bluetooth on. The BLEScan link then
     * returns without scanning, and the scan starts from the activity result instead.
     */
    protected enum BLEState {
        Init, RequestAuth, ScanRun, ScanStop
    }
    private BLEState mBLEState;
    private JDSProgressDialog mProgressDialog;
    /**
     * Holds the pending scan timeout so that BLEScanStop can cancel it. It is null when no scan
     * timer is pending.
     */
    private Handler mHandler;
    /**
     * Peripherals reported during the current scan. Each BLEScanStart replaces the list with a
     * fresh one, so earlier results are dropped.
     */
    private ArrayList<JDSBLEPeripheral> mPeripheralArray;

    /**
     * ライフサイクル.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-close flag is read from the launch intent's extras. Its negation goes to the
        // parent together with the layout.
        super.onCreate(savedInstanceState, R.layout.activity_webview, !BundleGetNotClose());

        if (BundleGetNotClose() == true) {
            // 戻るボタン無効
            findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);
        }

        // These four build targets skip the permission chain entirely. onRequestPermissionsResult
        // excludes the same four, so the two lists must change together.
        if (   (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin)
            || (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity)
            || (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG)
            || (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho)) {
            // 写真アップロード関連部分を用意しない
        } else {
            // 写真アップロード関連部分を用意
            CameraInit();
        }

        this.WebViewClientSet(WebViewClientApp());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a screen launched with the LOGIN extra resets the shared login-visible flag.
        if (BundleGetLogin() == true) APPCommonUtil.APPLoginActivityIsVisible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the drawer menu on every start, so the list is fresh each time the screen comes
        // back into view.
        DrawerUpdate();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The same four build targets as in onCreate. For them no result is routed, which matches
        // the fact that no request was made.
        if (   (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin)
            || (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG)
            || (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho)
            || (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity)) {
            // 写真アップロード関連部分を用意しない
        } else {
            // 写真アップロード関連部分を用意
            switch (requestCode) {
                // A granted camera permission continues the chain with the storage request. A
                // denied one may close the screen.
                case PERMISSION_REQUEST_CODE_CAMERA: {
                    // カメラ
                    CameraOnRequestPermissionsResult(permissions, grantResults);
                } break;
                case PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE: {
                    // 外部ストレージ
                    ExternalStorageOnRequestPermissionsResult(permissions, grantResults);
                } break;
                default: {
                    // NOP
                } break;
            }
        }
    }

    /**
     * The screen may be recreated while the camera app is open, so the photo's name and file are
     * kept for its result.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FILE_NAME", mFileName);
        outState.putParcelable("FILE_URI", mFileURI);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores what onSaveInstanceState stored. This lets the camera result handler find
        // mFileURI non-null and read the photo after the screen was recreated.
        mFileName = savedInstanceState.getString("FILE_NAME");
        mFileURI = savedInstanceState.getParcelable("FILE_URI");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only these four codes are handled here. Any other code ends after the parent's handling.
        if (requestCode == REQUEST_CODE_QR_CAMERA) {
            onActivityResultQRCamera(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_PHOTO_SELECT_CAMERA) {
            onActivityResultPhotoSelectCamera(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_PHOTO_SELECT_SAVED) {
            onActivityResultPhotoSelectSaved(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_BLE) {
            onActivityResultBLE(requestCode, resultCode, data);
        }
    }

    /**
     * QRコードスキャン.
     */
    private void onActivityResultQRCamera(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed scan leaves the page untouched.
        if (resultCode != Activity.RESULT_OK) return;

        final Bundle bundle = data.getExtras();

        // The QR screen returns a string under DATA and an integer under NUM. Both go into the
        // result URL as given.
        String value = JDSBundleUtil.getString(bundle, "DATA");
        Integer kind = JDSBundleUtil.getInteger(bundle, "NUM");

        final String urlBase = BundleGetURLBase();
        final String url = APPWebUtil.URL(urlBase,
                APPWebUtil.ActionType.QRCameraResult,
                kind, value, null, null);

        // The launch intent itself is rewritten, so later calls to BundleGetURLBase read the same
        // base. onNewIntent then receives it, and no new screen is started.
        Intent intent = getIntent();
        intent.putExtra(APPWebViewActivity.KEY_URL_BASE, urlBase);
        intent.putExtra("URL", url);
        intent.putExtra("ENABLE_GPS", "1");

        onNewIntent(intent);
    }

    /**
     * 写真アップロード カメラの画像をアップロード.
     */
    private void onActivityResultPhotoSelectCamera(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) return;
        // When EXTRA_OUTPUT is set, the camera app may return no data intent. Success is therefore
        // judged by mFileURI, which was set when the capture was launched.
        if (mFileURI == null) return;

        byte[] postData = DataByteArray("camera", data);
        // Null means the image could not be read or compressed. The page then gets the upload
        // error code with the file name, and no upload is tried.
        if (postData == null) {
            Intent intent = getIntent();
            intent.putExtra(APPWebViewActivity.KEY_URL_BASE, BundleGetURLBase());
            intent.putExtra("URL",
                    APPWebUtil.URL(BundleGetURLBase(),
                                APPWebUtil.ActionType.PhotoSelectResult,
                                APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
            intent.putExtra("ENABLE_GPS", "1");
            intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            onNewIntent(intent);
        } else {
            // Non-null bytes go to the async upload, which reports success or failure through the
            // same URL mechanism.
            DataPost("camera", postData);
        }
    }

    /**
     * 写真アップロード SDカード内の画像をアップロード.
     */
    private void onActivityResultPhotoSelectSaved(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) return;
        // data carries the picked content URI; without it there is nothing to read.
        if (data == null) return;

        byte[] postData = DataByteArray("saved", data);
        if (postData == null) {
            Intent intent = getIntent();
            intent.putExtra(APPWebViewActivity.KEY_URL_BASE, BundleGetURLBase());
            intent.putExtra("URL",
                    APPWebUtil.URL(BundleGetURLBase(),
                            APPWebUtil.ActionType.PhotoSelectResult,
                            APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
            intent.putExtra("ENABLE_GPS", "1");
            intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            onNewIntent(intent);
        } else {
            if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBEKankyo) {
                // 内部ストレージへ保存
                try (FileOutputStream outputStream = openFileOutput("testSaveImage01.jpg", Context.MODE_PRIVATE)) {
                    outputStream.write(postData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The picked image is uploaded like a camera photo, with the type "saved" in the
                // query.
                DataPost("saved", postData);
            }
        }
    }

    /**
     *
     * BLE.
     *
     */
    private void onActivityResultBLE(int requestCode, int resultCode, Intent data) {

        if (REQUEST_CODE_BLE == requestCode) {
            // Declining to turn Bluetooth on closes this screen, since no scan can run.
            if (Activity.RESULT_OK == resultCode) {
                // Bluetooth 起動ＯＫ
                JDSBLEManager.getInstance().prepare();
                BLEScanStart();
            } else {
                finish();
            }
        }
    }

    /**
     * 端末独自のイベント処理.
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 端末の戻るボタン
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            // Returns without calling the parent, so the parent's back-key handling does not run
            // for a no-close screen.
            if (BundleGetNotClose() == true) return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each getter reads the launch intent's extras at call time. Values written with putExtra on
     * getIntent() are therefore seen by later calls.
     */
    private String BundleGetURLBase() {

        Intent  intent = getIntent();
        Bundle  bundle = intent.getExtras();

        String value = JDSBundleUtil.getString(bundle, KEY_URL_BASE);

        return value;
    }

    private Boolean BundleGetNotClose() {

        Intent  intent = getIntent();
        Bundle  bundle = intent.getExtras();

        Boolean value = JDSBundleUtil.getBoolean(bundle, KEY_NOT_CLOSE);

        return value;
    }

    private Boolean BundleGetLogin() {

        Intent  intent = getIntent();
        Bundle  bundle = intent.getExtras();

        Boolean value = JDSBundleUtil.getBoolean(bundle, KEY_LOGIN);

        return value;
    }

    // ------------------------------------------------------------------
    // Camera
    // ------------------------------------------------------------------

    private boolean CameraInit() {

        PackageManager manager = this.getPackageManager();

        // A device without a camera returns false and asks for no permission. Otherwise the
        // camera-then-storage chain starts.
        if (!manager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) return false;

        CameraRequestPermission();

        return true;
    }

    /**
     * An already granted camera permission goes straight on to storage. Otherwise the system
     * dialog is shown, and the answer arrives in onRequestPermissionsResult.
     */
    private void CameraRequestPermission() {

        LogManager.d("");

        // すでに許可されているか…
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            CameraOnRequestPermissionsResultGranted();
            return;
        }
        // 許可されていなければ確認ダイアログ表示
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
    }

    private void CameraOnRequestPermissionsResult(String permissions[], int[] grantResults) {

        // An empty grant array, which the system returns when the request is interrupted, counts
        // as a denial.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // 許可された
            CameraOnRequestPermissionsResultGranted();
            return;
        }
        // 許可されなかった
        CameraOnRequestPermissionsResultDenied();
    }

    private void CameraOnRequestPermissionsResultDenied() {

        LogManager.d("");

        // One build target keeps the screen open without the camera; every other target closes it.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Akita) {
            // 秋田用
        } else {
            finish();
        }
    }

    private void CameraOnRequestPermissionsResultGranted() {

        LogManager.d("");

        // Storage permission is requested only once camera permission is held, so the two dialogs
        // are shown one after the other.
        ExternalStorageRequestPermission();
    }


    private void ExternalStorageRequestPermission() {

        LogManager.d("");

        // すでに許可されているか…
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ExternalStorageOnRequestPermissionsResultGranted();
            return;
        }
        // 許可されていなければ確認ダイアログ表示
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    private void ExternalStorageOnRequestPermissionsResult(String permissions[], int[] grantResults) {

        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // 許可された
            ExternalStorageOnRequestPermissionsResultGranted();
            return;
        }
        // 許可されなかった
        ExternalStorageOnRequestPermissionsResultDenied();
    }

    private void ExternalStorageOnRequestPermissionsResultDenied() {

        LogManager.d("");

        // Without storage permission the screen closes, on every build target that ran the chain.
        finish();
    }

    private void ExternalStorageOnRequestPermissionsResultGranted() {

        // Ends the permission chain; no further setup follows.
        LogManager.d("");
    }

    // ------------------------------------------------------------------

    /**
     * Web通信.
     */

    /**
     * WebView コールバック.
     *
     */
    protected WebViewClient WebViewClientApp() {

        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            // Returning true consumes the link, so the WebView does not load it. Returning false
            // lets the WebView load the URL itself, which also happens when a required parameter
            // is missing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Exact match. It closes this screen with RESULT_OK for the screen that opened it.
                if (StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkDetail")) {

                    // The id query parameter is required; an empty one falls back to ordinary
                    // loading.
                    String landmarkId = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(landmarkId)) return false;

                    Intent intent = new Intent(APPWebViewActivity.this, LandmarkDetailActivity.class);
                    intent.putExtra("ITEM_ID", landmarkId);
                    startIntent(intent, true);

                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMapViewList")) {

                    // LandmarkMapViewList is tested before LandmarkMap because the shorter name is
                    // also its prefix and would otherwise catch it.
                    String landmarkId = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(landmarkId)) return false;

                    startActivity(JDSLandmarkMapActivity.Intent(APPWebViewActivity.this, JDSLandmarkMapActivity.RunMode.List, null, null, null, landmarkId));

                    return true;
                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMap")) {

                    String landmarkId = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(landmarkId)) return false;

                    startActivity(JDSLandmarkMapActivity.Intent(APPWebViewActivity.this, JDSLandmarkMapActivity.RunMode.SelectItem,null, null, landmarkId));

                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://EventDetail")) {

                    // EventDetail must stay ahead of the bare Event prefix, which would match it
                    // too.
                    String eventId = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(eventId)) return false;

                    Intent intent = new Intent(APPWebViewActivity.this, EventDetailActivity.class);
                    intent.putExtra("ITEM_ID", eventId);
                    startIntent(intent, true);

                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Event")) {

                    Intent intent = new Intent(APPWebViewActivity.this, EventActivity.class);
                    startIntent(intent, true);

                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialGroup")) {

                    // SpecialGroup and SpecialDetail are tested before the bare Special prefix,
                    // which matches both.
                    String groupId = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(groupId)) return false;

                    Intent intent = new Intent(APPWebViewActivity.this, SpecialListActivity.class);
                    intent.putExtra("GROUP_ID", groupId);
                    startIntent(intent, true);

                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialDetail")) {

                    String specialId = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(specialId)) return false;

                    Intent intent = new Intent(APPWebViewActivity.this, SpecialDetailActivity.class);
                    intent.putExtra("ITEM_ID", specialId);
                    startIntent(intent, true);

                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Special")) {

                    Intent intent = new Intent(APPWebViewActivity.this, SpecialGroupListActivity.class);
                    startIntent(intent, true);

                    return true;

                } else if (StringUtil.isEqualIgnoreCase(url, "jstyle://QRCameraStart")) {

                    // Exact match. The scan result returns through onActivityResultQRCamera with
                    // REQUEST_CODE_QR_CAMERA.
                    Intent intent = new Intent(APPWebViewActivity.this, APPWebViewQRCameraActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_QR_CAMERA);
                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://PhotoSelect")) {

                    // type chooses camera or saved. Any other non-empty value launches nothing but
                    // still consumes the link.
                    String type = APPCommonUtil.QueryParam(url, "type");
                    if (StringUtil.isEmpty(type)) return false;

                    // A fresh name is made for every pick, before either branch, so the
                    // saved-image path also has a file name for its result URL.
                    FileInit();

                    if (StringUtil.isEqualIgnoreCase(type, "camera")) {
                        // カメラ起動
                        String parent = Environment.getExternalStorageDirectory().toString();
                        File folder = new File(parent, "ExternalShare");
                        folder.mkdir();
                        mFilePath = String.format("%s/%s.jpg", folder.getPath(), mFileName);
                        LogManager.d(String.format("filepath[%s]", mFilePath));
                        File f = new File(mFilePath);
                        // The URI from FileUtil.File2ShareUri is passed as EXTRA_OUTPUT. The
                        // camera app then writes the full image to that file instead of returning
                        // it in the result intent.
                        mFileURI = FileUtil.File2ShareUri(f);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileURI);
                        startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT_CAMERA);
                    } else if (StringUtil.isEqualIgnoreCase(type, "saved")) {
                        // SD カード参照起動
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT_SAVED);
                    }

                    return true;

                } else if (StringUtil.isEqualIgnoreCase(url, "jstyle://BLEScan")) {
                    // BLE
                    BLEInit();
                    if (mBLEState == BLEState.RequestAuth) return true;
                    // When Bluetooth was off, BLEInit has already asked the user to enable it.
                    // Scanning then starts from onActivityResultBLE, so it must not start here as
                    // well.
                    BLEScanStart();

                    return true;

                } else if (StringUtil.hasPrefix(url, "jstyle://NextWeb")) {

                    // The prefix test above is case-sensitive, unlike most branches. The url
                    // parameter names the page to open.
                    String nextUrl  = APPCommonUtil.QueryParam(url, "url");

                    if (StringUtil.isEmpty(nextUrl)) return false;

                    // 元のＵＲＬからクエリ生成
                    WebView webView = findViewById(R.id.webView);
                    String currentURL = webView.getUrl();
                    Uri uri = Uri.parse(currentURL);
                    String query = uri.getEncodedQuery();
                    // The current page's encoded query is appended right after nextUrl with no
                    // separator, so nextUrl must end with the character that should precede it.
                    // For example, N? with a current query a=1&b=2 gives N?a=1&b=2, and an empty
                    // query leaves N? unchanged.
                    String targetURL = String.format("%s%s", nextUrl, StringUtil.isEmpty(query) ? "" : query);

                    Intent intent = new Intent(APPWebViewActivity.this, APPWebViewActivity.class);
                    intent.putExtra(APPWebViewActivity.KEY_URL_BASE, nextUrl);
                    intent.putExtra("URL", targetURL);
                    intent.putExtra("ENABLE_GPS", "1");
                    intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

                    // A new instance of this screen opens with nextUrl as its URL base, so its own
                    // result URLs are built on that base.
                    startIntent2(intent, true);
                    return true;

                } else if (StringUtil.hasPrefix(url, "jstyle://SearchByPicture")) {

                    // The target comes from a string resource instead of a query parameter; an
                    // empty resource falls back to ordinary loading.
                    String nextUrl  = getString(R.string.url_search_by_picture);

                    if (StringUtil.isEmpty(nextUrl)) return false;

                    // 元のＵＲＬからクエリ生成
                    WebView webView = findViewById(R.id.webView);
                    String currentURL = webView.getUrl();
                    Uri uri = Uri.parse(currentURL);
                    String query = uri.getEncodedQuery();
                    String targetURL = String.format("%s%s", nextUrl, StringUtil.isEmpty(query) ? "" : query);

                    Intent intent = new Intent(APPWebViewActivity.this, APPWebViewActivity.class);
                    intent.putExtra(APPWebViewActivity.KEY_URL_BASE, nextUrl);
                    intent.putExtra("URL", targetURL);
                    intent.putExtra("ENABLE_GPS", "1");
                    intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

                    startIntent2(intent, true);
                    return true;

                } else if (StringUtil.hasPrefix(url, "jstyle://SightseeingRouteInfo")) {

                    // Built the same way as SearchByPicture, but from the route-info string
                    // resource.
                    String nextUrl  = getString(R.string.url_sightseeing_route_info);

                    if (StringUtil.isEmpty(nextUrl)) return false;

                    // 元のＵＲＬからクエリ生成
                    WebView webView = findViewById(R.id.webView);
                    String currentURL = webView.getUrl();
                    Uri uri = Uri.parse(currentURL);
                    String query = uri.getEncodedQuery();
                    String targetURL = String.format("%s%s", nextUrl, StringUtil.isEmpty(query) ? "" : query);

                    Intent intent = new Intent(APPWebViewActivity.this, APPWebViewActivity.class);
                    intent.putExtra(APPWebViewActivity.KEY_URL_BASE, nextUrl);
                    intent.putExtra("URL", targetURL);
                    intent.putExtra("ENABLE_GPS", "1");
                    intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

                    startIntent2(intent, true);
                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://MySpot")) {

                    Intent intent = new Intent(APPWebViewActivity.this, MyspotActivity2.class);
                    startIntent(intent, true);

                    return true;
                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Weather")) {

                    // Weather links are consumed without any action.
                    return true;
                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Menu")) {

                    // The drawer is looked up again before opening. It opens from the right edge,
                    // the same edge DrawerUpdate's listener closes.
                    DrawerInit();
                    mDrawer.openDrawer(Gravity.RIGHT);

                    return true;

                } else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://")) {
                    return true;
                }
                // Everything else, such as ordinary web links, loads in the WebView.
                return false;
            }
        };
        return client;
    }

    /**
     * 画面のドロワー.
     */
    private void DrawerInit() {

        // Only refreshes mDrawer from the layout; a layout without a drawer leaves it null.
        mDrawer = findViewById(R.id.drawer_layout);
        if (mDrawer == null) {
            return;
        }
    }

    private void DrawerUpdate() {
        DrawerInit();
        final ListView listView = findViewById(R.id.drawer_list_view);

        // The menu source is chosen by a class name held in a string resource, and the list is
        // rebuilt on each call.
        menuList = MenuManager.listMenuFromClassName(getString(R.string.class_menu_manager), this);
        if (listView != null) {
            final CommonActivity.CustomAdapter adapter = new CommonActivity.CustomAdapter(this, 0, menuList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Closes the right-side drawer first, then runs the item's action if it has
                    // one. Items without an action only close the drawer.
                    mDrawer.closeDrawer(Gravity.RIGHT);

                    if (menuList.get(position).action != null) {
                        menuList.get(position).action.OnSelectedItem();
                    }
                }
            });
        }
    }

    /**
     * 写真アップロード カメラ画像用ファイル名作成.
     */
    private void FileInit() {

        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String uuid = setting.UUID();
        long uni = CommonUtil.UnixTime();
        // Example: stored UUID u1 and UnixTime 12345 give u1-12345. The name is recomputed on each
        // pick, replacing the previous one.
        mFileName = String.format("%s-%s", uuid, String.valueOf(uni));
    }

    /**
     * 写真アップロード データベースにセーブ.
     */
    private void DatabaseUpdate(String path) {

        ContentValues values = new ContentValues();
        ContentResolver resolver = JDSApplicationManager.getInstance().getApplicationContext().getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, path);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 写真アップロード データ取得.
     */
    private byte[] DataByteArray(String type, Intent data) {

        try {

            Bitmap bmp = null;

            // camera decodes the file the camera app wrote at mFileURI, and saved decodes the
            // stream of the picked URI. Any other type leaves bmp null.
            if (StringUtil.isEqualIgnoreCase(type, "camera")) {
                bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), mFileURI);
            } else if (StringUtil.isEqualIgnoreCase(type, "saved")) {
                InputStream input = getContentResolver().openInputStream(data.getData());
                bmp = BitmapFactory.decodeStream(input);

                input.close();
            }

            // Null here covers an unknown type and an image the decoder could not read.
            if (bmp == null) return null;

            // リサイズ
            bmp = ImageUtil.ImageResizeAspectFit(bmp, PIC_MAX_HEIGHT, PIC_MAX_WIDTH);

            // jpeg に圧縮
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest value Bitmap.compress accepts for JPEG.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            byte[] buffer = stream.toByteArray();
            if (buffer == null) return null;
            // An empty array also counts as failure, so callers only ever get non-empty bytes or
            // null.
            if (buffer.length==0) return null;

            return buffer;

        } catch (IOException e) {
            // An IOException, for example from opening the content URI, is logged and ends in null
            // like every other failure.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 写真アップロード データアップロード 非同期.
     */
    private void DataPost(final String type, final byte[] data) {

        JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            private JDSProgressDialog dialog = null;
            @Override
            protected void onPreExecute() {
                // A progress dialog covers the upload. onPostExecute dismisses it before the
                // result URL is built.
                dialog = JDSProgressDialogManager.getInstance().dialog(APPWebViewActivity.this, APPWebViewActivity.this.ID(), false);
                dialog.show();
            }
            @Override
            protected Boolean doInBackground(Void... param) {
                return DataPostOnBackground(type, data);
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                Integer errCode = APPWebUtil.PHOTO_SELECT_ERROR_CODE_SUCCUESS;
                // A true result maps to the success code and a false one to the upload error code.
                // Either way the page receives mFileName.
                if (result == false) errCode = APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD;
                Intent intent = getIntent();
                intent.putExtra(APPWebViewActivity.KEY_URL_BASE, BundleGetURLBase());
                intent.putExtra("URL",
                        APPWebUtil.URL(BundleGetURLBase(),
                                APPWebUtil.ActionType.PhotoSelectResult,
                                errCode, mFileName, null, null));
                intent.putExtra("ENABLE_GPS", "1");
                intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                onNewIntent(intent);
            }
        };
        // The task is registered with JDSAsyncTaskManager before it starts running.
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.execute();
    }

    private boolean DataPostOnBackground(String type, byte[] data) {
        // Passes the current mFileName, set by FileInit when the pick began, to the static upload.
        return DataPostOnBackground(this, mFileName, type, data);
    }

    /**
     * 写真アップロード データアップロード API通信.
     */
    public static boolean DataPostOnBackground(Context context, String fileName, String type, byte[] data) {

        // 初期化
        boolean isSuccess = false;

        // The device UUID and the type go into the query string of the upload URL.
        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        final String uuid = setting.UUID();

        final String BOUNDARY = "*****bound*****"; // バウンダリー設定
        final String CRLF = "\r\n";

        // URL生成
        final String urlText = String.format("%suuid=%s&type=%s", context.getString(R.string.url_photo_upload), uuid, type);

        // 接続確立
        URL url;
        try {
            // urlText is the url_photo_upload resource with uuid=<uuid>&type=<type> appended
            // directly, so the resource must end with ? or &. Each setup step below returns false
            // before any data is sent.
            url = new URL(urlText);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return isSuccess;
        }

        HttpURLConnection httpCon;
        try {
            httpCon = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return isSuccess;
        }

        try {
            httpCon.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return isSuccess;
        }

        httpCon.setInstanceFollowRedirects(true);
        httpCon.setDoInput(true);
        httpCon.setDoOutput(true);

        // ヘッダ設定
        httpCon.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", BOUNDARY));

        // POST送信
        try {
            // Body layout: --boundary, a Content-Disposition line for form field imgfile with
            // fileName, Content-Type image/jpeg, a blank line, the JPEG bytes, CRLF, then CRLF and
            // --boundary--.
            DataOutputStream outStream = new DataOutputStream(httpCon.getOutputStream());

            // POST送信メッセージを組み立てます
            String disposition = String.format("Content-Disposition: form-data; name=\"imgfile\"; filename=\"%s\"%s", fileName, CRLF);
            String type2 = String.format("Content-Type: image/jpeg%s", CRLF);

            outStream.writeBytes("--" + BOUNDARY + CRLF);
            outStream.writeBytes(disposition);
            outStream.writeBytes(type2);
            outStream.writeBytes(CRLF);
            // data must be non-null. DataPost is reached only with bytes that DataByteArray
            // returned as non-empty.
            outStream.write(data, 0, data.length); // ファイルの内容をセット
            outStream.writeBytes(CRLF);
            outStream.writeBytes(CRLF + "--" + BOUNDARY + "--" + CRLF); // バウンダリー送信
            // Closing the stream completes the body before the request is carried out below.
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return isSuccess;
        }
        // Success means only that doHTTPURLConnection returned non-null; the response content is
        // not examined here.
        isSuccess = JDSNetworkUtil.doHTTPURLConnection(httpCon, PIC_TIMEOUT, 3) != null;

        return isSuccess;
    }

    /**
     * BLE
     */
    @Override
    public void onScan(JDSBLEPeripheral peripheral) {

        // Each reported peripheral is appended. A device reported several times appears several
        // times, which does not change which one BLEScanTimeout picks.
        mPeripheralArray.add(peripheral);
    }

    private void BLEInit() {
        // Starts in Init and moves to RequestAuth only when Bluetooth is off and the enable dialog
        // is opened.
        mBLEState = BLEState.Init;
        // The proximity UUID is set before prepare and before any scan starts.
        JDSBLEManager.getInstance().setProximityUUID(BLE_PROXIMITY_UUID);
        if (JDSHardwareUtil.isEnableBluetooth()) {
            JDSBLEManager.getInstance().prepare();
        } else {
            mBLEState = BLEState.RequestAuth;
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_CODE_BLE);
        }
    }

    protected void BLEScanStart() {
        // Stopping first cancels any pending timeout and dismisses any earlier dialog, so at most
        // one timeout is pending per screen.
        BLEScanStop();

        JDSBLEManager.getInstance().start(this);
        mBLEState = BLEState.ScanRun;
        // BLEScanStop has just cleared mProgressDialog, so a new dialog is shown for each scan.
        if (mProgressDialog == null) {
            mProgressDialog = new JDSProgressDialog(this, false);
            mProgressDialog.show();
        }
        // The list is replaced before the timeout is scheduled, so results from a previous scan
        // are dropped.
        mPeripheralArray = new ArrayList<>();

        mHandler = new Handler();
        // After 1000 ms the timeout stops the scan and reports. The handler is kept so that
        // BLEScanStop can cancel it first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               BLEScanTimeout();
            }
        }, BLE_SCAN_TIME);
    }

    protected void BLEScanStop() {

        JDSBLEManager.getInstance().stop();
        mBLEState = BLEState.ScanStop;

        // タイムアウト 停止
        if (mHandler != null) {
            // Passing null removes every pending runnable on this handler, which here is only the
            // scan timeout.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismissIfNeed();
            mProgressDialog = null;
        }
    }

    protected void BLEScanTimeout() {
        BLEScanStop();

        // A scan that found nothing sends no report to the page; the dialog is already dismissed.
        if (mPeripheralArray == null) return;
        if (mPeripheralArray.size() == 0) return;

        JDSBLEPeripheral p = mPeripheralArray.get(0);

        // Keeps the peripheral with the highest RSSI, and a tie keeps the earlier one. For
        // example, RSSI -70, -55 and -80 picks -55.
        for (JDSBLEPeripheral pp : mPeripheralArray) {
            if (pp.mRSSI > p.mRSSI) p = pp;
        }

        final String urlBase = BundleGetURLBase();
        // Reports success with the chosen peripheral's major and minor values and its RSSI as
        // text.
        final String url = APPWebUtil.URL(urlBase,
                APPWebUtil.ActionType.BLEScanResult,
                APPWebUtil.ERROR_CODE_SUCCESS, p.mMajor, p.mMinor, String.valueOf(p.mRSSI));

        Intent intent = getIntent();
        intent.putExtra(APPWebViewActivity.KEY_URL_BASE, urlBase);
        intent.putExtra("URL", url);
        intent.putExtra("ENABLE_GPS", "1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

        onNewIntent(intent);
    }

    /**
     *
     * 画面上のドロワーメニュー
     *
     */
    public class CustomAdapter extends ArrayAdapter<CustomData> {

        private LayoutInflater layoutInflater_;

        public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            super(context, textViewResourceId, objects);

            layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final CustomData item = (CustomData)getItem(position);

            // Reuses a recycled row when one is given; otherwise inflates drawer_list_item.
            if(null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.drawer_list_item, null);
            }

            convertView.setBackgroundResource(item.bgcolorId);

            ImageView image = convertView.findViewById(R.id.drawer_list_item_image);
            image.setImageResource(item.icon);

            TextView main = convertView.findViewById(R.id.drawer_list_item_text);
            String text = "";
            // A non-zero textSubId gives two lines, textId then textSubId. Otherwise textId is
            // used when non-zero, and a non-empty item.text replaces it; for example, textId 0
            // with text Home shows Home.
            if (item.textSubId != 0) {
                text = getString(item.textId) + "\n" + getString(item.textSubId);
            } else {
                if (item.textId != 0) {
                    text = getString(item.textId);
                }
                if (!StringUtil.isEmpty(item.text)) {
                    text = item.text;
                }
            }
            main.setText(text);
            // textcolorId and bgcolorId are resource ids, resolved for each row as it is drawn.
            main.setTextColor(getResources().getColor(item.textcolorId));

            return convertView;
        }
    }
}
