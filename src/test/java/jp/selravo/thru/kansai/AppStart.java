package jp.selravo.thru.kansai;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.draralor.kikaku.jorudanstyle.activity.launch.LaunchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import localserver.LocalServer;

/**
 * Starts the app as Android does (LaunchActivity, then the class that class_launcher names) and
 * walks the startup checks as a user answers them. Shared by the tests and the start command.
 */
public final class AppStart {

    private AppStart() {
    }

    public static LocalServer server() {
        return LocalServer.start();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while background tasks work, until the condition holds (20 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is wall-clock time, so a slow machine gets the same 20 s as a fast one. Each
        // pass gives real threads 10 ms and the main looper 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Background work posts its results to the main looper, and Robolectric runs that
            // looper only when it is idled. Without this step the condition could never turn true.
            idle(10);
        }
    }

    /**
     * The name is looked up in the app's own package. An unknown name gives 0, so findViewById
     * returns null and view() fails with that name.
     */
    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "jp.selravo.thru.kansai");
    }

    public static <T extends View> T view(Activity a, String name) {
        T v = a.findViewById(id(name));
        assertNotNull(name, v);
        return v;
    }

    public static <T extends View> T view(View parent, String name) {
        T v = parent.findViewById(id(name));
        assertNotNull(name, v);
        return v;
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the activity that a started intent names. */
    public static Activity open(Intent intent) {
        try {
            // An implicit intent has no component, and this line then throws NullPointerException.
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** LaunchActivity as the launcher starts it, with the given extras. */
    public static LaunchActivity launch(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return open(LaunchActivity.class, intent);
    }

    /** The screen LaunchActivity opens after its second: the root, created and resumed. */
    public static ActivityController<APPRootActivity> root(LaunchActivity launch) {
        // Lets LaunchActivity's one-second wait pass before reading the activity it started.
        idle(1000);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertNotNull("LaunchActivity opened nothing", next);
        return Robolectric.buildActivity(APPRootActivity.class, next).setup();
    }

    /** The terms screen that the startup checks opened, with its page loaded. */
    public static TosActivity terms(Activity root, ShadowActivity.IntentForResult[] request) {
        ShadowActivity.IntentForResult r = shadowOf(root).getNextStartedActivityForResult();
        assertNotNull("no terms screen", r);
        // The request goes out through the one-element array so the caller can later hand the
        // terms screen's result back against it.
        request[0] = r;
        TosActivity tos = open(TosActivity.class, r.intent);
        WebView web = view(tos, "WebView");
        // Robolectric's WebView loads nothing. The page-finished callback is therefore called by
        // hand with the last URL, as a loaded page would report it.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return tos;
    }

    /** Accepts the terms on their screen and hands the screen's result back to the root. */
    public static void acceptTerms(Activity root) {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        TosActivity tos = terms(root, request);
        view(tos, "TosButtonOK").performClick();
        // Robolectric does not deliver a finished activity's result. It is passed to the root
        // against the original request so the startup checks go on.
        shadowOf(root).receiveResult(request[0].intent, shadowOf(tos).getResultCode(), shadowOf(tos).getResultIntent());
    }

    /** Grants the location permissions the root asked for. */
    public static void grantLocation(Activity root) {
        ShadowActivity.PermissionsRequest p = shadowOf(root).getLastRequestedPermission();
        assertNotNull("no permission request", p);
        // Granted in the application so later permission checks see it. The callback then gets
        // PERMISSION_GRANTED for every permission asked, because no system dialog runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p.requestedPermissions);
        int[] results = new int[p.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        root.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, results);
    }

    /** Answers the dialog on top (GPS-log consent, push consent) with its positive or negative button. */
    public static AlertDialog answer(boolean ok) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        // Idling lets the work the click posted run before the next dialog is looked for.
        d.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        return d;
    }

    /**
     * A first start as a new user answers it: the terms accepted, location granted, the GPS-log and
     * push questions answered yes; returns when the root has loaded its data.
     */
    public static ActivityController<APPRootActivity> firstStart() {
        LocalServer server = server();
        // Counted before the start, so the wait needs a request made by this start and not one
        // already on the server.
        int before = server.requests("/api/active_login_session").size();
        ActivityController<APPRootActivity> c = root(launch(null));
        APPRootActivity root = c.get();
        acceptTerms(root);
        grantLocation(root);
        // The GPS-log question comes first and the push question second. Both are answered yes.
        answer(true);
        answer(true);
        waitFor("the data load", () -> server.requests("/api/active_login_session").size() > before
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    /** The web view of a page or screen. */
    public static WebView web(View parent) {
        return parent.findViewById(id("webView"));
    }
}
