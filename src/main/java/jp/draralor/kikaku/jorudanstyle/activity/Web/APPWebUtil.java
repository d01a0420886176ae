/*
 * Builds URLs for web pages by appending a timestamp, the language, the OS, the app version and
 * the device UUID. It then adds an optional action name, an error code and up to three URL-encoded
 * data values. It also holds the error-code constants for QR camera and photo selection results.
 */
package jp.draralor.kikaku.jorudanstyle.activity.Web;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class APPWebUtil {

    /**
     * These are boxed Integer objects created with new, so compare them with equals(), not ==.
     */
    public static final Integer ERROR_CODE_SUCCESS                     = new Integer(0);

    public enum ActionType {
        None,
        QRCameraResult,         //  QRカメラ実行結果
        PhotoSelectResult,      //  フォト選択結果
        BLEScanResult,          //  BLEのスキャン結果
    }

    /**
     * The host must already end with "?" or "&", because "timestamp=" is appended directly. For
     * example, QRCameraResult with QR_CAMERA_ERROR_CODE_DENIED and data "abc" adds
     * "&action=qrcameraresult&errorcode=102&data=abc" after the fixed fields. Only the three data
     * values are URL-encoded.
     */
    public static String URL(String host, ActionType action, Integer errorCode, String addData1, String addData2, String addData3) {
        String url = host + "timestamp=" + CommonUtil.UnixTime();
        url += "&lang=" + CommonUtil.getRequestLanguageId();
        url += "&os=Android";
        url += "&version=" + CommonUtil.getVersionName(JDSApplicationManager.getInstance().getApplicationContext());
        url += "&uuid=" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID();

        // None, like null, maps to the empty string, so no action parameter is added.
        String actionName = ActionType2String(action);
        if (!StringUtil.isEmpty(actionName)) {
            url += "&action=" + actionName;
        }
        // A null code omits the parameter, while 0 is still sent as "errorcode=0".
        if (errorCode != null ) {
            url += "&errorcode=" + errorCode.intValue();
        }
        if (!StringUtil.isEmpty(addData1)) {
            url += "&data=" + JDSNetworkUtil.encodeURL(addData1);
        }
        if (!StringUtil.isEmpty(addData2)) {
            url += "&data2=" + JDSNetworkUtil.encodeURL(addData2);
        }
        if (!StringUtil.isEmpty(addData3)) {
            url += "&data3=" + JDSNetworkUtil.encodeURL(addData3);
        }

        return url;
    }

    private static String ActionType2String(ActionType action) {

        if (action == ActionType.QRCameraResult) {
            return "qrcameraresult";
        }else if (action == ActionType.PhotoSelectResult) {
            return "photoselectresult";
        }else if (action == ActionType.BLEScanResult) {
            return "bleresult";
        }

        return "";
    }

    /**
     * Both code sets reuse 0, 100 and 101, and 101 means device for the camera but upload for
     * photo selection, so a code only has meaning together with its action.
     */
    public static final Integer QR_CAMERA_ERROR_CODE_SUCCUESS          = new Integer(0);
    public static final Integer QR_CAMERA_ERROR_CODE_UNKNOWN           = new Integer(100);
    public static final Integer QR_CAMERA_ERROR_CODE_DEVICE            = new Integer(101);
    public static final Integer QR_CAMERA_ERROR_CODE_DENIED            = new Integer(102);

    public static final Integer PHOTO_SELECT_ERROR_CODE_SUCCUESS          = new Integer(0);
    public static final Integer PHOTO_SELECT_ERROR_CODE_UNKNOWN           = new Integer(100);
    public static final Integer PHOTO_SELECT_ERROR_CODE_UPLOAD            = new Integer(101);


}
