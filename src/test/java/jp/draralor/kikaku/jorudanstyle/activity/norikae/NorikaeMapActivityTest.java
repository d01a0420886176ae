/*
 * Drives the transfer route screens with Robolectric, from the facility map's search box and from
 * a ready-made route intent, and keeps shared helpers that the other route tests import
 * statically. pick, map, tapInfoWindow and the text readers find views and fragments by resource
 * name and wait on asynchronous loads. The two tests check the route header, the map's lines and
 * markers, paging between routes, and the second screen's list and its delayed-train search
 * against the local server. texts flattens any view to a bracketed string, so one assertion can
 * cover a whole list row.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivityTest;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NorikaeMapActivityTest {

    /** The facility map that a link of the Menu1 page opens, from the app's start. */
    static JDSLandmarkMapActivity fromMenu1(String link) {
        return JDSLandmarkMapActivityTest.fromMenu1(link);
    }

    /** Picks the first suggestion for the keyword as the start or goal of the facility map's search box. */
    static void pick(JDSLandmarkMapActivity a, String box, String keyword) {
        View suggest = view(a, "layout_suggest");
        ListView list = view(suggest, "listview");
        view(a, box).performClick();
        ((EditText) view(suggest, "edittext_keyword")).setText(keyword);
        // The wait ends only when the first suggestion's name equals the keyword, so the click
        // below cannot land on a stale list left by an earlier keyword or a partial load.
        waitFor(keyword, () -> list.getAdapter().getCount() > 0 && keyword.equals(((JDSCommonListItemData) list.getAdapter().getItem(0)).mName));
        list.performItemClick(null, 0, 0);
    }

    static GoogleMap map(FragmentActivity a, String fragment) {
        // The fragment is found by its resource name through id(), so this works for any activity
        // that hosts a SupportMapFragment under that name.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id(fragment))).getGoogleMap();
    }

    /** A tap on a button of the open info window, where MapWrapperLayout finds it above the marker's icon. */
    static void tapInfoWindow(FragmentActivity a, String fragment, int iconHeight, String button) {
        JDSLandmarkMapActivityTest.tapInfoWindow((MySupportMapFragment) a.getSupportFragmentManager().findFragmentById(id(fragment)), button, iconHeight);
    }

    /** The texts a view shows, in order. */
    public static String texts(View v) {
        // Both INVISIBLE and GONE views give an empty string, so hidden buttons and labels drop
        // out of the row text.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // An empty TextView adds nothing rather than "[]", so blank labels don't shift the
            // expected strings.
            return ((TextView) v).length() == 0 ? "" : "[" + ((TextView) v).getText() + "]";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof check sits in the loop condition, so a leaf view that is neither a
        // TextView nor a ViewGroup, such as an image, yields "". For example, a group holding
        // "08:05 発" and "梅田" gives "[08:05 発][梅田]".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    public static String row(ListView list, int i) {
        // A new row view is built from the adapter with no recycled view, so the row can be read
        // even when the ListView has not laid it out on screen.
        return texts(list.getAdapter().getView(i, null, list));
    }

    static String text(android.app.Activity a, String id) {
        // The search starts at the window's content root, so any view in the activity's layout can
        // be found by name.
        return text(a.findViewById(android.R.id.content), id);
    }

    public static String text(View v, String id) {
        return ((TextView) view(v, id)).getText().toString();
    }

    /** The extras the facility map's search box sends, for Monday 2 June 2025 at the hour, to a route screen. */
    static Intent routeIntent(Class<?> screen, String fromNr, String fromLatLon, String toNr, String toLatLon, TimeType type, int hour) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Each name and number extra takes the same station string, so the route screen sees one
        // identical value whichever extra it reads.
        for (String[] e : new String[][] {{"FROM_NAME", fromNr}, {"FROM_NAME_NO_LOCALIZE", fromNr}, {"FROM_LATLON", fromLatLon}, {"FROM_NR", fromNr},
                {"TO_NAME", toNr}, {"TO_NAME_NO_LOCALIZE", toNr}, {"TO_LATLON", toLatLon}, {"TO_NR", toNr}}) {
            intent.putExtra(e[0], e[1]);
        }
        Calendar cal = Calendar.getInstance();
        // Minutes and seconds are zeroed, so a search at hour 8 asks for 08:00 sharp.
        cal.set(2025, Calendar.JUNE, 2, hour, 0, 0);
        JDSIntentUtil.setTimeTypeInteger(intent, type);
        JDSIntentUtil.setCalendarInteger(intent, cal);
        // The walk-route flag is true only for departing and arriving searches; any other TimeType
        // sends false.
        intent.putExtra("WITH_WALK_ROUTE", type == TimeType.DEPARTING || type == TimeType.ARRIVING);
        intent.putExtra("TO_MARKER_ICO_GOAL", true);
        return intent;
    }

    @Test
    public void theFacilityMapsSearchShowsTheRoutesOnTheMap() {
        JDSLandmarkMapActivity a = fromMenu1("jstyle://LandmarkMapViewSearch");
        pick(a, "textview_searchbox_start_value", "Umeda");
        pick(a, "textview_searchbox_goal_value", "Nara");
        // Tapping the start area with both ends chosen starts the route screen, and the test opens
        // it from the intent Robolectric recorded.
        view(a, "layout_searchbox_start").performClick();
        NorikaeMapActivity map = (NorikaeMapActivity) open(shadowOf(a).getNextStartedActivity());
        // The title stays empty until the route search answers, so it serves as the signal that
        // the routes have loaded.
        waitFor("the routes", () -> text(map, "TextViewTitle").length() > 0);
        assertEquals("経路  1/3", text(map, "TextViewTitle"));
        assertEquals("800円 乗換1回", text(map, "labelNorikaeYen"));
        String first = text(map, "labelNorikaeTime");
        // The times come from the server's answer, so only their shape is checked here, and the
        // text is kept to compare after paging.
        assertTrue(first, first.matches("\\d\\d:\\d\\d -> \\d\\d:\\d\\d \\(\\d+分\\)"));
        assertEquals(View.VISIBLE, view(map, "imageViewKtpIcon").getVisibility());
        // one line per leg, the stations where each leg starts and ends
        assertEquals(2, map(map, "MapViewArea").getPolylines().size());
        // Two legs have four ends, but the transfer station ends one leg and starts the next, so
        // distinct() brings the count to three.
        assertEquals(3, map(map, "MapViewArea").getMarkers().stream().map(Marker::getTitle).filter(t -> t.endsWith("(関西鉄道)")).distinct().count());

        view(map, "imageButtonNorikaeNext").performClick();
        waitFor("the second route", () -> text(map, "TextViewTitle").endsWith("2/3"));
        // Paging to route 2 must change the times, and paging back must restore exactly the first
        // route's text.
        assertNotEquals(first, text(map, "labelNorikaeTime"));
        view(map, "imageButtonNorikaeBefore").performClick();
        waitFor("the first route", () -> text(map, "TextViewTitle").endsWith("1/3"));
        assertEquals(first, text(map, "labelNorikaeTime"));
    }

    @Test
    public void theSecondRouteMapListsTheRoutesAndSearchesAgainWithDelays() {
        // The server handle is kept so the request it received for the delayed-train search can be
        // checked at the end.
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
        assertEquals("[08:05 発][梅田(関西鉄道)][駅情報]", row(list, 0));
        assertEquals("[35分][普通 京阪神線][580円]", row(list, 1));
        assertEquals("[08:40 着][京都(関西鉄道)][駅情報]", row(list, 2));
        // Row 3 holds only the buttons that search ten minutes earlier or later; the station and
        // leg rows come before it.
        assertEquals("[10分前][10分後]", row(list, 3));

        view(map, "layout_next").performClick();
        // These are asserted with no wait, so the next and previous routes must already be on
        // screen when the click returns.
        assertEquals("08:15 -> 08:50 (35分)", text(map, "textview_time"));
        view(map, "layout_prev").performClick();
        assertEquals("08:05 -> 08:40 (35分)", text(map, "textview_time"));

        // with the delays: the 07:20 train from Sannomiya, 15 minutes late, leaves Umeda at 08:00
        view(map, "view_delay").performClick();
        // Departure at 08:00 shows that the delayed train from the comment above won the search.
        waitFor("the delay search", () -> text(map, "textview_time").startsWith("08:00"));
        assertEquals("O N", text(map, "textview_delay_value"));
        List<LocalServer.Request> searches = server.requests("/norikae/GetSearchRouteDiagram");
        // Only the most recent diagram request is checked, since earlier ones come from the first
        // search without delays.
        assertTrue(searches.get(searches.size() - 1).param("strRailMode").endsWith(",use_aky_delay=y"));
    }
}
