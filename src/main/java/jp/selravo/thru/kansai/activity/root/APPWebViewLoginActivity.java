package jp.selravo.thru.kansai.activity.root;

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

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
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
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;

/**
 * ログイン用のWebView画面です。<br/>
 * カメラを呼び出す場合には本画面を利用します。<br/>
 */
public class APPWebViewLoginActivity extends WebViewActivity implements JDSBLEManager.OnScanCallback {

    /**
     * 閉じる操作の抑制
     */
    public static final String KEY_NOT_CLOSE = "CLOSE";

    /**
     * アクティビティログイン
     */
    public static final String KEY_LOGIN = "LOGIN";

    /**
     * 基準URL
     */
    public static final String KEY_URL_BASE = "URL_BASE";

    // QRコード
    private final static int REQUEST_CODE_QR_CAMERA = 100;

    /**
     * Request codes told apart in onActivityResult; the camera one expects the photo at mFileURI
     * rather than in the returned intent.
     */
    private final static int REQUEST_CODE_PHOTO_SELECT_CAMERA = 101;
    private final static int REQUEST_CODE_PHOTO_SELECT_SAVED = 102;

    // BLE認証とスキャンと停止
    private final static int REQUEST_CODE_BLE = 103;
    /**
     * Proximity UUID handed to JDSBLEManager by BLEInit before the manager is prepared.
     */
    private final static String BLE_PROXIMITY_UUID = "69C896C0-2EC4-11E6-93B2-0002A5D5C51B";
    /**
     * Scan window in milliseconds: BLEScanStart schedules BLEScanTimeout 1 * 1000 = 1000 ms later,
     * so only beacons reported within that second are considered.
     */
    private final static int BLE_SCAN_TIME = 1 * 1000;
    /**
     * Init is set on every BLEScan request, RequestAuth only while waiting for the user to enable
     * Bluetooth, ScanRun after BLEScanStart and ScanStop after BLEScanStop; the URL handler reads
     * it only to defer the scan while RequestAuth.
     */
    protected enum BLEState {
        Init,            // 初期
        RequestAuth,     // BLE認証要求済み
        ScanRun,         // BLE認証スキャン中
        ScanStop,        // BLE認証スキャン終了
    };
    private BLEState mBLEState;
    /**
     * Dialog shown during a BLE scan; BLEScanStop dismisses and nulls it, so BLEScanStart always
     * makes a new one after its own stop call.
     */
    private JDSProgressDialog mProgressDialog;
    /**
     * Holds the pending scan timeout; BLEScanStop removes its callbacks and nulls it, so a stopped
     * scan never reaches BLEScanTimeout.
     */
    private Handler mHandler;
    /**
     * Beacons reported by onScan during the current scan; replaced with an empty list at each
     * BLEScanStart.
     */
    private ArrayList<JDSBLEPeripheral> mPeripheralArray;

    // アクティビティでのファイル保存
    private final static int    PIC_MAX_WIDTH  = 1024;    // リサイズ後の最大画像幅
    /**
     * Bounds passed to ImageUtil.ImageResizeAspectFit in DataByteArray before JPEG encoding.
     */
    private final static int    PIC_MAX_HEIGHT = 1024;    // リサイズ後の最大画像高さ
    private final static int    PIC_TIMEOUT    = 2 * 60 * 1000;

    /**
     * Base name of the photo, built by FileInit as "<uuid>-<unix time>"; used for the camera file,
     * the upload and the result URL sent back to the page.
     */
    private String  mFileName;                      // 保存ファイル名
    private String  mFilePath;                      // 保存ファイルパス
    /**
     * Content URI of the camera output file, passed as EXTRA_OUTPUT and read back by
     * DataByteArray; while null, onActivityResultPhotoSelectCamera ignores a camera result.
     */
    private Uri     mFileURI;                       // 保存ファイルURI

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class receives the negation of KEY_NOT_CLOSE, so a screen opened with
        // KEY_NOT_CLOSE true passes false.
        super.onCreate(savedInstanceState, R.layout.activity_webview, !BundleGetNotClose());

        // テキスト
        ((TextView)findViewById(R.id.TitleTextView)).setTextColor(getResources().getColor(R.color.color_white));
        ((TextView)findViewById(R.id.button_global_close)).setTextColor(getResources().getColor(R.color.color_white));

        // ログイン画面ではBack禁止
        if (BundleGetNotClose() == true) {
            // INVISIBLE rather than GONE keeps the back button's space in the layout.
            View navigationBack = findViewById(R.id.button_global_back);
            navigationBack.setVisibility(View.INVISIBLE);
        }
        // イベントセット
        this.WebViewClientSet(this.WebViewClientApp());
    }

    @Override
    protected void onDestroy() {
        // インスタンス開放
        super.onDestroy();
        // ログイン画面を表示させる際の制御を削除
        if (BundleGetLogin() == true) {
            // Only instances started with KEY_LOGIN clear this shared flag; closing any other
            // instance leaves it as it was.
            APPCommonUtil.APPLoginActivityIsVisible = false;
        }
    }

    @Override
    protected void onStart() {
        // インスタンス開始
        super.onStart();
    }

    @Override
    protected void onStop() {
        // インスタンス終了
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 権利結果表示
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera and storage requests form one chain: a granted camera permission leads on to the
        // storage request.
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            this.CameraOnRequestPermissionsResult(permissions, grantResults);
        }
        else if (requestCode == PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            this.ExternalStorageOnRequestPermissionsResult(permissions, grantResults);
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
        mFileName = savedInstanceState.getString("FILE_NAME");
        mFileURI = savedInstanceState.getParcelable("FILE_URI");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // アクティビティ結果
        super.onActivityResult(requestCode, resultCode, data);    // 基本情報
        // Each request code goes to its own handler; any other code is left to the base class call
        // above.
        if        (requestCode == REQUEST_CODE_QR_CAMERA) {
            this.onActivityResultQRCamera(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_PHOTO_SELECT_CAMERA) {
            this.onActivityResultPhotoSelectCamera(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_PHOTO_SELECT_SAVED) {
            this.onActivityResultPhotoSelectSaved(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_BLE) {
            this.onActivityResultBLE(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the scanned text from the "DATA" extra and a number from "NUM" and reloads the page
     * with a QRCameraResult URL built on URL_BASE; a cancelled result sends nothing back.
     */
    private void onActivityResultQRCamera(int requestCode, int resultCode, Intent data) {
        // QRコード読み取り結果をWebに返す
        if (Activity.RESULT_OK != resultCode) {return;}
        // 表示URL
        Bundle extras = data.getExtras();
        String text = JDSBundleUtil.getString(extras, "DATA");
        Integer code = JDSBundleUtil.getInteger(extras, "NUM");
        String urlBase = this.BundleGetURLBase();
        String url = APPWebUtil.URL(urlBase, APPWebUtil.ActionType.QRCameraResult, code, text, null, null);
        // Writes into this screen's own launch intent, so later BundleGetURLBase calls keep seeing
        // the same base URL.
        Intent intent = this.getIntent();
        intent.putExtra("URL_BASE", urlBase);
        intent.putExtra("URL", url);
        intent.putExtra("ENABLE_GPS", "1");
        this.onNewIntent(intent);
    }

    /**
     * The photo is read from mFileURI, not from data. If reading or encoding fails, the page gets
     * a PhotoSelectResult URL with PHOTO_SELECT_ERROR_CODE_UPLOAD and the file name; otherwise
     * DataPost uploads the bytes and reports the outcome the same way.
     */
    private void onActivityResultPhotoSelectCamera(int requestCode, int resultCode, Intent data) {
        // カメラで撮影した画像を送信する
        if (Activity.RESULT_OK != resultCode) {return;}
        // mFileURI is set only when the camera branch of the PhotoSelect handler launched the
        // camera, or when saved state restored it.
        if (mFileURI == null) {return;}
        byte[] fileArray = this.DataByteArray("camera", data);
        if (fileArray == null) {
            Intent intent = this.getIntent();
            intent.putExtra("URL_BASE", this.BundleGetURLBase());
            intent.putExtra("URL", APPWebUtil.URL(this.BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
            intent.putExtra("ENABLE_GPS", "1");
            intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            this.onNewIntent(intent);
        }
        else {
            this.DataPost("camera", fileArray);
        }
    }

    /**
     * Same as the camera path, but the image comes from the content URI in data, so a missing
     * intent ends here with nothing reported.
     */
    private void onActivityResultPhotoSelectSaved(int requestCode, int resultCode, Intent data) {
        // 選択された保存済み画像を送信する
        if (Activity.RESULT_OK != resultCode) {return;}
        if (data == null) {return;}
        byte[] fileArray = this.DataByteArray("saved", data);
        if (fileArray == null) {
            Intent intent = this.getIntent();
            intent.putExtra("URL_BASE", this.BundleGetURLBase());
            intent.putExtra("URL", APPWebUtil.URL(this.BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
            intent.putExtra("ENABLE_GPS", "1");
            intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            this.onNewIntent(intent);
        }
        else {
            this.DataPost("saved", fileArray);
        }
    }

    /**
     * Handles the user's answer to the Bluetooth enable dialog from BLEInit. On OK the manager is
     * prepared and the deferred scan starts; on refusal the whole screen closes.
     */
    private void onActivityResultBLE(int requestCode, int resultCode, Intent data) {
        // BLE認証
        if (REQUEST_CODE_BLE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                JDSBLEManager.getInstance().prepare();
                // スキャン開始
                this.BLEScanStart();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 戻り抑止処理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 閉じる抑制指定あり
            if (this.BundleGetNotClose() == true) {
                // Returning false without calling super skips the base handling of the back key
                // for screens opened with KEY_NOT_CLOSE.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---------------------------------------------------------------------------------------------------------
    // ヘルパベース
    // ---------------------------------------------------------------------------------------------------------

    private String BundleGetURLBase() {
        // These helpers read the launch intent's extras on each call, so values written back into
        // getIntent() by the result handlers are seen here.
        return JDSBundleUtil.getString(this.getIntent().getExtras(), KEY_URL_BASE);
    }

    private Boolean BundleGetNotClose() {
        return JDSBundleUtil.getBoolean(this.getIntent().getExtras(), KEY_NOT_CLOSE);
    }

    private Boolean BundleGetLogin() {
        return JDSBundleUtil.getBoolean(this.getIntent().getExtras(), KEY_LOGIN);
    }

    // ---------------------------------------------------------------------------------------------------------
    // パーミッション
    // ---------------------------------------------------------------------------------------------------------

    // カメラ
    private boolean CameraInit() {
        // カメラ機能を使う場合
        PackageManager pm = this.getPackageManager();
        // Without a camera feature no permission is requested and false is returned.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // カメラ機能がない場合
            return false;
        }
        // カメラ初期化
        this.CameraRequestPermission();
        return true;
    }

    private void CameraRequestPermission() {
        // デバッグ表示
        LogManager.d("");

        // 権利が許可されているか
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // An already-granted camera permission skips the dialog and moves straight on to the
        // storage check.
        if (result == PackageManager.PERMISSION_GRANTED) {
            this.CameraOnRequestPermissionsResultGranted();
            return;
        }
        // パーミッションの許可を求めるダイアログを生成
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.CAMERA;
        // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE_CAMERA.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE_CAMERA);
    }

    private void CameraOnRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // An empty grantResults array counts as denied.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            this.CameraOnRequestPermissionsResultGranted();
        }
        else {
            this.CameraOnRequestPermissionsResultDenied();
        }
    }

    /**
     * Refusing the camera permission closes the screen rather than returning to the page.
     */
    private void CameraOnRequestPermissionsResultDenied() {
        // デバッグ表示
        LogManager.d("");

        // 異常
        finish();
    }

    /**
     * Storage is requested only after the camera is granted, so the two dialogs appear one after
     * another.
     */
    private void CameraOnRequestPermissionsResultGranted() {
        // デバッグ表示
        LogManager.d("");

        // 外部ストレージ系初期化
        this.ExternalStorageRequestPermission();
    }

    // 外部ストレージ
    private void ExternalStorageRequestPermission() {
        // デバッグ表示
        LogManager.d("");

        // ストレージ権限が許可されているか
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            this.ExternalStorageOnRequestPermissionsResultGranted();
            return;
        }
        // パーミッションの許可を求めるダイアログを生成
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    private void ExternalStorageOnRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            this.ExternalStorageOnRequestPermissionsResultGranted();
        }
        else {
            this.ExternalStorageOnRequestPermissionsResultDenied();
        }
    }

    /**
     * Refusing storage also closes the screen.
     */
    private void ExternalStorageOnRequestPermissionsResultDenied() {
        // デバッグ表示
        LogManager.d("");
        // 異常
        finish();
    }

    /**
     * The chain ends here with a log line and does not launch the camera.
     */
    private void ExternalStorageOnRequestPermissionsResultGranted() {
        // デバッグ表示
        LogManager.d("");
    }

    // ---------------------------------------------------------------------------------------------------------
    // WebViewClient
    // ---------------------------------------------------------------------------------------------------------
    /**
     * WebViewClient
     */
    protected WebViewClient WebViewClientApp() {
        return new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Activity終了
                if (StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose")) {
                    // RESULT_OK tells the caller that the page closed itself.
                    setResult(Activity.RESULT_OK);
                    finish();    // 現在のアクティブ画面を閉じる
                    return true;
                }

                // ランドマーク詳細
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkDetail")) {
                    // A missing or empty id returns false, which leaves the URL to the WebView
                    // instead of opening a screen.
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(id)) {return false;}
                    Intent intent = new Intent(APPWebViewLoginActivity.this, LandmarkDetailActivity.class);
                    intent.putExtra("ITEM_ID", id);
                    APPWebViewLoginActivity.this.startIntent(intent, true);
                    return true;
                }

                // ランドマーク地図リスト表示
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMapViewList")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(id)) {return false;}
                    // List mode with the id as the last argument; the SelectItem call below passes
                    // one argument fewer.
                    APPWebViewLoginActivity.this.startActivity(JDSLandmarkMapActivity.Intent(APPWebViewLoginActivity.this, JDSLandmarkMapActivity.RunMode.List, null, null, null, id));
                    return true;
                }

                // ランドマーク地図表示
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMap")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(id)) {return false;}
                    APPWebViewLoginActivity.this.startActivity(JDSLandmarkMapActivity.Intent(APPWebViewLoginActivity.this, JDSLandmarkMapActivity.RunMode.SelectItem, null, null, id));
                    return true;
                }

                // イベント詳細
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://EventDetail")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(id)) {return false;}
                    Intent intent = new Intent(APPWebViewLoginActivity.this, EventDetailActivity.class);
                    intent.putExtra("ITEM_ID", id);
                    APPWebViewLoginActivity.this.startIntent(intent, true);
                    return true;
                }

                // イベント
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Event")) {
                    Intent intent = new Intent(APPWebViewLoginActivity.this, EventActivity.class);
                    APPWebViewLoginActivity.this.startIntent(intent, true);
                    return true;
                }

                // スペシャルリスト
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialGroup")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(id)) {return false;}
                    Intent intent = new Intent(APPWebViewLoginActivity.this, SpecialListActivity.class);
                    intent.putExtra("GROUP_ID", id);
                    APPWebViewLoginActivity.this.startIntent(intent, true);
                    return true;
                }

                // スペシャル詳細
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialDetail")) {
                    String id = APPCommonUtil.QueryParam(url, "id");
                    if (StringUtil.isEmpty(id)) {return false;}
                    Intent intent = new Intent(APPWebViewLoginActivity.this, SpecialDetailActivity.class);
                    intent.putExtra("ITEM_ID", id);
                    APPWebViewLoginActivity.this.startIntent(intent, true);
                    return true;
                }

                // スペシャルグループ
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Special")) {
                    Intent intent = new Intent(APPWebViewLoginActivity.this, SpecialGroupListActivity.class);
                    APPWebViewLoginActivity.this.startIntent(intent, true);
                    return true;
                }

                // QRカメラ起動は何もしない
                if (StringUtil.isEqualIgnoreCase(url, "jstyle://QRCameraStart")) {
                    // Consumed without any action, so the page receives no QR result from this
                    // request.
                    return true;
                }

                // 写真カメラ
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://PhotoSelect")) {
                    // type must be "camera" or "saved"; any other non-empty value still runs
                    // FileInit and returns true without launching anything.
                    String key = APPCommonUtil.QueryParam(url, "type");
                    if (StringUtil.isEmpty(key)) {return false;}
                    // 初期化
                    APPWebViewLoginActivity.this.FileInit();
                    // カメラ
                    if (StringUtil.isEqualIgnoreCase(key, "camera")) {
                        // Both permissions are checked because the camera app is asked to write
                        // the photo into shared external storage.
                        if (ContextCompat.checkSelfPermission(APPWebViewLoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(APPWebViewLoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // 権限要求（許可後に再度撮影）
                            APPWebViewLoginActivity.this.CameraInit();
                            return true;
                        }
                        // The photo goes to ExternalShare under the external storage root; mkdir's
                        // result is not checked, so an existing directory is reused. For example,
                        // mFileName "U-123" gives ExternalShare/U-123.jpg.
                        String dirPath = Environment.getExternalStorageDirectory().toString();
                        File dir = new File(dirPath, "ExternalShare");
                        dir.mkdir();
                        mFilePath = String.format("%s/%s.jpg", dir.getPath(), APPWebViewLoginActivity.this.mFileName);
                        LogManager.d(String.format("filepath[%s]", mFilePath));
                        File file = new File(mFilePath);
                        // FileUtil.File2ShareUri turns the file into a shareable URI before the
                        // camera app receives it as EXTRA_OUTPUT.
                        mFileURI = FileUtil.File2ShareUri(file);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileURI);
                        startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT_CAMERA);
                    }
                    else if (StringUtil.isEqualIgnoreCase(key, "saved")) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT_SAVED);
                    }
                    return true;
                }

                // BLEScan
                if (StringUtil.isEqualIgnoreCase(url, "jstyle://BLEScan")) {
                    // スキャン開始
                    APPWebViewLoginActivity.this.BLEInit();
                    // Bluetooth有効化待ちの場合は結果受信後にスキャン開始
                    if (mBLEState == BLEState.RequestAuth) {return true;}
                    // Reached only when Bluetooth was already on, since BLEInit then prepares the
                    // manager at once.
                    APPWebViewLoginActivity.this.BLEScanStart();
                    return true;
                }

                // Unlike the other checks, this prefix test is case-sensitive.
                if (StringUtil.hasPrefix(url, "jstyle://NextWeb")) {
                    // 次のwebを開く
                    String nextURL = APPCommonUtil.QueryParam(url, "url");
                    if (StringUtil.isEmpty(nextURL)) {return false;}
                    // 現在のURLのクエリを引き継ぐ
                    WebView webView = (WebView) findViewById(R.id.webView);
                    // The current page's encoded query is appended by plain concatenation with no
                    // separator added: nextURL "N?" and query "a=1&b=2" give "N?a=1&b=2"; an empty
                    // query leaves nextURL unchanged.
                    String url2 = webView.getUrl();
                    Uri uri = Uri.parse(url2);
                    String query = uri.getEncodedQuery();
                    String url3 = String.format("%s%s", nextURL, StringUtil.isEmpty(query) ? "" : query);
                    // Opens a new instance of this screen whose URL_BASE is nextURL, so results
                    // reported there build on the new base; KEY_NOT_CLOSE and KEY_LOGIN are not
                    // set.
                    Intent intent = new Intent(APPWebViewLoginActivity.this, APPWebViewLoginActivity.class);
                    intent.putExtra("URL_BASE", nextURL);
                    intent.putExtra("URL", url3);
                    intent.putExtra("ENABLE_GPS", "1");
                    intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                    APPWebViewLoginActivity.this.startIntent2(intent, true);
                    return true;
                }

                // Any other custom-scheme URL is swallowed so the WebView never tries to load it;
                // URLs outside the scheme load normally.
                if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://")
                        ) {
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view,int errorCode,String description,String failingUrl) {
            }

        };
    }

    // ---------------------------------------------------------------------------------------------------------
    // ファイルパスURI
    // ---------------------------------------------------------------------------------------------------------

    private void FileInit() {
        // Combines the app's UUID from AppSetting with the current Unix time, so "U" and 123 give
        // "U-123"; a new name is made on every PhotoSelect request.
        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String uuid = setting.UUID();
        long time = CommonUtil.UnixTime();
        mFileName = String.format("%s-%s", uuid, String.valueOf(time));
    }

    private void DatabaseUpdate(String path) {
        // 画像をメディアデータベースに登録
        ContentValues values = new ContentValues();
        Context context = JDSApplicationManager.getInstance().getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        String mineType = "image/jpeg";
        values.put(MediaStore.MediaColumns.MIME_TYPE, mineType);
        values.put(MediaStore.MediaColumns.DATA, path);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns JPEG bytes of the image scaled to fit 1024 x 1024, or null on IOException, an
     * undecodable bitmap or an empty encoding. "camera" reads from mFileURI, "saved" from
     * data.getData(), and any other key yields null.
     */
    private byte[] DataByteArray(String key, Intent data) {
        // 表示画像作成
        Bitmap image = null;
        try {
            if (StringUtil.isEqualIgnoreCase(key, "camera")) {
                image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mFileURI);
            }
            else if (StringUtil.isEqualIgnoreCase(key, "saved")) {
                InputStream inputStream = this.getContentResolver().openInputStream(data.getData());
                image = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        }
        catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
        // 画像サイズチェック
        if (image == null) {return null;}

        // アスペクト調整
        Bitmap scale = ImageUtil.ImageResizeAspectFit(image, PIC_MAX_WIDTH, PIC_MAX_HEIGHT);

        // byte形式に変換
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, so the size is kept down only by the resize
        // above.
        scale.compress(Bitmap.CompressFormat.JPEG, 100, bout);
        byte[] array = bout.toByteArray();
        if (array == null) {return null;}
        if (array.length == 0) {return null;}
        return array;
    }

    /**
     * Runs the upload on a background task registered with JDSAsyncTaskManager under this screen's
     * ID. A progress dialog covers the upload, and afterwards the page is reloaded with the
     * result.
     */
    private void DataPost(final String key, final byte[] fileArray) {
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(this.ID()) {
            JDSProgressDialog progress;
            @Override
            protected void onPreExecute() {
                // 進捗表示
                progress = JDSProgressDialogManager.getInstance().dialog(APPWebViewLoginActivity.this, APPWebViewLoginActivity.this.ID(), Boolean.FALSE);
                progress.show();
            }
            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean code = APPWebViewLoginActivity.this.DataPostOnBackground(key, fileArray);
                return code;
            }
            @Override
            protected void onPostExecute(Boolean code) {
                // 進捗閉じ
                super.onPostExecute(code);
                JDSProgressDialogManager.getInstance().dismissIfNeed(progress);

                // 条件クリア
                Integer error = APPWebUtil.PHOTO_SELECT_ERROR_CODE_SUCCUESS;
                // A false return from the upload turns the success code into
                // PHOTO_SELECT_ERROR_CODE_UPLOAD; either way mFileName goes into the result URL.
                if (!code) {
                    error = APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD;
                }

                // Web復帰
                Intent intent = APPWebViewLoginActivity.this.getIntent();
                intent.putExtra("URL_BASE", APPWebViewLoginActivity.this.BundleGetURLBase());
                intent.putExtra("URL", APPWebUtil.URL(APPWebViewLoginActivity.this.BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, error, mFileName, null, null));
                intent.putExtra("ENABLE_GPS", "1");
                intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                APPWebViewLoginActivity.this.onNewIntent(intent);
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.execute();
    }

    private boolean DataPostOnBackground(String key, byte[] fileArray) {
        // Passes this context, the file name, the key and the bytes to the static upload method of
        // another activity class and returns its result.
        return jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity.DataPostOnBackground(this, mFileName, key, fileArray);
    }

    // ---------------------------------------------------------------------------------------------------------
    // BLE
    // ---------------------------------------------------------------------------------------------------------

    private void BLEInit() {
        // BluetoothAdapter設定
        mBLEState = BLEState.Init;

        // BLE認証設定
        JDSBLEManager.getInstance().setProximityUUID(BLE_PROXIMITY_UUID);
        // With Bluetooth already on, the manager is prepared at once; otherwise the state becomes
        // RequestAuth, the system enable dialog is shown and the scan waits for
        // onActivityResultBLE.
        if (JDSHardwareUtil.isEnableBluetooth() == true){
            JDSBLEManager.getInstance().prepare();
        } else {
            mBLEState = BLEState.RequestAuth;
            // BluetoothをONにする（BLE認証required）
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_CODE_BLE);
        }
    }

    protected void BLEScanStart() {
        // Stopping first cancels any pending timeout and dialog from an earlier scan, so repeated
        // BLEScan requests never leave two timeouts queued.
        this.BLEScanStop();

        // ビーコン情報を走査
        JDSBLEManager.getInstance().start(this);
        mBLEState = BLEState.ScanRun;
        if (mProgressDialog == null) {
            mProgressDialog = new JDSProgressDialog(this, false);
            mProgressDialog.show();
        }
        // A fresh list per scan keeps beacons from an earlier scan out of the choice.
        mPeripheralArray = new ArrayList<JDSBLEPeripheral>();

        mHandler = new Handler();
        // The timeout runs on the thread that created the handler, BLE_SCAN_TIME after the scan
        // starts.
        mHandler.postDelayed(new Runnable() { @Override public void run() {APPWebViewLoginActivity.this.BLEScanTimeout();}}, BLE_SCAN_TIME);
    }

    protected void BLEScanStop () {
        // Scan停止
        JDSBLEManager.getInstance().stop();
        mBLEState = BLEState.ScanStop;
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the timeout Runnable.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismissIfNeed();
            mProgressDialog = null;
        }
    }

    @Override
    public void onScan(JDSBLEPeripheral data) {
        mPeripheralArray.add(data);
    }

    protected void BLEScanTimeout() {
        // 停止（BLEScanStopはHandlerをdestroyするのでRunnableRemoveは不要）
        this.BLEScanStop();

        // An empty scan ends silently: the dialog is gone but the page gets no BLEScanResult.
        if (mPeripheralArray == null) {return;}
        if (mPeripheralArray.size() == 0) {return;}

        // RSSI値が最大の機器を選択
        JDSBLEPeripheral peripheral = mPeripheralArray.get(0);
        // Because the test is >=, a tie goes to the later entry: RSSI values -70, -60, -60 pick
        // the third.
        for (JDSBLEPeripheral data: mPeripheralArray) {
            if (data.mRSSI >= peripheral.mRSSI) {
                peripheral = data;
            }
        }

        // Web復帰
        String urlBase = this.BundleGetURLBase();
        // The result URL carries ERROR_CODE_SUCCESS with the chosen beacon's major, minor and RSSI
        // as text.
        String url = APPWebUtil.URL(urlBase, APPWebUtil.ActionType.BLEScanResult, APPWebUtil.ERROR_CODE_SUCCESS, peripheral.mMajor, peripheral.mMinor, String.valueOf(peripheral.mRSSI));
        Intent intent = this.getIntent();
        intent.putExtra("URL_BASE", urlBase);
        intent.putExtra("URL", url);
        intent.putExtra("ENABLE_GPS", "1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
        this.onNewIntent(intent);
    }
}
