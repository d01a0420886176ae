package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.routeIntent;
import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.text;
import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.texts;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

@RunWith(RobolectricTestRunner.class)
public class NorikaeDetailActivity2Test {

    @Test
    public void theDetailShowsEachRouteWithItsLegsAndALegsTimetable() {
        server();
        NorikaeMapActivity map = (NorikaeMapActivity) open(routeIntent(NorikaeMapActivity.class,
                "梅田(関西鉄道)", "34.7025,135.4959", "奈良(関西鉄道)", "34.6851,135.805", TimeType.DEPARTING, 8));
        waitFor("the routes", () -> text(map, "TextViewTitle").length() > 0);
        view(map, "imageButtonNorikaeDetail").performClick();
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        NorikaeDetailActivity2 detail = (NorikaeDetailActivity2) open(request.intent);
        waitFor("the routes", () -> view(detail, "frame1").getVisibility() == View.VISIBLE);
        assertEquals("08:10 -> 09:13 (63分)", text(detail, "texttop1"));
        assertEquals("800円 乗換1回", text(detail, "textbottom1"));
        assertEquals("08:28 -> 09:28 (60分)", text(detail, "texttop2"));
        assertEquals(View.VISIBLE, view(detail, "frame3").getVisibility());
        assertEquals(View.GONE, view(detail, "frame4").getVisibility());
        assertEquals(View.VISIBLE, view(detail, "imageViewKtpIcon1").getVisibility());

        ListView legs = view(detail, "listview1");
        assertEquals("[08:10][梅田(関西鉄道)]", texts(legs.getAdapter().getView(0, null, legs)));
        assertEquals("[18分][大阪環状線][230円]", texts(legs.getAdapter().getView(1, null, legs)));
        assertEquals("[08:28\n08:35][難波(関西鉄道)]", texts(legs.getAdapter().getView(2, null, legs)));
        assertEquals("[570円]", texts(view(legs.getAdapter().getView(3, null, legs), "norikae_detail_list_item_yen")));
        assertEquals("[09:13][奈良(関西鉄道)]", texts(legs.getAdapter().getView(4, null, legs)));

        // a station's link to its page, from the company links
        TextView umeda = view(legs.getAdapter().getView(0, null, legs), "textview_name");
        ClickableSpan[] links = ((Spanned) umeda.getText()).getSpans(0, umeda.length(), ClickableSpan.class);
        links[0].onClick(umeda);
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().contains("web/station_info?lang="));

        // a ride's timetable: the trains from Umeda to Namba that day
        legs.performItemClick(legs.getAdapter().getView(1, null, legs), 1, 1);
        waitFor("the timetable", () -> detail.getSupportFragmentManager().findFragmentByTag("timetable") != null);
        NorikaeTimetableDialogFragment timetable = (NorikaeTimetableDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("timetable");
        ListView trains = timetable.getDialog().findViewById(id("listview"));
        assertEquals("梅田(関西鉄道)～難波(関西鉄道)", ((TextView) timetable.getDialog().findViewById(id("textview_title"))).getText().toString());
        assertEquals("[5]", texts(view(trains.getAdapter().getView(0, null, trains), "id_section")));
        assertEquals("[05:10 - 05:28][[難波]普通 大阪環状線]", texts(view(trains.getAdapter().getView(1, null, trains), "id_row")));
        assertEquals(187 + 19, trains.getAdapter().getCount());

        view(detail, "button2_left").performClick();
        assertEquals(View.GONE, legs.getVisibility());
        assertEquals(View.VISIBLE, view(detail, "listview2").getVisibility());
        view(detail, "button_global_back").performClick();
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("NUM", -1));
    }

    /** The classic detail screen, which the map's detail button opens when the build has no second detail. */
    @Test
    public void theClassicDetailStepsThroughTheRoutes() {
        server();
        NorikaeMapActivity map = (NorikaeMapActivity) open(routeIntent(NorikaeMapActivity.class,
                "梅田(関西鉄道)", "34.7025,135.4959", "奈良(関西鉄道)", "34.6851,135.805", TimeType.DEPARTING, 8));
        waitFor("the routes", () -> text(map, "TextViewTitle").length() > 0);
        view(map, "imageButtonNorikaeDetail").performClick();
        NorikaeDetailActivity detail = (NorikaeDetailActivity) open(shadowOf(map).getNextStartedActivityForResult().intent
                .setClass(map, NorikaeDetailActivity.class));
        waitFor("the route", () -> text(detail, "labelNorikaeTime").length() > 0);
        assertEquals("08:10 -> 09:13 (63分)", text(detail, "labelNorikaeTime"));
        ListView legs = view(detail, "norikae_detail_list_view");
        assertEquals("[38分][奈良線\n（一部パス利用可能区間）][570円]", texts(legs.getAdapter().getView(3, null, legs)));
        view(detail, "imageButtonNorikaeNext").performClick();
        waitFor("the next route", () -> text(detail, "labelNorikaeTime").startsWith("08:28"));
        view(detail, "button_global_back").performClick();
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("NUM", -1));
    }
}
