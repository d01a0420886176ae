/*
 * Runs route searches between two fixed stations against the local server and checks the results.
 * It covers the trains each time type returns, the ride count and fare of a route, indexes outside
 * the results, a start with no station nearby, and parsing of an answer whose legs lack metadata.
 * search sets the finder's parameters and loads; times formats one result's first departure and
 * its arrival.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import static jp.selravo.thru.kansai.AppStart.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

@RunWith(RobolectricTestRunner.class)
public class NorikaeRouteFinderTest {

    static final Context C = RuntimeEnvironment.getApplication();

    /** Umeda station to Nara station on Monday 2 June 2025, loaded. */
    static NorikaeRouteFinder search(TimeType type, int hour, int minute) {
        // Makes sure the local server is running before load sends its request.
        server();
        NorikaeRouteFinder f = new NorikaeRouteFinder();
        f.mParamLatLngFrom = new WGSLatLon(34.7025, 135.4959);
        f.mParamEkiFrom = "梅田(関西鉄道)";
        f.mParamLatLngTo = new WGSLatLon(34.6851, 135.805);
        f.mParamEkiTo = "奈良(関西鉄道)";
        f.mParamTimeType = type;
        f.mParamTargetTime = Calendar.getInstance();
        f.mParamTargetTime.set(2025, Calendar.JUNE, 2, hour, minute, 0);
        // load returns true only when the search produced results.
        assertTrue(f.load(C));
        return f;
    }

    /** Departure and arrival of a route, "HH:mm-HH:mm". */
    static String times(NorikaeRouteFinder f, int i) {
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        JDSNorikaeRouteResult r = f.Result(C, i, false);
        // Departure comes from the first leg and arrival from the result, giving text such as
        // "08:10-09:13".
        return hm.format(r.NorikaePath.getRoutes().get(0).getFromDateTime()) + "-" + hm.format(r.ArrTime);
    }

    @Test
    public void eachTimeTypeAsksForItsOwnTrains() {
        // the latest train from Umeda that still makes the 08:35 from Namba, then the next ones
        NorikaeRouteFinder departing = search(TimeType.DEPARTING, 8, 0);
        // A search from 08:00 returns three routes.
        assertEquals(3, departing.ResultCount());
        assertEquals("08:10-09:13", times(departing, 0));
        // Departing results run forward in time after the first.
        assertEquals("08:28-09:28", times(departing, 1));
        // in by 10:00, then earlier
        NorikaeRouteFinder arriving = search(TimeType.ARRIVING, 10, 0);
        assertEquals("08:58-09:58", times(arriving, 0));
        // Arriving results run backward: the 09:58 arrival comes first, then 09:43.
        assertEquals("08:40-09:43", times(arriving, 1));
        // FIRST and LAST ignore the 12:00 given and return the day's first and last trains.
        assertEquals("05:10-06:13", times(search(TimeType.FIRST, 12, 0), 0));
        assertEquals("22:58-23:58", times(search(TimeType.LAST, 12, 0), 0));
    }

    @Test
    public void aRouteCountsItsRidesAndSumsItsFares() {
        JDSNorikaeRouteResult r = search(TimeType.DEPARTING, 8, 0).Result(C, 0, true);
        // The first route is expected to count two rides.
        assertEquals(2, r.norikaeCountUseSplit());
        int fare = 0;
        for (Route leg : r.NorikaePath.getRoutes()) {
            fare += leg.getRyoukin();
        }
        // The legs' fares must add up to the path's own fare, 800 here.
        assertEquals(800, fare);
        assertEquals(800, r.NorikaePath.getFare());
        assertTrue(r.IsKTP);
        // the map's points: the stations of each leg, Osakajokoen on the way
        assertEquals("大阪城公園(関西鉄道)", r.GpSetLists.get(0).GpSets.get(1).Station);
        // The map points for the first leg are three stations, with the middle one at index 1.
        assertEquals(3, r.GpSetLists.get(0).GpSets.size());
    }

    @Test
    public void noStationNearTheStartFindsNoRouteAndIndexesOutsideGiveNull() {
        NorikaeRouteFinder f = new NorikaeRouteFinder();
        // With no station near the start, load fails without any time or station names set.
        f.mParamLatLngFrom = new WGSLatLon(34.7969, 135.2476); // Arima, far from any station
        f.mParamLatLngTo = new WGSLatLon(34.6851, 135.805);
        assertFalse(f.load(C));
        assertEquals(0, f.ResultCount());
        // With no results, index 0 already gives null.
        assertNull(f.Result(C, 0, true));

        NorikaeRouteFinder g = search(TimeType.DEPARTING, 8, 0);
        // With three results, only indexes 0 to 2 are valid; 3 and -1 give null.
        assertNull(g.Result(C, 3, false));
        assertNull(g.Result(C, -1, false));
        assertNotNull(g.Result(C, 2, false));
    }

    /** An answer whose legs carry no META, and a train split over two legs. */
    @Test
    public void anAnswerWithoutMetaKeepsItsLegsAndAThroughTrainCountsOnce() throws Exception {
        // A leg template filled with the line number, an id R plus the number, an icon code, a
        // selected line and a split count.
        String leg = "<ROUTE><ROUTENO>1</ROUTENO><LINENO>%d</LINENO><ROSENIMMUTABLEID>R%d</ROSENIMMUTABLEID><ICONCODE>%d</ICONCODE>"
                + "<SELECTLINE>%s</SELECTLINE><SPLITCOUNT>%d</SPLITCOUNT><FROMDATETIME>2025/06/02 08:00:00</FROMDATETIME></ROUTE>";
        String xml = "<NewDataSet><HYOUKA><ROUTENO>1</ROUTENO><MINUTE>30</MINUTE><FARE>300</FARE></HYOUKA>"
                + String.format(leg, 1, 1, 1, "T1", 0) + String.format(leg, 2, 2, 1, "T1", 2)
                + String.format(leg, 3, 3, 4, "", 0) + String.format(leg, 4, 4, 5, "T2", 0) + "</NewDataSet>";
        GetSearchRouteDiagramHandler handler = new GetSearchRouteDiagramHandler();
        // Parses the answer directly with the handler, without the finder or the server.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        List<Path> paths = handler.getResultPaths();
        assertEquals(4, paths.get(0).getRoutes().size());
        assertEquals("R2", paths.get(0).getRoutes().get(1).getRosenImmutableID());
        // Without META, a leg's IsKTP stays null, and the leg is still kept.
        assertNull(paths.get(0).getRoutes().get(0).getIsKTP());
        JDSNorikaeRouteResult r = new JDSNorikaeRouteResult();
        // The ride count reads only NorikaePath, so a result built by hand around the parsed path
        // is enough.
        r.NorikaePath = paths.get(0);
        // rail, the same train after the split, a walk, a bus: two rides, one transfer
        assertEquals(2, r.norikaeCountUseSplit());
    }
}
