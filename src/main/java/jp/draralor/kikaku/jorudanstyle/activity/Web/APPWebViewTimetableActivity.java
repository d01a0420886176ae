package jp.draralor.kikaku.jorudanstyle.activity.Web;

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
import java.util.Iterator;

import jp.draralor.kikaku.jorudanstyle.R;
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
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class APPWebViewTimetableActivity extends WebViewActivity implements JDSBLEManager.OnScanCallback {
    /**
     * Reads the base URL from the launch intent's extras; because result handlers overwrite
     * KEY_URL_BASE in getIntent() with the same value, later calls return what was last stored
     * there.
     */
    private String BundleGetURLBase() {
        Bundle info = getIntent().getExtras();
        return JDSBundleUtil.getString(info, KEY_URL_BASE);
    }

    /**
     * Read from the extras under KEY_NOT_CLOSE, whose key string is "CLOSE"; it drives the
     * back-button hiding in onCreate and the back-key swallowing in onKeyDown.
     */
    private Boolean BundleGetNotClose() {
        Bundle info = getIntent().getExtras();
        return JDSBundleUtil.getBoolean(info, KEY_NOT_CLOSE);
    }

    private Boolean BundleGetLogin() {
        Bundle info = getIntent().getExtras();
        return JDSBundleUtil.getBoolean(info, KEY_LOGIN);
    }

    // ----- activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The third argument is the inverse of the not-close flag; it is read from the extras
        // before the layout is set up.
        super.onCreate(savedInstanceState, R.layout.activity_webview, !BundleGetNotClose());
        // When the screen must not be closed, the back button is hidden with INVISIBLE rather than
        // GONE, so it still takes up its place in the layout.
        if( BundleGetNotClose() ) {
            findViewById(R.id.button_global_back).setVisibility(View.INVISIBLE);
        }
        WebViewClientSet(WebViewClientApp());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only an activity launched with KEY_LOGIN clears the shared
        // APPCommonUtil.APPLoginActivityIsVisible flag, so closing other instances leaves it
        // unchanged.
        if( BundleGetLogin() ) {
            APPCommonUtil.APPLoginActivityIsVisible = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // ----- override
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For these four build targets, permission results go only to the superclass; the camera
        // and storage chains below run for every other target.
        if( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin
             || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity
             || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.EKG
             || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Takacho ) {

        } else {
            // Each permission chain uses its own request code, so each answer returns to the
            // handler that asked for it.
            if( requestCode == PERMISSION_REQUEST_CODE_CAMERA ) {
                CameraOnRequestPermissionsResult(permissions, grantResults);
            } else if( requestCode == PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE ) {
                ExternalStorageOnRequestPermissionsResult(permissions, grantResults);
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
        // Restoring these values lets onActivityResultPhotoSelectCamera pass its mFileURI null
        // check and upload under the same file name after the activity was recreated.
        mFileName = savedInstanceState.getString("FILE_NAME");
        mFileURI = savedInstanceState.getParcelable("FILE_URI");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these four request codes are handled here; any other result goes to the superclass
        // alone.
        if( requestCode == REQUEST_CODE_QR_CAMERA ) {
            onActivityResultQRCamera(requestCode, resultCode, data);
        } else if( requestCode == REQUEST_CODE_PHOTO_SELECT_CAMERA ) {
            onActivityResultPhotoSelectCamera(requestCode, resultCode, data);
        } else if( requestCode == REQUEST_CODE_PHOTO_SELECT_SAVED ) {
            onActivityResultPhotoSelectSaved(requestCode, resultCode, data);
        } else if( requestCode == REQUEST_CODE_BLE ) {
            onActivityResultBLE(requestCode, resultCode, data);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean result;

        result = false;
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            // Returning false without calling super means WebViewActivity's onKeyDown never sees
            // the back key on a screen that must stay open.
            if( BundleGetNotClose() ) {
                // 閉じるを消す
                result = false;
                return result;
            }
        }

        result = super.onKeyDown(keyCode, e);
        return result;
    }

    private void onActivityResultQRCamera(int requestCode, int resultCode, Intent data) {
        // A cancelled scan sends nothing back to the page.
        if( resultCode != Activity.RESULT_OK ) { return; }

        Bundle info;
        info = data.getExtras();
        // The scanner returns its text under "DATA" and an integer under "NUM"; both pass
        // unchanged into the result URL as its code and value.
        String bundle_data = JDSBundleUtil.getString(info, "DATA");
        Integer bundle_type = JDSBundleUtil.getInteger(info, "NUM");

        String url_base = BundleGetURLBase();
        String url = APPWebUtil.URL(url_base, APPWebUtil.ActionType.QRCameraResult, bundle_type, bundle_data, null, null);

        Intent next;
        // The activity's own launch intent is changed in place rather than a new one being built,
        // so its other extras survive and later BundleGet* calls read the updated values.
        next = getIntent();
        next.putExtra(KEY_URL_BASE, url_base);
        next.putExtra("URL", url);
        next.putExtra("ENABLE_GPS", "1");

        // Feeds the result URL back through the same path used for new intents, which is how the
        // page receives its result.
        onNewIntent(next);
    }

    private void onActivityResultPhotoSelectCamera(int requestCode, int resultCode, Intent data) {
        if( resultCode != Activity.RESULT_OK ) { return; }
        // Without a target URI from the PhotoSelect link there is no captured file to read, so the
        // result is dropped.
        if( mFileURI == null ) { return; }
        byte[] data_byte_array;
        data_byte_array = DataByteArray("camera", data);
        // A photo that cannot be decoded or compressed is reported to the page with the upload
        // error code and the planned file name, and no upload is attempted.
        if( data_byte_array == null ) {
            Intent next;
            next = getIntent();
            next.putExtra(KEY_URL_BASE, BundleGetURLBase());
            next.putExtra("URL", APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
            next.putExtra("ENABLE_GPS", "1");
            next.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            onNewIntent(next);
            return;
        }

        DataPost("camera", data_byte_array);
    }

    private void onActivityResultPhotoSelectSaved(int requestCode, int resultCode, Intent data) {
        if( resultCode != Activity.RESULT_OK ) { return; }
        // The picked image's content URI arrives only in data.getData(), so a null result intent
        // cannot be processed.
        if( data == null ) { return; }

        byte[] data_byte_array;
        data_byte_array = DataByteArray("saved", data);
        if( data_byte_array == null ) {
            Intent next;
            next = getIntent();
            next.putExtra(KEY_URL_BASE, BundleGetURLBase());
            next.putExtra("URL", APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
            next.putExtra("ENABLE_GPS", "1");
            next.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
            onNewIntent(next);
            return;
        }

        if( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBEKankyo ) {
            try (FileOutputStream outputStream = openFileOutput("testSaveImage01.jpg", Context.MODE_PRIVATE)) {
                outputStream.write(data_byte_array);
            } catch (IOException e) {
                e.printStackTrace();
            }
            DataPost("saved", data_byte_array);
        } else {
            DataPost("saved", data_byte_array);
        }
    }

    private void onActivityResultBLE(int requestCode, int resultCode, Intent data) {
        // A user who enables Bluetooth resumes the scan that BLEInit postponed; refusing closes
        // the whole activity.
        if( REQUEST_CODE_BLE == requestCode ) {
            if( Activity.RESULT_OK == resultCode ) {
                JDSBLEManager.getInstance().prepare();
                BLEScanStart();
            } else {
                finish();
            }
        }
    }

    // ----- webview
    protected WebViewClient WebViewClientApp() {
        // The page-lifecycle callbacks are overridden with empty bodies; all the routing happens
        // in shouldOverrideUrlLoading.
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link, and false lets it load
                // the link itself; a link with a missing "id" therefore falls back to normal
                // loading.
                if( StringUtil.isEqualIgnoreCase(url, UrlLandmarkClose) ) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return true;
                } else if( StringUtil.hasPrefixIgnoreCase(url, UrlLandmarkDetail) ) {
                    String param;

                    //LandmarkDetail
                    param = APPCommonUtil.QueryParam(url, "id");
                    if( StringUtil.isEmpty(param) ) { return false; }
                    {
                        Intent next = new Intent(APPWebViewTimetableActivity.this, LandmarkDetailActivity.class);
                        next.putExtra("ITEM_ID", param);
                        startIntent(next, true);
                    }
                    return true;
                } else if( StringUtil.hasPrefixIgnoreCase(url, UrlLandmarkMapViewList) ) {
                    String param;

                    // LandmarkMapList
                    param = APPCommonUtil.QueryParam(url, "id");
                    if( StringUtil.isEmpty(param) ) { return false; }
                    {
                        startActivity(JDSLandmarkMapActivity.Intent(APPWebViewTimetableActivity.this, JDSLandmarkMapActivity.RunMode.List, null, null, null, param));
                    }
                    return true;
                } else if( StringUtil.hasPrefixIgnoreCase(url, UrlLandmarkMap) ) {
                    String param;

                    // LandmarkMap
                    param = APPCommonUtil.QueryParam(url, "id");
                    if( StringUtil.isEmpty(param) ) { return false; }
                    {
                        startActivity(JDSLandmarkMapActivity.Intent(APPWebViewTimetableActivity.this, JDSLandmarkMapActivity.RunMode.SelectItem, null, null, param));
                    }
                    return true;
                } else if (StringUtil.hasPrefixIgnoreCase(url, UrlEventDetail)) {
                    String param;

                    //EventDetail
                    param = APPCommonUtil.QueryParam(url, "id");
                    if( StringUtil.isEmpty(param) ) { return false; }
                    {
                        Intent next = new Intent(APPWebViewTimetableActivity.this, EventDetailActivity.class);
                        next.putExtra("ITEM_ID", param);
                        startIntent(next, true);
                    }
                    return true;
                } else if( StringUtil.hasPrefixIgnoreCase(url, UrlEvent) ) {
                    Intent next = new Intent(APPWebViewTimetableActivity.this, EventActivity.class);
                    startIntent(next, true);
                    return true;
                } else if( StringUtil.hasPrefixIgnoreCase(url, UrlRuntsdGroup) ) {
                    String param;

                    // SpecialGroup
                    param = APPCommonUtil.QueryParam(url, "id");
                    if( StringUtil.isEmpty(param) ) { return false; }
                    {
                        Intent next = new Intent(APPWebViewTimetableActivity.this, SpecialListActivity.class);
                        next.putExtra("GROUP_ID", param);
                        startIntent(next, true);
                    }
                    return true;
                } else if( StringUtil.hasPrefixIgnoreCase(url, UrlRuntsdDetail) ) {
                    String param;

                    // SpecialDetail
                    param = APPCommonUtil.QueryParam(url, "id");
                    if( StringUtil.isEmpty(param) ) { return false; }
                    {
                        Intent next = new Intent(APPWebViewTimetableActivity.this, SpecialDetailActivity.class);
                        next.putExtra("ITEM_ID", param);
                        startIntent(next, true);
                    }
                    return true;
                } else if( StringUtil.hasPrefixIgnoreCase(url, UrlRuntsd) ) {
                    // 特例運転情報
                    Intent next;
                    next = new Intent(APPWebViewTimetableActivity.this, SpecialGroupListActivity.class);
                    startIntent(next, true);
                    return true;
                } else if( StringUtil.isEqualIgnoreCase(url, UrlQRCameraStart) ) {
                    // カメラ起動
                    Intent next;
                    next = new Intent(APPWebViewTimetableActivity.this, APPWebViewQRCameraActivity.class);
                    startActivityForResult(next, REQUEST_CODE_QR_CAMERA);
                    return true;
                } else if( StringUtil.hasPrefixIgnoreCase(url, UrlPhotoSelect) ) {
                    String param;

                    // PhotoSelect
                    param = APPCommonUtil.QueryParam(url, "type");
                    // A PhotoSelect link without "type" loads normally; a "type" other than
                    // "camera" or "saved" still returns true, so the link is consumed and nothing
                    // opens.
                    if( StringUtil.isEmpty(param) ) { return false; }
                    {
                        Intent next;
                        // ファイル初期化
                        FileInit();
                        if( StringUtil.isEqualIgnoreCase(param, "camera") ) {
                            // カメラ起動
                            String state = Environment.getExternalStorageDirectory().toString();
                            File file = new File(state, "ExternalShare");
                            file.mkdir();
                            // The file lives at "<external
                            // storage>/ExternalShare/<mFileName>.jpg"; mkdir's result is not
                            // checked, so an existing folder is fine.
                            mFilePath = String.format("%s/%s.jpg", file.getPath(), mFileName);
                            LogManager.d(String.format("filepath[%s]", mFilePath));

                            File tmp = new File(mFilePath);
                            mFileURI = FileUtil.File2ShareUri(tmp);

                            next = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full-size image to this URI, and DataByteArray
                            // later reads it back from mFileURI instead of from the result intent.
                            next.putExtra(MediaStore.EXTRA_OUTPUT, mFileURI);

                            startActivityForResult(next, REQUEST_CODE_PHOTO_SELECT_CAMERA);
                        } else if( StringUtil.isEqualIgnoreCase(param, "saved") ) {
                            // ライブラリ起動
                            next = new Intent();
                            next.setType("image/*");
                            next.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(next, REQUEST_CODE_PHOTO_SELECT_SAVED);
                        }
                    }
                    return true;
                } else if( StringUtil.isEqualIgnoreCase(url, UrlBLEScan) ) {
                    // BLE Scan
                    BLEInit();
                    // When Bluetooth must first be enabled, the scan is started from
                    // onActivityResultBLE instead; this branch otherwise ends at the final return
                    // true.
                    if( mBLEState == BLEState.RequestAuth ) { return true; }
                    BLEScanStart();
                } else if( StringUtil.hasPrefix(url, UrlNextWeb) ) {
                    String next_url;

                    // ext url
                    next_url = APPCommonUtil.QueryParam(url, "url");
                    if( StringUtil.isEmpty(next_url) ) { return false; }
                    {
                        Intent next;
                        String param;

                        WebView web_view = findViewById(R.id.webView);
                        String now_url = web_view.getUrl();
                        // The current page's encoded query is carried over to the next page so its
                        // parameters are kept.
                        param = Uri.parse(now_url).getEncodedQuery();

                        String url_full;
                        // The two parts are joined with nothing between them; for example,
                        // next_url "X" and query "a=1&b=2" give "Xa=1&b=2", so next_url must
                        // already end with whatever separator the query needs.
                        url_full = String.format("%s%s", next_url, StringUtil.isEmpty(param) ? "" : param);

                        // A new instance of this activity is opened with next_url as its base, so
                        // that page's own result URLs are built against next_url.
                        next = new Intent(APPWebViewTimetableActivity.this, APPWebViewTimetableActivity.class);
                        next.putExtra(KEY_URL_BASE, next_url);
                        next.putExtra("URL", url_full);
                        next.putExtra("ENABLE_GPS", "1");
                        next.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

                        startIntent2(next, true);
                    }
                    return true;
                } else if( StringUtil.hasPrefixIgnoreCase(url, UrlPrefixAPP) ) {
                    // 特に処理なし(APP連携のURLスキーマを処理しているなら停止されているはず)
                    return true;
                } else {
                    return false;
                }

                // Only the BLEScan branch reaches this line; every other branch returns earlier.
                return true;
            }
        };
    }

    // ----- file
    private String mFileName;
    private String mFilePath;
    /**
     * The shared URI from FileUtil.File2ShareUri, set only for camera captures; it is saved across
     * recreation together with mFileName.
     */
    private Uri    mFileURI;

    private void FileInit() {
        // The name joins the app setting's UUID and CommonUtil.UnixTime() with a hyphen; for
        // example, UUID "U" and time 42 give "U-42".
        mFileName = String.format("%s-%s", new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID(), String.valueOf(CommonUtil.UnixTime()));
    }

    private void DatabaseUpdate(String path) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = JDSApplicationManager.getInstance().getApplicationContext().getContentResolver();

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, path);

        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns JPEG bytes for the photo from the given source, or null when the source type is
     * unknown, reading fails, the bitmap cannot be decoded, or the output is empty; each caller
     * turns null into the upload error result.
     */
    private byte[] DataByteArray(String type, Intent data) {
        // bitmap
        Bitmap bitmap;
        // "camera" reads the file the camera app wrote to mFileURI, so the intent passed in is not
        // used on this path.
        if( StringUtil.isEqualIgnoreCase(type, "camera") ) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mFileURI);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else if( StringUtil.isEqualIgnoreCase(type, "saved") ) {
            try {
                // The stream is closed only when decoding returns normally; an IOException from
                // opening or closing makes the method return null.
                InputStream is = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        // BitmapFactory.decodeStream returns null for data that is not an image, such as a picked
        // file that cannot be decoded.
        if( bitmap == null ) { return null; }

        // resize
        Bitmap photo_resized;
        // Fits the image within 1024 by 1024 while keeping its shape; both limits are equal, so
        // the order of the height and width arguments makes no difference here.
        photo_resized = ImageUtil.ImageResizeAspectFit(bitmap, PIC_MAX_HEIGHT, PIC_MAX_WIDTH);

        // jpg
        byte[] photo_byte_array;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The resized image is compressed as JPEG at quality 100 into memory, so the whole upload
        // body is held in memory as a byte array.
        photo_resized.compress(Bitmap.CompressFormat.JPEG, 100, out);

        // byte array
        photo_byte_array = out.toByteArray();
        if( photo_byte_array == null ) { return null; }
        if( photo_byte_array.length == 0 ) { return null; }

        return photo_byte_array;
    }

    private void DataPost(final String type, final byte[] data) {
        // The task is tied to this activity's ID() and registered with JDSAsyncTaskManager before
        // execute; the network work runs in doInBackground, and the dialog and page update run in
        // onPreExecute and onPostExecute.
        JDSAsyncTask<Void, Void, Boolean> async = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            JDSProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                // The progress dialog is created for this activity's ID and is dismissed in
                // onPostExecute whether the upload succeeded or not.
                mProgressDialog = JDSProgressDialogManager.getInstance().dialog(APPWebViewTimetableActivity.this, APPWebViewTimetableActivity.this.ID(), false);
                mProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result;
                result = DataPostOnBackground(type, data);

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

                // The page always gets a result URL: the success code when the upload returned
                // true, otherwise the upload error code, each with mFileName.
                Integer result_code = APPWebUtil.PHOTO_SELECT_ERROR_CODE_SUCCUESS;
                if( !result ) { result_code = APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD; }

                Intent next;
                next = getIntent();
                next.putExtra(KEY_URL_BASE, BundleGetURLBase());
                next.putExtra("URL", APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, result_code, mFileName, null, null));
                next.putExtra("ENABLE_GPS", "1");
                next.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
                onNewIntent(next);
            }
        };

        JDSAsyncTaskManager.getInstance().add(async);
        async.execute();
    }

    /**
     * Performs a blocking multipart POST of the JPEG and returns true only when every step
     * succeeds and the server answers with a 2xx status; every exception or other status returns
     * false.
     */
    private boolean DataPostOnBackground(String type, byte[] data) {
        boolean result;
        DataOutputStream outputStream;

        final int timeout_msec = PIC_TIMEOUT;

        String CRLF = "\r\n";
        String Hyphens = "--";
        String Boundary = "*****bound*****";

        result = false;
        {
            String url;

            // The UUID and type are added directly after the resource string; for example, a base
            // of "B?" gives "B?uuid=U&type=camera", so the resource must end with its own
            // separator.
            url = String.format("%suuid=%s&type=%s", getString(R.string.url_photo_upload), new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID(), type);

            URL url_url;
            try {
                url_url = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return result;
            }

            HttpURLConnection urlConnection;
            try {
                urlConnection = (HttpURLConnection)url_url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }

            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                e.printStackTrace();
                return result;
            }
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // The boundary declared here must match the delimiters written to the body below, or
            // the server cannot split the parts.
            urlConnection.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", Boundary));

            try {
                outputStream = new DataOutputStream(urlConnection.getOutputStream());
                // The body holds one part named "imgfile" whose filename is mFileName, with its
                // own headers, a blank line and the raw JPEG bytes, followed by the closing
                // delimiter with two trailing hyphens.
                outputStream.writeBytes(Hyphens + Boundary + CRLF);
                outputStream.writeBytes(String.format("Content-Disposition: form-data; name=\"imgfile\"; filename=\"%s\"%s", mFileName, CRLF));
                outputStream.writeBytes(String.format("Content-Type: image/jpeg%s", CRLF));
                outputStream.writeBytes(CRLF);
                outputStream.write(data, 0, data.length);

                outputStream.writeBytes(CRLF);
                outputStream.writeBytes(CRLF + Hyphens + Boundary + Hyphens + CRLF);
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }

            // Waits for the request to complete using the two-minute PIC_TIMEOUT; the response
            // code is read only afterwards.
            JDSNetworkUtil.doHTTPURLConnection(urlConnection, timeout_msec, 3);
            try {
                int response_code = urlConnection.getResponseCode();
                if( response_code < 200 || response_code >= 300 ) {
                    return result;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
       }

        result = true;
        return result;
    }

    // ----- camera
    private static final int REQUEST_CODE_QR_CAMERA                  = 100;
    /**
     * The request codes 100 to 103 are all different, which lets onActivityResult dispatch each
     * result to its own handler.
     */
    private static final int REQUEST_CODE_PHOTO_SELECT_CAMERA        = 101;
    private static final int REQUEST_CODE_PHOTO_SELECT_SAVED         = 102;

    private static final int PIC_MAX_WIDTH  = 1024;
    private static final int PIC_MAX_HEIGHT = 1024;
    /**
     * 2 * 60 * 1000 = 120000 milliseconds, so an upload may wait up to two minutes.
     */
    private static final int PIC_TIMEOUT    = 2 * 60 * 1000;

    /**
     * Returns false without asking for anything on a device without a camera; otherwise it starts
     * the permission chain and returns true before the user answers.
     */
    private boolean CameraInit() {
        boolean result;

        result = true;
        {
            PackageManager pm;
            pm = getPackageManager();
            result = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            if( !result ) {
                return result;
            }
            CameraRequestPermission();
        }

        return result;
    }

    private  void CameraRequestPermission() {
        LogManager.d("");
        // An already granted permission skips the dialog and goes straight on to the storage step,
        // so both paths continue the same way.
        if( ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
            CameraOnRequestPermissionsResultGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
        }
    }

    private void CameraOnRequestPermissionsResult(String permissions[], int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as a denial and
        // closes the activity.
        if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            CameraOnRequestPermissionsResultGranted();
        } else {
            CameraOnRequestPermissionsResultDenied();
        }
    }

    private void CameraOnRequestPermissionsResultDenied() {
        LogManager.d("");
        finish();
    }

    /**
     * The camera permission alone is not enough: the chain always asks for storage write
     * permission next, because photos are written to external storage.
     */
    private void CameraOnRequestPermissionsResultGranted() {
        LogManager.d("");
        ExternalStorageRequestPermission();
    }

    private void ExternalStorageRequestPermission() {
        LogManager.d("");

        if( ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }
    }

    private void ExternalStorageOnRequestPermissionsResult(String permissions[], int[] grantResults) {
        // Like the camera step, an empty result counts as a denial.
        if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            ExternalStorageOnRequestPermissionsResultGranted();
        } else {
            ExternalStorageOnRequestPermissionsResultDenied();
        }
    }

    /**
     * Refusing storage access closes the whole screen, the same as refusing the camera.
     */
    private void ExternalStorageOnRequestPermissionsResultDenied() {
        LogManager.d("");
        finish();
    }

    /**
     * Granting ends the chain without further work.
     */
    private void ExternalStorageOnRequestPermissionsResultGranted() {
        LogManager.d("");
    }

    /**
     * Extras keys shared with callers that launch this activity; KEY_URL_BASE also sets the base
     * for every result URL built here.
     */
    public static final String KEY_URL_BASE    = "URL_BASE";
    public static final String KEY_LOGIN       = "LOGIN";
    public static final String KEY_NOT_CLOSE   = "CLOSE";

    /**
     * The link prefixes overlap, so shouldOverrideUrlLoading must test longer names before shorter
     * ones and UrlPrefixAPP last, as the catch-all.
     */
    private static final String UrlLandmarkClose         = "jstyle://WebViewClose";
    private static final String UrlLandmarkDetail        = "jstyle://LandmarkDetail";
    private static final String UrlLandmarkMap           = "jstyle://LandmarkMap";
    private static final String UrlLandmarkMapViewList   = "jstyle://LandmarkMapViewList";
    private static final String UrlEventDetail           = "jstyle://EventDetail";
    private static final String UrlEvent                 = "jstyle://Event";
    private static final String UrlRuntsdGroup           = "jstyle://SpecialGroup";
    private static final String UrlRuntsdDetail          = "jstyle://SpecialDetail";
    private static final String UrlRuntsd                = "jstyle://Special";
    private static final String UrlPrefixAPP             = "jstyle://";
    private static final String UrlQRCameraStart         = "jstyle://QRCameraStart";
    private static final String UrlPhotoSelect           = "jstyle://PhotoSelect";
    private static final String UrlBLEScan               = "jstyle://BLEScan";
    private static final String UrlNextWeb               = "jstyle://NextWeb";

    // ----- ble
    private static final int REQUEST_CODE_BLE            = 103;
    /**
     * Passed to JDSBLEManager.setProximityUUID before each scan.
     */
    private static final String BLE_PROXIMITY_UUID           = "69C896C0-2EC4-11E6-93B2-0002A5D5C51B";
    /**
     * Length of one scan in milliseconds, used as the delay before BLEScanTimeout runs.
     */
    private static final int BLE_SCAN_TIME                   = 1000;

    /**
     * RequestAuth marks that the user is being asked to turn Bluetooth on; the scan link returns
     * early in this state and the scan resumes in onActivityResultBLE.
     */
    protected enum BLEState {
        Init,
        RequestAuth,
        ScanRun,
        ScanStop,
    }

    /**
     * The handler holds only the pending timeout; BLEScanStop clears its callbacks so a stopped
     * scan never reaches BLEScanTimeout.
     */
    private Handler   mHandler;
    private BLEState  mBLEState;
    /**
     * Rebuilt empty at each scan start and filled by onScan, so results from an earlier scan never
     * mix with the current one.
     */
    private ArrayList<JDSBLEPeripheral> mPeripheralArray;
    private JDSProgressDialog mProgressDialog;

    /**
     * Resets the state on each scan link, sets the beacon UUID, and either prepares the manager
     * when Bluetooth is on or asks the system to enable it.
     */
    private void BLEInit() {
        mBLEState = BLEState.Init;

        JDSBLEManager.getInstance().setProximityUUID(BLE_PROXIMITY_UUID);
        if( JDSHardwareUtil.isEnableBluetooth() ) {
            JDSBLEManager.getInstance().prepare();
        } else {
            mBLEState = BLEState.RequestAuth;
            Intent next;
            next = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(next, REQUEST_CODE_BLE);
        }
    }

    protected void BLEScanStart() {
        // Stopping first clears any earlier timeout and dialog, so a repeated scan link restarts
        // the one-second window instead of running two.
        BLEScanStop();

        JDSBLEManager.getInstance().start(this);
        mBLEState = BLEState.ScanRun;
        if( mProgressDialog == null ) {
            mProgressDialog = new JDSProgressDialog(this, false);
            mProgressDialog.show();
        }
        mPeripheralArray = new ArrayList<>();

        // A new Handler on the current thread runs the timeout one second later; BLEScanStop
        // removes it if the scan ends sooner.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEScanTimeout();
            }
        }, BLE_SCAN_TIME);
    }

    /**
     * Each step checks for null before acting, so calling this with no scan running only stops the
     * manager and sets the state.
     */
    protected void BLEScanStop() {
        JDSBLEManager.getInstance().stop();
        mBLEState = BLEState.ScanStop;
        if( mHandler != null ) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if( mProgressDialog != null ) {
            mProgressDialog.dismissIfNeed();
            mProgressDialog = null;
        }
    }

    @Override
    public void onScan(JDSBLEPeripheral peripheral) {
        // Every report is kept, duplicates included; the choice is made only when the scan window
        // ends.
        mPeripheralArray.add(peripheral);
    }

    /**
     * Stops the scan, then sends the strongest peripheral's major, minor and RSSI to the page; if
     * nothing was found, the page gets no result.
     */
    protected void BLEScanTimeout() {
        BLEScanStop();
        if( mPeripheralArray == null ) { return; }
        if( mPeripheralArray.size() == 0 ) { return; }

        // picks the last peripheral with the highest RSSI
        Iterator<JDSBLEPeripheral> iter = mPeripheralArray.iterator();
        // The first item is the starting candidate; with RSSI values -70, -60, -60, the >= test
        // moves to the second and then the third, so the third is chosen.
        JDSBLEPeripheral peripheral = iter.next();
        while( iter.hasNext() ) {
            JDSBLEPeripheral item = iter.next();
            if( item.mRSSI >= peripheral.mRSSI  ) {
                peripheral = item;
            }
        }
        String major = peripheral.mMajor;
        String minor = peripheral.mMinor;
        String rssi = String.valueOf(peripheral.mRSSI);
        String url_base = BundleGetURLBase();
        // A success code is always sent here, since the empty case returned earlier.
        String url = APPWebUtil.URL(url_base, APPWebUtil.ActionType.BLEScanResult, APPWebUtil.ERROR_CODE_SUCCESS, major, minor, rssi);

        Intent next;
        // As with the other results, the launch intent is changed in place and passed to
        // onNewIntent.
        next = getIntent();
        next.putExtra(KEY_URL_BASE, url_base);
        next.putExtra("URL", url);
        next.putExtra("ENABLE_GPS", "1");
        next.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

        onNewIntent(next);
    }
}
