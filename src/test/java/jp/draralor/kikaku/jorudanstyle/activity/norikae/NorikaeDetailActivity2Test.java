/*
 * Opens the route detail screens from the route map's detail button for a fixed search from Umeda
 * to Nara departing at 08:00. It checks how each route is summarized and split into legs. Every
 * character of a station name must carry one link span that opens the station page. Tapping a ride
 * leg opens a timetable dialog for that section, and switching routes and then going back returns
 * a route number in the result. The second test sends the same intent to the classic detail screen
 * and steps to the next route.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

@RunWith(RobolectricTestRunner.class)
public class NorikaeDetailActivity2Test {

    /** The intent of the route map's detail button, Umeda to Nara at 08:00. */
    static Intent detailIntent() {
        // The server must be running before the map opens, because the map asks it for routes.
        server();
        NorikaeMapActivity map = (NorikaeMapActivity) open(routeIntent(NorikaeMapActivity.class,
                "梅田(関西鉄道)", "34.7025,135.4959", "奈良(関西鉄道)", "34.6851,135.805", TimeType.DEPARTING, 8));
        waitFor("the routes", () -> text(map, "TextViewTitle").length() > 0);
        view(map, "imageButtonNorikaeDetail").performClick();
        // The map starts the detail for a result, so the intent is read from
        // getNextStartedActivityForResult; the detail's result later carries NUM.
        return shadowOf(map).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theDetailShowsEachRouteWithItsLegsAndALegsTimetable() {
        NorikaeDetailActivity2 detail = (NorikaeDetailActivity2) open(detailIntent());
        waitFor("the routes", () -> view(detail, "frame1").getVisibility() == View.VISIBLE);
        assertEquals("08:10 -> 09:13 (63分)", text(detail, "texttop1"));
        assertEquals("800円 乗換1回", text(detail, "textbottom1"));
        // Frame 3 shows and frame 4 is hidden, so the summary boxes stop at the third route.
        assertEquals(View.VISIBLE + " " + View.GONE, view(detail, "frame3").getVisibility() + " " + view(detail, "frame4").getVisibility());
        assertEquals(View.VISIBLE, view(detail, "imageViewKtpIcon1").getVisibility());

        ListView legs = view(detail, "listview1");
        // Station rows sit at even indexes and rides at odd ones; the transfer station at index 2
        // shows arrival 08:28 and departure 08:35.
        assertEquals("[08:10][梅田(関西鉄道)]", row(legs, 0));
        assertEquals("[18分][大阪環状線][230円]", row(legs, 1));
        assertEquals("[08:28\n08:35][難波(関西鉄道)]", row(legs, 2));
        // Row 3 is the second ride; only its fare text is checked.
        assertEquals("[570円]", texts(view(legs.getAdapter().getView(3, null, legs), "norikae_detail_list_item_yen")));
        assertEquals("[09:13][奈良(関西鉄道)]", row(legs, 4));

        // a station's link to its page, from the company links, wherever the name is tapped
        TextView umeda = view(legs.getAdapter().getView(0, null, legs), "textview_name");
        // Probing each character position makes sure the whole name is covered, with exactly one
        // span at each spot.
        for (int i = 0; i < "梅田".length(); i++) {
            ClickableSpan[] tapped = ((Spanned) umeda.getText()).getSpans(i, i, ClickableSpan.class);
            assertEquals(1, tapped.length);
            tapped[0].onClick(umeda);
            // Each tap must start an activity whose data carries the name parameter; a tap that
            // started nothing would fail here on a null intent.
            assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().contains("&name=%E6%A2%85%E7%94%B0%28"));
        }

        // a ride's timetable: the trains from Umeda to Namba that day, every 6 minutes from 05:10
        legs.performItemClick(null, 1, 1);
        waitFor("the timetable", () -> detail.getSupportFragmentManager().findFragmentByTag("timetable") != null);
        NorikaeTimetableDialogFragment timetable = (NorikaeTimetableDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("timetable");
        ListView trains = timetable.getDialog().findViewById(id("listview"));
        assertEquals("梅田(関西鉄道)～難波(関西鉄道)", ((TextView) timetable.getDialog().findViewById(id("textview_title"))).getText().toString());
        assertEquals("[5][05:10 - 05:28][[難波]普通 大阪環状線]", row(trains, 0) + texts(view(trains.getAdapter().getView(1, null, trains), "id_row")));
        // 187 trains from 05:10 to 23:46 at 6-minute steps (186 × 6 = 1116 minutes), plus 19 hour
        // header rows for hours 5 through 23; row 0 is the header for hour 5.
        assertEquals(187 + 19, trains.getAdapter().getCount());

        // button2_left switches to the second route's list and hides the first.
        view(detail, "button2_left").performClick();
        assertEquals(View.GONE, legs.getVisibility());
        assertEquals(View.VISIBLE, view(detail, "listview2").getVisibility());
        view(detail, "button_global_back").performClick();
        // NUM 1 reflects the switch to the second route before backing out.
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("NUM", -1));
    }

    /** The classic detail screen, which the map's detail button opens in builds without the second one. */
    @Test
    public void theClassicDetailStepsThroughTheRoutes() {
        Intent intent = detailIntent();
        // Only the class is replaced, so the extras the map put on the intent are kept.
        NorikaeDetailActivity detail = (NorikaeDetailActivity) open(intent.setClassName(intent.getComponent().getPackageName(), NorikaeDetailActivity.class.getName()));
        waitFor("the route", () -> text(detail, "labelNorikaeTime").length() > 0);
        assertEquals("08:10 -> 09:13 (63分)", text(detail, "labelNorikaeTime"));
        // In the classic list, row 3 is the second ride, with its pass note on a second line.
        assertEquals("[38分][奈良線\n（一部パス利用可能区間）][570円]", row(view(detail, "norikae_detail_list_view"), 3));
        view(detail, "imageButtonNorikaeNext").performClick();
        waitFor("the next route", () -> text(detail, "labelNorikaeTime").startsWith("08:28"));
        view(detail, "button_global_back").performClick();
        // The classic screen also returns NUM 1 after one step forward from the first route.
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("NUM", -1));
    }
}
