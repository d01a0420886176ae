/*
 * Tests the treasure map as it is reached from the app's start. fromTheTreasureTop opens the root,
 * taps the Menu4 tab, follows the jstyle link that the page's WebView intercepts to the treasure
 * top, and taps find-treasure until the map is started. The first test waits for the three
 * treasure markers, checks the list request's type and UUID, and pushes a location fix. It then
 * taps the castle marker's info-window buttons to reach the direction screen and a route search
 * from that fix. The second test marks all three treasures found for this UUID and expects an
 * empty map and the no-item toast.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.map;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivityTest;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.direction.JDSTreasureDirectionActivity;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer;
import localserver.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class JDSTreasureMapActivityTest {

    /** The treasure map that the treasure top screen (the Menu4 page's link) opens, from the app's start. */
    static JDSTreasureMapActivity fromTheTreasureTop() {
        // Reports Bluetooth LE as present before the app starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        ViewPager pager = view(root, "viewpager");
        view(root, "layout_menu4").performClick();
        // Pager position 3 holds the Menu4 page; its WebView is found in that fragment's view.
        WebView web = web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, 3).getView());
        // A true result means the page's client handles the jstyle link itself and starts the
        // treasure top.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://Treasure"));
        android.app.Activity top = open(shadowOf(root).getNextStartedActivity());
        view(top, "frame_find_treasure").performClick();
        Intent next;
        while (!(next = shadowOf(top).getNextStartedActivity()).getComponent().getClassName().equals(JDSTreasureMapActivity.class.getName())) ;
        return (JDSTreasureMapActivity) open(next);
    }

    /** The treasure markers (the location marker has no title). */
    static List<Marker> treasures(GoogleMap map) {
        return map.getMarkers().stream().filter(m -> m.getTitle() != null).collect(Collectors.toList());
    }

    static MySupportMapFragment fragment(JDSTreasureMapActivity a) {
        return (MySupportMapFragment) a.getSupportFragmentManager().findFragmentById(id("MapViewArea"));
    }

    @Test
    public void theSpotsLeadToTheDirectionScreenAndTheRouteSearch() {
        JDSTreasureMapActivity a = fromTheTreasureTop();
        GoogleMap map = fragment(a).getGoogleMap();
        waitFor("the treasure spots", () -> treasures(map).size() == 3);
        // Only the latest treasure_list request is checked.
        LocalServer.Request list = server().requests("/api/treasure_list").get(server().requests("/api/treasure_list").size() - 1);
        assertEquals("hant", list.param("type"));
        assertEquals(new AppSetting(a).UUID(), list.param("uuid"));
        Marker castle = treasures(map).get(0);
        assertEquals("大阪城", castle.getTitle());

        // Waits until the activity itself is a fused location listener, so that the pushed fix
        // reaches it.
        waitFor("the location client", () -> LocationServices.FusedLocationApi.getListeners().contains(a));
        Location fix = new Location("gps");
        fix.setLatitude(34.69);
        fix.setLongitude(135.52);
        LocationServices.FusedLocationApi.pushLocation(fix);

        map.clickMarker(castle);
        // Lets the marker's info window open before its buttons are tapped.
        idle(600);
        // The info-window tap helper is given 48 dp converted to pixels for this screen's density.
        int icon = CommonUtil.DPToPX(a, 48);
        JDSLandmarkMapActivityTest.tapInfoWindow(fragment(a), "button_treasure", icon);
        Intent direction = shadowOf(a).getNextStartedActivity();
        assertEquals(JDSTreasureDirectionActivity.class.getName(), direction.getComponent().getClassName());
        // FROM_LATLON carries the pushed fix as latitude and longitude.
        assertEquals("34.69,135.52", direction.getStringExtra("FROM_LATLON"));
        assertEquals("TR01", ((JDSTreasureData) direction.getSerializableExtra("DATA")).mItemID);

        JDSLandmarkMapActivityTest.tapInfoWindow(fragment(a), "button_routesearch", icon);
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(NorikaeTouchActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("大阪城", route.getStringExtra("TO_NAME"));
        // TO_LATLON carries the castle's own position, while FROM_LATLON again carries the fix.
        assertEquals("34.6873,135.5262", route.getStringExtra("TO_LATLON"));
        assertEquals("34.69,135.52", route.getStringExtra("FROM_LATLON"));
        assertEquals(1, route.getIntExtra("NORIKAE_RUN_MODE", 0));
    }

    @Test
    public void withEveryTreasureFoundTheMapSaysThereIsNone() {
        server();
        // FOUND maps a UUID to the ids of the treasures it has found; the set stored is a mutable
        // copy of the immutable one from Set.of.
        ServicesApi.FOUND.put(new AppSetting(RuntimeEnvironment.getApplication()).UUID(), new java.util.HashSet<>(Set.of("TR01", "TR02", "TR03")));
        try {
            JDSTreasureMapActivity a = fromTheTreasureTop();
            // The empty result is reported as a toast, so the test waits for that text.
            waitFor("the answer", () -> a.getString(R.string.treasure_message_no_item).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(treasures(fragment(a).getGoogleMap()).isEmpty());
        } finally {
            // Clearing FOUND in finally stops other tests from seeing every treasure as found.
            ServicesApi.FOUND.clear();
        }
    }
}
