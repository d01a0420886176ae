/*
 * Robolectric tests of the disaster information screens against the local test server. The first
 * test goes from the notice through the list, a detail with its linked spots, and the traffic
 * links. The second covers the area choice, the star and keyword filters, the once-a-minute
 * reload, the no-contents toast and the network-error toast. reload decides a load is finished by
 * counting server requests, then waiting for AsyncTask work to end and for any dialog to close.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;

@RunWith(RobolectricTestRunner.class)
public class DisasterInfoActivityTest {

    /** The titles of the rows a list shows now. */
    static String titles(ListView rows) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is read as DisasterInfoData and its itemName joined with ", ", so an empty
            // list yields "".
            b.append(b.length() == 0 ? "" : ", ").append(((DisasterInfoData) rows.getAdapter().getItem(i)).itemName);
        }
        return b.toString();
    }

    /** Runs an action and waits until the list has been answered again. */
    static String reload(DisasterInfoActivity a, Runnable action) {
        // Counting requests before the action lets the wait below tell a new load from the one
        // already answered.
        int before = server().requests("/api/disasterinfo").size();
        action.run();
        waitFor("the reload", () -> server().requests("/api/disasterinfo").size() > before);
        // a keyword reload shows no dialog: wait for its task to end
        waitFor("the load", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle(100);
        // Waiting for the latest dialog to close means the adapter has been replaced before the
        // titles are read.
        waitFor("the list", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return titles(view(a, "listview"));
    }

    @Test
    public void theNoticeOpensTheListOfTheFirstAreaWhoseRowsOpenTheDetailAndItsSpots() {
        // start() leaves the root with its survey and login screens consumed, so the next started
        // activity is the notice.
        APPRootActivity root = start();
        root.startActivity(DisasterInfoNoticeActivity.class, true);
        DisasterInfoNoticeActivity notice = (DisasterInfoNoticeActivity) open(shadowOf(root).getNextStartedActivity());
        view(notice, "button").performClick();
        DisasterInfoActivity a = (DisasterInfoActivity) open(shadowOf(notice).getNextStartedActivity());
        ListView rows = list(a, "listview");
        assertEquals("Shelters opened, Heavy rain warning (Osaka)", titles(rows));
        // The first list request asks for area AREAD001, and the label names that area.
        assertEquals("AREAD001", server().requests("/api/disasterinfo").get(0).param("area_id"));
        assertEquals(a.getString(R.string.common_area) + " : 大阪市内", ((TextView) view(a, "text_select_area")).getText().toString());

        // Row 1 is the second title above, the Osaka warning, whose id is DI0001.
        Intent next = tap(a, rows, 1);
        assertEquals("DI0001", next.getStringExtra("ITEM_ID"));
        DisasterInfoDetailActivity detail = (DisasterInfoDetailActivity) open(next);
        assertEquals("Heavy rain warning (Osaka)", text(detail, "title"));
        assertEquals("Keep away from the rivers.", text(detail, "text"));
        assertEquals(View.VISIBLE, view(detail, "icon2").getVisibility());
        // The detail lists two linked spots, and tapping the first opens a landmark detail.
        ListView spots = list(detail, "connect_landmark_view");
        assertEquals(2, spots.getAdapter().getCount());
        assertEquals(LandmarkDetailActivity.class.getName(), tap(detail, spots, 0).getComponent().getClassName());

        // The traffic button is on the list screen, not the detail.
        view(a, "button_traffic").performClick();
        DisasterInfoTrafficActivity traffic = (DisasterInfoTrafficActivity) open(shadowOf(a).getNextStartedActivity());
        LinearLayout links = view(traffic, "backgroundView");
        // Child 1 of the layout is the bus link, and its tap starts a view of the local server's
        // bus traffic page.
        assertEquals("・バス運行情報", ((Button) links.getChildAt(1)).getText().toString());
        links.getChildAt(1).performClick();
        assertEquals("http://127.0.0.1:18080/web/traffic?type=bus", shadowOf(traffic).getNextStartedActivity().getDataString());
    }

    @Test
    public void areaStarAndKeywordFilterTheListWhichReloadsItselfEachMinuteAndFailuresEmptyIt() {
        server();
        DisasterInfoActivity a = open(DisasterInfoActivity.class, new Intent());
        list(a, "listview");
        // Choice 02 of the area table reloads the list with the Kyoto row only and relabels the
        // area.
        assertEquals("Landslide alert (Kyoto)", reload(a, () -> {
            view(a, "button_select_area").performClick();
            view(a, "category_table_image_button_type_02").performClick();
        }));
        assertEquals(a.getString(R.string.common_area) + " : 京都市内", ((TextView) view(a, "text_select_area")).getText().toString());
        view(a, "button_select_area").performClick();
        // Choice 01 goes back to the first area before the filters are tried.
        reload(a, () -> view(a, "category_table_image_button_type_01").performClick());

        assertEquals("Heavy rain warning (Osaka)", reload(a, () -> view(a, "button_star").performClick()));
        // A keyword applied with the star on narrows the starred rows to none.
        assertEquals("", reload(a, () -> ((EditText) view(a, "editText")).setText("shelter")));
        ShadowToast.reset();
        reload(a, () -> view(a, "button_star").performClick());
        // After the second star tap the screen shows the no-contents toast and hides the list.
        assertEquals(a.getString(R.string.err_msg_no_contents), toast());
        assertEquals(View.GONE, view(a, "listview").getVisibility());
        // The all button clears the keyword as well as the star, so every row of the area returns.
        assertEquals("Shelters opened, Heavy rain warning (Osaka)", reload(a, () -> view(a, "button_all").performClick()));
        assertEquals("", ((EditText) view(a, "editText")).getText().toString());
        assertEquals("Shelters opened", reload(a, () -> ((EditText) view(a, "editText")).setText("shelter")));

        int before = server().requests("/api/disasterinfo").size();
        idle(5000);
        // Five seconds of idle time send no new request, so the reload is not driven by short
        // intervals.
        assertEquals(before, server().requests("/api/disasterinfo").size());
        // Moving the last load a minute back makes the next second of idle time reload, and the
        // keyword filter still holds afterwards.
        a.mLastLoadDate = new java.util.Date(System.currentTimeMillis() - 60000);
        assertEquals("Shelters opened", reload(a, () -> idle(1000)));

        ShadowToast.reset();
        // failing makes the list path answer 500 only for this block, so a newly opened screen
        // shows the network-error toast and later tests get the normal route back.
        failing("/api/disasterinfo", () -> {
            open(DisasterInfoActivity.class, new Intent());
            assertEquals(a.getString(R.string.err_msg_network_error), toast());
        });
    }
}
