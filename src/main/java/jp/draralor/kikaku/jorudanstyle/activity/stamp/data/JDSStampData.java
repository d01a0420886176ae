/*
 * One collected stamp: the content ID it belongs to and the time it was recorded; log prints that
 * time in the yyyy/MM/dd HH:mm form used for registration.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.data;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSStampData {
    public String mContentID;
    public Calendar mCalendar;

    public JDSStampData(String contentID, Calendar calendar) {
        mContentID = contentID;
        mCalendar = calendar;
    }

    public void log() {
        LogManager.d("CONTENT_ID : " + mContentID);
        LogManager.d("CALENDER : " + JDSStampSettingData.getDateStringForRegist(mCalendar));
    }
}
