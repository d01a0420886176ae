/*
 * Drives the facility map opened from links in the Menu1 web page. It covers the landmark and
 * station markers of the cells around the camera, the area and type filters, and the list and
 * keyword view. It also covers info window buttons that open details or set the route start and
 * goal, the search box suggestions, and a station's timetable. fromMenu1() reaches the map the way
 * a user would and waits until landmark markers exist. Google Maps draws an info window as an
 * image, so the tap helpers turn a button into a screen touch.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmarkmap;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class JDSLandmarkMapActivityTest {

    /** The facility map that a link of the Menu1 page opens, from the app's start, with its markers loaded. */
    public static JDSLandmarkMapActivity fromMenu1(String link) {
        // First start of the app; the loop then drains the activities it started, so the next
        // started activity is the one the link opens.
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        ViewPager pager = view(root, "viewpager");
        view(root, "layout_menu1").performClick();
        // The link goes to the WebView of the pager's first fragment, the page the menu tile
        // shows.
        WebView web = web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, 0).getView());
        // A true result means the page's client handled the jstyle link itself and started the map
        // instead of loading the link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        JDSLandmarkMapActivity a = (JDSLandmarkMapActivity) open(shadowOf(root).getNextStartedActivity());
        // Landmark markers carry their LandmarkData as tag, which tells them apart from the other
        // markers.
        waitFor("the markers", () -> map(a).getMarkers().stream().anyMatch(m -> m.getTag() instanceof LandmarkData));
        return a;
    }

    static MySupportMapFragment fragment(JDSLandmarkMapActivity a) {
        return (MySupportMapFragment) a.getSupportFragmentManager().findFragmentById(id("fragment_detail_map"));
    }

    static GoogleMap map(JDSLandmarkMapActivity a) {
        return fragment(a).getGoogleMap();
    }

    /** Titles of the visible markers. */
    static Set<String> shown(GoogleMap map) {
        // Only visible, titled markers are kept, in a TreeSet, so toString() is sorted and
        // comparable with a literal.
        Set<String> titles = new TreeSet<>();
        for (Marker m : map.getMarkers()) {
            if (m.isVisible() && m.getTitle() != null) {
                titles.add(m.getTitle());
            }
        }
        return titles;
    }

    /**
     * Returns the first marker with exactly that title; a missing title fails the test instead of
     * returning null.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** A tap on a marker, and its info window, open once the camera has moved to it. */
    static View openInfoWindow(GoogleMap map, Marker marker) {
        map.clickMarker(marker);
        // 600 ms covers the camera move to the marker before the window is checked.
        idle(600);
        assertEquals(marker, map.getInfoWindowMarker());
        return map.getInfoWindowView();
    }

    /** A tap on a button of the open info window. */
    static void tapInfoWindow(JDSLandmarkMapActivity a, String button) {
        // Every tap uses the height of the green marker icon.
        tapInfoWindow(fragment(a), button, ImageUtil.ImageGetSize(a, R.drawable.marker_green).y);
    }

    /** A tap on a button of the open info window, where the map shows it: above the marker icon of that height. */
    public static void tapInfoWindow(MySupportMapFragment f, String button, int iconHeight) {
        GoogleMap map = f.getGoogleMap();
        View window = map.getInfoWindowView();
        // Screen point of the marker that the window belongs to.
        Point p = map.getProjection().toScreenLocation(map.getInfoWindowMarker().getPosition());
        Rect r = new Rect();
        view(window, button).getGlobalVisibleRect(r);
        // The window is centered on the marker and sits on top of its icon, so its left edge is
        // p.x - width/2 and its top is p.y - iconHeight - height; the button's center within the
        // window is then added. A marker at (500, 800) with a 300x200 window, a 40-pixel icon and
        // a button centered at (150, 180) gives a touch at (500, 740).
        float x = p.x - window.getWidth() / 2f + r.centerX();
        float y = p.y - iconHeight - window.getHeight() + r.centerY();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap, sent to the fragment's wrapper
        // layout rather than to the map.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            f.mMapWrapperLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        // Lets the button's handler run before the caller checks its effect.
        idle(200);
    }

    /** Opens a filter panel and decides on the choice labelled name. */
    static void filter(JDSLandmarkMapActivity a, String header, String name) {
        // The panel must be open before its choices are scanned.
        view(a, header).performClick();
        assertEquals(View.VISIBLE, view(a, "layout_filterdetail").getVisibility());
        // Scans the 9 by 2 grid of labels and clicks every cell whose label equals the name, then
        // confirms with the decide button.
        for (int row = 1; row <= 9; row++) {
            for (int col = 1; col <= 2; col++) {
                TextView label = view(a, "textview_filterdetail_button_" + row + "_" + col);
                if (name.contentEquals(label.getText())) {
                    view(a, "layout_filterdetail_button_" + row + "_" + col).performClick();
                }
            }
        }
        view(a, "textview_decide").performClick();
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    /**
     * Most recent request to the path; if none was recorded, list.get(-1) throws.
     */
    static LocalServer.Request last(String path) {
        List<LocalServer.Request> list = server().requests(path);
        return list.get(list.size() - 1);
    }

    /**
     * The keyword box is looked up inside the given layout, so the same helper serves the list
     * view and the suggest panel.
     */
    static void type(View keywordLayout, String text) {
        ((EditText) view(keywordLayout, "edittext_keyword")).setText(text);
    }

    @Test
    public void theMapShowsTheLandmarksAndStationsOfTheCameraCells() {
        JDSLandmarkMapActivity a = fromMenu1("jstyle://LandmarkMap");
        GoogleMap map = map(a);
        // camera on Umeda at zoom 15: the 3x3 cells of 0.05 degrees around it
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.7025, 135.4959), 15));
        idle(10);
        assertEquals("[Dotonbori, Osaka Castle, Umeda Sky Building, 大阪城公園(関西鉄道), 梅田(関西鉄道), 難波(関西鉄道)]", shown(map).toString());
        // Landmarks use the orange marker and stations the green one, the same green icon that
        // tapInfoWindow uses for its height.
        assertEquals(R.drawable.marker_orange, marker(map, "Osaka Castle").getIcon().getResourceId());
        assertEquals(R.drawable.marker_green, marker(map, "梅田(関西鉄道)").getIcon().getResourceId());

        // Moving the camera to another area replaces the markers with that area's landmarks and
        // stations.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.99, 135.77), 15));
        idle(10);
        assertEquals("[Kiyomizu-dera, Nishiki Market, 京都(関西鉄道), 京都駅前(関西バス), 清水道(関西バス)]", shown(map).toString());
        // stations show above zoom 14, landmarks above zoom 10
        map.moveCamera(CameraUpdateFactory.zoomTo(12));
        idle(10);
        assertEquals("[Kiyomizu-dera, Nishiki Market]", shown(map).toString());
        map.moveCamera(CameraUpdateFactory.zoomTo(10));
        idle(10);
        assertEquals("[]", shown(map).toString());
    }

    @Test
    public void theAreaFilterMovesTheCameraAndTheTypeFilterReloadsTheSpots() {
        JDSLandmarkMapActivity a = fromMenu1("jstyle://LandmarkMap");
        GoogleMap map = map(a);
        // An area choice moves the camera to a fixed point at zoom 13 and shows the filter state
        // bar; the markers reload afterwards, hence the wait.
        filter(a, "layout_filterheader_area", "京都");
        assertEquals(new LatLng(34.9858, 135.7588), map.getCameraPosition().target);
        assertEquals(13, map.getCameraPosition().zoom, 0);
        assertEquals(View.VISIBLE, view(a, "layout_filter_state_map").getVisibility());
        waitFor("the reload", () -> shown(map).contains("Kiyomizu-dera"));
        assertEquals("[Kiyomizu-dera, Nishiki Market]", shown(map).toString());

        filter(a, "layout_filterheader_type", "Food");
        waitFor("the food spots", () -> !shown(map).contains("Kiyomizu-dera"));
        // The type filter goes to the suggest_landmark request under the parameter name
        // categoryFillter.
        assertEquals("LNDTYPE2", last("/api/suggest_landmark").param("categoryFillter"));
        assertEquals("[Nishiki Market]", shown(map).toString());

        // a type without spots: the map says so and keeps its markers
        ShadowToast.reset();
        // Clearing earlier toasts lets the wait below see only the answer to this filter.
        filter(a, "layout_filterheader_type", "Stations and transport");
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.err_msg_no_contents), ShadowToast.getTextOfLatestToast());
        assertEquals("[Nishiki Market]", shown(map).toString());
    }

    @Test
    public void theListLinkListsTheTypeAndTheKeywordFindsASpot() {
        // The id in the list link selects the type, which is sent as category_id, and the link
        // opens the list view instead of the map.
        JDSLandmarkMapActivity a = fromMenu1("jstyle://LandmarkMapViewList?id=LNDTYPE1");
        assertEquals(View.VISIBLE, view(a, "layout_list").getVisibility());
        ListView list = view(a, "listview_landmark");
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("LNDTYPE1", last("/api/landmark").param("category_id"));
        assertEquals(5, list.getAdapter().getCount());

        view(a, "layout_filterheader_keyword").performClick();
        type(view(a, "layout_list"), "kiyomizu");
        // The keyword narrows the list to one row with no search button.
        waitFor("the keyword list", () -> list.getAdapter().getCount() == 1);
        assertEquals("LM0004", ((LandmarkData) list.getAdapter().getItem(0)).ItemId);
        // A row view built from the adapter is passed with the click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LandmarkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("LM0004", detail.getStringExtra("ITEM_ID"));
    }

    @Test
    public void theInfoWindowOpensTheDetailAndSetsStartAndGoalAndALongPressMarksAPoint() {
        JDSLandmarkMapActivity a = fromMenu1("jstyle://LandmarkMap");
        GoogleMap map = map(a);
        View window = openInfoWindow(map, marker(map, "Osaka Castle"));
        assertEquals("Osaka Castle", text(view(window, "textview_title")));
        // The detail button opens the landmark detail with the marker's id.
        tapInfoWindow(a, "button_detail");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LandmarkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("LM0001", detail.getStringExtra("ITEM_ID"));

        // The start button puts a start icon on the landmark's position and puts its name in the
        // search box.
        tapInfoWindow(a, "button_start");
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getIcon().getResourceId() == R.drawable.ico_start
                && m.getPosition().equals(new LatLng(34.6873, 135.5262))));
        assertEquals("Osaka Castle", text(view(a, "textview_searchbox_start_value")));

        // A long press adds a temporary marker titled with the position string; its window opens
        // after the camera move, and its goal button turns it into the goal.
        map.longClick(new LatLng(34.70, 135.50));
        String position = a.getString(R.string.norikae_marker_position);
        assertEquals(R.drawable.ico_temp, marker(map, position).getIcon().getResourceId());
        idle(600);
        assertEquals(marker(map, position), map.getInfoWindowMarker());
        tapInfoWindow(a, "button_goal");
        assertEquals(R.drawable.ico_goal, marker(map, position).getIcon().getResourceId());
        assertEquals(position, text(view(a, "textview_searchbox_goal_value")));

        // Clicking the start box with both ends set starts the route search.
        view(a, "layout_searchbox_start").performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals("Osaka Castle", search.getStringExtra("FROM_NAME"));
        assertEquals(position, search.getStringExtra("TO_NAME"));
        // The long-pressed point travels as "lat,lon" text: 34.70 and 135.50 arrive as
        // "34.7,135.5".
        assertEquals("34.7,135.5", search.getStringExtra("TO_LATLON"));
    }

    @Test
    public void theSearchLinkOpensTheBoxWhoseSuggestionsGoToTheRouteSearch() {
        JDSLandmarkMapActivity a = fromMenu1("jstyle://LandmarkMapViewSearch");
        assertEquals(View.VISIBLE, view(a, "layout_searchbox").getVisibility());
        View suggest = view(a, "layout_suggest");
        ListView list = view(suggest, "listview");
        // Tapping the start value opens the suggest panel for that end; choosing a row closes the
        // panel and fills that end.
        view(a, "textview_searchbox_start_value").performClick();
        assertEquals(View.VISIBLE, suggest.getVisibility());
        type(suggest, "Umeda");
        waitFor("the stations", () -> "Umeda".equals(((JDSCommonListItemData) list.getAdapter().getItem(0)).mName));
        // The row view is null; only the position selects the suggestion.
        list.performItemClick(null, 0, 0);
        assertEquals(View.GONE, suggest.getVisibility());
        view(a, "textview_searchbox_goal_value").performClick();
        type(suggest, "Kyoto");
        waitFor("the stations", () -> "Kyoto".equals(((JDSCommonListItemData) list.getAdapter().getItem(0)).mName));
        list.performItemClick(null, 0, 0);
        assertEquals("Umeda", text(view(a, "textview_searchbox_start_value")));

        view(a, "layout_searchbox_start").performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        String routeMap = a.getString(R.string.class_routemap);
        assertEquals(routeMap.isEmpty() ? NorikaeMapActivity.class.getName() : routeMap, search.getComponent().getClassName());
        assertEquals("Umeda", search.getStringExtra("FROM_NAME"));
        // Besides the display name, each end carries the station's route-search name (_NR) and its
        // coordinates, and the goal also keeps the unlocalized name.
        assertEquals("梅田(関西鉄道)", search.getStringExtra("FROM_NR"));
        assertEquals("34.7025,135.4959", search.getStringExtra("FROM_LATLON"));
        assertEquals("Kyoto", search.getStringExtra("TO_NAME"));
        assertEquals("京都(関西鉄道)", search.getStringExtra("TO_NR"));
        assertEquals("京都(関西鉄道)", search.getStringExtra("TO_NAME_NO_LOCALIZE"));
        // The search intent also asks for a walking route and for the goal icon.
        assertTrue(search.getBooleanExtra("WITH_WALK_ROUTE", false));
        assertTrue(search.getBooleanExtra("TO_MARKER_ICO_GOAL", false));
    }

    @Test
    public void aStationsDetailButtonAsksForItsTimetable() {
        JDSLandmarkMapActivity a = fromMenu1("jstyle://LandmarkMap");
        GoogleMap map = map(a);
        Marker umeda = marker(map, "梅田(関西鉄道)");
        // Station markers carry an RMNode tag whose route-search name equals the title.
        assertEquals("梅田(関西鉄道)", ((RMNode) umeda.getTag()).nameForRouteSearch);
        View window = openInfoWindow(map, umeda);
        assertEquals(a.getString(R.string.norikae_ballon_timetable), text(view(window, "button_detail")));
        // Counting the requests before the tap lets the wait detect the new timetable request.
        int before = server().requests("/norikae/norikaeOpen").size();
        tapInfoWindow(a, "button_detail");
        waitFor("the timetable request", () -> server().requests("/norikae/norikaeOpen").size() > before);
        // the route-search server's answer, as the loader hands it over
        DiagramDataTotal line = new DiagramDataTotal();
        line.stationNameFrom = line.stationNameTo = "梅田(関西鉄道)";
        line.rosenAdd = line.lineName = line.rosenName = line.directionName = "本線";
        line.dataList = new ArrayList<>();
        // The answer is handed straight to onLoadComplete, after which the direction choice
        // fragment appears under the tag "timetable_direction".
        a.onLoadComplete(new ArrayList<>(Arrays.asList(line)), "梅田(関西鉄道)", Calendar.getInstance());
        idle(10);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("timetable_direction"));
    }
}
