package jp.draralor.kikaku.jorudanstyle.activity.top;

import static jp.selravo.thru.kansai.AppStart.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import localserver.LocalServer;

/** Starts a top screen by its intent as Android would, once the app's terms are accepted. */
public final class Tops {

    private Tops() {
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        server();
        // The terms flag is stored before setup(), which runs create through resume, so the screen
        // starts past the terms check.
        new AppSetting(RuntimeEnvironment.getApplication()).SetConfirmKiyaku(true);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The next screen of that class started since the last call (the ones before it are passed over), or null. */
    public static Intent started(Activity a, Class<?> cls) {
        Intent i;
        // Each call consumes every started intent it reads, matching or not. A later call
        // therefore finds only screens started after this one, and a miss drains the queue.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The requests for a path received since the count given. */
    public static List<LocalServer.Request> since(String path, int count) {
        List<LocalServer.Request> list = server().requests(path);
        // Math.min gives an empty list instead of an exception when the count is beyond the list's
        // size.
        return list.subList(Math.min(count, list.size()), list.size());
    }
}
