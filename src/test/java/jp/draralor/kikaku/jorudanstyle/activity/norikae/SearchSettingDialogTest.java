/*
 * Sets an arrival time for tomorrow at 10:00 in the facility map's search setting dialog, checks
 * that the search box's date text changes, and checks that the intent started from the search box
 * carries the time type, day and time. It then opens the route screen from that intent and expects
 * the Nara train that arrives at 09:58. The two empty shadow classes registered in @Config let the
 * real TabHost and TabSpec code run, so the dialog's tabs exist and can be switched by tag.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.pick;
import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.fromMenu1;
import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.text;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;

/**
 * Both shadows must be registered together: the tab host and its tab specs each replace the
 * default shadow for their own class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SearchSettingDialogTest.RealTabHost.class, SearchSettingDialogTest.RealTabSpec.class})
public class SearchSettingDialogTest {

    /** Robolectric's own TabHost shadow keeps tabs in a list and builds no tab widget; this one lets TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // With no shadow methods, the real TabSpec code runs and builds each tab's indicator and
    // content for RealTabHost.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void theChosenArrivalTimeGoesBackToTheFacilityMapAndIntoTheSearch() {
        JDSLandmarkMapActivity a = fromMenu1("jstyle://LandmarkMapViewSearch");
        pick(a, "textview_searchbox_start_value", "Umeda");
        pick(a, "textview_searchbox_goal_value", "Nara");
        // The date text is kept so the new arrival setting can be shown to change it.
        String before = text(a, "textview_searchbox_date");

        view(a, "layout_searchbox_date").performClick();
        idle(10);
        SearchSettingDialog dialog = (SearchSettingDialog) a.getSupportFragmentManager().findFragmentByTag("search_setting");
        View v = dialog.getView();
        ((TabHost) view(v, "tabHost")).setCurrentTabByTag("ARRIVING");
        // Tomorrow is used so the new date always differs from today's text, whatever day the test
        // runs on.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) view(v, "datepicker_arriving")).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) view(v, "timepicker_arriving")).setHour(10);
        ((TimePicker) view(v, "timepicker_arriving")).setMinute(0);
        view(v, "buttonok_arriving").performClick();
        idle(10);
        assertNotEquals(before, text(a, "textview_searchbox_date"));

        view(a, "layout_searchbox_start").performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        // The ints are joined without padding, so ten o'clock sharp reads "10:0"; TIME_TYPE 1 is
        // what an arrival search sends.
        assertEquals("1 " + tomorrow.get(Calendar.DAY_OF_MONTH) + " 10:0", search.getIntExtra("TIME_TYPE", -1) + " "
                + search.getIntExtra("DAY", -1) + " " + search.getIntExtra("HOUR", -1) + ":" + search.getIntExtra("MIN", -1));
        // the route screen searches for arrivals by 10:00: the Nara train in at 09:58 on any day type
        NorikaeMapActivity map = (NorikaeMapActivity) open(search);
        waitFor("the routes", () -> text(map, "TextViewTitle").length() > 0);
        // Only the arrival time is checked, since the departure time depends on the route found.
        assertTrue(text(map, "labelNorikaeTime"), text(map, "labelNorikaeTime").contains(" -> 09:58 "));
    }
}
