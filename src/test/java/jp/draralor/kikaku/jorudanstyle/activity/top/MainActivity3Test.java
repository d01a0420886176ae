/*
 * Starts MainActivity3 and checks what its start sends to the local server: the login check, the
 * top image list and the weather, with no treasure hunt requests. It also checks that the feature
 * banner opens the group held in spStore.lastItemID, and opens nothing when that id is null.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import static jp.draralor.kikaku.jorudanstyle.activity.top.Tops.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivity3Test {

    @Test
    public void startLoadsTheTopOnceLaidOutAndLeavesTheTreasureToAkita() {
        // Requests made before this start are skipped by taking the sublist from this count.
        int requests = server().requests().size();
        ActivityController<MainActivity3> c = start(MainActivity3.class);
        MainActivity3 top = c.get();
        // the login check runs on every start
        waitFor("the login screen", () -> started(top, APPWebViewActivity.class) != null);

        // the top and the weather load once the window has its size
        c.windowFocusChanged(true);
        waitFor("the weather", () -> view(top, "top_tenki_temp").getVisibility() == View.VISIBLE);
        // The latest top image list request carries the device language, en-US.
        assertEquals("en-US", server().requests("/api/topimage_list").stream().reduce((a, b) -> b).get().param("language_id"));

        // the treasure hunt (markers, compass, BLE) is started for Akita alone
        assertFalse(server().requests().subList(requests, server().requests().size()).stream().anyMatch(r -> r.path.contains("treasure")));
    }

    @Test
    public void theFeatureBannerOpensItsGroup() {
        MainActivity3 top = start(MainActivity3.class).get();
        // With no group id stored, the banner click starts no list.
        top.spStore.lastItemID = null;
        view(top, "top_special_button").performClick();
        assertNull(started(top, SpecialListActivity.class));
        // Once an id is set, the banner passes it on as GROUP_ID.
        top.spStore.lastItemID = "SG02";
        view(top, "top_special_button").performClick();
        assertEquals("SG02", started(top, SpecialListActivity.class).getStringExtra("GROUP_ID"));
    }
}
