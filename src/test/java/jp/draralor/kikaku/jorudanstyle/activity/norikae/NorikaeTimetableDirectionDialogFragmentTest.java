/*
 * Covers station timetables: opening the direction list from a station's info window on the
 * facility map, switching it to Saturday, and opening that direction's train list. It also loads
 * Umeda's departures towards Kyoto for dates of each day type through DiagramDataLoader, and opens
 * the direction dialog on a holiday to check which day button it selects. The counts 113, 94 and
 * 75 stand for weekday, Saturday and Sunday-or-holiday data from the local server; the first
 * test's train list relies on the same Saturday figure of 94.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;

@RunWith(RobolectricTestRunner.class)
public class NorikaeTimetableDirectionDialogFragmentTest {

    @Test
    public void aStationsTimetableGoesByDirectionAndDayType() {
        JDSLandmarkMapActivity a = fromMenu1("jstyle://LandmarkMap");
        GoogleMap map = map(a, "fragment_detail_map");
        // a tap while the map reloads its markers opens nothing: the user taps again
        int[] waited = {0};
        waitFor("the info window", () -> {
            // The click repeats on polls 0, 50, 100 and so on, which gives the map time to reload
            // its markers between taps without flooding it with clicks.
            if (waited[0]++ % 50 == 0) {
                map.getMarkers().stream().filter(m -> "梅田(関西鉄道)".equals(m.getTitle())).findFirst().ifPresent(map::clickMarker);
            }
            return map.getInfoWindowMarker() != null;
        });
        // The icon height comes from the green marker drawable, because the info window's buttons
        // are found relative to the icon they sit above.
        tapInfoWindow(a, "fragment_detail_map", ImageUtil.ImageGetSize(a, R.drawable.marker_green).y, "button_detail");
        waitFor("the directions", () -> a.getSupportFragmentManager().findFragmentByTag("timetable_direction") != null);
        NorikaeTimetableDirectionDialogFragment directions = (NorikaeTimetableDirectionDialogFragment) a.getSupportFragmentManager().findFragmentByTag("timetable_direction");
        ListView list = directions.getDialog().findViewById(id("listview"));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("[京阪神線\n(京都方面)]", row(list, 1));

        // Saturday's trains: every 12 minutes, Umeda 05:25 to 00:05
        Object shown = list.getAdapter().getItem(1);
        directions.getDialog().findViewById(id("radiobutton_saturday")).performClick();
        // The Saturday button must turn the dialog's CALENDAR2 argument into a Saturday date.
        assertEquals(CommonUtil.DayType.Saturday, CommonUtil.getDayType((Calendar) directions.getArguments().getSerializable("CALENDAR2")));
        // When the test runs on a Saturday the data may not reload at all, so the wait runs only
        // on other days.
        if (CommonUtil.getDayType(Calendar.getInstance()) != CommonUtil.DayType.Saturday) {
            waitFor("Saturday's timetable", () -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(1) != shown);
        }
        list.performItemClick(null, 1, 1);
        idle(10);
        NorikaeTimetableDialogFragment timetable = (NorikaeTimetableDialogFragment) a.getSupportFragmentManager().findFragmentByTag("timetable");
        ListView trains = timetable.getDialog().findViewById(id("listview"));
        // 94 is the Saturday departure count that towardsKyoto also reports; the other 20 rows
        // belong to the list but are not departures.
        assertEquals(94 + 20, trains.getAdapter().getCount());
        // Row 1 is read through its id_row child and holds the first train, 05:25, the start time
        // given in the comment above.
        assertEquals("[05:25][[Kyoto]普通 京阪神線]", texts(view(trains.getAdapter().getView(1, null, trains), "id_row")));
    }

    /** Umeda's departures towards Kyoto on a date. */
    static int towardsKyoto(FragmentActivity host, int year, int month, int day) {
        DiagramDataLoader loader = new DiagramDataLoader();
        loader.mFromEkiName = "梅田(関西鉄道)";
        loader.mKeyTime = Calendar.getInstance();
        // The month argument is 1-based, so it is reduced by one for Calendar; the time is noon on
        // that date.
        loader.mKeyTime.set(year, month - 1, day, 12, 0);
        ArrayList<ArrayList<DiagramDataTotal>> result = new ArrayList<>();
        // The listener records each loaded group list, and the first result is the one counted.
        loader.listener = (list, name, time) -> result.add(list);
        loader.loadAsync(host, DiagramDataLoader.APIType.GetDiagramForStation);
        waitFor("the timetable", () -> !result.isEmpty());
        // The group name here has no line break, while the dialog's row shows the same name split
        // onto two lines. get() throws if the server sends no Kyoto-bound group.
        return result.get(0).stream().filter(t -> DiagramDataLoader.getGroupName(t).equals("京阪神線(京都方面)")).findFirst().get().dataList.size();
    }

    @Test
    public void theTimetableFollowsTheDayTypeOfTheDate() {
        server();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals(113, towardsKyoto(host, 2025, 9, 22)); // Monday
        // The holiday count equals Sunday's, 75, while a plain Monday gives 113, so holidays are
        // served Sunday's timetable.
        assertEquals(75, towardsKyoto(host, 2025, 9, 23));  // Tuesday, Autumnal Equinox Day
        assertEquals(94, towardsKyoto(host, 2025, 9, 27));  // Saturday
        assertEquals(75, towardsKyoto(host, 2025, 9, 28));  // Sunday
        // A substitute holiday on a Tuesday must also give Sunday's count.
        assertEquals(75, towardsKyoto(host, 2025, 5, 6));   // Tuesday, substitute holiday for Sunday 5 May

        // a holiday's timetable is shown as the holiday one
        Calendar holiday = Calendar.getInstance();
        holiday.set(2025, Calendar.SEPTEMBER, 23, 12, 0);
        // The same holiday calendar is passed as both date arguments, so the dialog starts on that
        // date.
        NorikaeTimetableDirectionDialogFragment.show(host, "梅田(関西鉄道)", holiday, holiday, new ArrayList<>());
        idle(10);
        RadioGroup days = ((NorikaeTimetableDirectionDialogFragment) host.getSupportFragmentManager().findFragmentByTag("timetable_direction")).getDialog().findViewById(id("radio_group"));
        assertEquals(id("radiobutton_holiday"), days.getCheckedRadioButtonId());
    }
}
