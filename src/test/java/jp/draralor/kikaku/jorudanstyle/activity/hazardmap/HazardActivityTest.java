/*
 * Tests the hazard map reached from the around map's hazard button. It covers tile overlays read
 * from assets with a fallback tile, and the hazard choice that toggles overlays and sets the
 * evacuation site markers and their icons. It also covers the legend image and the camera limits.
 * fromTheAroundMap() goes through the around map, so the hazard screen gets the intent that screen
 * builds, and it idles so the map is ready before any assertion.
 */
package jp.draralor.kikaku.jorudanstyle.activity.hazardmap;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivityTest;

@RunWith(RobolectricTestRunner.class)
public class HazardActivityTest {

    /** The hazard map as the around map's hazard button opens it, with its map ready. */
    static HazardActivity fromTheAroundMap() {
        MapActivity around = MapActivityTest.open(null);
        view(around, "go_hazardmap_imagebutton").performClick();
        HazardActivity a = (HazardActivity) open(shadowOf(around).getNextStartedActivity());
        // Lets the map callbacks run before the map is read.
        idle(10);
        return a;
    }

    /** Icon of each evacuation site by title (the location marker has none). */
    static Map<String, String> markers(GoogleMap map) {
        // A TreeMap sorts by title, so toString() gives a fixed order to compare against a
        // literal.
        Map<String, String> icons = new TreeMap<>();
        for (Marker m : map.getMarkers()) {
            if (m.getTitle() != null) {
                // Icons are compared by resource entry name, such as "ico_marker_blue".
                icons.put(m.getTitle(), RuntimeEnvironment.getApplication().getResources().getResourceEntryName(m.getIcon().getResourceId()));
            }
        }
        return icons;
    }

    /**
     * Reads an asset whole, so tile bytes can be compared exactly.
     */
    static byte[] asset(HazardActivity a, String name) throws Exception {
        try (InputStream in = a.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aHazardShowsItsTilesAndItsEvacuationSites() throws Exception {
        HazardActivity a = fromTheAroundMap();
        GoogleMap map = MapActivityTest.map(a);
        // MAP_TYPE_NONE hides the base map, leaving only the four overlays.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        List<TileOverlay> tiles = map.getTileOverlays();
        assertEquals(4, tiles.size());
        // Tiles are looked up as hazard/<layer>/<zoom>_<x>_<y>.png, so getTile(14358, 6506, 14)
        // reads 14_14358_6506.png. Overlay 0 reads from the base folder and overlay 2 from the
        // flood folder.
        assertArrayEquals(asset(a, "hazard/base/14_14358_6506.png"), tiles.get(0).getTileProvider().getTile(14358, 6506, 14).data);
        // a tile the assets lack: the dummy tile
        assertEquals(a.getResources().openRawResource(R.raw.dummy_tile).available(), tiles.get(0).getTileProvider().getTile(1, 1, 3).data.length);
        assertArrayEquals(asset(a, "hazard/flood/14_14358_6506.png"), tiles.get(2).getTileProvider().getTile(14358, 6506, 14).data);

        // the hazard table is open at first; no layer and no site yet
        assertTrue(markers(map).isEmpty());
        // Choosing a hazard in the open table shows its overlay (index 2 here), hides overlay 1
        // and adds the sites, with icons that depend on the hazard.
        MapActivityTest.pick(a, "洪水");
        assertFalse(tiles.get(1).isVisible());
        assertTrue(tiles.get(2).isVisible());
        assertEquals("{中之島公園=ico_marker_keikoku_blue, 中央公会堂=ico_marker, 扇町公園=ico_marker_blue, 梅田小学校=ico_marker_keikoku}",
                markers(map).toString());

        // Changing the hazard swaps the visible overlay to index 3 and rebuilds the sites: one
        // site disappears and the icons of the others change.
        MapActivityTest.choose(a, "select_category_hazard_image_button", "津波");
        assertFalse(tiles.get(2).isVisible());
        assertTrue(tiles.get(3).isVisible());
        assertEquals("{中央公会堂=ico_marker_keikoku, 扇町公園=ico_marker_blue, 梅田小学校=ico_marker}", markers(map).toString());
        Marker school = map.getMarkers().stream().filter(m -> "梅田小学校".equals(m.getTitle())).findFirst().get();
        map.clickMarker(school);
        assertEquals("梅田小学校", ((TextView) view(map.getInfoWindowView(), "title")).getText().toString());
        // The info window subtitle joins the chosen hazard with the site's status for it.
        assertEquals("津波：利用できます", ((TextView) view(map.getInfoWindowView(), "subtitle")).getText().toString());

        // The choice for all hazards shows overlays 1 to 3 together and also raises an alert
        // dialog.
        MapActivityTest.choose(a, "select_category_hazard_image_button", "すべて");
        assertTrue(tiles.get(1).isVisible() && tiles.get(2).isVisible() && tiles.get(3).isVisible());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        view(a, "go_map_imagebutton").performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLegendIsInTheRequestLanguage() {
        HazardActivity a = fromTheAroundMap();
        ImageButton legend = view(a, "hanrei_image_button_view");
        // The legend starts hidden; its button shows it, and a tap on the image hides it again.
        assertEquals(View.GONE, legend.getVisibility());
        view(a, "hanrei_image_button").performClick();
        assertEquals(View.VISIBLE, legend.getVisibility());
        // The English request language selects the hanrei_en_us drawable.
        assertEquals(R.drawable.hanrei_en_us, shadowOf(legend.getDrawable()).getCreatedFromResId());
        legend.performClick();
        assertEquals(View.GONE, legend.getVisibility());
    }

    @Test
    public void theCameraStaysWithinTheZoomAndAreaLimits() {
        HazardActivity a = fromTheAroundMap();
        GoogleMap map = MapActivityTest.map(a);
        assertEquals(14, map.getCameraPosition().zoom, 0);
        // This target lies past the limits to the north and east, and past the maximum zoom. After
        // idling, it is clamped to 34.799, 135.599, and zoom 18 drops to 16.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.0, 135.7), 18));
        idle(10);
        assertEquals(34.799, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(135.599, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        // Below the limits: latitude 34.5 rises to the minimum of 34.601, longitude 135.5 is
        // already inside and stays, and zoom 9 rises to 12.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.5, 135.5), 9));
        idle(10);
        assertEquals(34.601, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(135.5, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(12, map.getCameraPosition().zoom, 0);
        // within the limits the camera stays where it is put
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.7, 135.45), 13));
        idle(10);
        assertEquals(new LatLng(34.7, 135.45), map.getCameraPosition().target);
    }
}
