/*
 * Tests how the treasure direction screen updates its arrow and distance text and how it hands off
 * to the radar screen, and provides helpers that other treasure tests use. hunt sets up location
 * permission, Bluetooth and the BLE manager, loads the treasure list from the local server and
 * sets the manager's proximity UUID from the chosen treasure. fromMap builds the intent the map
 * opens screens with. beacon builds an advertisement record and hands it to every registered LE
 * scan callback. The test feeds sensor and location events, reads the arrow's target angle by
 * reflection, and checks that only a matching beacon at or above the minimum RSSI opens the radar.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.direction;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarActivity;
import jp.selravo.thru.kansai.R;

@RunWith(RobolectricTestRunner.class)
public class JDSTreasureDirectionActivityTest {

    /** A treasure still to find as the treasure map loads it; Bluetooth on, location granted, the top screen's proximity UUID set. */
    public static JDSTreasureData hunt(String id) throws Exception {
        // Starts the local server that the loader reads the treasures from.
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // mAdapter is private, so it is reached by reflection.
        Field adapter = JDSBLEManager.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        adapter.set(JDSBLEManager.getInstance(), null); // it keeps the adapter of an earlier test
        // Scans the Hant-type list for the requested id; an unknown id fails the test with that id
        // as the message.
        for (JDSTreasureData d : new JDSTreasureDataLoader().load(RuntimeEnvironment.getApplication(), JDSTreasureDataLoader.Type.Hant, null)) {
            if (d.mItemID.equals(id)) {
                JDSBLEManager.getInstance().setProximityUUID(d.mBLEProximityUUID);
                return d;
            }
        }
        throw new AssertionError(id);
    }

    /** The intent the treasure map opens the direction or radar screen with. */
    public static Intent fromMap(Class<?> screen, WGSLatLon from, float direction, JDSTreasureData data) {
        // The screens read the start point as a string, the heading as a float and the treasure as
        // a serializable extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("FROM_LATLON", from.toString())
                .putExtra("DIRECTION", direction).putExtra("DATA", data);
    }

    /** An iBeacon advertisement heard by the running LE scans. */
    public static void beacon(String uuid, String major, String minor, int rssi) {
        byte[] r = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -59, 0};
        // Copies the 16 UUID bytes into positions 9 to 24 of the record, parsing the dash-free
        // string two hex digits at a time.
        for (int i = 0; i < 16; i++) {
            r[9 + i] = (byte) Integer.parseInt(uuid.replace("-", "").substring(i * 2, i * 2 + 2), 16);
        }
        // Major and minor each take a single byte, at positions 26 and 28. A value above 255 keeps
        // only its low eight bits, so "300" becomes 44.
        r[26] = (byte) Integer.parseInt(major);
        r[28] = (byte) Integer.parseInt(minor);
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        // Every registered callback hears the same record, from one fixed device address.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(a).getLeScanCallbacks()) {
            cb.onLeScan(a.getRemoteDevice("00:11:22:33:44:55"), rssi, r);
        }
    }

    public static void beacon(JDSTreasureData d, int rssi) {
        beacon(d.mBLEProximityUUID, d.mBLEMajor, d.mBLEMinor, rssi);
    }

    private static float arrow(JDSTreasureDirectionActivity a) throws Exception {
        // The arrow's target angle is read from the private mToDegrees field of the
        // RotateAnimation on the arrow image.
        Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
        to.setAccessible(true);
        return to.getFloat(view(a, "imageview_arrow").getAnimation());
    }

    private static String distance(JDSTreasureDirectionActivity a) {
        return ((TextView) view(a, "textview_distance")).getText().toString();
    }

    private static void sense(SensorManager sm, int type, float... values) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build());
    }

    @Test
    public void theArrowAndDistanceFollowLocationAndCompassAndTheBeaconOpensTheRadar() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The screen's heading comes from the accelerometer and the magnetic field sensor, so both
        // are added before it opens.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Resets the fused location shadow before this test uses it.
        LocationServices.FusedLocationApi.reset();
        JDSTreasureData sky = hunt("TR02"); // at 34.7053,135.4903: due east, 1 km
        JDSTreasureDirectionActivity a = open(JDSTreasureDirectionActivity.class, fromMap(JDSTreasureDirectionActivity.class, new WGSLatLon(34.7053, 135.4793), 0, sky));
        assertEquals("梅田スカイビル", ((TextView) view(a, "textview_title")).getText().toString());
        String format = a.getString(R.string.treasure_distance_message);
        // The %1 placeholder of the distance message is filled with 1km; with a heading extra of
        // 0, a target to the east gives an arrow of 90 degrees.
        assertEquals(format.replace("%1", "1km"), distance(a));
        assertEquals(90, arrow(a), 1);

        Thread.sleep(250); // the screen redraws at most every 200 ms
        // Gravity points straight down, so the device lies flat.
        sense(sm, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        sense(sm, Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40); // the device turns to the east
        // Once the device faces the treasure's direction, the arrow returns to 0 degrees, within
        // one degree.
        assertEquals(0, arrow(a), 1);

        // Waits until the screen has registered with the fused location client before pushing a
        // fix.
        waitFor("the location client", () -> !LocationServices.FusedLocationApi.getListeners().isEmpty());
        // Waits past the 200 ms redraw limit again so that the new fix is drawn.
        Thread.sleep(250);
        Location fix = new Location("fused");
        fix.setLatitude(34.7053);
        fix.setLongitude(135.4853);
        LocationServices.FusedLocationApi.pushLocation(fix);
        float[] m = new float[1];
        // The expected text uses the platform's own distance for the 0.005-degree gap, truncated
        // to whole metres.
        Location.distanceBetween(34.7053, 135.4853, 34.7053, 135.4903, m);
        assertEquals(format.replace("%1", (int) m[0] + "m"), distance(a));

        // None of these three beacons may open the radar: the right UUID and major with another
        // minor, the right beacon one below the minimum RSSI, and a different UUID.
        beacon(sky.mBLEProximityUUID, sky.mBLEMajor, "9", -50);
        beacon(sky, sky.mBLERSSIMin - 1);
        beacon("00000000-0000-0000-0000-000000000000", sky.mBLEMajor, sky.mBLEMinor, -50);
        assertNull(shadowOf(a).getNextStartedActivity());
        // A beacon at exactly the minimum RSSI counts, so the bound is inclusive.
        beacon(sky, sky.mBLERSSIMin);
        Intent radar = shadowOf(a).getNextStartedActivity();
        assertEquals(JDSTreasureRadarActivity.class.getName(), radar.getComponent().getClassName());
        assertEquals("TR02", ((JDSTreasureData) radar.getSerializableExtra("DATA")).mItemID);
        // NO_HISTORY keeps the radar screen out of the back stack.
        assertTrue((radar.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // Opening the radar ends the direction screen's LE scan.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }
}
