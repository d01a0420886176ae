/*
 * Robolectric tests of the around map, with helpers that other tests reuse to open it, read its
 * spot markers and work its category tables. One test opens it the way a stamp detail does, with
 * comma-terminated spot ids, and checks the markers, the info-window link, the area jump and the
 * category filter. The other opens it without extras and pushes a location fix.
 */
package jp.draralor.kikaku.jorudanstyle.activity.aroundmap;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /** The around map opened from the started app with the intent a detail screen builds. */
    public static MapActivity open(Intent extras) {
        APPRootActivity root = firstStart().get();
        Intent intent = new Intent(root, MapActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Qualified because this class declares its own open, which hides the statically imported
        // AppStart.open of the same name.
        MapActivity a = (MapActivity) jp.selravo.thru.kansai.AppStart.open(intent);
        idle(10);
        return a;
    }

    public static GoogleMap map(Activity a) {
        return ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(id("MapViewArea"))).getGoogleMap();
    }

    /** Titles of the spot markers. */
    static Set<String> titles(GoogleMap map) {
        Set<String> titles = new TreeSet<>();
        for (Marker m : map.getMarkers()) {
            // Only markers drawn with ico_marker count as spots, so the my-location marker, which
            // uses ico_mypos_for_map, never enters the set.
            if (m.getIcon().getResourceId() == R.drawable.ico_marker) {
                titles.add(m.getTitle());
            }
        }
        return titles;
    }

    /** Opens a category table from the bar and taps the choice labelled name. */
    public static void choose(Activity a, String barButton, String name) {
        view(a, barButton).performClick();
        pick(a, name);
    }

    /** Taps the choice labelled name in the open category table. */
    public static void pick(Activity a, String name) {
        assertEquals(View.VISIBLE, view(a, "category_table_layout").getVisibility());
        // The table has 18 choices whose ids carry two-digit numbers, 01 to 18. Labels are
        // compared with contentEquals because getText returns a CharSequence.
        for (int i = 1; i <= 18; i++) {
            if (name.contentEquals(((TextView) view(a, String.format("category_table_text_type_%02d", i))).getText())) {
                view(a, String.format("category_table_image_button_type_%02d", i)).performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + name);
    }

    @Test
    public void theStampDetailsSpotsShowAndTheBarFiltersThem() {
        // JDSStampDetailActivity's map button: the stamp's spot ids, each followed by a comma
        Intent stamp = new Intent().putExtra("ITEM_ID_LANDMARK", "LM0001,LM0003,");
        MapActivity a = open(stamp);
        GoogleMap map = map(a);
        // Markers are added after the spots load, so the test waits for exactly the two requested
        // spots.
        waitFor("the spots", () -> titles(map).size() == 2);
        assertEquals("[Dotonbori, Osaka Castle]", titles(map).toString());
        Marker castle = map.getMarkers().stream().filter(m -> "Osaka Castle".equals(m.getTitle())).findFirst().get();
        assertEquals(a.getString(R.string.map_tap_to_detail), castle.getSnippet());
        // the camera fits both spots
        double lat = map.getCameraPosition().target.latitude;
        assertTrue(lat > 34.6687 && lat < 34.6873);

        // Tapping the info window opens the landmark detail with that spot's id, which for this
        // marker is LM0001.
        map.clickInfoWindow(castle);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LandmarkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("LM0001", detail.getStringExtra("ITEM_ID"));

        // After an area choice the table closes and the camera goes to a fixed target at zoom 13.
        choose(a, "select_category_area_image_button", "京都");
        assertEquals(View.GONE, view(a, "category_table_layout").getVisibility());
        assertEquals(new LatLng(34.9858, 135.7588), map.getCameraPosition().target);
        assertEquals(13, map.getCameraPosition().zoom, 0);

        // The category button stays disabled until its codes are ready, so choosing earlier would
        // click a dead button.
        waitFor("the codes", () -> view(a, "select_category_category_image_button").isEnabled());
        choose(a, "select_category_category_image_button", "Food");
        waitFor("the food spots", () -> titles(map).contains("Nishiki Market"));
        // The Food filter replaces the markers but leaves the camera where the area choice put it.
        assertEquals("[Dotonbori, Nishiki Market]", titles(map).toString());
        assertEquals(new LatLng(34.9858, 135.7588), map.getCameraPosition().target);
    }

    @Test
    public void theMyLocationButtonFollowsTheFix() {
        // HazardBaseActivity's map button opens the around map without extras
        MapActivity a = open(null);
        GoogleMap map = map(a);
        // The fix is pushed only after the activity is registered as a location listener; a fix
        // pushed earlier would reach nothing.
        waitFor("the location client", () -> LocationServices.FusedLocationApi.getListeners().contains(a));
        Location fix = new Location("gps");
        fix.setLatitude(34.69);
        fix.setLongitude(135.52);
        LocationServices.FusedLocationApi.pushLocation(fix);
        // The my-location marker is the first marker on the map.
        Marker me = map.getMarkers().get(0);
        assertEquals(R.drawable.ico_mypos_for_map, me.getIcon().getResourceId());
        assertEquals(new LatLng(34.69, 135.52), me.getPosition());
        // The map function button moves the camera to the latest fix.
        view(a, "imagebutton_mapfunc").performClick();
        assertEquals(new LatLng(34.69, 135.52), map.getCameraPosition().target);
    }
}
