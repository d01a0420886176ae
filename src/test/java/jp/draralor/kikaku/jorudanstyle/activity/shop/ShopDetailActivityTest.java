/*
 * Follows an event's related-shop row into ShopDetailActivity and checks its fields and the
 * intents of its web, map and route buttons. The map intent then opens the around map, where
 * clicking the shop's info window leads back to the same shop's detail, closing the loop. The
 * route button's intent carries the shop name as TO_NAME, the same extra that
 * NorikaeTouchActivityTest uses for a shop's route search.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivityTest;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

    @Test
    public void aRelatedShopRowOpensTheShopWithItsFieldsAndButtons() {
        android.app.Activity event = open(follow(start(), 2, "jstyle://EventDetail?id=EV0001"));
        // The related shop's row passes the shop ID as ITEM_ID, which the detail screen then
        // loads.
        Intent next = tap(event, list(event, "connect_shop_view"), 0);
        assertEquals("SH0001", next.getStringExtra("ITEM_ID"));
        ShopDetailActivity shop = (ShopDetailActivity) open(next);
        assertEquals("Osaka Castle Museum Shop", text(shop, "ShopDetailTitle"));
        assertEquals("Souvenirs of the castle keep.", text(shop, "ShopDetailMsg"));
        assertEquals("年末年始", text(shop, "TextViewKyujitsu"));
        // The phone button is visible because this shop's data includes a number.
        assertEquals(View.VISIBLE, view(shop, "button_tel2").getVisibility());

        view(shop, "button_web2").performClick();
        // The web button opens the server's shop page for SH0001 as the intent's data URI.
        assertEquals(LocalServer.BASE + "web/shop?id=SH0001", shadowOf(shop).getNextStartedActivity().getDataString());
        view(shop, "button_map2").performClick();
        Intent map = shadowOf(shop).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map button passes the ID under ITEM_ID_SHOP, not ITEM_ID, so the around map can find
        // the shop.
        assertEquals("SH0001", map.getStringExtra("ITEM_ID_SHOP"));
        view(shop, "button_route2").performClick();
        Intent route = shadowOf(shop).getNextStartedActivity();
        assertEquals(NorikaeTouchActivity.class.getName(), route.getComponent().getClassName());
        // The route button goes to NorikaeTouchActivity with the shop's name as its goal.
        assertEquals("Osaka Castle Museum Shop", route.getStringExtra("TO_NAME"));

        // the around map's shop marker opens this shop again
        MapActivity around = (MapActivity) open(map);
        GoogleMap gm = MapActivityTest.map(around);
        // The markers load asynchronously, so the test waits until the shop's marker is on the
        // map.
        waitFor("the shop's marker", () -> gm.getMarkers().stream().anyMatch(m -> "Osaka Castle Museum Shop".equals(m.getTitle())));
        gm.clickInfoWindow(gm.getMarkers().stream().filter(m -> "Osaka Castle Museum Shop".equals(m.getTitle())).findFirst().get());
        Intent detail = shadowOf(around).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The info window leads back to the same shop under the ITEM_ID extra.
        assertEquals("SH0001", detail.getStringExtra("ITEM_ID"));
    }
}
