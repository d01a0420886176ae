/*
 * Drives the spot detail screen from a home-page link or a bare ITEM_ID intent, then checks its
 * fields, which buttons it shows and where each button leads. A second group of checks calls
 * LandmarkDataLoader directly and compares the item ids it returns as filters, sorts and a limit
 * are added. The local server must be set up before any screen or loader runs. spot() and the
 * loader test call server() for that, and the first test does it through the AppStart helpers.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.APPWebViewActivity;
import jp.selravo.thru.kansai.activity.root.APPRootActivityParameterManager;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.point_marker.APPPointMarkerManager;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LandmarkDetailActivityTest {

    private static LandmarkDetailActivity open(Intent intent) {
        // Qualified on purpose: the open(Intent) declared here hides the statically imported one
        // of the same name, so an unqualified call would call this method again without end.
        LandmarkDetailActivity a = (LandmarkDetailActivity) jp.selravo.thru.kansai.AppStart.open(intent);
        // The title is read once here so that every caller gets a screen whose title view can
        // already be found.
        text(a, "LandmarkDetailTitle");
        return a;
    }

    private static Intent spot(String id) {
        // Called for its effect before the intent is built, so the local server is ready when the
        // screen starts loading.
        server();
        return new Intent(RuntimeEnvironment.getApplication(), LandmarkDetailActivity.class).putExtra("ITEM_ID", id);
    }

    @Test
    public void theHomePageOpensASpotWithItsFieldsAndButtons() throws Exception {
        Intent intent = follow(start(), 3, "jstyle://LandmarkDetail?id=LM0002");
        LandmarkDetailActivity a = open(intent);
        assertEquals("Umeda Sky Building", text(a, "LandmarkDetailTitle"));
        assertEquals("うめだすかいびる", text(a, "LandmarkDetailYomi"));
        assertEquals("06-6440-3855", text(a, "TextViewTel"));
        assertEquals("9:30-22:30", text(a, "TextViewEigyoJikan"));
        // The TableRowKyujitsu row is hidden for this spot rather than shown empty.
        assertEquals(View.GONE, view(a, "TableRowKyujitsu").getVisibility());
        // The screen fetched its first image through the image API, identified by the hash
        // parameter.
        assertTrue(server().requests("/api/image").stream().anyMatch(r -> "img_lm0002_1".equals(r.param("hash"))));

        view(a, "button_web2").performClick();
        assertEquals(LocalServer.BASE + "web/spot?id=LM0002", shadowOf(a).getNextStartedActivity().getDataString());
        view(a, "button_tel2").performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the shown number with its hyphens dropped.
        assertEquals("tel:0664403855", dial.getDataString());

        view(a, "button_couponForKTP").performClick();
        Intent coupon = shadowOf(a).getNextStartedActivity();
        assertEquals(APPWebViewActivity.class.getName(), coupon.getComponent().getClassName());
        // The coupon page URL carries the app language and the spot's id as item_id.
        String url = LocalServer.BASE + "web/coupon_ktp?lang=en-US&item_id=LM0002";
        assertEquals(url, coupon.getStringExtra("URL"));
        // The local open() would cast to LandmarkDetailActivity and fail, because this intent
        // targets the web page screen. AppStart's open is called instead.
        APPWebViewActivity page = (APPWebViewActivity) jp.selravo.thru.kansai.AppStart.open(coupon);
        assertEquals(url, shadowOf(web(page.findViewById(android.R.id.content))).getLastLoadedUrl());
        // The \A delimiter matches only at the start of input, so next() returns the whole page
        // body read straight from the local server.
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("100 yen off the observatory ticket"));
        }
        jp.selravo.thru.kansai.activity.root.APPWebViewActivityTest.cameraGranted();
        jp.selravo.thru.kansai.activity.root.APPWebViewActivityTest.cameraPhotoIsUploaded(page);

        // The map button closes the detail screen and leaves the item id in the parameter manager
        // for the root to act on.
        view(a, "button_map2").performClick();
        assertTrue(a.isFinishing());
        assertEquals("LM0002", APPRootActivityParameterManager.getInstance().ItemID());

        // A fresh screen is opened from the same intent because the first one is already
        // finishing.
        LandmarkDetailActivity again = open(intent);
        view(again, "button_route2").performClick();
        assertTrue(again.isFinishing());
        // The route button also closes the screen. It flags the point markers as changed and makes
        // the spot, by its title, the goal point.
        assertTrue(APPRootActivityParameterManager.getInstance().IsChangedPointMarker());
        assertEquals("Umeda Sky Building", APPPointMarkerManager.getInstance().Point(APPCommonUtil.PointType.Goal).mName);
    }

    @Test
    public void theCouponButtonIsForTheCouponCategoryAlone() {
        LandmarkDetailActivity coupon = open(spot("LM0003"));
        // For LM0003 the coupon button shows and the phone button hides; LM0009 shows the reverse,
        // so the two buttons never appear together in these cases.
        assertEquals(View.VISIBLE, view(coupon, "button_couponForKTP").getVisibility());
        assertEquals(View.GONE, view(coupon, "button_tel2").getVisibility());
        LandmarkDetailActivity other = open(spot("LM0009"));
        assertEquals("Kobe Port Tower", text(other, "LandmarkDetailTitle"));
        assertEquals(View.GONE, view(other, "button_couponForKTP").getVisibility());
        assertEquals(View.VISIBLE, view(other, "button_tel2").getVisibility());
    }

    private static List<String> ids(LandmarkDataLoader loader) {
        List<LandmarkData> list = loader.doLoadLandmark(RuntimeEnvironment.getApplication());
        // A null list is passed through as null so that a failed load can be told apart from an
        // empty result.
        if (list == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (LandmarkData d : list) {
            ids.add(d.ItemId);
        }
        return ids;
    }

    @Test
    public void theLoaderFiltersSortsAndLimits() {
        server();
        LandmarkDataLoader l = new LandmarkDataLoader();
        l.setCategoryFilter("LNDTYPE2");
        // The category filter alone yields two spots, in this order.
        assertEquals(List.of("LM0003", "LM0005"), ids(l));
        l.setAreaFilter("AREA002");
        // Adding an area filter narrows the same result to one spot.
        assertEquals(List.of("LM0005"), ids(l));
        l.keyword = "castle";
        // The keyword result, LM0001, is not among the category and area matches, so a keyword
        // search does not narrow by those filters.
        assertEquals(List.of("LM0001"), ids(l));

        l = new LandmarkDataLoader();
        l.setItemId("LM0009,LM0003,LM0002");
        l.setWgsSort(new jp.draralor.kikaku.jorudanstyle.common.WGSLatLon(34.70, 135.49));
        // The ids are given out of order, and the point sort from 34.70, 135.49 puts them in the
        // order asserted.
        assertEquals(List.of("LM0002", "LM0003", "LM0009"), ids(l));
        l.setSortType(LandmarkDataLoader.SORTTYPE.JP_SORT);
        l.setLimit(2);
        // The JP_SORT order is applied before the limit of 2 cuts the list, so LM0003 drops out
        // rather than LM0009.
        assertEquals(List.of("LM0002", "LM0009"), ids(l));

        l.setItemId("LM9999");
        // An unknown id gives an empty list, not null.
        assertEquals(List.of(), ids(l));
        // The lambda needs an effectively final variable, and l is reassigned above, so it is
        // copied first.
        LandmarkDataLoader failing = l;
        // While the landmark API fails, the loader returns null.
        failing("/api/landmark", () -> assertNull(ids(failing)));
    }
}
