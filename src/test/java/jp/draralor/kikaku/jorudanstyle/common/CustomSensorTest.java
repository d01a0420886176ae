/*
 * Feeds CustomSensor one gravity reading and one magnetic reading for a device lying flat, and
 * checks the heading it reports through its callback, in degrees clockwise from north.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CustomSensorTest {

    /**
     * Builds an event of the given sensor type carrying the three axis values.
     */
    private static SensorEvent event(int type, float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(new float[] {x, y, z}).build();
    }

    /** A device lying flat: the heading of its top edge, from where the magnetic field points. */
    private static float heading(float mx, float my) {
        // Stays -1 if the callback never fires, which none of the expected headings match.
        float[] got = {-1};
        CustomSensor sensor = new CustomSensor(RuntimeEnvironment.getApplication());
        sensor.setDirectionCallBack(d -> got[0] = d);
        // Gravity lies on +z only, so the device lies face up.
        sensor.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
        sensor.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, mx, my, -40));
        return got[0];
    }

    @Test
    public void headingIsClockwiseFromNorth() {
        // A field along +y gives 0, along -x gives 90, and along +x gives 270, each within half a
        // degree.
        assertEquals(0, heading(0, 30), 0.5);
        assertEquals(90, heading(-30, 0), 0.5);
        assertEquals(270, heading(30, 0), 0.5);
    }
}
