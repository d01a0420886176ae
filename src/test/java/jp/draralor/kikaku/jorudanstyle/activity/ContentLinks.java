package jp.draralor.kikaku.jorudanstyle.activity;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer;

/** The content screens as the user reaches them: from the app's start through a page link. */
public final class ContentLinks {

    private ContentLinks() {
    }

    /** The root after a first start, with what the start opened (survey, login) taken off. */
    public static APPRootActivity start() {
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        return root;
    }

    /** Follows a link of a menu page (1..5) as its web view's client does; returns what it started. */
    public static Intent follow(APPRootActivity root, int page, String link) {
        ViewPager pager = view(root, "viewpager");
        // page is 1-based and adapter positions are 0-based: page 1 is position 0.
        WebView web = web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, page - 1).getView());
        // true means the app handled the link itself instead of loading it in the web view; the
        // assertion fails otherwise.
        assertTrue(link, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent next = shadowOf(root).getNextStartedActivity();
        assertNotNull(link, next);
        return next;
    }

    /** Waits until a text view of the screen shows something. */
    public static String text(Activity a, String id) {
        waitFor(id, () -> ((TextView) view(a, id)).getText().length() > 0);
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Waits until a list of the screen has rows. */
    public static ListView list(Activity a, String id) {
        ListView list = view(a, id);
        // The adapter can still be unset while the screen loads, hence the null check before
        // counting rows.
        waitFor(id, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps a row; returns what it started. */
    public static Intent tap(Activity a, ListView list, int row) {
        // No row view is passed; the row index doubles as the item id.
        list.performItemClick(null, row, row);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for a toast; returns its text. */
    public static String toast() {
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the code while the server answers the path with a server error. */
    @SuppressWarnings("unchecked")
    public static void failing(String path, Runnable code) {
        LocalServer server = server();
        java.util.Map<String, LocalServer.Handler> routes;
        try {
            // The private route table is read so the current handler can be put back afterwards.
            java.lang.reflect.Field f = LocalServer.class.getDeclaredField("mRoutes");
            f.setAccessible(true);
            routes = (java.util.Map<String, LocalServer.Handler>) f.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        LocalServer.Handler h = routes.get(path);
        // An empty body with status 500 for every request to the path.
        server.route(path, r -> new LocalServer.Response(500, "text/plain", new byte[0]));
        try {
            code.run();
        } finally {
            // Restored in finally, so a failing assertion inside code doesn't leave the route
            // broken for later tests.
            server.route(path, h);
        }
    }
}
