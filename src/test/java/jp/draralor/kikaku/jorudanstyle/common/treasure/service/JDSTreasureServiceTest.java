/*
 * Starts the treasure service under Robolectric and checks what it does with the treasures set up
 * by hunt(). It logs its screen to the gps_log API, stops scanning once one treasure's beacon is
 * seen, reports when every treasure is already found, and waits for Bluetooth to come on before
 * scanning. The service is only created, never started with an intent. The server state that each
 * test sets up beforehand decides the path it takes.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.service;

import static jp.draralor.kikaku.jorudanstyle.common.treasure.direction.JDSTreasureDirectionActivityTest.beacon;
import static jp.draralor.kikaku.jorudanstyle.common.treasure.direction.JDSTreasureDirectionActivityTest.hunt;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.selravo.thru.kansai.R;
import localserver.LocalServer;
import localserver.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class JDSTreasureServiceTest {

    private static String uuid() {
        // A new AppSetting is made on each call, so it reads the uuid the app has stored at that
        // moment.
        return new AppSetting(RuntimeEnvironment.getApplication()).UUID();
    }

    @Test
    public void theServiceLoadsTheTreasuresLogsItsScreenAndStopsScanningAtOnesBeacon() throws Exception {
        JDSTreasureData castle = hunt("TR01");
        // Requests are counted before the service starts, so the index of this service's own log
        // is known even if earlier requests exist.
        int before = server().requests("/api/gps_log").size();
        Robolectric.buildService(JDSTreasureService.class).create();
        waitFor("the screen log", () -> server().requests("/api/gps_log").size() > before);
        LocalServer.Request log = server().requests("/api/gps_log").get(before);
        // The log carries a fixed position, a screen name in cd5 and the app's uuid.
        assertEquals("35.6893875651368,139.707514714489", log.param("pos"));
        assertEquals("スタンプをさがす", log.param("cd5"));
        assertEquals(uuid(), log.param("uid"));
        waitFor("the castle's beacon to stop the scan", () -> {
            // The beacon is sent at each poll, at the treasure's own minimum RSSI, until the
            // service has removed its scan callback.
            beacon(castle, castle.mBLERSSIMin);
            return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
        });
        // Stopping the scan shows a ScanStop toast.
        assertEquals("ScanStop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withEveryTreasureFoundTheServiceSaysThereIsNone() throws Exception {
        hunt("TR01");
        // Marks all three treasures as found for this uuid on the server; computeIfAbsent makes
        // the set first if the uuid has none.
        ServicesApi.FOUND.computeIfAbsent(uuid(), k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).addAll(Arrays.asList("TR01", "TR02", "TR03"));
        Robolectric.buildService(JDSTreasureService.class).create();
        waitFor("the message", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.treasure_message_no_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBluetoothOffTheServiceAsksForItAndScansOnceItIsOn() throws Exception {
        hunt("TR01");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched off before the service is created, so its first check finds the
        // adapter disabled.
        shadowOf(adapter).setEnabled(false);
        Robolectric.buildService(JDSTreasureService.class).create();
        // The enable request is started from the application, as a service has no activity of its
        // own.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Nothing is scanned while the adapter is off.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // the user turns it on: the adapter tells of its new state
        shadowOf(adapter).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The broadcast is handled through the main looper, so idle() runs before the scan is
        // checked.
        idle(10);
        // Exactly one scan callback after the broadcast, so the turn-on is not answered by a
        // second scan.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }
}
