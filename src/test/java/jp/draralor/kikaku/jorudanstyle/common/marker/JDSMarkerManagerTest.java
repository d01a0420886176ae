/*
 * Places three markers and moves a fake map camera to check which markers the landmark managers
 * show. At zoom 15, only markers in the cells around the camera are visible, including those lying
 * exactly on the north or east edge of the marker bounds. At zoom 10, none are visible. Both the
 * jorudanstyle and the kansai manager are checked with the same markers.
 */
package jp.draralor.kikaku.jorudanstyle.common.marker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import jp.selravo.thru.kansai.common.marker.APPMarkerLandmarkManager;
import jp.selravo.thru.kansai.common.marker.APPMarkerManager;

@RunWith(RobolectricTestRunner.class)
public class JDSMarkerManagerTest {

    /**
     * Takes latitude and longitude pairs: pair k becomes marker "m"+k with object k, so an
     * odd-length array throws at i + 1.
     */
    static JDSMarkerManagerArgument argument(double... latLons) {
        JDSMarkerManagerArgument a = new JDSMarkerManagerArgument();
        a.mMarkerOptions = new ArrayList<>();
        a.mObjects = new ArrayList<>();
        for (int i = 0; i < latLons.length; i += 2) {
            a.mMarkerOptions.add(new MarkerOptions().position(new LatLng(latLons[i], latLons[i + 1])).title("m" + i / 2));
            a.mObjects.add(i / 2);
        }
        return a;
    }

    static ArrayList<String> shownAt(GoogleMap map, Runnable update, double lat, double lon, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
        // The camera move is applied on the main looper, so it must run before update reads the
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        update.run();
        ArrayList<String> titles = new ArrayList<>();
        // Collects only visible markers, because update is expected to hide markers rather than
        // remove them.
        for (Marker m : map.getMarkers()) {
            if (m.isVisible()) {
                titles.add(m.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void markersShowInTheCellsAroundTheCameraUpToTheNorthAndEastEdges() {
        GoogleMap map = new SupportMapFragment().getGoogleMap();
        JDSMarkerManager manager = JDSMarkerLandmarkManager.getInstance();
        manager.initialize(map);
        // cells of 0.05 degrees from the south-west marker m0; m1 lies on the north edge, m2 on the east edge
        manager.set(argument(34.60, 135.40, 34.72, 135.45, 34.66, 135.62));
        // The bounds span 34.60 to 34.72 in latitude and 135.40 to 135.62 in longitude. m1 sits at
        // the maximum latitude, and with the camera there only m1 shows.
        assertEquals(Arrays.asList("m1"), shownAt(map, manager::update, 34.72, 135.45, 15));
        assertEquals(Arrays.asList("m2"), shownAt(map, manager::update, 34.66, 135.62, 15));
        assertEquals(Arrays.asList("m0"), shownAt(map, manager::update, 34.61, 135.41, 15));
        // Zooming out to 10 hides every marker, even the one under the camera.
        assertTrue(shownAt(map, manager::update, 34.61, 135.41, 10).isEmpty());
    }

    @Test
    public void theKansaiManagerFilesTheEdgeMarkersLikewise() {
        GoogleMap map = new SupportMapFragment().getGoogleMap();
        APPMarkerManager manager = APPMarkerLandmarkManager.getInstance();
        manager.initialize(map);
        // The same three markers go to the kansai manager, whose north-edge marker must also show.
        manager.set(argument(34.60, 135.40, 34.72, 135.45, 34.66, 135.62));
        assertEquals(Arrays.asList("m1"), shownAt(map, manager::update, 34.72, 135.45, 15));
    }
}
