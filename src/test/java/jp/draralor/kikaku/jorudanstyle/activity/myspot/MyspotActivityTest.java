/*
 * Saves a landmark and then a shop from their detail screens through the My Spot button. After
 * each save it checks that the my-spot screen lists the item and that default shared preferences
 * hold it as JSON. Landmarks and shops keep separate lists and separate keys, MYPOST_DATA_JSON and
 * MYPOST_DATA_JSON_SHOP, and an empty list is hidden. Deleting goes through a row's delete button
 * followed by a confirmation answered yes. Removing the last spot shows the no-contents toast and
 * hides the landmark heading.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.draralor.kikaku.jorudanstyle.activity.Screens.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class MyspotActivityTest {

    /** Saves the spot or shop of a detail screen with its My Spot button; returns the my-spot screen it opens. */
    static MyspotActivity save(Activity detail, String title) {
        // The title is read and its value dropped before the click; the screen the click opened is
        // then found as the detail's next started activity.
        text(detail, title);
        view(detail, "button_myspot2").performClick();
        return (MyspotActivity) open(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * A key that was never written gives "", so contains checks on it fail rather than throw.
     */
    static String saved(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    @Test
    public void aSpotAndAShopSavedFromTheirDetailsAreListedOpenedAndDeleted() {
        Activity spot = open(follow(start(), 3, "jstyle://LandmarkDetail?id=LM0002"));
        MyspotActivity a = save(spot, "LandmarkDetailTitle");
        assertEquals("Umeda Sky Building", rows(((ListView) view(a, "landmark_listview")).getAdapter(), "Title"));
        // With only a landmark saved, the shop list stays hidden.
        assertEquals(View.GONE, view(a, "shop_listview").getVisibility());
        assertTrue(saved("MYPOST_DATA_JSON").contains("\"ItemId\":\"LM0002\""));

        Activity shop = open(ShopDetailActivity.class, new Intent(a, ShopDetailActivity.class).putExtra("ITEM_ID", "SH0001"));
        a = save(shop, "ShopDetailTitle");
        ListView shops = view(a, "shop_listview");
        assertEquals("Osaka Castle Museum Shop", rows(shops.getAdapter(), "Title"));
        // Tapping a saved spot opens its detail with MYSPOT_ITEM set to the string "true", not a
        // boolean.
        Intent next = tap(a, view(a, "landmark_listview"), 0);
        assertEquals(LandmarkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("MYSPOT_ITEM"));

        // The row is built straight from the adapter so its delete button can be clicked without
        // the list being laid out.
        shops.getAdapter().getView(0, null, shops).findViewById(R.id.MyspotDelete).performClick();
        // The delete waits for a confirmation; answering true confirms it, after which the emptied
        // shop list is hidden.
        answer(true);
        assertEquals(View.GONE, view(a, "shop_listview").getVisibility());
        assertFalse(saved("MYPOST_DATA_JSON_SHOP").contains("SH0001"));
        ListView spots = view(a, "landmark_listview");
        spots.getAdapter().getView(0, null, spots).findViewById(R.id.MyspotDelete).performClick();
        answer(true);
        // Deleting the only landmark leaves both lists empty, which shows the no-contents toast.
        assertEquals(a.getString(R.string.err_msg_no_contents), toast());
        assertEquals(View.GONE, view(a, "landmark_title").getVisibility());
    }
}
