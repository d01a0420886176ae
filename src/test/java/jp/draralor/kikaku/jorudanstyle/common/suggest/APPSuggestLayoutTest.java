/*
 * Tests the station suggestions on the timetable-and-floor screen and the route-search history
 * behind them. The helper starts the local server and opens that screen, and rows flattens a
 * ListView into its row texts using the imported row helper. The first test walks the agency, line
 * and station lists from the rosen tab, using the back header to return to the agencies, and
 * checks that a station's timetable-and-floor button starts the timetable web screen. The second
 * adds 22 history entries and checks that the history keeps 20, newest first with each name once,
 * and that the suggestions list them.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewTimetableActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.activity.timetable_and_floor.TimetableAndFloorActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;

@RunWith(RobolectricTestRunner.class)
public class APPSuggestLayoutTest {

    static TimetableAndFloorActivity timetableAndFloor() {
        // The server is started before the screen opens, so the screen's requests reach it.
        server();
        // as the top screen opens it
        return open(TimetableAndFloorActivity.class, new Intent(RuntimeEnvironment.getApplication(), TimetableAndFloorActivity.class));
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Callers wait for the adapter to be set before calling this, since it reads the adapter
        // without a null check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    @Test
    public void aStationIsPickedByAgencyLineAndStation() {
        TimetableAndFloorActivity a = timetableAndFloor();
        APPSuggestLayout suggest = view(a, "layout_suggest");
        ListView list = view(suggest, "listview");
        view(suggest, "layout_tab_rosen").performClick();
        // The list fills asynchronously, so each step waits until the adapter holds the expected
        // number of rows.
        waitFor("the agencies", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("[[Kansai Railway], [Kansai Bus]]", rows(list).toString());
        // Position 1 is Kansai Bus, which has a single line.
        list.performItemClick(null, 1, 1);
        waitFor("the lines", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("[[Kiyomizu-michi Line]]", rows(list).toString());
        // Back returns to the agency list, where position 0 is Kansai Railway, with three lines.
        view(suggest, "layout_rosen_header_back").performClick();
        list.performItemClick(null, 0, 0);
        waitFor("the lines", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("[[Keihanshin Line], [Osaka Loop Line], [Nara Line]]", rows(list).toString());
        list.performItemClick(null, 0, 0);
        // The line list also had three rows, so the wait checks the item type as well as the count
        // to tell that the stations have arrived.
        waitFor("the stations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof JDSSuggestAPIData);
        assertEquals(a.getString(R.string.station_bus_select), text(suggest, "textview_rosen_header_title"));
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is Umeda, with the timetable-and-floor label as its last field.
        assertEquals("[S][Umeda][梅田][時刻表＆構内図]", row(list, 1));

        // the station's timetable-and-floor button
        view(list.getAdapter().getView(1, null, list), "textview_accessory_timetable_floor").performClick();
        boolean page = false;
        // Drains every started activity and notes whether any of them was the timetable web
        // screen.
        for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
            page |= APPWebViewTimetableActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(page);
    }

    @Test
    public void theHistoryKeepsTheNewestFirstOnceEachAndShowsInTheSuggestions() {
        Context c = RuntimeEnvironment.getApplication();
        String lang = CommonUtil.getRequestLanguageId();
        JDSNorikaeHistoryDataManager history = JDSNorikaeHistoryDataManager.getInstance();
        // There are 22 adds but Umeda appears twice, which leaves 21 distinct names. The second
        // Umeda moves to the front instead of adding a copy, and with 20 kept, the oldest entry,
        // S1, drops out.
        for (String name : "S1 S2 S3 S4 S5 S6 S7 S8 S9 S10 S11 S12 S13 S14 S15 S16 S17 S18 S19 Umeda Kyoto Umeda".split(" ")) {
            JDSNorikaeHistoryData d = new JDSNorikaeHistoryData();
            d.mName = name;
            d.mNameForRouteSearch = name + "(関西鉄道)";
            d.mLatLng = new WGSLatLon(34.7, 135.5);
            d.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
            history.DataAdd(c, lang, d);
        }
        List<JDSNorikaeHistoryData> kept = history.Data(c, lang);
        assertEquals(20, kept.size());
        assertEquals("Umeda Kyoto S19", kept.get(0).mName + " " + kept.get(1).mName + " " + kept.get(2).mName);
        assertEquals(NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION, kept.get(0).mItemType);

        ListView list = view(view(timetableAndFloor(), "layout_suggest"), "listview");
        waitFor("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // In a history row the third field is the route-search name, here the name plus the suffix
        // set in the loop.
        assertEquals("[S][Umeda][Umeda(関西鉄道)][時刻表＆構内図]", row(list, 0));
    }
}
