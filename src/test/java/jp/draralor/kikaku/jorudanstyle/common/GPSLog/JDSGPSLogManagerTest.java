/*
 * Follows location fixes and screen names from the GPS log manager to the local server's
 * /api/gps_log requests. It checks which parameters a fix carries and how the settings switch
 * removes and restores location updates. It also checks that fixes outside an area are sent as 0,0
 * and that a full queue drops its oldest entries. Each test first replaces the manager singleton
 * through reflection, then counts the requests already sent so it reads only its own, filtered by
 * this install's uid. Sending is asynchronous, so results are polled with waitFor.
 */
package jp.draralor.kikaku.jorudanstyle.common.GPSLog;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer.Request;

@RunWith(RobolectricTestRunner.class)
public class JDSGPSLogManagerTest {

    /** The log manager of a new process: one an earlier test left may wait for a callback its end dropped from the looper. */
    public static void newProcess() throws Exception {
        // Reads the private static singleton so the old instance can be reached and replaced.
        Field f = JDSGPSLogManager.class.getDeclaredField("ourInstance");
        f.setAccessible(true);
        Field client = JDSGPSLogManager.class.getDeclaredField("mGoogleApiClient");
        client.setAccessible(true);
        client.set(f.get(null), null); // its polling thread goes on, sending nothing
        Constructor<JDSGPSLogManager> c = JDSGPSLogManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        // A fresh instance from the private constructor, so each test starts from the manager's
        // initial state.
        f.set(null, c.newInstance());
        // Clears the location fake's registered requests and fixes, so pending-intent counts see
        // only this test's registrations.
        LocationServices.FusedLocationApi.reset();
    }

    /** This test's log requests since the given count. */
    static List<Request> log(int since) {
        List<Request> all = server().requests("/api/gps_log");
        String uid = new AppSetting(RuntimeEnvironment.getApplication()).UUID();
        // since must not exceed the current count, or subList throws. Requests carrying another
        // uid are left out.
        return all.subList(since, all.size()).stream().filter(r -> uid.equals(r.param("uid"))).collect(Collectors.toList());
    }

    static Request waitForLog(int since, String what, Predicate<Request> p) {
        waitFor(what, () -> log(since).stream().anyMatch(p));
        // Reads the log again after the wait and returns the first match, not necessarily the only
        // one.
        return log(since).stream().filter(p).findFirst().get();
    }

    static int sent() {
        return server().requests("/api/gps_log").size();
    }

    /**
     * The accuracy doubles as a tag: it comes back in cd10 rounded, so 12.6 is sent as "13".
     */
    static void fix(double lat, double lon, float accuracy) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        LocationServices.FusedLocationApi.pushLocation(l);
    }

    @Test
    public void afterConsentFixesAndScreensReachTheLog() throws Exception {
        newProcess();
        int before = sent();
        APPRootActivity root = firstStart().get();
        // Starting with consent registers exactly one location request.
        assertEquals(1, LocationServices.FusedLocationApi.getPendingIntents().size());
        fix(34.7025, 135.4959, 12.6f);
        // Fix requests carry no cd4, while screen entries carry cd4 SCREEN.
        Request gps = waitForLog(before, "the fix", r -> r.param("cd4") == null);
        assertEquals("34.7025,135.4959", gps.param("pos"));
        assertEquals("KTP", gps.param("aid"));
        assertEquals("Android", gps.param("cd1"));
        assertEquals(Locale.getDefault().toString(), gps.param("cd2"));
        assertEquals("1.0.0", gps.param("cd3"));
        assertEquals("13", gps.param("cd10"));
        // Opening the fourth menu tab must log a screen entry whose cd5 holds the expected name.
        view(root, "layout_menu4").performClick();
        assertEquals("楽しむ", waitForLog(before, "a screen", r -> "SCREEN".equals(r.param("cd4"))).param("cd5"));
    }

    @Test
    public void theSettingSwitchStopsAndRestartsTheFixes() throws Exception {
        newProcess();
        APPRootActivity root = firstStart().get();
        ViewPager pager = view(root, "viewpager");
        WebView web = web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, 4).getView());
        // The Setting link is handed straight to the fragment's WebViewClient instead of being
        // loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://Setting");
        idle(200);
        view(root, "layout_4").performClick();
        ListView list = view(view(root, "layout_setting"), "listview");
        // The first tap on row 0 turns the log off, so no location request may remain.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(LocationServices.FusedLocationApi.getPendingIntents().isEmpty());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The second tap alone does not register updates again; fixes must arrive only after
        // answer(true).
        assertTrue(LocationServices.FusedLocationApi.getPendingIntents().isEmpty());
        answer(true);
        int before = sent();
        fix(34.7025, 135.4959, 5);
        waitForLog(before, "the fix", r -> r.param("cd4") == null);
    }

    @Test
    public void fixesOutsideTheAreaAreSentAsZero() throws Exception {
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // 1 is the same value the boot test expects to restart location requests.
        new AppSetting(RuntimeEnvironment.getApplication()).setSendGPSState(1);
        JDSGPSLogManager.getInstance().init();
        // The managers are started directly, with no screen involved.
        JDSGPSLogFLPManager.getInstance().start();
        int before = sent();
        // Only the first three lie inside the area. The four edge points are expected to be
        // outside, so 30.770159115784214,135.5 is sent as "0,0".
        double[][] fixes = {{34.7, 135.5}, {30.78, 129.25}, {41.98, 142.53}, // inside, near the corners
                {30.770159115784214, 135.5}, {41.983994270935625, 135.5}, {34.7, 129.2431640625}, {34.7, 142.53662109375}, // the edges
                {37.56, 126.97}, {25.03, 121.56}, {43.06, 141.35}, {34.7, 143}}; // Seoul, Taipei, Sapporo, the sea east
        for (int i = 0; i < fixes.length; i++) {
            // Accuracy i tags each fix, so every request can be matched to its fix through cd10
            // whatever order it is sent in.
            fix(fixes[i][0], fixes[i][1], i);
        }
        waitFor("every fix", () -> log(before).size() == fixes.length);
        for (Request r : log(before)) {
            int i = Integer.parseInt(r.param("cd10"));
            // Inside fixes keep Java's double text, so fix 0 is expected as "34.7,135.5".
            assertEquals("fix " + i, i < 3 ? fixes[i][0] + "," + fixes[i][1] : "0,0", r.param("pos"));
        }
    }

    @Test
    public void aFullQueueDropsTheOldestScreens() throws Exception {
        newProcess();
        new AppSetting(RuntimeEnvironment.getApplication()).setSendGPSState(1);
        JDSGPSLogManager.getInstance().init();
        int before = sent();
        // Queues 70 screen names with no fix yet, more than the queue keeps.
        for (int i = 1; i <= 70; i++) {
            JDSTrackingManager.getInstance().sendScreenName("q" + i);
        }
        // q7 must be sent, with pos "0,0" because no fix exists.
        assertEquals("0,0", waitForLog(before, "the oldest screen kept", r -> "q7".equals(r.param("cd5"))).param("pos")); // no fix
        // Only q2 to q6 are required to be missing; q1 is left unchecked.
        for (int i = 2; i <= 6; i++) {
            String name = "q" + i;
            assertFalse(name, log(before).stream().anyMatch(r -> name.equals(r.param("cd5"))));
        }
    }
}
