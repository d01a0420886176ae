/*
 * Runs the step-counter service from start, through counting, to stop. The manager's start shows
 * up as a started-service intent, which the test then drives by hand through create and
 * onStartCommand. The test reports the service as running to the ActivityManager shadow, feeds
 * three step events to the registered listeners and reads the day's count back from AppSetting.
 * Tapping the notification's first action sets the Google Fit flag and stops the service, and
 * destroying the service must leave no sensor listener. A second test shows that the service stops
 * itself when no step detector exists.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;

@RunWith(RobolectricTestRunner.class)
public class JDSStepSensorServiceTest {

    @Test
    public void theStartedCounterCountsStepsAndItsNotificationActionStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without a step-detector sensor the service stops itself, as the second test shows, so
        // one is added before the start.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        JDSStepSensorServiceManager.getInstance().start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JDSStepSensorService.class.getName(), started.getComponent().getClassName());

        ServiceController<JDSStepSensorService> c = Robolectric.buildService(JDSStepSensorService.class, started).create();
        // START_STICKY asks the system to recreate the service if it is killed.
        assertEquals(Service.START_STICKY, c.get().onStartCommand(started, 0, 1));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, JDSStepSensorService.class);
        // Makes the service appear in the list of running services that the activity manager
        // reports.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        assertEquals("JDSStepSensorServiceManagerNotificationChannel", n.getChannelId());

        for (int i = 0; i < 3; i++) {
            // Each event carries the value 1, so three events give the stored count "3".
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)).setValues(new float[] {1}).build());
        }
        AppSetting setting = new AppSetting(app);
        // The first entry of the step data is keyed by today's date, in the non-localized form
        // that CalendarUtil produces.
        assertEquals(CalendarUtil.stringNoLocalize(java.util.Calendar.getInstance()), setting.stepData().get(0).get(JDSStepDataManager.KEY_DATE));
        assertEquals("3", setting.stepData().get(0).get(JDSStepDataManager.KEY_COUNT));

        n.actions[0].actionIntent.send();
        // Runs the main-looper work queued by the action before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(setting.GoogleFitAlways());
        assertEquals(JDSStepSensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        c.destroy();
        // Destroying the service must unregister its sensor listener.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void withoutAStepSensorTheServiceStopsItself() {
        ServiceController<JDSStepSensorService> c = Robolectric.buildService(JDSStepSensorService.class).create();
        // START_NOT_STICKY keeps the system from restarting a service that has nothing to count.
        assertEquals(Service.START_NOT_STICKY, c.get().onStartCommand(new Intent(), 0, 1));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }
}
