/*
 * Drives the treasure radar screen under Robolectric by feeding it one beacon reading at a time.
 * It checks the signal percentage text, the wave level, the icon's rise and the catch that opens
 * the detail. It also checks that the screen closes when no beacon arrives within the treasure's
 * timeout. radar opens the screen the way the direction screen does and waits for the icon's
 * drawable, because checks made before then would run against an unloaded view. signal reads the
 * percentage line, which the assertions compare with the formatted resource string.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar;

import static jp.draralor.kikaku.jorudanstyle.common.treasure.direction.JDSTreasureDirectionActivityTest.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.icon.JDSTreasureRadarIconView;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave.JDSTreasureRadarWaveView;
import jp.selravo.thru.kansai.R;
import localserver.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class JDSTreasureRadarActivityTest {

    /** The radar as the direction screen opens it, once its icon is loaded. */
    private static JDSTreasureRadarActivity radar(JDSTreasureData d) {
        JDSTreasureRadarActivity a = open(JDSTreasureRadarActivity.class, fromMap(JDSTreasureRadarActivity.class, new WGSLatLon(0, 0), 0, d));
        waitFor("the treasure icon", () -> ((JDSTreasureRadarIconView) view(a, "imageview_treasure_icon")).getDrawable() != null);
        return a;
    }

    private static String signal(JDSTreasureRadarActivity a) {
        return ((TextView) view(a, "textview_distance")).getText().toString();
    }

    @Test
    public void averagedRssiMovesTheIconWhichGetsTheTreasureAndOpensTheDetail() throws Exception {
        JDSTreasureData castle = hunt("TR01"); // RSSI -90..-40, levels -80/-65, can get at -60, average of 3
        JDSTreasureRadarActivity a = radar(castle);
        String format = a.getString(R.string.treasure_signallevel_message);
        JDSTreasureRadarIconView icon = view(a, "imageview_treasure_icon");
        JDSTreasureRadarWaveView wave = view(a, "view_wave");
        // With the range -90..-40, a reading of -90 is the bottom: (-90 + 90) / 50 = 0%. That is
        // below the -80 Middle threshold, so the level is Low.
        beacon(castle, -90);
        assertEquals(format.replace("%1", "0"), signal(a));
        assertEquals(JDSTreasureRadarLevel.Low, wave.Level());
        idle(100);
        icon.performClick(); // too weak to catch
        beacon(castle, -70); // (-90 - 70) / 2 = -80
        // An average of -80 is 10 steps into the 50-step range, giving 20%, and it reaches the -80
        // Middle threshold.
        assertEquals(format.replace("%1", "20"), signal(a));
        assertEquals(JDSTreasureRadarLevel.Middle, wave.Level());
        beacon(castle, -60);
        beacon(castle, -65); // the last three: -195 / 3 = -65
        // (-65 + 90) / 50 = 50%, at the -65 High threshold.
        assertEquals(format.replace("%1", "50"), signal(a));
        assertEquals(JDSTreasureRadarLevel.High, wave.Level());
        beacon(castle, -20);
        beacon(castle, -20);
        beacon(castle, -20);
        assertEquals(format.replace("%1", "100"), signal(a)); // clamped to the maximum
        // Waits for the icon's animated position to come near the top before the click. The found
        // set is checked first, so the catch can only come from the click that follows.
        waitFor("the icon to rise", () -> icon.YPos2Signal() >= 95);
        assertFalse(ServicesApi.FOUND.getOrDefault(new AppSetting(a).UUID(), java.util.Collections.emptySet()).contains("TR01"));

        icon.performClick();
        waitFor("the detail", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(JDSTreasureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("TR01", detail.getStringExtra("ITEM_ID"));
        // The click recorded TR01 on the local server against this install's UUID.
        assertTrue(ServicesApi.FOUND.get(new AppSetting(a).UUID()).contains("TR01"));
        assertEquals(a.getString(R.string.treasure_message_get_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheBeaconForItsTimeoutTheRadarCloses() throws Exception {
        JDSTreasureRadarActivity a = radar(hunt("TR03")); // 1500 ms
        // Still 500 ms inside the 1500 ms timeout, so the screen must still be open.
        idle(1000);
        assertFalse(a.isFinishing());
        // waitFor keeps idling the looper in 10 ms steps until the timeout closes the screen.
        waitFor("the timeout", a::isFinishing);
        assertEquals(a.getString(R.string.treasure_message_missing_target), ShadowToast.getTextOfLatestToast());
    }
}
