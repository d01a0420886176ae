/*
 * Sends messages to the Firebase messaging service the way a delivery would, then inspects the
 * notifications it posts through the shadowed NotificationManager. The push helper builds the
 * message intent, runs the service's create and start, and finds the posted notification whose
 * text equals the headline. The first test checks the channel, the title and what a tap starts.
 * The second checks that push off, or a message with no headline, posts nothing, that each type
 * maps to its screen, and that only five notifications remain.
 */
package jp.draralor.kikaku.jorudanstyle.common.push;

import static jp.selravo.thru.kansai.AppStart.firstStart;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class JDSFirebaseMessagingServiceTest {

    /**
     * Counts the notifications the shadow NotificationManager currently holds.
     */
    private static int posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** A message as Firebase delivers it to the manifest's MESSAGING_EVENT service; the notification it posted, or null. */
    private static Notification push(String headline, String type, String id) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
        // With no headline, none of the three data extras is added, which gives a message with no
        // payload.
        if (headline != null) message.putExtra("headline", headline).putExtra("original_id", id).putExtra("type", type);
        Robolectric.buildService(JDSFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Matching on the text extra instead of taking the last notification means a null headline
        // always returns null.
        return shadowOf(nm).getAllNotifications().stream().filter(n -> headline != null && headline.equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().orElse(null);
    }

    @Test
    public void aPushAfterConsentIsNotifiedAndItsTapOpensTheItem() throws Exception {
        // The push is sent only after the app's first start has run.
        firstStart();
        Notification n = push("運休のお知らせ", "oshirase:INFOITEM", "42");
        assertEquals("JDSNotificationChannel", n.getChannelId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        n.contentIntent.send(); // the item on top of the root
        Intent item = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("42", item.getStringExtra("ITEM_ID"));
        // The root is recorded after the item, so a tap opens the item on top of a fresh root.
        assertEquals(APPRootActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTypeNamesTheScreenFiveSlotsTurnAndPushOffOrNoDataPostNothing() {
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        // Push is turned off, so this message must post nothing even though it has a headline.
        setting.SetPush(false);
        push("off", "BOUSAI", "1");
        setting.SetPush(true);
        // Push is back on, but a message with no headline must also post nothing, so the count
        // stays at zero.
        push(null, null, null);
        assertEquals(0, posted());
        // Each row pairs a type with the screen a tap should open on top of the root, or null when
        // a tap opens the root alone; the lowercase variant of the info type expects no item
        // screen.
        Object[][] types = {{"mailto:info@example.jp", MailDetailActivity.class}, {"oshirase:INFOITEM", InfoDetailActivity.class},
                {"oshirase:PORTLINER_INFO", APPWebViewActivity.class}, {"BOUSAI", null}, {"oshirase:infoitem", null}, {null, null}};
        for (int i = 0; i < types.length; i++) {
            // The distinct headlines h0 to h5 keep the lookup by text unambiguous; the saved
            // intents are the tap's stack, with the root first.
            Intent[] tap = shadowOf(push("h" + i, (String) types[i][0], "7").contentIntent).getSavedIntents();
            assertEquals(APPRootActivity.class.getName(), tap[0].getComponent().getClassName());
            // The root intent must both start a new task and clear the existing one.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap[0].getFlags());
            assertEquals(types[i][1] == null ? 1 : 2, tap.length);
            if (types[i][1] != null) {
                assertEquals(((Class<?>) types[i][1]).getName(), tap[1].getComponent().getClassName());
                assertEquals("7", tap[1].getStringExtra("ITEM_ID"));
            }
            // The port-liner page's URL is built from the local server's base, a timestamp, the
            // setting's UUID and content=2.
            if (types[i][1] == APPWebViewActivity.class) {
                String url = tap[1].getStringExtra("URL");
                assertTrue(url, url.startsWith(LocalServer.BASE + "web/portliner_info?timestamp=") && url.endsWith("&uuid=" + setting.UUID() + "&content=2"));
            }
        }
        assertEquals(5, posted()); // the sixth took the place of the first
    }
}
