package jp.draralor.kikaku.jorudanstyle.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Web View 関連
 */
public class WebViewUtil {
    // ウェブログ
    public static final String URL_PREFIX_JSTYLE                = "jstyle://";
    public static final String URL_NEXTWEB                      = URL_PREFIX_JSTYLE + "NextWeb";
    public static final String URL_CLOSE                        = URL_PREFIX_JSTYLE + "WebViewClose";
    public static final String URL_LANGUAGE_SETTINGS            = URL_PREFIX_JSTYLE + "LanguageSettings";
    public static final String URL_PHOTO_SELECT                 = URL_PREFIX_JSTYLE + "PhotoSelect";
    public static final String URL_WEBSITE_ARCHIVE_LINK         = URL_PREFIX_JSTYLE + "WebSiteArchiveLink";
    public static final String URL_WEBSITE_ARCHIVE_DOWNLOAD     = URL_PREFIX_JSTYLE + "WebSiteArchiveDownload";
    public static final String URL_WIFI_CONNECTED_INFO          = URL_PREFIX_JSTYLE + "WiFiConnectedInfo";
    public static final String URL_CAMERA_START                 = URL_PREFIX_JSTYLE + "CameraStart";
    public static final String URL_QR_CAMERA_START              = URL_PREFIX_JSTYLE + "QRCameraStart";
    public static final String URL_SEARCH_BY_PICTURE            = URL_PREFIX_JSTYLE + "SearchByPicture";
    public static final String URL_SEARCH_SET                   = URL_PREFIX_JSTYLE + "SearchSet";
    public static final String URL_MYSPOT                       = URL_PREFIX_JSTYLE + "MySpot";
    public static final String URL_WEATHER                      = URL_PREFIX_JSTYLE + "Weather";
    public static final String URL_LANDMARK_DETAIL              = URL_PREFIX_JSTYLE + "LandmarkDetail";
    public static final String URL_LANDMARK_MAP                 = URL_PREFIX_JSTYLE + "LandmarkMap";
    public static final String URL_LANDMARK_MAP_VIEW_LIST       = URL_PREFIX_JSTYLE + "LandmarkMapViewList";
    public static final String URL_LANDMARK_MAP_VIEW_SEARCH     = URL_PREFIX_JSTYLE + "LandmarkMapViewSearch";
    public static final String URL_SPECIAL                      = URL_PREFIX_JSTYLE + "Special";
    public static final String URL_SPECIAL_GROUP                = URL_PREFIX_JSTYLE + "SpecialGroup";
    public static final String URL_SPECIAL_DETAIL               = URL_PREFIX_JSTYLE + "SpecialDetail";
    public static final String URL_SIGHTSEEING_ROUTE_INFO       = URL_PREFIX_JSTYLE + "SightseeingRouteInfo";
    public static final String URL_TREASURE                     = URL_PREFIX_JSTYLE + "Treasure";
    public static final String URL_MENU                         = URL_PREFIX_JSTYLE + "Menu";
    public static final String URL_EVENT                        = URL_PREFIX_JSTYLE + "Event";
    public static final String URL_EVENT_DETAIL                 = URL_PREFIX_JSTYLE + "EventDetail";
    public static final String URL_BLE_SCAN                     = URL_PREFIX_JSTYLE + "BLEScan";
    public static final String URL_SETTINGS                     = URL_PREFIX_JSTYLE + "Settings";

    // ウェブログ外部アプリ
    public static final String URL_EXTERNAL_OPEN                = "jds-external-open:";

    // クエリー
    public static final String QUERY_KEY_ID                     = "id";
    /**
     * The from_ and to_ keys come in matching sets of name, nr, type, lat and lon.
     */
    public static final String QUERY_KEY_URL                    = "url";
    public static final String QUERY_KEY_TYPE                   = "type";
    public static final String QUERY_KEY_FROM_NAME              = "from_name";
    public static final String QUERY_KEY_FROM_NR                = "from_nr";
    public static final String QUERY_KEY_FROM_TYPE              = "from_type";
    public static final String QUERY_KEY_FROM_LAT               = "from_lat";
    public static final String QUERY_KEY_FROM_LON               = "from_lon";
    public static final String QUERY_KEY_TO_NAME                = "to_name";
    public static final String QUERY_KEY_TO_NR                  = "to_nr";
    public static final String QUERY_KEY_TO_TYPE                = "to_type";
    public static final String QUERY_KEY_TO_LAT                 = "to_lat";
    public static final String QUERY_KEY_TO_LON                 = "to_lon";

    // クエリー値
    public static final String QUERY_VALUE_CAMERA               = "camera";
    public static final String QUERY_VALUE_SAVED                = "saved";

    /**
     * webChromeClient設定
     * @param webView WebView
     * @param context コンテキスト
     * @param isGPSEnabled GPSの有効/無効
     * @param isAppAlertEnabled アプリ内のAlert表示の有効/無効
     * @param progressBar プログレスバー
     */
    public static void setChromeClient(final WebView webView, final Context context, final boolean isGPSEnabled, final boolean isAppAlertEnabled, final ProgressBar progressBar) {
        // A null WebView leaves everything unchanged.
        if (webView == null) {
            return;
        }

        // WebChromeClientの指定
        webView.getSettings().setSupportMultipleWindows(true);
        // The same flag also decides, in onGeolocationPermissionsShowPrompt, whether the page's
        // geolocation request is answered.
        webView.getSettings().setGeolocationEnabled(isGPSEnabled);
        // The anonymous client captures the final parameters; each call replaces any chrome client
        // set earlier on this WebView.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console message is logged at warn level, whatever its own level; returning
                // true marks it as handled.
                LogManager.w(consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }

            /**
             * Webページの進行状況
             * @param view WebView
             * @param newProgress 進行状況(0-100)
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Without a progress bar, progress updates do nothing.
                if (progressBar == null) {
                    return;
                }

                // web上からプログレスバーを操作する場合の処理
                int finalProgress = (int)((float)progressBar.getMax() * ((float) newProgress / 100));
                // finalProgress maps 0–100 onto 0..getMax(); e.g. max 1000 and newProgress 45
                // gives 1000 × 0.45 = 450, and the int cast truncates any fraction.
                LogManager.d("progress[" + finalProgress + "]");

                // 読み込み状況に合わせてプログレスバーの値を設定
                progressBar.setProgress(finalProgress);

                // 100%未満ならプログレスバーを表示する
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    // プログレスバーが非表示の場合は表示するようにする
                    LogManager.d("visible");
                    // The bar is only shown when it is GONE, so a bar set to INVISIBLE stays
                    // hidden during loading.
                    progressBar.setVisibility(View.VISIBLE);
                }
                // 100%なら処理を終了しプログレスバーを非表示にする
                if (newProgress == 100) {
                    LogManager.d("gone");
                    // The bar is hidden only at exactly 100; it is shown again when a later load
                    // reports less than 100.
                    progressBar.setVisibility(View.GONE);
                }
            }

            /**
             * ドメインごとの位置情報許可ダイアログ表示
             * @param origin 参照先のドメイン
             * @param callback Callback
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // ホワイトリストなどチェック機能を作成するのによい
                LogManager.d("");
                // With GPS disabled the callback is never invoked, so no permission is granted.
                if (!isGPSEnabled) {
                    return;
                }

                // Every origin is allowed, but remember=false keeps the choice from being stored,
                // so the prompt comes back on later requests.
                callback.invoke(origin, /* allow */ true, /* remember */ false);
            }

            /**
             * JavaScriptの Alert/Confirmを表示
             * @param view WebView
             * @param url url
             * @param message 表示するテキスト
             * @param result JsResult
             * @return アプリ内にAlertを表示する場合は true, しない場合は false
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (!isAppAlertEnabled) {
                    // Returning false hands the confirm back to the WebView's default handling.
                    return false;
                }

                // The dialog is built on the given context, so that context must be able to show
                // windows, such as an Activity.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(view.getTitle());
                builder.setMessage(message);
                builder.setPositiveButton(
                    android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Each way the dialog can close answers the JsResult: "yes"
                                // confirms, "cancel" cancels, and a back-key cancel also cancels,
                                // so the page's confirm() gets a reply.
                                result.confirm();
                            }
                        });
                builder.setNegativeButton(
                    android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.create().show();

                // Returning true tells the WebView that the app owns this confirm and will answer
                // the result.
                return true;
            }

            /**
             * Webページからの要求の許可
             * @param request PermissionRequest
             */
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Only RESOURCE_VIDEO_CAPTURE is kept; audio and every other requested resource
                // are dropped.
                final List<String> resources = new ArrayList<>();
                final String[] requested = request.getResources();
                if (requested != null) {
                    for (String resource : requested) {
                        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                            resources.add(resource);
                        }
                    }
                }
                if (resources.isEmpty()) {
                    // A request with nothing eligible, or with a null resource array, is denied.
                    request.deny();
                    return;
                }

                // The context is cast to Activity here; any other kind of Context throws
                // ClassCastException.
                if (ContextCompat.checkSelfPermission((Activity)context, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // The app permission is requested with request code 1 and the page request is
                    // denied at once, so the page has to ask again after the user grants camera
                    // access.
                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.CAMERA}, 1);
                    request.deny();
                    return;
                }

                // Only the filtered video-capture subset is granted.
                request.grant(resources.toArray(new String[0]));
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMessage) {
                // The target URL is read from the hit-test result of the touched element, not from
                // resultMessage; for a tapped link its extra is the link URL.
                final WebView.HitTestResult result = view.getHitTestResult();
                final String url = result.getExtra();
                if (url == null) {
                    // With no URL under the touch, the window request is refused.
                    return false;
                }

                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // If no installed activity can view the URL, it is only logged.
                    LogManager.w("no activity for " + url);
                }
                // false is returned on every path, so the WebView never creates a child window; a
                // URL is only handed to another app through ACTION_VIEW.
                return false;
            }
        });
    }

}
