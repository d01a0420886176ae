/*
 * Checks the two flyer list screens and the job list against the local server. Each list shows its
 * newest item first, and a tapped row opens the matching detail. The details show their text,
 * their image request and their related spots, shops or events. start() starts the server before
 * each screen, so every activity reads the same fixtures.
 */
package jp.draralor.kikaku.jorudanstyle.activity.flayer;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsData;
import jp.draralor.kikaku.jorudanstyle.activity.recruit.RecruitActivity;
import jp.draralor.kikaku.jorudanstyle.activity.recruit.RecruitDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseData;

@RunWith(RobolectricTestRunner.class)
public class FlayerActivityTest {

    /**
     * Starts the local server, then opens the screen with an explicit intent and no extras.
     */
    static <T extends Activity> T start(Class<T> cls) {
        server();
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @Test
    public void flyersAndJobsListNewestFirstAndOpenTheirDetails() {
        FlayerActivity flyers = start(FlayerActivity.class);
        ListView rows = list(flyers, "listview");
        // "New year sale" at row 0 and "Year-end sale" at row 1 together show the newest-first
        // order.
        assertEquals("New year sale", ((InfoBaseData) rows.getAdapter().getItem(0)).Title);
        FlayerDetailActivity flyer = (FlayerDetailActivity) open(tap(flyers, rows, 1));
        assertEquals("Year-end sale", text(flyer, "InfoDetailTitle"));
        assertEquals("Ten percent off everything.", text(flyer, "InfoDetailMsg"));
        assertEquals(flyer.getString(R.string.flayer_title), text(flyer, "TextView01"));
        // The detail's image is fetched with a hash parameter tied to the flyer, and the server's
        // request log records it.
        assertTrue(server().requests("/api/image").stream().anyMatch(r -> "img_fl0001".equals(r.param("hash"))));
        assertEquals(1, list(flyer, "connect_landmark_view").getAdapter().getCount());
        assertEquals(ShopDetailActivity.class.getName(), tap(flyer, list(flyer, "connect_shop_view"), 0).getComponent().getClassName());

        // The job list reuses the flyer layout ids ("listview", "TextView01"), so only its title
        // string tells the two screens apart.
        RecruitActivity jobs = start(RecruitActivity.class);
        assertEquals(jobs.getString(R.string.recruit_title), ((TextView) view(jobs, "TextView01")).getText().toString());
        Intent next = tap(jobs, list(jobs, "listview"), 0);
        assertEquals(RecruitDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Shop staff wanted", text(open(next), "InfoDetailTitle"));
    }

    @Test
    public void newsFormatFlyersListNewestFirstAndTheDetailShowsItsSpotAndEvent() {
        Flyer2Activity flyers = start(Flyer2Activity.class);
        ListView rows = list(flyers, "list_view");
        // This screen's rows are news items, read through their mTitle field.
        assertEquals("Umeda winter fair", ((NewsData) rows.getAdapter().getItem(0)).mTitle);
        assertEquals(2, rows.getAdapter().getCount());
        Intent next = tap(flyers, rows, 0);
        // The detail is addressed by the ITEM_ID extra alone.
        assertEquals("FY0001", next.getStringExtra("ITEM_ID"));
        Flyer2DetailActivity flyer = (Flyer2DetailActivity) open(next);
        assertEquals("Umeda winter fair", text(flyer, "textview_detail_title"));
        assertEquals("Umeda Sky Building", ((jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData)
                list(flyer, "connect_landmark_view").getAdapter().getItem(0)).Title);
        assertEquals(EventDetailActivity.class.getName(), tap(flyer, list(flyer, "connect_event_view"), 0).getComponent().getClassName());

        // With the flyer request failing, a freshly started list shows the network error as a
        // toast; the earlier activity only supplies the string.
        failing("/api/flyer2", () -> {
            start(Flyer2Activity.class);
            assertEquals(flyers.getString(R.string.err_msg_network_error), toast());
        });
    }
}
