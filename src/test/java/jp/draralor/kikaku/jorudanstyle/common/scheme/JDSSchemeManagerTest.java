/*
 * Tests how norikae scheme links turn into route searches. The link helper builds a VIEW intent
 * that carries names, a destination latitude and longitude, an hour and a time type. The first
 * test sends the link to the top screen and checks that no route search is started. The second
 * calls JDSSchemeManager.getIntent directly, before and after the terms flag is set. It checks
 * which extras are copied and which get defaults, and that other schemes, or an intent with no
 * data, give null.
 */
package jp.draralor.kikaku.jorudanstyle.common.scheme;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.Tops;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;

@RunWith(RobolectricTestRunner.class)
public class JDSSchemeManagerTest {

    private static Intent link(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        link.putExtra("FROM_NAME", "大阪");
        link.putExtra("TO_NAME", "京都");
        link.putExtra("TO_LATLON", "34.985,135.758");
        // MIN is not set here; getIntent fills it with 0.
        link.putExtra("HOUR", 9);
        link.putExtra("TIME_TYPE", 1);
        return link;
    }

    @Test
    public void aNorikaeLinkToTheTopOpensNoRouteSearchForKTP() {
        Intent intent = link("norikae://search").setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity top = Tops.start(MainActivity.class, intent).get();
        // Waits until the weather temperature view is visible before checking what the top screen
        // started.
        waitFor("the top", () -> view(top, "top_tenki_temp").getVisibility() == View.VISIBLE);
        // isEnableSchemeNorikae is on for Akita alone
        assertNull(Tops.started(top, NorikaeTouchActivity.class));
    }

    @Test
    public void aNorikaeLinkBecomesARouteSearchOnceTheTermsAreAccepted() {
        // A bare activity gives getIntent a context without starting any of the app's screens.
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        AppSetting setting = new AppSetting(a);
        // Until the terms are accepted, the link yields no intent.
        assertNull("before the terms", JDSSchemeManager.getIntent(a, link("norikae://search")));

        setting.SetConfirmKiyaku(true);
        Intent route = JDSSchemeManager.getIntent(a, link("norikae://search"));
        assertEquals(NorikaeTouchActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("大阪", route.getStringExtra("FROM_NAME"));
        assertEquals("34.985,135.758", route.getStringExtra("TO_LATLON"));
        // FROM_LATLON was absent from the link, and the result holds an empty string for it rather
        // than null.
        assertEquals("", route.getStringExtra("FROM_LATLON"));
        assertEquals(9, route.getIntExtra("HOUR", -1));
        assertEquals(0, route.getIntExtra("MIN", -1));
        assertNull("another scheme", JDSSchemeManager.getIntent(a, link("https://example.com/")));
        assertNull("no link", JDSSchemeManager.getIntent(a, new Intent(a, MainActivity.class)));
    }
}
