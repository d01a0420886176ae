/*
 * Checks the restart path from start to finish. The restart screen is declared in a separate
 * ":restart" process, and its intent records the pid that was current when the intent was built.
 * Creating the screen kills that pid, starts the route search screen as a new task, and then
 * finishes the screen and kills its own process. The pid is set to 4100 before the intent is built
 * and to 4200 before the screen is created, so the two kills can be told apart.
 */
package jp.draralor.kikaku.jorudanstyle.activity.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;

@RunWith(RobolectricTestRunner.class)
public class RestartActivityTest {

    @Test
    public void theRestartEndsTheAppsProcessAndStartsTheRouteSearchAnew() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the restart screen runs in a process of its own, so that it outlives the one it ends
        String process = app.getPackageManager().getActivityInfo(new ComponentName(app, RestartActivity.class), 0).processName;
        assertEquals(app.getPackageName() + ":restart", process);

        // createIntent reads the current pid, so this value must be set before the call; 4100 is
        // what the extra must then carry.
        ShadowProcess.setPid(4100);
        Intent restart = RestartActivity.createIntent(app);
        assertEquals(4100, restart.getIntExtra(RestartActivity.EXTRA_MAIN_PID, -1));
        // From here the current pid is the restart screen's own, so a kill of 4200 means the
        // screen ended itself and not the main process.
        ShadowProcess.setPid(4200);
        RestartActivity screen = Robolectric.buildActivity(RestartActivity.class, restart).create().get();

        // Creating the screen, without resuming it, is already enough for the main process to be
        // killed.
        assertTrue(ShadowProcess.wasKilled(4100));
        // The next activity is read from the application's shadow rather than the screen's, and it
        // must carry FLAG_ACTIVITY_NEW_TASK.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NorikaeTouchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4200));
    }
}
