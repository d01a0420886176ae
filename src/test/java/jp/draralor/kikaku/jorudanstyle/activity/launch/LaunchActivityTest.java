/*
 * Drives the launch screen the way a tapped push notification would, with a type extra and an item
 * id extra, and checks which setting key the id or type is written to. The launch helper builds
 * each activity through setup, so its creation code has already run when the stored setting is
 * read back. The first test then advances the main looper by one second, which releases the
 * delayed start of the root activity.
 */
package jp.draralor.kikaku.jorudanstyle.activity.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Each call builds a fresh activity from a new intent; "type" and "original_id" are the extra
     * keys the launch screen reads.
     */
    private LaunchActivity launch(String type, String originalId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("original_id", originalId);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /**
     * Reads through a new AppSetting on every call, so it sees what the most recent launch wrote.
     */
    private String stored(String key) {
        return new AppSetting(RuntimeEnvironment.getApplication()).GetString(key);
    }

    @Test
    public void pushTapIsStoredAndTheLauncherClassOpensAfterOneSecond() {
        LaunchActivity activity = launch("oshirase:INFOITEM", "42");
        assertEquals("42", stored("notificationItemId"));

        // The root screen starts only after this second of looper time; checking before idling
        // would find no started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(APPRootActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachPushTypeGoesToItsOwnKey() {
        // For this type the stored value is the part after the "oshirase:" prefix, not the id.
        launch("oshirase:PORTLINER_INFO", "7");
        assertEquals("PORTLINER_INFO", stored("notificationType"));
        launch("BOUSAI", "b1");
        assertEquals("b1", stored("bousaiItemId"));
        launch("SAIGAI", "s1");
        assertEquals("s1", stored("saigaiItemId"));
        // All launches share one application's settings, so each assertion checks the key written
        // by the launch just before it.
        launch("news:OSHIRASE", "n1");
        assertEquals("n1", stored("notificationItemId"));
    }
}
