/*
 * Sends the boot-completed broadcast with each value of the GPS sending setting and checks what
 * the log manager restarts. With 1 it is READY with one location request and starts no service;
 * with 0 or 2 it is READY with none.
 */
package jp.draralor.kikaku.jorudanstyle.common.boot;

import static jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManagerTest.newProcess;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.GPSLog.JDSGPSLogManager;

@RunWith(RobolectricTestRunner.class)
public class JDSBootReceiverTest {

    /**
     * Each call replaces the manager singleton, and the permission is granted, so only the setting
     * decides the outcome.
     */
    private static void boot(int sendGPSState) throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new AppSetting(app).setSendGPSState(sendGPSState);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver and anything it posts to the main looper before the state is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void afterBootTheGpsLogRestartsWhenItWasAllowed() throws Exception {
        boot(1);
        assertEquals(JDSGPSLogManager.STATE.READY, JDSGPSLogManager.getInstance().state());
        assertEquals(1, LocationServices.FusedLocationApi.getPendingIntents().size());
        // Nothing else is started as a service for KTP after boot.
        assertNull("no step counter for KTP", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void afterBootARefusedOrUnansweredLogSendsNoFixes() throws Exception {
        // Both values run in one test, and boot replaces the manager each time, so the second pass
        // does not see the first pass's state.
        for (int state : new int[] {0, 2}) {
            boot(state);
            assertEquals(JDSGPSLogManager.STATE.READY, JDSGPSLogManager.getInstance().state());
            assertTrue(LocationServices.FusedLocationApi.getPendingIntents().isEmpty());
        }
    }
}
