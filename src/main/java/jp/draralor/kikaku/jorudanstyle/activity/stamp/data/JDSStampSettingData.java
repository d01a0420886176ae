/*
 * Holds the registration data and stamp progress of one stamp group; JDSStampSettingDataManager
 * stores these in its list and serializes their public fields with Gson. isStateRegistered checks
 * the required registration fields, which differ between Yamaman and other builds. For a
 * registered group, the stamp count compared with mSettingStampNum decides between QR (still
 * collecting) and SUBSCRIBE (target reached), and getState combines these checks into one
 * GROUPSTATE. The factory methods do not set mPreID, so a newly created object reports UNREGISTERD
 * until mPreID is assigned.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSStampSettingData {
    public String mGroupID; // 一意
    public int mRegistGender = -1; // 登録時に設定された性別
    public int mRegistArea = -1; // 登録時に設定されたエリア
    public int mRegistPlace = -1; // 登録時に設定された場所
    public String mRegistForeign = ""; // 登録時に設定された備考
    public String mRegistFP = ""; // 登録時に設定されたFP
    public String mRegistStartDate = ""; // 登録時に設定された日付
    /**
     * Compared against mStamps.size(); while it stays at -1, any registered group counts as
     * SUBSCRIBE, because every size is at least -1.
     */
    public int mSettingStampNum = -1; // 必要スタンプ数
    public String mPreID; // 登録ID（PREID）
    public String mRegistName = ""; // 名前
    public String mZipCode = ""; // 郵便番号
    public String mHome = ""; // 住所
    public String mTel = ""; // 電話番号
    public String mAge = ""; // 年齢
    public String mBirth = ""; // 誕生日（yyyyMMでやりとり）
    public int mEnquete = -1; // アンケート１
    public int mEnquete2 = -1; // アンケート２
    public String mEnquete3 = ""; // アンケート３
    /**
     * Each entry is one collected stamp, and the number of entries decides between QR and
     * SUBSCRIBE.
     */
    public ArrayList<JDSStampData> mStamps = new ArrayList<>(); // スタンプリスト
    public ArrayList<String> mEnquetes = new ArrayList<>(); // アンケートリスト

    public enum GROUPSTATE {
        UNREGISTERD, QR, SUBSCRIBE,
    }

    /**
     * SUBSCRIBE is checked before QR. For registered data the two are mutually exclusive, and data
     * that is not registered falls through to UNREGISTERD.
     */
    public GROUPSTATE getState() {
        if (isStateSubscribe()) {
            return GROUPSTATE.SUBSCRIBE;
        }

        if (isStateQR()) {
            return GROUPSTATE.QR;
        }

        return GROUPSTATE.UNREGISTERD;
    }

    /**
     * Yamaman builds require gender, place, start date and PREID; other builds require gender,
     * area, start date and PREID. A negative int or an empty string counts as unset.
     */
    public boolean isStateRegistered() {
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            // Yamaman用判定
            if (mRegistGender < 0) {
                return false;
            }
            if (mRegistPlace < 0) {
                return false;
            }
            if (StringUtil.isEmpty(mRegistStartDate)) {
                return false;
            }
            if (StringUtil.isEmpty(mPreID)) {
                return false;
            }
        }else{
            // その他のビルド用判定
            if (mRegistGender < 0) {
                return false;
            }
            if (mRegistArea < 0) {
                return false;
            }
            if (StringUtil.isEmpty(mRegistStartDate)) {
                return false;
            }
            if (StringUtil.isEmpty(mPreID)) {
                return false;
            }
        }
        return true;
    }

    public boolean isStateQR() {
        if (!isStateRegistered()) {
            return false;
        }

        // Example: with mSettingStampNum 5, four stamps keep the group in QR, while five or more
        // do not.
        if (mStamps.size() >= mSettingStampNum) {
            return false;
        }
        return true;
    }

    public boolean isStateSubscribe() {
        if (!isStateRegistered()) {
            return false;
        }

        // Exact complement of the count test in isStateQR, so every registered group is in exactly
        // one of the two states.
        if (mStamps.size() < mSettingStampNum) {
            return false;
        }
        return true;
    }

    /**
     * Non-Yamaman variant: sets area and leaves place at -1, and turns a null or empty foreign
     * into "". mPreID stays null, so isStateRegistered is false until the caller assigns it.
     */
    public static JDSStampSettingData create(String groupID, int gender, int area, String foreign, String startDate, int num) {
        JDSStampSettingData data = new JDSStampSettingData();
        data.mGroupID = groupID;
        data.mRegistGender = gender;
        data.mRegistArea = area;
        data.mRegistForeign = "";
        if (!StringUtil.isEmpty(foreign)) {
            data.mRegistForeign = foreign;
        }
        data.mRegistStartDate = startDate;
        data.mSettingStampNum = num;
        data.mStamps = new ArrayList<>();
        data.mEnquetes = new ArrayList<>();
        return data;
    }

    /**
     * Yamaman variant: sets place instead of area and also stores FP; a null or empty foreign or
     * fp becomes "".
     */
    public static JDSStampSettingData createYamaman(String groupID, int gender, int place, String foreign, String fp, String startDate, int num) {
        JDSStampSettingData data = new JDSStampSettingData();
        data.mGroupID = groupID;
        data.mRegistGender = gender;
        data.mRegistPlace = place;
        data.mRegistForeign = "";
        if (!StringUtil.isEmpty(foreign)) {
            data.mRegistForeign = foreign;
        }
        data.mRegistFP = "";
        if (!StringUtil.isEmpty(fp)) {
            data.mRegistFP = fp;
        }
        data.mRegistStartDate = startDate;
        data.mSettingStampNum = num;
        data.mStamps = new ArrayList<>();
        data.mEnquetes = new ArrayList<>();
        return data;
    }

    /**
     * Formats with the default locale and time zone; a null calendar throws NullPointerException
     * at getTime.
     */
    public static String getDateStringForRegist(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String now = sdf.format(calendar.getTime());
        return now;
    }

    public void log() {
        LogManager.d("GROUP ID : " + mGroupID);
        LogManager.d("GENDER : " + mRegistGender);
        LogManager.d("AREA : " + mRegistArea);
        LogManager.d("PLACE : " + mRegistPlace);
        LogManager.d("NOTE : " + mRegistForeign);
        LogManager.d("START DATE : " + mRegistStartDate);
        LogManager.d("SETTING NUM : " + mSettingStampNum);
        LogManager.d("REGIST ID : " + mPreID);
        LogManager.d("STAMPS : ");
        LogManager.d("ENQUETE : " + mEnquete);
        LogManager.d("ENQUETE2 : " + mEnquete2);
        LogManager.d("ENQUETE3 : " + mEnquete3);
        for (JDSStampData data : mStamps) {
            data.log();
        }

        if (mEnquetes != null) {
            for (int i = 0; i < mEnquetes.size(); i++) {
                LogManager.d("ENQUETES " + i + ":" + mEnquetes.get(i));
            }
        }
    }

    public String getAPIParamStamps() {
        //ex "contentID@yyyy/MM/dd HH:mm;contentID@yyyy/MM/dd HH:mm;・・・"
        String param = "";
        // Each stamp appends its content ID, "@", its formatted time and a trailing ";", so the
        // result ends with ";" unless the list is empty, which gives "".
        for (JDSStampData data : mStamps) {
            param += data.mContentID + "@";
            param += JDSStampSettingData.getDateStringForRegist(data.mCalendar) + ";";
        }

        return param;
    }
}
