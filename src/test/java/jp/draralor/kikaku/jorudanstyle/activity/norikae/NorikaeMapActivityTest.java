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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer;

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

    /** The texts a row shows, in order. */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).length() == 0 ? "" : "[" + ((TextView) v).getText() + "]";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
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

    /** The extras the facility map's search box sends, for a set time, to the given route screen. */
    static Intent routeIntent(Class<?> screen, String fromNr, String fromLatLon, String toNr, String toLatLon, TimeType type, int hour) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("FROM_NAME", fromNr);
        intent.putExtra("FROM_NAME_NO_LOCALIZE", fromNr);
        intent.putExtra("FROM_LATLON", fromLatLon);
        intent.putExtra("FROM_NR", fromNr);
        intent.putExtra("TO_NAME", toNr);
        intent.putExtra("TO_NAME_NO_LOCALIZE", toNr);
        intent.putExtra("TO_LATLON", toLatLon);
        intent.putExtra("TO_NR", toNr);
        Calendar cal = Calendar.getInstance();
        cal.set(2025, Calendar.JUNE, 2, hour, 0, 0); // a Monday
        JDSIntentUtil.setTimeTypeInteger(intent, type);
        JDSIntentUtil.setCalendarInteger(intent, cal);
        intent.putExtra("WITH_WALK_ROUTE", type == TimeType.DEPARTING || type == TimeType.ARRIVING);
        intent.putExtra("TO_MARKER_ICO_GOAL", true);
        return intent;
    }

    @Test
    public void theSecondRouteMapListsTheRoutesAndSearchesAgainWithDelays() {
        LocalServer server = server();
        NorikaeMapActivity2 map = (NorikaeMapActivity2) open(routeIntent(NorikaeMapActivity2.class,
                "梅田(関西鉄道)", "34.7025,135.4959", "京都(関西鉄道)", "34.9858,135.7588", TimeType.DEPARTING, 8));
        waitFor("the routes", () -> view(map, "textview_time").getVisibility() == View.VISIBLE);
        assertEquals("08:05 -> 08:40 (35分)", text(map, "textview_time"));
        assertEquals("580円", text(map, "textview_fare"));
        assertEquals("0回", text(map, "textview_noriake"));

        view(map, "layout_tab_list").performClick();
        assertEquals(View.VISIBLE, view(map, "layout_list").getVisibility());
        ListView list = view(map, "listview");
        assertEquals("[08:05 発][梅田(関西鉄道)][駅情報]", texts(list.getAdapter().getView(0, null, list)));
        assertEquals("[35分][普通 京阪神線][580円]", texts(list.getAdapter().getView(1, null, list)));
        assertEquals("[08:40 着][京都(関西鉄道)][駅情報]", texts(list.getAdapter().getView(2, null, list)));
        assertEquals("[10分前][10分後]", texts(list.getAdapter().getView(3, null, list)));

        view(map, "layout_next").performClick();
        assertEquals("08:15 -> 08:50 (35分)", text(map, "textview_time"));
        view(map, "layout_prev").performClick();
        assertEquals("08:05 -> 08:40 (35分)", text(map, "textview_time"));

        view(map, "view_delay").performClick();
        waitFor("the delay search", () -> text(map, "textview_time").startsWith("08:00"));
        assertEquals("O N", text(map, "textview_delay_value"));
        LocalServer.Request last = server.requests("/norikae/GetSearchRouteDiagram").get(server.requests("/norikae/GetSearchRouteDiagram").size() - 1);
        assertTrue(last.param("strRailMode").endsWith(",use_aky_delay=y"));
    }
}
