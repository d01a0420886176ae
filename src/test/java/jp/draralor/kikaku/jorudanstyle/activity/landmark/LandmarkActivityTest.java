/*
 * Checks the spot list opened from the root menu. With a fake last location the spots come nearest
 * first, then the area, sort, category and keyword controls reload the list. A row opens the
 * landmark detail with its id and area. The second test covers the placeholder row shown when
 * nothing matches, and the toast for a failing request.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.draralor.kikaku.jorudanstyle.activity.Screens.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;

@RunWith(RobolectricTestRunner.class)
public class LandmarkActivityTest {

    @Test
    public void theMenuListsSpotsNearestFirstThenFiltersAndSortsThemAndOpensOne() {
        Location here = new Location("test");
        here.setLatitude(34.99);
        here.setLongitude(135.78);
        // The fake location must be set before the screen starts; it is reset at the end, so later
        // tests do not inherit it.
        LocationServices.FusedLocationApi.setLastLocation(here);
        APPRootActivity root = start();
        LandmarkActivity a = (LandmarkActivity) open(menu(root, R.string.menu_landmark));
        String near = rows(list(a, "landmark_list_view").getAdapter(), "Title");
        assertTrue(near, near.startsWith("Kiyomizu-dera, Nishiki Market, Todai-ji, Osaka Castle, "));

        // Area choice 3 narrows the list to three spots; the sort button then reorders the same
        // three.
        assertEquals("Arima Onsen, Kobe Port Tower, Kobe Harborland", reload(a, "landmark_list_view", () -> pick(a, "landmark_area_select_imagebutton", 3)));
        assertEquals("Arima Onsen, Kobe Harborland, Kobe Port Tower", reload(a, "landmark_list_view",
                () -> view(a, "landmark_image_button_sort_02").performClick()));
        assertEquals("Umeda Sky Building, Osaka Castle, Kiyomizu-dera, Kobe Port Tower, Todai-ji",
                reload(a, "landmark_list_view", () -> pick(a, "landmark_category_select_imagebutton", 1)));
        // The keyword narrows the list as the text changes, with no search button.
        assertEquals("Osaka Castle", reload(a, "landmark_list_view", () -> ((EditText) view(a, "editText")).setText("castle")));

        Intent next = tap(a, view(a, "landmark_list_view"), 0);
        assertEquals(LandmarkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LM0001", next.getStringExtra("ITEM_ID"));
        // Besides its id, the row passes its area under AREA_FOR_IMAGE.
        assertEquals("AREA001", next.getStringExtra("AREA_FOR_IMAGE"));
        LocationServices.FusedLocationApi.reset();
    }

    @Test
    public void noMatchShowsTheEmptyRowThatOpensNothingAndAFailingServerAToast() {
        server();
        LandmarkActivity a = open(LandmarkActivity.class, new Intent());
        list(a, "landmark_list_view");
        reload(a, "landmark_list_view", () -> ((EditText) view(a, "editText")).setText("no such spot"));
        ListView rows = view(a, "landmark_list_view");
        assertEquals(1, rows.getAdapter().getCount());
        // When nothing matches, the list holds one placeholder row with a null id rather than no
        // rows.
        assertNull(((LandmarkData) rows.getAdapter().getItem(0)).ItemId);
        while (shadowOf(a).getNextStartedActivity() != null) ;
        assertNull(tap(a, rows, 0));
        // With the list request failing, a sort click reloads the list and shows the network error
        // toast.
        failing("/api/landmark", () -> {
            view(a, "landmark_image_button_sort_02").performClick();
            assertEquals(a.getString(R.string.err_msg_network_error), toast());
        });
    }
}
