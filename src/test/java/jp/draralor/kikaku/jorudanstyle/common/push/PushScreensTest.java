/*
 * Follows a push from the notification to the screen it opens and checks that screen's content
 * against the local server. The push helper posts the message through the messaging service, takes
 * the newest notification's pending intent, asserts it holds exactly two intents and returns the
 * second. The tests open that intent with AppStart's open helper. The mail test checks a known
 * mail's title and body, and that an unknown id shows the network-error toast. The port-liner test
 * checks the loaded URL and then fetches it to read the page.
 */
package jp.draralor.kikaku.jorudanstyle.common.push;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Scanner;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDetailActivity;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PushScreensTest {

    /** Delivers a push as Firebase does; returns the screen its notification opens over the launcher. */
    private static Intent push(String type, String id) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("headline", "news").putExtra("original_id", id).putExtra("type", type);
        Robolectric.buildService(JDSFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The last entry in the shadow's list is taken as the notification just posted.
        Intent[] intents = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntents();
        // The first intent is the root underneath; the second is the screen opened on top of it.
        assertEquals(2, intents.length);
        return intents[1];
    }

    @Test
    public void aMailPushOpensTheMail() {
        firstStart();
        Intent intent = push("mailto:bousai", "M0001");
        assertEquals(MailDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity mail = open(intent);
        assertEquals("大雨警報が発表されました", text(mail, "MailDetailTitle"));
        assertEquals("大阪市に大雨警報が発表されました。", text(mail, "MailDetailMsg"));

        // The local server has no mail for this id, so the detail screen reports the network error
        // as a toast.
        open(push("mailto:bousai", "M9999"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_msg_network_error), toast());
    }

    @Test
    public void aPortLinerPushOpensItsPage() throws Exception {
        firstStart();
        Intent intent = push("oshirase:PORTLINER_INFO", "P1");
        assertEquals(APPWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = open(intent);
        // Finds the WebView under the activity's content view and reads the last URL it was asked
        // to load.
        String url = shadowOf(web(page.findViewById(android.R.id.content))).getLastLoadedUrl();
        assertTrue(url, url.startsWith(LocalServer.BASE + "web/portliner_info?timestamp=") && url.endsWith("&content=2"));
        // Opening the URL makes a real request to the local server.
        try (Scanner s = new Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // With the \A delimiter, next() returns the whole stream as one string.
            assertTrue(s.useDelimiter("\\A").next().contains("Service status: trains are running normally."));
        }
    }
}
