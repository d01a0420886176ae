/*
 * Checks the geofence service end to end under Robolectric. On creation the service registers
 * geofences for the treasures. An enter event delivered through its pending intent, with a last
 * location near one treasure, then makes it run in the foreground, record that treasure on the
 * local server and notify its name. Location permissions, background included, are granted and the
 * geofencing API is reset first, so the requests seen come from this service alone.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.service;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.selravo.thru.kansai.R;
import localserver.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionsIntentServiceTest {

    @Test
    public void enteringAGeofenceNearATreasureSetsItAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationServices.GeofencingApi.reset();
        ServiceController<GeofenceTransitionsIntentService> c = Robolectric.buildService(GeofenceTransitionsIntentService.class).create();
        waitFor("the geofences", () -> !LocationServices.GeofencingApi.getRequests().isEmpty());
        // The first request holds three geofences, and TR01 leads them.
        assertEquals(3, LocationServices.GeofencingApi.getRequests().get(0).getGeofences().size());
        assertEquals("TR01", LocationServices.GeofencingApi.getRequests().get(0).getGeofences().get(0).getRequestId());

        Location here = new Location("fused"); // 30 m from the castle
        here.setLatitude(34.6876);
        here.setLongitude(135.5260);
        // The event intent carries only the transition, so the position near the castle has to
        // come from this last location.
        LocationServices.FusedLocationApi.setLastLocation(here);
        LocationServices.GeofencingApi.getPendingIntent().send(app, 0, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER));
        // The pending intent starts the service through the application. The intent it started is
        // handed to the same controller, so one service instance handles both the creation and the
        // event.
        Intent event = shadowOf(app).getNextStartedService();
        assertNotNull("the geofence event reached no service", event);
        c.withIntent(event).startCommand(0, 2);
        assertEquals("スポット検索中", shadowOf(c.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(nm).getNotification(0) != null);
        assertEquals("大阪城", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // Only TR01, the treasure within reach of the location, is recorded.
        assertEquals(Collections.singleton("TR01"), ServicesApi.FOUND.get(new AppSetting(app).UUID()));
    }
}
