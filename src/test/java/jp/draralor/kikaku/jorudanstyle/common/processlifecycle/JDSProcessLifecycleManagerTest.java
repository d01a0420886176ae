/*
 * Checks that the process-lifecycle singleton, once it observes the process-wide lifecycle, passes
 * the app going to the background on to its listeners. The test registers a counting listener,
 * starts the launch activity and then pauses and stops it, and reads the count after each idle
 * period. The finally block unregisters both the listener and the singleton so that the shared
 * instance carries neither into other tests.
 */
package jp.draralor.kikaku.jorudanstyle.common.processlifecycle;

import static jp.selravo.thru.kansai.AppStart.idle;
import static org.junit.Assert.*;

import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.draralor.kikaku.jorudanstyle.activity.launch.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class JDSProcessLifecycleManagerTest {

    @Test
    public void observingTheProcessAsTheApplicationDoesForKobeItTellsItsListenersOfTheBackground() {
        // A one-element array lets the lambda raise a count, because a lambda can capture only
        // effectively final locals.
        int[] stops = {0};
        JDSProcessLifecycleManagerInterface listener = () -> stops[0]++;
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class); // as Android creates the manifest's providers
        ProcessLifecycleOwner.get().getLifecycle().addObserver(JDSProcessLifecycleManager.getInstance());
        JDSProcessLifecycleManager.getInstance().ObserverAdd(listener);
        try {
            ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
            idle(1000);
            // Starting and resuming the activity must not count as a stop.
            assertEquals(0, stops[0]);
            c.pause().stop();
            idle(1000); // the process counts as stopped 700 ms after its last activity
            assertEquals(1, stops[0]);
        } finally {
            JDSProcessLifecycleManager.getInstance().ObserverRemove(listener);
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(JDSProcessLifecycleManager.getInstance());
        }
    }
}
