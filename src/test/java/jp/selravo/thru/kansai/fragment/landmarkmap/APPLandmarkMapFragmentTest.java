package jp.selravo.thru.kansai.fragment.landmarkmap;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.detailbutton.JDSDetailButtonObserverManager;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class APPLandmarkMapFragmentTest {

    /** The root coming back after a detail screen's map button handed it the spot or the point. */
    static GoogleMap handOff(String name, WGSLatLon point, String id) {
        ActivityController<APPRootActivity> c = firstStart();
        APPRootActivity root = c.get();
        // the detail screen's map button, through the observer that class_detailbutton_observer names
        CommonActivity detail = open(CommonActivity.class, new android.content.Intent(root, CommonActivity.class));
        JDSDetailButtonObserverManager.getInstance().observer().onClickMap(detail, name, point, id);
        assertTrue(detail.isFinishing());
        c.pause().resume();
        ViewPager pager = view(root, "viewpager");
        Fragment page = ((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, pager.getCurrentItem());
        APPLandmarkMapFragment map = (APPLandmarkMapFragment) page.getChildFragmentManager().findFragmentByTag("fragment_tag_landmarkmap");
        return ((MySupportMapFragment) map.getChildFragmentManager().findFragmentById(id("fragment_detail_map"))).getGoogleMap();
    }

    @Test
    public void aSpotsMapButtonOpensTheFacilityMapOnTheSpot() {
        GoogleMap map = handOff(null, null, "LM0001");
        waitFor("the spot's window", () -> map.getInfoWindowMarker() != null);
        assertEquals("Osaka Castle", map.getInfoWindowMarker().getTitle());
    }

    @Test
    public void aPointsMapButtonOpensTheFacilityMapOnThePoint() {
        GoogleMap map = handOff("Event hall", new WGSLatLon(34.70, 135.50), null);
        waitFor("the point's window", () -> map.getInfoWindowMarker() != null);
        assertEquals("Event hall", map.getInfoWindowMarker().getTitle());
        assertEquals(new LatLng(34.70, 135.50), map.getInfoWindowMarker().getPosition());
    }
}
