package jp.selravo.thru.kansai.activity.walkingpoint;

import static jp.selravo.thru.kansai.AppStart.waitFor;
import static jp.selravo.thru.kansai.activity.root.APPWebViewActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.fitness.Fitness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class APPWalkingPointActivityTest {

    @After
    public void noSteps() {
        // Clears the fed step counts so later tests start with none.
        Fitness.HistoryApi.setSteps(Collections.<Long, Integer>emptyMap());
    }

    /**
     * Gives today minus the given number of days at the given hour, with the minutes and seconds
     * of now. For example, daysAgo(30, 9) is 09:mm thirty days back.
     */
    private static long daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    /** The page as the web view asks for it ("|" escaped), its status and text. */
    private static String fetch(String url, int[] status) throws Exception {
        // A raw "|" is not valid in a URL, so it is escaped before connecting.
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection();
        status[0] = c.getResponseCode();
        // Responses of 400 and above have no input stream, so their body is read from the error
        // stream.
        try (Scanner s = new Scanner(status[0] < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void walkingPointsFromTheMenu4Page() throws Exception {
        Map<Long, Integer> steps = new HashMap<>();
        // Thirty-one days back lies outside the 31-day list, which starts at the date 30 days
        // back, so these 9000 steps should not appear.
        steps.put(daysAgo(31, 12), 9000);
        // The two counts on the same day add up, giving 2500 in walk[0].
        steps.put(daysAgo(30, 9), 2000);
        steps.put(daysAgo(30, 18), 500);
        steps.put(daysAgo(1, 12), 4000);
        steps.put(daysAgo(0, 12), 12345);
        Fitness.HistoryApi.setSteps(steps);

        Activity walking = fromMenu(4, "jstyle://WalkingPoint");
        waitFor("the page", () -> shadowOf(page(walking)).getLastLoadedUrl() != null);
        Uri url = loaded(walking);
        // Only the part before the first "&" is compared, since the other parameters are checked
        // one by one below.
        assertEquals(LocalServer.BASE + "web/walkingpoint?uuid=" + uuid(), url.toString().split("&")[0]);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -30);
        assertEquals(CalendarUtil.stringNoLocalize(from), url.getQueryParameter("from"));
        String[] walk = url.getQueryParameter("walk").split("\\|");
        // There are 31 entries, one per day from 30 days back to today. A day with no steps is
        // "0", as walk[1] shows.
        assertEquals(31, walk.length);
        assertEquals("2500", walk[0]);
        assertEquals("0", walk[1]);
        assertEquals("4000", walk[29]);
        assertEquals("12345", walk[30]);

        // the server checks the signature and gives 2 + 4 + 10 (at most) points
        int[] status = new int[1];
        assertTrue(fetch(url.toString(), status).contains("<p id=\"total\">16 "));
        assertEquals(200, status[0]);
        // Changing today's count without changing the signature has to make the server answer 403.
        fetch(url.toString().replace("|12345&", "|99999&"), status);
        assertEquals(403, status[0]);

        // follow reports whether the link was handled; the close link should also finish the
        // screen.
        assertTrue(follow(page(walking), "jstyle://WebViewClose"));
        assertTrue(walking.isFinishing());
    }
}
