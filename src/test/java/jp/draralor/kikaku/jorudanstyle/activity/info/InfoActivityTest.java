/*
 * Follows the news path from the root screen's second menu. It covers the item list, then a detail
 * with its text, image request, related spots and related shop, and the links from those rows to
 * the landmark and shop details. A second test shows a failing list request as a network error
 * toast. It also shows an item without relations hiding both related sections.
 */
package jp.draralor.kikaku.jorudanstyle.activity.info;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseData;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void menu2ListsTheNewsAndARowShowsItsTextImageAndRelatedSpotsAndShop() {
        APPRootActivity root = start();
        view(root, "layout_menu2").performClick();
        // The menu tile starts InfoActivity, which is then opened from the recorded intent.
        InfoActivity info = (InfoActivity) open(shadowOf(root).getNextStartedActivity());
        ListView rows = list(info, "listview");
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Special winter timetable", ((InfoBaseData) rows.getAdapter().getItem(0)).Title);

        // A row passes only ITEM_ID; the detail loads the rest by that id.
        Intent next = tap(info, rows, 0);
        assertEquals("INFO0001", next.getStringExtra("ITEM_ID"));
        InfoDetailActivity detail = (InfoDetailActivity) open(next);
        assertEquals("Special winter timetable", text(detail, "InfoDetailTitle"));
        assertEquals("Trains run on a special timetable over the new year.", text(detail, "InfoDetailMsg"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_title), text(detail, "TextView01"));
        // The detail image is requested by hash, and the local server records the request.
        assertTrue(server().requests("/api/image").stream().anyMatch(r -> "img_info0001".equals(r.param("hash"))));

        ListView spots = list(detail, "connect_landmark_view");
        assertEquals(2, spots.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(detail, "connect_landmark_title").getVisibility());
        // The spot row's intent carries the id of the item shown in that row.
        String first = ((LandmarkData) spots.getAdapter().getItem(0)).ItemId;
        Intent spot = tap(detail, spots, 0);
        assertEquals(LandmarkDetailActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals(first, spot.getStringExtra("ITEM_ID"));

        ListView shops = list(detail, "connect_shop_view");
        // Shop rows are also held as LandmarkData and are read through Title.
        assertEquals("Osaka Castle Museum Shop", ((LandmarkData) shops.getAdapter().getItem(0)).Title);
        Intent shop = tap(detail, shops, 0);
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("SH0001", shop.getStringExtra("ITEM_ID"));
    }

    @Test
    public void aFailingServerIsANetworkErrorAndAnItemWithoutRelationsShowsNone() {
        server();
        // Only the list request fails; the detail opened after it loads normally.
        failing("/api/info", () -> {
            open(InfoActivity.class, new Intent());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_msg_network_error), toast());
        });
        // INFO0003 has no related spots or shops, so both the spot title and the shop list are
        // hidden rather than shown empty.
        InfoDetailActivity detail = open(InfoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtra("ITEM_ID", "INFO0003"));
        assertEquals("The app was updated", text(detail, "InfoDetailTitle"));
        assertEquals(View.GONE, view(detail, "connect_landmark_title").getVisibility());
        assertEquals(View.GONE, view(detail, "connect_shop_view").getVisibility());
    }
}
