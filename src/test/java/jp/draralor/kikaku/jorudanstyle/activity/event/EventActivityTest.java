/*
 * Drives the event screens through Robolectric against the local server: the calendar's per-day
 * counts, the day and month lists it starts, an event's detail with its related spots and shops,
 * and the loader behind them. The calendar helpers turn a date into grid view ids. loaded() must
 * follow every month change, because the counts are read from views that fill in only after the
 * month loads. The loader test calls EventDataLoader directly and changes its range, area filter,
 * limit and item ids between calls on one instance.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.selravo.thru.kansai.activity.root.APPRootActivityParameterManager;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    /**
     * Midnight of a date given with a 1-based month. clear() zeroes every time field, so the value
     * compares equal to the day instants the activity puts in its EVENT_FROM and EVENT_TO extras.
     */
    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c;
    }

    /** The grid cell of a day of the shown month ("CalBtn", "CalEventNum"). */
    private static <T extends View> T cell(EventActivity a, String kind, Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Grid cells are numbered from 1 at the Sunday that opens the first week, so the index is
        // the weekday offset of the 1st plus the day. A month whose 1st is a Monday (DAY_OF_WEEK
        // 2) puts its 3rd at 2 - 1 + 3 = 4, which is id "CalBtn04".
        int i = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH);
        return view(a, String.format("%s%02d", kind, i));
    }

    /**
     * Text of a day's count cell, such as "(3)" for three events.
     */
    private static String count(EventActivity a, Calendar day) {
        return ((TextView) cell(a, "CalEventNum", day)).getText().toString();
    }

    /**
     * Same count, for a day of the month the first test pages to.
     */
    private static String count(EventActivity a, int d) {
        return count(a, day(2027, 2, d));
    }

    private static void loaded() {
        // Blocks until the latest dialog is no longer showing; every read of the grid comes after
        // this call.
        waitFor("the month", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCalendarCountsEventsPerDayAndOpensADayTheMonthAndAnEvent() {
        EventActivity a = (EventActivity) open(follow(start(), 2, "jstyle://Event"));
        ListView next = list(a, "event_new_2line_list_view");
        // The list of upcoming events is checked before waiting for the calendar, so this check
        // does not depend on the month load.
        assertEquals("EV0001", ((EventData) next.getAdapter().getItem(0)).ItemId);
        loaded();
        Calendar now = Calendar.getInstance();
        // Month distance to the target month, each month counted as year * 12 + 0-based month. A
        // target eight months ahead gives 8 next clicks, one month behind gives -1 and one
        // previous click, and zero skips the loop.
        int months = 2027 * 12 + 1 - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        // Stepping by the sign lets i also reach a negative value of months; each click needs its
        // own loaded() before the next.
        for (int i = 0; i != months; i += Integer.signum(months)) {
            view(a, months > 0 ? "next_month_button" : "prev_month_button").performClick();
            loaded();
        }
        assertEquals("2027/02", ((TextView) view(a, "month_event_button")).getText().toString());
        assertEquals("(3)", count(a, 1));
        // The four events on this day come back below as the four rows of its day list.
        assertEquals("(4)", count(a, 3));
        assertEquals("(3)", count(a, 7));
        assertEquals("(2)", count(a, 8));
        // The count for a late day of the previous month is checked there, then the calendar
        // returns, so the day cells below belong to the target month again.
        view(a, "prev_month_button").performClick();
        loaded();
        assertEquals("2027/01", ((TextView) view(a, "month_event_button")).getText().toString());
        assertEquals("(2)", count(a, day(2027, 1, 29)));
        view(a, "next_month_button").performClick();
        loaded();

        cell(a, "CalBtn", day(2027, 2, 3)).performClick();
        // A day cell starts the list with both ends of the span set to that day's midnight.
        Intent dayList = shadowOf(a).getNextStartedActivity();
        assertEquals(day(2027, 2, 3).getTimeInMillis(), dayList.getLongExtra("EVENT_FROM", 0));
        assertEquals(day(2027, 2, 3).getTimeInMillis(), dayList.getLongExtra("EVENT_TO", 0));
        EventListActivity list = (EventListActivity) open(dayList);
        assertEquals(CalendarUtil.string(list, day(2027, 2, 3)), text(list, "EventListSpan"));
        ListView rows = list(list, "event_list_view");
        assertEquals(4, rows.getAdapter().getCount());

        // The month button is pressed on the calendar activity, which is still alive after the day
        // list was opened.
        view(a, "month_event_button").performClick();
        EventListActivity month = (EventListActivity) open(shadowOf(a).getNextStartedActivity());
        assertEquals(4, list(month, "event_list_view").getAdapter().getCount());

        // Row 1 of the day list, not row 0, is the event whose detail is checked.
        Intent detail = tap(list, rows, 1);
        assertEquals("EV0004", detail.getStringExtra("ITEM_ID"));
        EventDetailActivity d = (EventDetailActivity) open(detail);
        assertEquals("Kobe festival of lights", text(d, "InfoDetailTitle"));
        assertEquals("Free", text(d, "TextViewAddmission"));
        assertEquals("Cancelled in rain", text(d, "TextViewMemo"));
        assertEquals(View.GONE, view(d, "TableRow3").getVisibility());
        ListView spots = list(d, "connect_landmark_view");
        assertEquals(2, spots.getAdapter().getCount());
        ListView shops = list(d, "connect_shop_view");
        assertEquals(ShopDetailActivity.class.getName(), tap(d, shops, 0).getComponent().getClassName());
        // The map button closes the detail and hands the first related spot's id to the root
        // screen through the shared parameter manager.
        view(d, "button_map2").performClick();
        assertTrue(d.isFinishing());
        assertEquals(((LandmarkData) spots.getAdapter().getItem(0)).ItemId, APPRootActivityParameterManager.getInstance().ItemID());
    }

    @Test
    public void anEventWithoutRelationsMapsItsOwnPlaceAndAFailingShopLeavesTheSpots() {
        server();
        // EV0005 has no related spots or shops; its route button still finishes the detail and
        // flags a point marker for the root screen.
        Intent ev5 = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("ITEM_ID", "EV0005");
        EventDetailActivity alone = open(EventDetailActivity.class, ev5);
        assertEquals("Arima hot spring festival", text(alone, "InfoDetailTitle"));
        view(alone, "button_route2").performClick();
        assertTrue(alone.isFinishing());
        assertTrue(APPRootActivityParameterManager.getInstance().IsChangedPointMarker());

        // With only the shop request failing, the related spots still load, and the shop list is
        // hidden instead of shown empty.
        failing("/api/shop", () -> {
            EventDetailActivity d = open(EventDetailActivity.class, new Intent(ev5).putExtra("ITEM_ID", "EV0004"));
            assertEquals(2, list(d, "connect_landmark_view").getAdapter().getCount());
            assertEquals(View.GONE, view(d, "connect_shop_view").getVisibility());
        });
    }

    /**
     * Loads synchronously and returns the ids in result order, passing a null result through; each
     * event's start must sit at midnight.
     */
    private static List<String> ids(EventDataLoader l) {
        List<EventData> list = l.doLoadEvent(RuntimeEnvironment.getApplication());
        if (list == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (EventData e : list) {
            ids.add(e.ItemId);
            assertEquals(0, e.StartDate.get(Calendar.HOUR_OF_DAY));
        }
        return ids;
    }

    @Test
    public void theLoaderAsksForWholeDaysAreasIdsAndLimits() {
        server();
        EventDataLoader l = new EventDataLoader();
        // A 21:00 time on the range bounds must not narrow the day, because the loader asks for
        // whole days.
        Calendar evening = day(2027, 2, 7);
        evening.set(Calendar.HOUR_OF_DAY, 21);
        l.setFromTo(evening, evening);
        assertEquals(List.of("EV0001", "EV0004", "EV0003"), ids(l));
        l.setFromTo(day(2027, 2, 8), day(2027, 2, 8));
        assertEquals(List.of("EV0001", "EV0003"), ids(l));
        l.setFromTo(day(2027, 1, 1), day(2027, 3, 31));
        // Areas are given as one comma-separated string, and the range from the previous call
        // stays in place.
        l.setAreaFilter("AREA003,AREA004");
        assertEquals(List.of("EV0004", "EV0003", "EV0005"), ids(l));
        // The limit keeps the first of the events the same query returned before.
        l.setLimit(1);
        assertEquals(List.of("EV0004"), ids(l));

        EventDataLoader byId = new EventDataLoader();
        // The ids come back in the loader's order, not in the requested order.
        byId.setItemId("EV0005,EV0002");
        assertEquals(List.of("EV0002", "EV0005"), ids(byId));
        byId.setItemId("EV9999");
        // An unknown id yields an empty list, while a failing request yields null.
        assertEquals(List.of(), ids(byId));
        failing("/api/event", () -> assertNull(ids(byId)));
    }
}
