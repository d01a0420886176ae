package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.texts;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class NorikaeTimetableDirectionDialogFragmentTest {

    /** A tap on a button of the facility map's open info window, where the map shows it. */
    static void tapInfoWindow(JDSLandmarkMapActivity a, String button) {
        MySupportMapFragment fragment = (MySupportMapFragment) a.getSupportFragmentManager().findFragmentById(id("fragment_detail_map"));
        GoogleMap map = fragment.getGoogleMap();
        View window = map.getInfoWindowView();
        Point p = map.getProjection().toScreenLocation(map.getInfoWindowMarker().getPosition());
        Rect r = new Rect();
        view(window, button).getGlobalVisibleRect(r);
        float x = p.x - window.getWidth() / 2f + r.centerX();
        float y = p.y - ImageUtil.ImageGetSize(a, R.drawable.marker_green).y - window.getHeight() + r.centerY();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            fragment.mMapWrapperLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        idle(200);
    }

    @Test
    public void aStationsTimetableGoesByDirectionAndDayType() {
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        ViewPager pager = view(root, "viewpager");
        view(root, "layout_menu1").performClick();
        WebView web = web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, 0).getView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://LandmarkMap");
        JDSLandmarkMapActivity a = (JDSLandmarkMapActivity) open(shadowOf(root).getNextStartedActivity());
        GoogleMap map = ((MySupportMapFragment) a.getSupportFragmentManager().findFragmentById(id("fragment_detail_map"))).getGoogleMap();
        waitFor("the stations", () -> map.getMarkers().stream().anyMatch(m -> "梅田(関西鉄道)".equals(m.getTitle())));
        idle(500);
        map.clickMarker(map.getMarkers().stream().filter(m -> "梅田(関西鉄道)".equals(m.getTitle())).findFirst().get());
        waitFor("the info window", () -> map.getInfoWindowMarker() != null);
        tapInfoWindow(a, "button_detail");
        waitFor("the directions", () -> a.getSupportFragmentManager().findFragmentByTag("timetable_direction") != null);
        NorikaeTimetableDirectionDialogFragment directions = (NorikaeTimetableDirectionDialogFragment) a.getSupportFragmentManager().findFragmentByTag("timetable_direction");
        ListView list = directions.getDialog().findViewById(id("listview"));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("[京阪神線\n(京都方面)]", texts(list.getAdapter().getView(1, null, list)));

        // Saturday's trains: every 12 minutes on this line, Umeda 05:25 to 00:05
        Object shown = list.getAdapter().getItem(1);
        directions.getDialog().findViewById(id("radiobutton_saturday")).performClick();
        assertEquals(CommonUtil.DayType.Saturday, CommonUtil.getDayType((Calendar) directions.getArguments().getSerializable("CALENDAR2")));
        if (CommonUtil.getDayType(Calendar.getInstance()) != CommonUtil.DayType.Saturday) {
            waitFor("Saturday's timetable", () -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(1) != shown);
        }
        list.performItemClick(null, 1, 1);
        idle(10);
        NorikaeTimetableDialogFragment timetable = (NorikaeTimetableDialogFragment) a.getSupportFragmentManager().findFragmentByTag("timetable");
        ListView trains = timetable.getDialog().findViewById(id("listview"));
        assertEquals(94 + 20, trains.getAdapter().getCount());
        assertEquals("[05:25][[Kyoto]普通 京阪神線]", texts(view(trains.getAdapter().getView(1, null, trains), "id_row")));
    }

    /** Umeda's departures towards Kyoto on a date: the timetable of its day type. */
    static int towardsKyoto(int year, int month, int day) {
        DiagramDataLoader loader = new DiagramDataLoader();
        loader.mFromEkiName = "梅田(関西鉄道)";
        loader.mKeyTime = Calendar.getInstance();
        loader.mKeyTime.set(year, month - 1, day, 12, 0);
        ArrayList<ArrayList<DiagramDataTotal>> result = new ArrayList<>();
        loader.listener = (list, name, time) -> result.add(list);
        loader.loadAsync(org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get(),
                DiagramDataLoader.APIType.GetDiagramForStation);
        waitFor("the timetable", () -> !result.isEmpty());
        for (DiagramDataTotal total : result.get(0)) {
            if (DiagramDataLoader.getGroupName(total).equals("京阪神線(京都方面)")) {
                return total.dataList.size();
            }
        }
        return 0;
    }

    @Test
    public void theTimetableFollowsTheDayTypeOfTheDate() {
        server();
        assertEquals(113, towardsKyoto(2025, 9, 22)); // Monday
        assertEquals(75, towardsKyoto(2025, 9, 23));  // Tuesday, Autumnal Equinox Day
        assertEquals(94, towardsKyoto(2025, 9, 27));  // Saturday
        assertEquals(75, towardsKyoto(2025, 9, 28));  // Sunday
        assertEquals(75, towardsKyoto(2025, 5, 6));   // Tuesday, substitute holiday for Sunday 5 May

        // a holiday's timetable is shown as the holiday one
        android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        Calendar holiday = Calendar.getInstance();
        holiday.set(2025, Calendar.SEPTEMBER, 23, 12, 0);
        NorikaeTimetableDirectionDialogFragment.show(host, "梅田(関西鉄道)", holiday, holiday, new ArrayList<>());
        idle(10);
        android.app.Dialog dialog = ((NorikaeTimetableDirectionDialogFragment) host.getSupportFragmentManager().findFragmentByTag("timetable_direction")).getDialog();
        assertEquals(id("radiobutton_holiday"), ((android.widget.RadioGroup) dialog.findViewById(id("radio_group"))).getCheckedRadioButtonId());
    }
}
