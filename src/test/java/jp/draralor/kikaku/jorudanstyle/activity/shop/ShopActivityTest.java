/*
 * Lists shops from the local server, filters them by area and opens a row's detail screen.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.draralor.kikaku.jorudanstyle.activity.Screens.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    @Test
    public void shopsListThenFilterByAreaAndOpenTheirDetail() {
        server();
        ShopActivity a = open(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class));
        assertEquals(3, list(a, "shop_list_view").getAdapter().getCount());
        // reload runs the area pick and returns a value from the reloaded list, which must be the
        // Harborland Cafe entry.
        assertEquals("Harborland Cafe", reload(a, "shop_list_view", () -> pick(a, "shop_area_select_imagebutton", 3)));
        // Area choice 3 must reach the server as area_id AREA003 in the latest shop request.
        assertEquals("AREA003", server().requests("/api/shop").get(server().requests("/api/shop").size() - 1).param("area_id"));
        // Tapping row 0 must start ShopDetailActivity.
        assertEquals(ShopDetailActivity.class.getName(), tap(a, view(a, "shop_list_view"), 0).getComponent().getClassName());
    }
}
