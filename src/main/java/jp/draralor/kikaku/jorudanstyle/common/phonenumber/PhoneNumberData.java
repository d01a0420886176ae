package jp.draralor.kikaku.jorudanstyle.common.phonenumber;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * Plain holder for one place found for a phone number, filled by PhoneNumberDataLoader.
 */
public class PhoneNumberData {
    public String mPhoneNumber; // 電話番号
    public String mPostalCode;  // 郵便番号
    public String mNameKana;    // 名称カナ
    public String mName;        // 名称
    public String mAddress;     // 住所

    public WGSLatLon mLatLon;
}
