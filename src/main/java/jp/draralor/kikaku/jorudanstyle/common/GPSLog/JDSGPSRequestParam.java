/*
 * Holds the fields of one log event; the manager's Add methods fill it, doAPI reads it to build
 * the query, and description renders it for debug logs.
 */
package jp.draralor.kikaku.jorudanstyle.common.GPSLog;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSGPSRequestParam {

    ///< タイプ
    public JDSGPSLogManager.TYPE mType;
    ///< ID
    public int mID;
    ///< スクリーン名
    public String mScreenName;
    ///< スクリーンのアイテムID
    public String mScreenItemID;
    ///< スクリーンのアイテム名
    public String mScreenItemName;
    ///< WiFiのSSID名
    public String mWiFiSSID;

    /**
     * 説明文。
     *
     * @return 説明文
     */
    public String description() {
        // Only the four known types append text, so a null mType gives just the ID part, such as
        // "[ID]3 ".
        String desc = "[ID]" + mID +" ";
        if (mType == JDSGPSLogManager.TYPE.GPS) {
            desc += "[TYPE]GPS";
        } else if (mType == JDSGPSLogManager.TYPE.SCREEN) {
            desc += "[TYPE]SCREEN ";
            desc += "[NAME]" + mScreenName+" ";
            // Item ID and item name are joined without a space, such as "[ID]3 [TYPE]SCREEN
            // [NAME]top [ITEM-ID]7[ITEM-NAME]x".
            if (!StringUtil.isEmpty(mScreenItemID)) {
                desc += "[ITEM-ID]" + mScreenItemID;
            }
            if (!StringUtil.isEmpty(mScreenItemName)) {
                desc += "[ITEM-NAME]" + mScreenItemName;
            }
        } else if (mType == JDSGPSLogManager.TYPE.WIFI_REGIST) {
            desc += "[TYPE]WIFI_REGIST";
        } else if (mType == JDSGPSLogManager.TYPE.WIFI_CONNECT) {
            desc += "[TYPE]WIFI_CONNECT";
        }
        return desc;
    }
}
