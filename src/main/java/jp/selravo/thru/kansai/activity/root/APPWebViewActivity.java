package jp.selravo.thru.kansai.activity.root;

import android.Manifest;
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
import android.support.annotation.NonNull;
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
import jp.selravo.thru.kansai.fragment.web.APPWebViewQRCameraActivity;

/**
 * Implements OnScanCallback so that JDSBLEManager.start(this) delivers each peripheral it finds to
 * onScan during the scan window.
 */
public class APPWebViewActivity extends WebViewActivity implements JDSBLEManager.OnScanCallback
{
	/**
	 * Extra holding the base URL that result URLs are built from; result handlers write it back so
	 * it carries over to the next page.
	 */
	public static final String KEY_URL_BASE = "URL_BASE";
	/**
	 * When true, the back button is hidden and the back key is ignored; the negated value also
	 * goes to super.onCreate.
	 */
	public static final String KEY_NOT_CLOSE = "CLOSE";
	/**
	 * Marks an instance launched as the login screen, so onDestroy clears the shared login-visible
	 * flag.
	 */
	public static final String KEY_LOGIN = "LOGIN";

	/**
	 * Request codes that onActivityResult uses to route each returned result; they must stay
	 * distinct from each other.
	 */
	private static final int REQUEST_CODE_QR_CAMERA = 100;
	private static final int REQUEST_CODE_PHOTO_SELECT_CAMERA = 101;
	private static final int REQUEST_CODE_PHOTO_SELECT_SAVED = 102;
	private static final int REQUEST_CODE_BLE = 103;
	/**
	 * Bounding box passed to ImageUtil.ImageResizeAspectFit before a photo is encoded as JPEG.
	 */
	private static final int PIC_MAX_WIDTH = 1024;
	private static final int PIC_MAX_HEIGHT = 1024;
	private static final int PIC_TIMEOUT = 2 * (1000 * 60);
	/**
	 * Set on JDSBLEManager in BLEInit before the manager is prepared or started.
	 */
	private static final String BLE_PROXIMITY_UUID = "69C896C0-2EC4-11E6-93B2-0002A5D5C51B";
	/**
	 * Length of one scan window in milliseconds; BLEScanTimeout runs once it has passed.
	 */
	private static final int BLE_SCAN_TIME = 1000;

	/**
	 * Name for the current photo, set by FileInit for each PhotoSelect link and sent in the upload
	 * and in the result URL.
	 */
	private String mFileName;
	private String mFilePath;
	/**
	 * Share URI the camera app writes the photo to; read back in DataByteArray for the "camera"
	 * case.
	 */
	private Uri mFileURI;

	/**
	 * RequestAuth means the system dialog asking to enable Bluetooth is open, so the scan must
	 * wait for its result.
	 */
	protected enum BLEState {
		Init,
		RequestAuth,
		ScanRun,
		ScanStop,
	}

	/**
	 * Holds the pending timeout; it is non-null only between BLEScanStart and BLEScanStop.
	 */
	private Handler mHandler;
	private JDSProgressDialog mProgressDialog;

	/**
	 * Peripherals reported during the current scan; each BLEScanStart replaces it with an empty
	 * list.
	 */
	private ArrayList<JDSBLEPeripheral> mPeripheralArray;
	private BLEState mBLEState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The third argument is the negation of the not-close extra, so a screen that must not
		// close passes false.
		super.onCreate(savedInstanceState, R.layout.activity_webview, !BundleGetNotClose());
		
		// テキストカラー
		TextView title_textview = (TextView)findViewById(R.id.TitleTextView);
		title_textview.setTextColor(getResources().getColor(R.color.color_white));
		TextView button = (TextView)findViewById(R.id.button_global_close);
		button.setTextColor(getResources().getColor(R.color.color_white));

		// 閉じない場合、戻るボタン消す
		if (BundleGetNotClose()) {
			// INVISIBLE rather than GONE keeps the button's space, so the title bar layout does
			// not shift.
			View back_button = findViewById(R.id.button_global_back);
			back_button.setVisibility(View.INVISIBLE);
		}

		// Camera
		CameraInit();
		
		WebViewClientSet(WebViewClientApp());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// ログイン画面だった
		if (BundleGetLogin()) {
			// Resets the app-wide flag only for the instance launched with KEY_LOGIN, not for
			// other web screens.
			APPCommonUtil.APPLoginActivityIsVisible = false;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] Permission, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, Permission, grantResults);

		// PERMISSION_REQUEST_CODE_CAMERA: カメラ権限, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE: ストレージ権限
		if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
			// Camera and storage permissions are requested one after the other, so each request
			// code leads to its own step of the chain.
			this.CameraOnRequestPermissionsResult(Permission, grantResults);
		} else if (requestCode == PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
			this.ExternalStorageOnRequestPermissionsResult(Permission, grantResults);
		}
	}

	/**
	 * The screen may be recreated while the camera app is open, so the photo's name and file are
	 * kept for its result.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The camera result can arrive after the activity is recreated; without these, mFileURI
		// would be null and the camera result would be dropped.
		outState.putString("FILE_NAME", mFileName);
		outState.putParcelable("FILE_URI", mFileURI);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the photo name and URI saved in onSaveInstanceState so the pending camera
		// result can still be used.
		mFileName = savedInstanceState.getString("FILE_NAME");
		mFileURI = savedInstanceState.getParcelable("FILE_URI");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_QR_CAMERA) {
			this.onActivityResultQRCamera(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_CODE_PHOTO_SELECT_CAMERA) {
			this.onActivityResultPhotoSelectCamera(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_CODE_PHOTO_SELECT_SAVED) {
			this.onActivityResultPhotoSelectSaved(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_CODE_BLE) {
			this.onActivityResultBLE(requestCode, resultCode, data);
		}
	}

	private void onActivityResultQRCamera(int requestCode, int resultCode, final Intent data)
	{
		// 成功
		if (resultCode == RESULT_OK)
		{
			// The QR screen returns its decoded text as "DATA" and a number as "NUM"; both go into
			// the QRCameraResult URL.
			Bundle bundle = data.getExtras();
			String data_result = JDSBundleUtil.getString(bundle, "DATA");
			Integer num_result = JDSBundleUtil.getInteger(bundle, "NUM");
			
			// base url。このurl 上がり値で継承
			final String base_url = BundleGetURLBase();

			// 遷移URL
			final String url = APPWebUtil.URL(base_url, APPWebUtil.ActionType.QRCameraResult, num_result, data_result, null, null);

			// Reuses this activity's own intent: putExtra replaces the old URL, so the intent now
			// describes the result page.
			Intent url_intent = getIntent();
			url_intent.putExtra(KEY_URL_BASE, base_url);
			url_intent.putExtra("URL", url);
			url_intent.putExtra("ENABLE_GPS", "1");

			onNewIntent(url_intent);
		}
	}

	/**
	 *  写真選択 カメラ activity result
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data data
	 */
	private void onActivityResultPhotoSelectCamera(int requestCode, int resultCode, final Intent data)
	{
		// A cancelled capture returns quietly and leaves the page as it is.
		if (RESULT_OK != resultCode) {
			return;
		}

		// Without a URI (no capture started, or state lost), there is no file to read.
		if (mFileURI == null) {
			return;
		}

		// A null result from decoding or encoding skips the upload and sends the page the upload
		// error code with the file name.
		final byte[] data_byte = DataByteArray("camera", data);
		if (data_byte == null) {
			Intent url_intent = getIntent();
			url_intent.putExtra(KEY_URL_BASE, BundleGetURLBase());
			url_intent.putExtra("URL", APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
			url_intent.putExtra("ENABLE_GPS", "1");
			url_intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
			onNewIntent(url_intent);
			return;
		}

		// Only non-empty JPEG bytes reach the upload.
		DataPost("camera", data_byte);
	}

	/**
	 *  写真選択 保存済み activity result
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data data
	 */
	private void onActivityResultPhotoSelectSaved(int requestCode, int resultCode, final Intent data)
	{
		if (RESULT_OK != resultCode) {
			return;
		}

		// The picker reports the chosen image through data.getData(), so a missing intent leaves
		// nothing to read.
		if (data == null) {
			return;
		}

		final byte[] data_byte = DataByteArray("saved", data);
		if (data_byte == null) {
			Intent url_intent = getIntent();
			url_intent.putExtra(KEY_URL_BASE, BundleGetURLBase());
			url_intent.putExtra("URL", APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD, mFileName, null, null));
			url_intent.putExtra("ENABLE_GPS", "1");
			url_intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
			onNewIntent(url_intent);
			return;
		}

		DataPost("saved", data_byte);
	}

	private void onActivityResultBLE(int requestCode, int resultCode, final Intent data)
	{
		if (REQUEST_CODE_BLE == requestCode) {
			// RESULT_OK means the user turned Bluetooth on; BLEInit skipped prepare in that case,
			// so it runs here before the deferred scan. Refusing closes the screen.
			if(RESULT_OK == resultCode) {
				// 無効から有効へ遷移に成功した場合
				JDSBLEManager.getInstance().prepare();
				BLEScanStart();
			} else {
				// 無効から有効へ遷移に失敗した場合
				this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// back
		if ((keyCode == KeyEvent.KEYCODE_BACK) && BundleGetNotClose()) {
			// Returning without calling super skips the activity's default back handling, so the
			// key cannot close a screen marked not to close.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	// bundle
	private String BundleGetURLBase()
	{
		// Read from the current intent each time, which the result handlers rewrite, so the value
		// follows the latest page.
		Bundle bundle = getIntent().getExtras();
		return JDSBundleUtil.getString(bundle, APPWebViewActivity.KEY_URL_BASE);
	}

	private Boolean BundleGetNotClose()
	{
		Bundle bundle = getIntent().getExtras();
		return JDSBundleUtil.getBoolean(bundle, APPWebViewActivity.KEY_NOT_CLOSE);
	}

	private Boolean BundleGetLogin()
	{
		Bundle bundle = getIntent().getExtras();
		return JDSBundleUtil.getBoolean(bundle, APPWebViewActivity.KEY_LOGIN);
	}

	// Camera start
	private boolean CameraInit()
	{
		// Without a camera feature the whole permission chain is skipped, including the storage
		// request.
		boolean is_feature_camera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if (!is_feature_camera) return false;

		CameraRequestPermission();

		return true;
	}

	private void CameraRequestPermission()
	{
		LogManager.d("");

		// If the permission is already granted, the dialog is skipped and the chain goes on to
		// storage.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
		{
			CameraOnRequestPermissionsResultGranted();
		}
		else
		{
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
		}
	}

	private void CameraOnRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// An empty grantResults array (an interrupted request) is treated as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			CameraOnRequestPermissionsResultGranted();
		}
		else
		{
			CameraOnRequestPermissionsResultDenied();
		}
	}

	private void CameraOnRequestPermissionsResultDenied()
	{
		LogManager.d("");

		// Refusing camera permission closes the screen.
		finish();
	}

	private void CameraOnRequestPermissionsResultGranted()
	{
		LogManager.d("");

		// Storage permission is asked only after camera permission is granted.
		ExternalStorageRequestPermission();
	}
	// Camera end

	// Storage start
	private void ExternalStorageRequestPermission()
	{
		LogManager.d("");

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			ExternalStorageOnRequestPermissionsResultGranted();
		}
		else
		{
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
		}
	}

	private void ExternalStorageOnRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults)
	{
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			ExternalStorageOnRequestPermissionsResultGranted();
		}
		else
		{
			ExternalStorageOnRequestPermissionsResultDenied();
		}
	}

	private void ExternalStorageOnRequestPermissionsResultDenied()
	{
		LogManager.d("");

		finish();
	}

	private void ExternalStorageOnRequestPermissionsResultGranted()
	{
		// Last step of the permission chain; nothing else waits on it.
		LogManager.d("");


	}
	// Storage end

	// WebViewClient
	protected WebViewClient WebViewClientApp()
	{
		return new WebViewClient()
		{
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
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{	
				// WebViewClose
				if (StringUtil.isEqualIgnoreCase(url, "jstyle://WebViewClose"))
				{
					// Reports success to the caller before the screen closes.
					APPWebViewActivity.this.setResult(RESULT_OK);
					APPWebViewActivity.this.finish();
					return true;
				}
				// ランドマーク詳細
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkDetail") )
				{
					String id = APPCommonUtil.QueryParam(url, "id");
					if (StringUtil.isEmpty(id)) return false;
					
					// ランドマーク
					Intent intent = new Intent(APPWebViewActivity.this, LandmarkDetailActivity.class);
					intent.putExtra("ITEM_ID", id);
					startIntent(intent, true);
					return true;
				}
				// ランドマークmap リスト
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMapViewList") )
				{
					// The list variant passes the area id as the last argument; the map variant
					// below passes it in a different position.
					String area_id = APPCommonUtil.QueryParam(url, "id");
					if (StringUtil.isEmpty(area_id)) return false;

					// ランドマーク
					startActivity(JDSLandmarkMapActivity.Intent(APPWebViewActivity.this, JDSLandmarkMapActivity.RunMode.List, null, null, null, area_id));
					return true;
				}
				// ランドマークmap
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://LandmarkMap") )
				{
					String area_id = APPCommonUtil.QueryParam(url, "id");
					if (StringUtil.isEmpty(area_id)) return false;

					startActivity(JDSLandmarkMapActivity.Intent(APPWebViewActivity.this, JDSLandmarkMapActivity.RunMode.SelectItem, null, null, area_id));
					return true;
				}
				// イベント詳細
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://EventDetail") )
				{
					String id = APPCommonUtil.QueryParam(url, "id");
					if (StringUtil.isEmpty(id)) return false;
					
					// イベント
					Intent intent = new Intent(APPWebViewActivity.this, EventDetailActivity.class);
					intent.putExtra("ITEM_ID", id);
					startIntent(intent, true);
					return true;
				}
				// イベント
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Event") )
				{
					// イベント
					Intent intent = new Intent(APPWebViewActivity.this, EventActivity.class);
					startIntent(intent, true);
					return true;
				}
				// 特集グループ
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialGroup") )
				{
					String id = APPCommonUtil.QueryParam(url, "id");
					if (StringUtil.isEmpty(id)) return false;

					Intent intent = new Intent(APPWebViewActivity.this, SpecialListActivity.class);
					intent.putExtra("GROUP_ID", id);
					startIntent(intent, true);
					return true;
				}
				// 特集詳細
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://SpecialDetail") )
				{
					String id = APPCommonUtil.QueryParam(url, "id");
					if (StringUtil.isEmpty(id)) return false;

					Intent intent = new Intent(APPWebViewActivity.this, SpecialDetailActivity.class);
					intent.putExtra("ITEM_ID", id);
					startIntent(intent, true);
					return true;
				}
				// 特集
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://Special") )
				{
					Intent intent = new Intent(APPWebViewActivity.this, SpecialGroupListActivity.class);
					startIntent(intent, true);
					return true;
				}
				// QRcameraスタート
				else if (StringUtil.isEqualIgnoreCase(url, "jstyle://QRCameraStart")) {
					Intent intent = new Intent(APPWebViewActivity.this, APPWebViewQRCameraActivity.class);
					// The scan outcome comes back in onActivityResultQRCamera under
					// REQUEST_CODE_QR_CAMERA.
					startActivityForResult(intent, REQUEST_CODE_QR_CAMERA);
					return true;
				}
				// 写真選択
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://PhotoSelect")) {
					// Expected values are "camera" and "saved"; any other non-empty value still
					// consumes the link and renews mFileName, but opens nothing.
					String select_type = APPCommonUtil.QueryParam(url, "type");
					if (StringUtil.isEmpty(select_type)) {
						return false;
					}

					// file info
					FileInit();

					if (StringUtil.isEqualIgnoreCase(select_type, "camera")) {
						// The photo path is <external storage>/ExternalShare/<mFileName>.jpg;
						// mkdir's result is not checked because the folder may already exist.
						String file_path_base = Environment.getExternalStorageDirectory().toString();
						File file = new File(file_path_base, "ExternalShare");
						file.mkdir();

						mFilePath = String.format("%s/%s.jpg", file.getPath(), mFileName);
						LogManager.d(String.format("filepath[%s]", mFilePath));
						File file_image = new File(mFilePath);
						// The camera app writes to this URI through EXTRA_OUTPUT, and
						// DataByteArray later reads the image back from the same URI.
						mFileURI = FileUtil.File2ShareUri(file_image);

						// カメラ
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileURI);
						startActivityForResult(intent, REQUEST_CODE_PHOTO_SELECT_CAMERA);
					} else if (StringUtil.isEqualIgnoreCase(select_type, "saved")) {
						Intent choiceIntent = new Intent();
						choiceIntent.setType("image/*");
						choiceIntent.setAction(Intent.ACTION_GET_CONTENT);

						startActivityForResult(choiceIntent, REQUEST_CODE_PHOTO_SELECT_SAVED);
					}
					return true;
				}
				// BLEScan
				else if (StringUtil.isEqualIgnoreCase(url, "jstyle://BLEScan")) {
					// If Bluetooth is off, BLEInit has already opened the enable dialog, so the
					// scan is started later in onActivityResultBLE.
					BLEInit();
					if (mBLEState == BLEState.RequestAuth) return true;
					BLEScanStart();

					return true;
				}
				// NextWeb
				else if (StringUtil.hasPrefix(url, "jstyle://NextWeb")) {
					// Unlike the other branches, this prefix check is case-sensitive.
					String url_ = APPCommonUtil.QueryParam(url, "url");
					if (StringUtil.isEmpty(url_)) {
						return false;
					}

					// current web queryを抽出して継承
					WebView web_view = (WebView)findViewById(R.id.webView);
					String current_param_query = Uri.parse(web_view.getUrl()).getEncodedQuery();
					String next_url = String.format("%s%s", url_, StringUtil.isEmpty(current_param_query) ? "" : current_param_query);

					// Opens a new instance of this activity whose base URL is the target itself,
					// so its results are built on that page.
					Intent intent = new Intent(APPWebViewActivity.this, APPWebViewActivity.class);
					intent.putExtra(APPWebViewActivity.KEY_URL_BASE, url_);
					intent.putExtra("URL", next_url);
					intent.putExtra("ENABLE_GPS", "1");
					intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
					startIntent2(intent, true);

					return true;
				}
				else if (StringUtil.hasPrefixIgnoreCase(url, "jstyle://"))
				{
					// jstyle:// スキーマを呼び出された場合、遷移しない
					return true;
				}

				// Links that use other schemes load in the WebView as usual.
				return false;
			}
		};
	}

	// プロバイダ　カメラから取り出した画像が保存されるファイルに使用
	private void FileInit()
	{
		// The name is the app's UUID from AppSetting, a hyphen and the current Unix time.
		mFileName = String.format("%s-%s",
				new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID(),
				String.valueOf(CommonUtil.UnixTime())
		);
	}

	private void DatabaseUpdate(String file_path)
	{
		// Adds a MediaStore row of JPEG type pointing at the given file path on external storage.
		ContentValues values = new ContentValues();
		ContentResolver resolver = JDSApplicationManager.getInstance().getApplicationContext().getContentResolver();
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.DATA, file_path);
		resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Decodes the photo, fits it into the PIC_MAX box and encodes it as JPEG. It returns null on
	 * an IO error, an unknown type, an undecodable image or empty output.
	 */
	private byte[] DataByteArray(String select_type, Intent data)
	{
		Bitmap bitmap;
		try {
			if (StringUtil.isEqualIgnoreCase(select_type, "camera")) {
				// With EXTRA_OUTPUT set, the camera app saves the image to mFileURI, so the image
				// is read from there rather than from the result intent.
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mFileURI);
			} else if (StringUtil.isEqualIgnoreCase(select_type, "saved")) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// decodeStream returns null for data it cannot decode, which the null check below
				// catches.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				bitmap = null;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		if (bitmap == null) {
			return null;
		}

		Bitmap resizedBitmap = ImageUtil.ImageResizeAspectFit(bitmap, PIC_MAX_WIDTH, PIC_MAX_HEIGHT);
		final byte[] data_byte;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; size is limited only by the resize above.
		resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		data_byte = bos.toByteArray();

		if (data_byte == null) {
			return null;
		} else if (data_byte.length == 0) {
			return null;
		}

		return data_byte;
	}

	private void DataPost(final String select_type, final byte[] data)
	{
		// The dialog opens on the UI thread, the upload runs in the background, and the result URL
		// is built back on the UI thread.
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID())
		{
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute()
			{
				// The dialog is tied to this activity's ID() and closed through the same manager
				// in onPostExecute.
				dialog = JDSProgressDialogManager.getInstance().dialog(APPWebViewActivity.this, APPWebViewActivity.this.ID(), false);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				return DataPostOnBackground(select_type, data);
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

				// result
				Integer result_code = false == result ? APPWebUtil.PHOTO_SELECT_ERROR_CODE_UPLOAD : APPWebUtil.PHOTO_SELECT_ERROR_CODE_SUCCUESS;

				Intent url_intent = getIntent();
				url_intent.putExtra(KEY_URL_BASE, BundleGetURLBase());
				// mFileName is read when the upload finishes, so it names the same file that was
				// uploaded unless another PhotoSelect link ran in between.
				url_intent.putExtra("URL", APPWebUtil.URL(BundleGetURLBase(), APPWebUtil.ActionType.PhotoSelectResult, result_code, mFileName, null, null));
				url_intent.putExtra("ENABLE_GPS", "1");
				url_intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
				onNewIntent(url_intent);
			}

		};
		// The task is registered with the manager before it starts.
		JDSAsyncTaskManager.getInstance().add(task);
		task.execute();
	}

	private boolean DataPostOnBackground(String select_type, byte[] data_byte)
	{
		// Delegates to a static helper of the library's activity with the same class name, passing
		// the current file name.
		return jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity.DataPostOnBackground(this, mFileName, select_type, data_byte);
	}

	// BLE Start
	@Override
	public void onScan(JDSBLEPeripheral peripheral)
	{
		// Called for each peripheral found while the scan runs; BLEScanTimeout reads the list once
		// the window ends.
		mPeripheralArray.add(peripheral);
	}

	private void BLEInit()
	{
		mBLEState = BLEState.Init;
		
		// BLE
		JDSBLEManager.getInstance().setProximityUUID(BLE_PROXIMITY_UUID);

		// When Bluetooth is already on, the manager is prepared here; otherwise the enable
		// request's result prepares it.
		if (JDSHardwareUtil.isEnableBluetooth()) {
			JDSBLEManager.getInstance().prepare();
		} else {
			mBLEState = BLEState.RequestAuth;
			// Bluetoothを有効化
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_CODE_BLE);
		}
	}

	protected void BLEScanStart()
	{
		// Stops any earlier scan first, which also cancels its timer and dialog, so a repeated
		// BLEScan link starts clean.
		BLEScanStop();

		//-------------------------------
		// BLEManager
		//-------------------------------
		JDSBLEManager.getInstance().start(this);
		mBLEState = BLEState.ScanRun;

		// BLEScanStop has just set mProgressDialog to null, so a new dialog is shown for each
		// scan.
		if (mProgressDialog == null) {
			mProgressDialog = new JDSProgressDialog(this, false);
			mProgressDialog.show();
		}

		mPeripheralArray = new ArrayList<>();

		mHandler = new Handler();
		// After BLE_SCAN_TIME (1000 ms) the timeout ends the scan and reports its result.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				BLEScanTimeout();
			}
		}, BLE_SCAN_TIME);
	}

	protected void BLEScanStop()
	{
		JDSBLEManager.getInstance().stop();
		mBLEState = BLEState.ScanStop;

		if (mHandler != null) {
			// removeCallbacksAndMessages(null) drops the pending timeout, so it cannot fire after
			// a stop.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismissIfNeed();
			mProgressDialog = null;
		}
	}

	protected void BLEScanTimeout()
	{
		// Scanning stops before the list is read, so no more peripherals are added while it is
		// checked.
		BLEScanStop();

		// If nothing was found, no result URL is sent and the page is left as it is.
		if (mPeripheralArray == null) {
			return;
		} else if (mPeripheralArray.size() == 0) {
			return;
		}

		// mRSSI が一番高いもの
		JDSBLEPeripheral max_peripheral = mPeripheralArray.get(0);
		for (JDSBLEPeripheral peripheral : mPeripheralArray) {

			// The strongest signal wins, and ties go to the later entry: RSSI values -70, -55, -55
			// select the third.
			if (peripheral.mRSSI < max_peripheral.mRSSI) continue;
			max_peripheral = peripheral;
		}

		// base url。このurl 上がり値で継承
		final String base_url = BundleGetURLBase();
		// 遷移URL
		final String url = APPWebUtil.URL(base_url, APPWebUtil.ActionType.BLEScanResult, APPWebUtil.ERROR_CODE_SUCCESS, max_peripheral.mMajor, max_peripheral.mMinor, String.valueOf(max_peripheral.mRSSI));

		Intent url_intent = getIntent();
		url_intent.putExtra(KEY_URL_BASE, base_url);
		url_intent.putExtra("URL", url);
		url_intent.putExtra("ENABLE_GPS", "1");
		url_intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");

		onNewIntent(url_intent);
	}
	// BLE End
}
