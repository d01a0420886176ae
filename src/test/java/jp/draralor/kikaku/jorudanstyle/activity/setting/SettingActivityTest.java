/*
 * Checks the settings screen's push and GPS-log switches: both start on, the fitness section stays
 * hidden, and turning either switch off updates AppSetting at once. Turning the GPS log on shows a
 * question first; a "no" puts the switch back off and leaves the stored state at 2, and only a
 * "yes" stores 1.
 */
package jp.draralor.kikaku.jorudanstyle.activity.setting;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.draralor.kikaku.jorudanstyle.activity.Screens.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void theSwitchesShowAndChangeThePushAndGpsLogAnswersAndGpsLogAsksBeforeItTurnsOn() {
        SettingActivity a = (SettingActivity) open(menu(start(), R.string.menu_setting));
        ToggleButton push = view(a, "PushToggleButton");
        ToggleButton gps = view(a, "button_sendgps");
        assertTrue(push.isChecked());
        assertTrue(gps.isChecked());
        assertEquals(View.GONE, view(a, "layout_googlefit").getVisibility());

        push.setChecked(false);
        // A fresh AppSetting is read each time, so the check sees the stored value rather than one
        // held by the screen.
        assertFalse(new AppSetting(a).IsPush());
        gps.setChecked(false);
        assertEquals(2, new AppSetting(a).sendGPSState());
        gps.setChecked(true);
        answer(false);
        assertFalse(gps.isChecked());
        assertEquals(2, new AppSetting(a).sendGPSState());
        gps.setChecked(true);
        // Until the question is answered, the stored state stays at 2 even though the switch was
        // set on.
        assertEquals(2, new AppSetting(a).sendGPSState());
        answer(true);
        // Only the confirmed answer stores 1.
        assertEquals(1, new AppSetting(a).sendGPSState());
    }
}
