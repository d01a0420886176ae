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

@RunWith(RobolectricTestRunner.class)
public class NorikaeRouteFinderTest {

    static final Context C = RuntimeEnvironment.getApplication();

    /** Umeda station to Nara station on Monday 2 June 2025 at the given time. */
    static NorikaeRouteFinder search(TimeType type, int hour, int minute) {
        server();
        NorikaeRouteFinder f = new NorikaeRouteFinder();
        f.mParamLatLngFrom = new jp.draralor.kikaku.jorudanstyle.common.WGSLatLon(34.7025, 135.4959);
        f.mParamEkiFrom = "梅田(関西鉄道)";
        f.mParamLatLngTo = new jp.draralor.kikaku.jorudanstyle.common.WGSLatLon(34.6851, 135.805);
        f.mParamEkiTo = "奈良(関西鉄道)";
        f.mParamTimeType = type;
        f.mParamTargetTime = Calendar.getInstance();
        f.mParamTargetTime.set(2025, Calendar.JUNE, 2, hour, minute, 0);
        return f;
    }

    static String hhmm(java.util.Date d) {
        return new SimpleDateFormat("HH:mm").format(d);
    }

    static String dep(NorikaeRouteFinder f, int i) {
        return hhmm(f.Result(C, i, false).NorikaePath.getRoutes().get(0).getFromDateTime());
    }

    static String arr(NorikaeRouteFinder f, int i) {
        return hhmm(f.Result(C, i, false).ArrTime);
    }

    @Test
    public void eachTimeTypeAsksForItsOwnTrains() {
        NorikaeRouteFinder departing = search(TimeType.DEPARTING, 8, 0);
        assertTrue(departing.load(C));
        assertEquals(3, departing.ResultCount());
        // the latest train from Umeda that still makes the 08:35 from Namba, then the next ones
        assertEquals("08:10", dep(departing, 0));
        assertEquals("09:13", arr(departing, 0));
        assertEquals("08:28", dep(departing, 1));

        NorikaeRouteFinder arriving = search(TimeType.ARRIVING, 10, 0);
        assertTrue(arriving.load(C));
        assertEquals("09:58", arr(arriving, 0));
        assertEquals("09:43", arr(arriving, 1));

        NorikaeRouteFinder first = search(TimeType.FIRST, 12, 0);
        assertTrue(first.load(C));
        assertEquals("05:10", dep(first, 0));
        assertEquals("06:13", arr(first, 0));

        NorikaeRouteFinder last = search(TimeType.LAST, 12, 0);
        assertTrue(last.load(C));
        assertEquals("22:58", dep(last, 0));
        assertEquals("23:58", arr(last, 0));
    }

    @Test
    public void aRouteCountsItsRidesAndSumsItsFares() {
        NorikaeRouteFinder f = search(TimeType.DEPARTING, 8, 0);
        f.load(C);
        JDSNorikaeRouteResult r = f.Result(C, 0, true);
        assertEquals(2, r.norikaeCountUseSplit());
        int fare = 0;
        for (Route leg : r.NorikaePath.getRoutes()) {
            fare += leg.getRyoukin();
        }
        assertEquals(800, fare);
        assertEquals(800, r.NorikaePath.getFare());
        assertTrue(r.IsKTP);
        // the map's points: the stations of each leg, Osakajokoen on the way
        assertEquals(3, r.GpSetLists.get(0).GpSets.size());
        assertEquals("大阪城公園(関西鉄道)", r.GpSetLists.get(0).GpSets.get(1).Station);
    }

    @Test
    public void noStationNearTheStartFindsNoRouteAndIndexesOutsideGiveNull() {
        NorikaeRouteFinder f = search(TimeType.DEPARTING, 8, 0);
        f.mParamEkiFrom = null;
        f.mParamLatLngFrom = new jp.draralor.kikaku.jorudanstyle.common.WGSLatLon(34.7969, 135.2476); // Arima
        assertFalse(f.load(C));
        assertEquals(0, f.ResultCount());
        assertNull(f.Result(C, 0, true));

        NorikaeRouteFinder g = search(TimeType.DEPARTING, 8, 0);
        g.load(C);
        assertNull(g.Result(C, 3, false));
        assertNull(g.Result(C, -1, false));
        assertNotNull(g.Result(C, 2, false));
    }

    /** An answer whose legs carry no META and a through train split over two legs. */
    @Test
    public void anAnswerWithoutMetaKeepsItsLegsAndAThroughTrainCountsOnce() throws Exception {
        String leg = "<ROUTE><ROUTENO>1</ROUTENO><LINENO>%d</LINENO><ROSENNAME>L</ROSENNAME><ROSENIMMUTABLEID>R%d</ROSENIMMUTABLEID>"
                + "<FROMEKINAME>A</FROMEKINAME><TOEKINAME>B</TOEKINAME><ICONCODE>%d</ICONCODE><SELECTLINE>%s</SELECTLINE><SPLITCOUNT>%d</SPLITCOUNT>"
                + "<FROMDATETIME>2025/06/02 08:00:00</FROMDATETIME><TODATETIME>2025/06/02 08:10:00</TODATETIME></ROUTE>";
        String xml = "<NewDataSet><HYOUKA><ROUTENO>1</ROUTENO><MINUTE>30</MINUTE><FARE>300</FARE></HYOUKA>"
                + String.format(leg, 1, 1, 1, "T1", 0) + String.format(leg, 2, 2, 1, "T1", 2)
                + String.format(leg, 3, 3, 4, "", 0) + String.format(leg, 4, 4, 5, "T2", 0) + "</NewDataSet>";
        GetSearchRouteDiagramHandler handler = new GetSearchRouteDiagramHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        List<Path> paths = handler.getResultPaths();
        assertEquals(4, paths.get(0).getRoutes().size());
        assertEquals("R2", paths.get(0).getRoutes().get(1).getRosenImmutableID());
        assertNull(paths.get(0).getRoutes().get(0).getIsKTP());
        JDSNorikaeRouteResult r = new JDSNorikaeRouteResult();
        r.NorikaePath = paths.get(0);
        // rail, the same train after the split, a walk, a bus: two rides, one transfer
        assertEquals(2, r.norikaeCountUseSplit());
    }
}
