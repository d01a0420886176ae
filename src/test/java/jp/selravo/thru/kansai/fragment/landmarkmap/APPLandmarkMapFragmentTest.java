package jp.selravo.thru.kansai.fragment.landmarkmap;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.draralor.kikaku.jorudanstyle.activity.guide.GuideActivityTest;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivityTest;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.detailbutton.JDSDetailButtonObserverManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import jp.selravo.thru.kansai.fragment.web.APPWebTimetableAndFloorViewFragment;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class APPLandmarkMapFragmentTest {

    /** The root coming back after a detail screen's map button handed it the spot or the point. */
    static MySupportMapFragment handOff(String name, WGSLatLon point, String id) {
        ActivityController<APPRootActivity> c = firstStart();
        APPRootActivity root = c.get();
        // the detail screen's map button, through the observer that class_detailbutton_observer names
        CommonActivity detail = open(CommonActivity.class, new android.content.Intent(root, CommonActivity.class));
        // The detail screen has to be finishing after the call, as the root takes over from here.
        JDSDetailButtonObserverManager.getInstance().observer().onClickMap(detail, name, point, id);
        assertTrue(detail.isFinishing());
        // The pause and resume cycle stands for returning to the root from the detail screen; the
        // map fragment is looked up only after it.
        c.pause().resume();
        ViewPager pager = view(root, "viewpager");
        Fragment page = ((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, pager.getCurrentItem());
        // The landmark map sits as a child of the current page fragment under the tag
        // "fragment_tag_landmarkmap". Its map fragment is in turn a child of the landmark map,
        // under the id "fragment_detail_map".
        APPLandmarkMapFragment map = (APPLandmarkMapFragment) page.getChildFragmentManager().findFragmentByTag("fragment_tag_landmarkmap");
        return (MySupportMapFragment) map.getChildFragmentManager().findFragmentById(id("fragment_detail_map"));
    }

    @Test
    public void aSpotsMapButtonOpensTheFacilityMapOnTheSpot() {
        // With only an id given, the window's title comes from the spot found for "LM0001".
        GoogleMap map = handOff(null, null, "LM0001").getGoogleMap();
        waitFor("the spot's window", () -> map.getInfoWindowMarker() != null);
        assertEquals("Osaka Castle", map.getInfoWindowMarker().getTitle());
    }

    @Test
    public void aPointsMapButtonOpensTheFacilityMapOnThePoint() {
        GoogleMap map = handOff("Event hall", new WGSLatLon(34.70, 135.50), null).getGoogleMap();
        waitFor("the point's window", () -> map.getInfoWindowMarker() != null);
        assertEquals("Event hall", map.getInfoWindowMarker().getTitle());
        // With a name and point given, the marker is placed exactly at the point and titled with
        // the name.
        assertEquals(new LatLng(34.70, 135.50), map.getInfoWindowMarker().getPosition());
    }

    @Test
    public void aStationsDetailOpensItsTimetableAndFloorPageAndBackClosesIt() throws Exception {
        MySupportMapFragment f = handOff("Umeda", new WGSLatLon(34.7025, 135.4959), null);
        APPRootActivity root = (APPRootActivity) f.getActivity();
        GoogleMap map = f.getGoogleMap();
        // Station markers carry an RMNode tag, and the station is found by its nameForRouteSearch.
        // The test waits because the markers appear after the map loads.
        waitFor("the station", () -> map.getMarkers().stream().anyMatch(m -> m.getTag() instanceof RMNode
                && "梅田(関西鉄道)".equals(((RMNode) m.getTag()).nameForRouteSearch)));
        Marker umeda = map.getMarkers().stream().filter(m -> m.getTag() instanceof RMNode
                && "梅田(関西鉄道)".equals(((RMNode) m.getTag()).nameForRouteSearch)).findFirst().get();
        map.clickMarker(umeda);
        waitFor("its window", () -> umeda.equals(map.getInfoWindowMarker()));
        // The marker_green image's height (the y of its size) is passed to the helper, along with
        // the fragment and the "button_detail" view name.
        JDSLandmarkMapActivityTest.tapInfoWindow(f, "button_detail", ImageUtil.ImageGetSize(root, R.drawable.marker_green).y);

        APPWebTimetableAndFloorViewFragment page = root.ViewPagerFragmentTimetableAndFloorView();
        assertNotNull(page);
        String url = shadowOf(web(page.getView())).getLastLoadedUrl();
        // The URL has to start with the timetable_and_floor path and lang parameter and end with
        // the station's encoded name parameter. The URL is the assertion message, so a failure
        // shows it.
        assertTrue(url, url.startsWith(LocalServer.BASE + "web/timetable_and_floor?lang=") && url.endsWith("&name=%E6%A2%85%E7%94%B0%28%E9%96%A2%E8%A5%BF%E9%89%84%E9%81%93%29"));
        assertTrue(GuideActivityTest.page(url).contains("<h1>Umeda</h1>"));
        view(root, "layout_back").performClick();
        // After back, the root's accessor for the timetable-and-floor fragment returns null,
        // meaning the page has been removed.
        idle(10);
        assertNull(root.ViewPagerFragmentTimetableAndFloorView());
    }
}
