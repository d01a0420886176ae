/*
 * Checks the route map after the Menu3 page's SearchSet link for a trip from Umeda to Kyoto. The
 * root's route map fragment shows a list of routes; picking the second hides the list and shows
 * that route's rows. From a row, the departure timetable is opened in the fragment's web view, and
 * the station info page is opened through onSelect with point information. Each page's HTML is
 * fetched from the local server and matched.
 */
package jp.selravo.thru.kansai.fragment.routemap;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.texts;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.draralor.kikaku.jorudanstyle.activity.guide.GuideActivityTest;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class APPRouteMapFragmentTest {

    @Test
    public void thePagesSearchSetShowsItsRoutesOnTheRouteMap() throws Exception {
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        ViewPager pager = view(root, "viewpager");
        WebView web = web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, pager.getCurrentItem()).getView());
        // the Menu3 page's link from Umeda to Kyoto
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://SearchSet?from_name=梅田&from_nr=梅田(関西鉄道)&from_lat=34.7025&from_lon=135.4959&from_type=Station&to_name=京都&to_nr=京都(関西鉄道)&to_lat=34.9858&to_lon=135.7588&to_type=Station");
        idle(10);
        APPRouteMapFragment routes = root.ViewPagerFragmentRouteMap();
        View select = view(routes.getView(), "layout_route_select");
        // The routes come back asynchronously, and the test waits until the selection layout
        // becomes VISIBLE.
        waitFor("the routes", () -> select.getVisibility() == View.VISIBLE);
        ListView list = view(select, "listview");
        assertEquals(3, list.getAdapter().getCount());
        // texts renders a row as its texts in brackets, in order: the route number, the departure
        // and arrival times with the duration, the fare, and the transfer label with its count.
        String second = texts(list.getAdapter().getView(1, null, list));
        assertTrue(second, second.matches("\\[2\\]\\[\\d\\d:\\d\\d -> \\d\\d:\\d\\d \\(35分\\)\\]\\[580円\\]\\[乗換\\]\\[0回\\]"));

        // the second route on the map, with its departure's timetable button and the station's page from its point information
        list.performItemClick(null, 1, 1);
        // Choosing a route hides the selection list.
        assertEquals(View.GONE, select.getVisibility());
        // The route's header time text has to appear within the chosen row's text.
        assertTrue(second.contains(texts(view(routes.getView(), "textview_time"))));
        ListView rows = view(view(routes.getView(), "layout_list"), "listview");
        // The accessory info of the first row opens its departure timetable in layout_web's web
        // view.
        view(rows.getAdapter().getView(0, null, rows), "textview_accessory_info_2").performClick();
        WebView page = view(view(routes.getView(), "layout_web"), "webView");
        String url = shadowOf(page).getLastLoadedUrl();
        // The name and line are URL-encoded. The direction is encoded inside literal parentheses
        // that are not encoded.
        assertEquals(LocalServer.BASE + "web/station_timetable?lang=en-US&name=" + JDSNetworkUtil.encodeURL("梅田(関西鉄道)") + "&keito=" + JDSNetworkUtil.encodeURL("京阪神線") + "(" + JDSNetworkUtil.encodeURL("京都方面") + ")", url);
        String timetable = GuideActivityTest.page(url);
        // The timetable body has to hold the station heading, the line and direction, and a
        // paragraph of two or more times.
        assertTrue(timetable, timetable.matches("(?s).*<h1>Umeda</h1>\n<h2>Keihanshin Line → Kyoto</h2>\n<p>\\d\\d:\\d\\d( \\d\\d:\\d\\d)+</p>\n</body>.*"));
        JDSSuggestAPIData umeda = new JDSSuggestAPIData();
        // Only the route search name is set, which is the name that appears in the station_info
        // URL checked below.
        umeda.mNameRouteSearch = "梅田(関西鉄道)";
        routes.onSelect(APPCommonUtil.PointInformationType.StationInfo, APPCommonUtil.TransportationType.Station, umeda);
        assertEquals(LocalServer.BASE + "web/station_info?lang=en-US&name=" + JDSNetworkUtil.encodeURL("梅田(関西鉄道)"), shadowOf(page).getLastLoadedUrl());
        assertTrue(GuideActivityTest.page(shadowOf(page).getLastLoadedUrl()).contains("<h1>Umeda</h1>\n<p>関西鉄道</p>\n<p>梅田駅 構内図</p>"));
    }
}
