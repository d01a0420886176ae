/*
 * Drives the top screen under Robolectric through three behaviours. Each start launches the web
 * screen on the local server's main page, and a menu link in that page opens a side drawer whose
 * rows start other screens. A connectivity broadcast makes it fetch the app config again, until
 * the screen is destroyed. Screens are built with start, which first accepts the terms. Launched
 * intents are read with started, which consumes the shadow's queue of started activities, so each
 * check sees only intents sent after the previous one.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import static jp.draralor.kikaku.jorudanstyle.activity.top.Tops.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static jp.selravo.thru.kansai.activity.root.APPWebViewActivityTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuManager;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiver;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityWVTest {

    @Test
    public void everyStartOpensTheWebTopOverIt() {
        ActivityController<MainActivityWV> c = start(MainActivityWV.class);
        MainActivityWV top = c.get();
        Intent web = started(top, APPWebViewActivity.class);
        assertNotNull("the web top", web);
        // The base ends at the question mark, while URL carries the whole query.
        assertEquals(LocalServer.BASE + "web/main?", web.getStringExtra("URL_BASE"));
        String url = web.getStringExtra("URL");
        // The timestamp changes with each start, so only the prefix and the fixed lang and os pair
        // are matched; the trailing '&' shows that more parameters follow.
        assertTrue(url, url.startsWith(LocalServer.BASE + "web/main?timestamp=") && url.contains("&lang=en-US&os=Android&"));
        // The false default makes a missing CLOSE extra fail the check.
        assertTrue(web.getBooleanExtra("CLOSE", false));

        Activity page = open(web);
        WebView webView = web(page.getWindow().getDecorView());
        // The web screen must load exactly the URL it was handed, not a rebuilt one.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Restarting passes through onRestart and onStart but not onCreate, and a new web top is
        // still expected.
        c.pause().stop().restart().start();
        assertNotNull("opened again", started(top, APPWebViewActivity.class));
    }

    @Test
    public void thePageMenuLinkOpensTheDrawerWhoseRowsOpenTheirScreens() {
        Activity page = open(started(start(MainActivityWV.class).get(), APPWebViewActivity.class));
        assertTrue(follow(web(page.getWindow().getDecorView()), "jstyle://Menu"));
        DrawerLayout drawer = view(page, "drawer_layout");
        // the drawer slides in frame by frame as the screen draws
        for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(Gravity.END); frame++) {
            // Each pass advances the slide by one scroll step and lets 16 ms of looper time run.
            // The 60-frame cap ends the loop if the drawer never opens, and the assert below then
            // fails.
            drawer.computeScroll();
            idle(16);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        ListView rows = view(page, "drawer_list_view");
        // The rows shown must match the menu list built for this same activity.
        assertEquals(new MenuManager((CommonActivity) page).menuList().size(), rows.getAdapter().getCount());
        // Position 3 with id 3 must be the row that starts LandmarkActivity, so reordering the
        // menu breaks this test.
        rows.performItemClick(null, 3, 3);
        assertNotNull(started(page, LandmarkActivity.class));
    }

    @Test
    public void aNewConnectionReloadsTheAppConfigUntilTheScreenCloses() {
        ActivityController<MainActivityWV> c = start(MainActivityWV.class);
        // Counts the config requests so far, including those made during start, so only the
        // broadcast's request adds one.
        int configs = server().requests("/api/appconfig").size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the receiver run and its request reach the local server.
        idle(10);
        assertEquals(configs + 1, server().requests("/api/appconfig").size());

        c.pause().stop().destroy();
        // After destroy, no registered receiver may be a ConnectionReceiver.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ConnectionReceiver));
    }
}
