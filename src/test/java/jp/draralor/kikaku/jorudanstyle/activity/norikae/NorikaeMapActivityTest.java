package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class NorikaeMapActivityTest {

    /** The facility map's search box from the app's start (Menu1 page, jstyle://LandmarkMapViewSearch). */
    static JDSLandmarkMapActivity searchBox() {
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        ViewPager pager = view(root, "viewpager");
        view(root, "layout_menu1").performClick();
        WebView web = web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, 0).getView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://LandmarkMapViewSearch");
        return (JDSLandmarkMapActivity) open(shadowOf(root).getNextStartedActivity());
    }

    /** Picks the first suggestion for the keyword as the start or goal of the search box. */
    static void pick(JDSLandmarkMapActivity a, String box, String keyword) {
        View suggest = view(a, "layout_suggest");
        ListView list = view(suggest, "listview");
        view(a, box).performClick();
        ((EditText) view(suggest, "edittext_keyword")).setText(keyword);
        waitFor(keyword, () -> list.getAdapter().getCount() > 0 && keyword.equals(((JDSCommonListItemData) list.getAdapter().getItem(0)).mName));
        list.performItemClick(null, 0, 0);
    }

    /** The route screen the search box starts, with its first route shown. */
    static NorikaeMapActivity search(JDSLandmarkMapActivity a, String from, String to) {
        pick(a, "textview_searchbox_start_value", from);
        pick(a, "textview_searchbox_goal_value", to);
        view(a, "layout_searchbox_start").performClick();
        NorikaeMapActivity map = (NorikaeMapActivity) open(shadowOf(a).getNextStartedActivity());
        waitFor("the routes", () -> ((TextView) view(map, "TextViewTitle")).getText().length() > 0);
        return map;
    }

    static GoogleMap map(android.support.v4.app.FragmentActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id("MapViewArea"))).getGoogleMap();
    }

    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    static String text(android.app.Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void theFacilityMapsSearchShowsTheRoutesOnTheMap() {
        NorikaeMapActivity map = search(searchBox(), "Umeda", "Nara");
        assertEquals("経路  1/3", text(map, "TextViewTitle"));
        assertEquals("800円 乗換1回", text(map, "labelNorikaeYen"));
        String first = text(map, "labelNorikaeTime");
        assertTrue(first, first.matches("\\d\\d:\\d\\d -> \\d\\d:\\d\\d \\(\\d+分\\)"));
        assertEquals(View.VISIBLE, view(map, "imageViewKtpIcon").getVisibility());
        // one line per leg, the stations where each leg starts and ends
        assertEquals(2, map(map).getPolylines().size());
        assertTrue(titles(map(map)).containsAll(java.util.Arrays.asList("梅田(関西鉄道)", "難波(関西鉄道)", "奈良(関西鉄道)")));

        view(map, "imageButtonNorikaeNext").performClick();
        waitFor("the second route", () -> text(map, "TextViewTitle").endsWith("2/3"));
        assertNotEquals(first, text(map, "labelNorikaeTime"));
        view(map, "imageButtonNorikaeBefore").performClick();
        waitFor("the first route", () -> text(map, "TextViewTitle").endsWith("1/3"));
        assertEquals(first, text(map, "labelNorikaeTime"));
    }
}
