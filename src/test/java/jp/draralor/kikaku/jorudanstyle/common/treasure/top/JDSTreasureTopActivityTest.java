/*
 * Walks the treasure top screen the way a user reaches it, from the Menu4 page's web link after a
 * first start, against the local server. It checks the all-treasures load and the one-time survey.
 * It checks that each frame on the top opens its screen and web page, with the install's UUID
 * where needed. It checks that the collected list shows a treasure set on the server and leads to
 * its detail and point page. Finally it checks that a device without Bluetooth LE gets a dialog,
 * after which the top closes. Screens that a click starts are opened by hand with open, since
 * Robolectric only records the started intents.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.top;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.treasure.bingo.JDSTreasureBingoActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureListActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.map.JDSTreasureMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.present.JDSTreasurePresentActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.question.JDSTreasureQuestionActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.usage.JDSTreasureUsageActivity;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class JDSTreasureTopActivityTest {

    /**
     * The install's UUID from AppSetting, which the server requests and page URLs carry.
     */
    static String uuid() {
        return new AppSetting(RuntimeEnvironment.getApplication()).UUID();
    }

    static String message(Activity top) {
        return ((TextView) view(top, "textview_message")).getText().toString();
    }

    /**
     * The last URL loaded into the web view found under the screen's decor view.
     */
    static String loaded(Activity webScreen) {
        return shadowOf(web(webScreen.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The top screen as the Menu4 page's link jstyle://Treasure opens it after a first start, its data loaded. */
    static JDSTreasureTopActivity top() {
        // Without the Bluetooth LE feature the top shows the unsupported dialog instead, as the
        // last test checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        ViewPager pager = view(root, "viewpager");
        // Page index 3 of the root's pager is the Menu4 page, and its web view receives the link.
        WebView web = web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, 3).getView());
        // True means the app handled the custom scheme itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://Treasure"));
        JDSTreasureTopActivity top = (JDSTreasureTopActivity) open(shadowOf(root).getNextStartedActivity());
        // An empty message means the top's data has not arrived yet.
        waitFor("the treasure top data", () -> !message(top).isEmpty());
        return top;
    }

    @Test
    public void menu4OpensTheTopWhichLoadsAllAndAsksTheSurveyOnce() throws Exception {
        LocalServer server = server();
        JDSTreasureTopActivity top = top();
        // Takes the most recent treasure_list request, the one this top sent.
        LocalServer.Request list = server.requests("/api/treasure_list").get(server.requests("/api/treasure_list").size() - 1);
        assertEquals("all", list.param("type"));
        assertEquals(uuid(), list.param("uuid"));
        assertEquals("お宝は全部で3個！探しに出かけよう", message(top));
        assertEquals(View.GONE, view(top, "layout_bingo").getVisibility());

        // The survey is the activity the top started for a result on its first open.
        JDSTreasureQuestionActivity question = open(JDSTreasureQuestionActivity.class, shadowOf(top).getNextStartedActivityForResult().intent);
        WebView web = view(question, "WebView");
        assertEquals(LocalServer.BASE + "web/question?uuid=" + uuid(), shadowOf(web).getLastLoadedUrl());
        // Sends the answer directly, as the survey page would, so the server records it before the
        // page asks to close.
        new java.net.URL(LocalServer.BASE + "web/question/answer?uuid=" + uuid()).openStream().close(); // the page's answer
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://WebViewClose"));
        assertTrue(question.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());

        while (shadowOf(top).getNextStartedActivityForResult() != null) ;
        JDSTreasureTopActivity again = open(JDSTreasureTopActivity.class, new Intent(top, JDSTreasureTopActivity.class));
        waitFor("the second load", () -> !message(again).isEmpty());
        // With the answer stored on the server, the second top starts no survey.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void theTopOpensTheScreensAndTheListLeadsToTheDetail() throws Exception {
        JDSTreasureTopActivity top = top();
        // Marks TR02 as found on the server before the list opens, so the collected list has
        // exactly one entry.
        new java.net.URL(LocalServer.BASE + "api/treasure_set?item_id=TR02&uuid=" + uuid()).openStream().close(); // found before
        while (shadowOf(top).getNextStartedActivity() != null) ;
        Class<?>[] screens = {JDSTreasureUsageActivity.class, JDSTreasureMapActivity.class, JDSTreasureListActivity.class,
                JDSTreasureBingoActivity.class, JDSTreasurePresentActivity.class};
        String[] frames = {"frame_usage", "frame_find_treasure", "frame_collected_treasure", "frame_bingo_treasure", "frame_present_treasure"};
        Intent[] started = new Intent[frames.length];
        // Frames and screens pair by index, and each click must start exactly its screen as the
        // next started activity.
        for (int i = 0; i < frames.length; i++) {
            view(top, frames[i]).performClick();
            started[i] = shadowOf(top).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        // The usage page carries no UUID, while the bingo, present and point pages carry it.
        assertEquals(LocalServer.BASE + "web/treasure_usage", loaded(open(started[0])));
        assertEquals(LocalServer.BASE + "web/treasure_bingo?uuid=" + uuid(), loaded(open(started[3])));
        Activity present = open(started[4]);
        assertEquals(LocalServer.BASE + "web/treasure_present?uuid=" + uuid(), loaded(present));
        assertEquals(present.getString(R.string.treasure_present), ((TextView) view(present, "TitleTextView")).getText().toString());

        Activity list = open(started[2]);
        ListView listView = view(list, "listview");
        waitFor("the collected treasures", () -> listView.getAdapter() != null);
        // Only TR02 has been set, so the list has one row.
        assertEquals(1, listView.getAdapter().getCount());
        listView.performItemClick(null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("TR02", detail.getStringExtra("ITEM_ID"));
        Activity d = open(detail);
        waitFor("the detail", () -> ((TextView) view(d, "textview_title")).getText().length() > 0);
        assertEquals("梅田スカイビル", ((TextView) view(d, "textview_title")).getText().toString());
        // The detail rows follow TR02's data: the address is shown, the holiday row is hidden and
        // the second phone button is shown.
        assertEquals(View.VISIBLE, view(d, "tablerow_address").getVisibility());
        assertEquals(View.GONE, view(d, "tablerow_holiday").getVisibility());
        assertEquals(View.VISIBLE, view(d, "button_tel2").getVisibility());

        view(list, "button_point").performClick();
        assertEquals(LocalServer.BASE + "web/treasure_point?uuid=" + uuid(), loaded(open(shadowOf(list).getNextStartedActivity())));
    }

    @Test
    public void withoutBluetoothLeTheTopSaysSoAndCloses() {
        // This test sets no Bluetooth LE feature, so the top opens without it.
        JDSTreasureTopActivity top = open(JDSTreasureTopActivity.class, new Intent(RuntimeEnvironment.getApplication(), JDSTreasureTopActivity.class));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.not_support_device_message), shadowOf(d).getMessage().toString());
        // The top stays open until the dialog is answered.
        assertFalse(top.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's effect runs on the main looper, so the looper is idled before the check.
        idle(10);
        assertTrue(top.isFinishing());
    }
}
