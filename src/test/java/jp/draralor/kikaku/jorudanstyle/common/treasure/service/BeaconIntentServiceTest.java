/*
 * Starts the beacon service under Robolectric and plays the part of the beacon library by calling
 * its callback. It reports a region entry first, then two ranged beacons. The test checks that
 * only the treasure beacon is recorded on the local server and announced in a notification that
 * opens the treasure list. The library's singletons are cleared first. Monitoring must be in place
 * before the callback calls, because the service's monitoring notifiers are what receive them.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.service;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.Callback;
import org.altbeacon.beacon.service.MonitoringData;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.altbeacon.beacon.service.RangingData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureListActivity;
import jp.selravo.thru.kansai.R;
import localserver.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class BeaconIntentServiceTest {

    @Test
    public void aTreasureBeaconInTheRegionIsSetAndNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        for (Class<?> c : new Class<?>[] {BeaconManager.class, MonitoringStatus.class}) { // the library's state of a new process
            // The static sInstance fields outlive a test because Robolectric keeps loaded classes.
            // Nulling them makes getInstanceForApplication build fresh instances.
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Robolectric.buildService(BeaconIntentService.class).create().startCommand(0, 1);
        // The callback calls below reach nobody until the service has registered a monitoring
        // notifier.
        waitFor("the beacon monitoring", () -> !BeaconManager.getInstanceForApplication(app).getMonitoringNotifiers().isEmpty());

        // what a scan job of the library reports: the region entered, then the beacons ranged in it
        Region region = new Region("iBeacon", null, null, null);
        Callback library = new Callback(app.getPackageName());
        // The region entry comes first, and idle(10) lets the service handle it before the ranging
        // data arrives.
        library.call(app, "monitoringData", new MonitoringData(true, region).toBundle());
        idle(10);
        // Both beacons share the first two identifiers and differ only in the third. The beacon
        // with 9 is not a treasure; the one with 2 is TR02, and it is expected to count even at
        // -95, weaker than the -70 of the other.
        Beacon other = new Beacon.Builder().setId1("B9407F30-F5F8-466E-AFF9-25556B57FE6D").setId2("100").setId3("9").setRssi(-70).build();
        Beacon sky = new Beacon.Builder().setId1("B9407F30-F5F8-466E-AFF9-25556B57FE6D").setId2("100").setId3("2").setRssi(-95).build();
        library.call(app, "rangingData", new RangingData(Arrays.asList(other, sky), region).toBundle());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(nm).getNotification(0) != null);

        assertTrue(ServicesApi.FOUND.get(new AppSetting(app).UUID()).contains("TR02"));
        // A found set of exactly one item shows that the beacon with third identifier 9 was not
        // recorded.
        assertEquals(1, ServicesApi.FOUND.get(new AppSetting(app).UUID()).size());
        Notification n = shadowOf(nm).getNotification(0);
        // The notification is posted on the channel named by treasure_notif_info, and its text is
        // the spot's name.
        assertEquals(app.getString(R.string.treasure_notif_info), n.getChannelId());
        assertEquals("梅田スカイビル", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(JDSTreasureListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
