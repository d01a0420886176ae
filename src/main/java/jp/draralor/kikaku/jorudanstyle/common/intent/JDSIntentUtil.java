/*
 * Writes a Calendar's date and time, and a TimeType choice, into Intent extras as boxed Integers
 * under fixed keys; a null intent or calendar makes the call do nothing.
 */
package jp.draralor.kikaku.jorudanstyle.common.intent;

import android.content.Intent;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

public class JDSIntentUtil {

    public static void setCalendarInteger(Intent intent, Calendar cal){
        if( intent == null )
            return;
        if( cal== null )
            return;

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding 1 stores 1–12; March, for example, is stored
        // as 3.
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY gives 0–23; seconds and smaller units are not stored.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        intent.putExtra("YEAR", new Integer(year));
        intent.putExtra("MONTH", new Integer(month));
        intent.putExtra("DAY", new Integer(day));
        intent.putExtra("HOUR", new Integer(hour));
        intent.putExtra("MIN", new Integer(min));
    }

    public static void setTimeTypeInteger(Intent intent, TimeType hour_search){
        if( intent == null )
            return;

        // Any other TimeType, null included, is stored as 0.
        Integer iValue = new Integer(0);
        if( hour_search==TimeType.ARRIVING){
            iValue = new Integer(1);
        }else if( hour_search==TimeType.FIRST ){
            iValue = new Integer(2);
        }else if( hour_search==TimeType.LAST ){
            iValue = new Integer(3);
        }

        intent.putExtra("TIME_TYPE", iValue);
    }
}
