package jp.draralor.kikaku.jorudanstyle.common.suggest;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.texts;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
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
        server();
        // as the top screen opens it
        return open(TimetableAndFloorActivity.class, new Intent(RuntimeEnvironment.getApplication(), TimetableAndFloorActivity.class));
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    @Test
    public void aStationIsPickedByAgencyLineAndStation() {
        TimetableAndFloorActivity a = timetableAndFloor();
        APPSuggestLayout suggest = view(a, "layout_suggest");
        ListView list = view(suggest, "listview");
        view(suggest, "layout_tab_rosen").performClick();
        waitFor("the agencies", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("[[Kansai Railway], [Kansai Bus]]", rows(list).toString());
        list.performItemClick(null, 1, 1);
        waitFor("the lines", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("[[Kiyomizu-michi Line]]", rows(list).toString());
        view(suggest, "layout_rosen_header_back").performClick();
        list.performItemClick(null, 0, 0);
        waitFor("the lines", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("[[Keihanshin Line], [Osaka Loop Line], [Nara Line]]", rows(list).toString());
        list.performItemClick(null, 0, 0);
        waitFor("the stations", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof JDSSuggestAPIData);
        assertEquals(a.getString(jp.draralor.kikaku.jorudanstyle.R.string.station_bus_select), texts(view(suggest, "textview_rosen_header_title")).replaceAll("[\\[\\]]", ""));
        List<String> stations = rows(list);
        assertEquals(3, stations.size());
        assertEquals("[S][Umeda][梅田][時刻表＆構内図]", stations.get(1));

        // the station's timetable-and-floor button
        view(list.getAdapter().getView(1, null, list), "textview_accessory_timetable_floor").performClick();
        Intent next;
        boolean page = false;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            page |= APPWebViewTimetableActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertEquals(true, page);
    }

    static JDSNorikaeHistoryData station(String name, String nr) {
        JDSNorikaeHistoryData d = new JDSNorikaeHistoryData();
        d.mName = name;
        d.mNameForRouteSearch = nr;
        d.mLatLng = new WGSLatLon(34.7, 135.5);
        d.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
        return d;
    }

    @Test
    public void theHistoryKeepsTheNewestFirstOnceEachAndShowsInTheSuggestions() {
        Context c = RuntimeEnvironment.getApplication();
        String lang = CommonUtil.getRequestLanguageId();
        JDSNorikaeHistoryDataManager history = JDSNorikaeHistoryDataManager.getInstance();
        for (int i = 0; i < 25; i++) {
            history.DataAdd(c, lang, station("S" + i, "S" + i + "(関西鉄道)"));
        }
        assertEquals(20, history.Data(c, lang).size());
        history.DataAdd(c, lang, station("Umeda", "梅田(関西鉄道)"));
        history.DataAdd(c, lang, station("Kyoto", "京都(関西鉄道)"));
        history.DataAdd(c, lang, station("Umeda", "梅田(関西鉄道)"));
        List<JDSNorikaeHistoryData> kept = history.Data(c, lang);
        assertEquals(20, kept.size());
        assertEquals("Umeda", kept.get(0).mName);
        assertEquals("Kyoto", kept.get(1).mName);
        assertEquals("梅田(関西鉄道)", kept.get(0).mNameForRouteSearch);
        assertEquals(NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION, kept.get(0).mItemType);

        APPSuggestLayout suggest = view(timetableAndFloor(), "layout_suggest");
        ListView list = view(suggest, "listview");
        waitFor("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        assertEquals("[S][Umeda][梅田(関西鉄道)][時刻表＆構内図]", texts(list.getAdapter().getView(0, null, list)));
    }
}
