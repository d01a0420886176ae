/*
 * Fills the map screen's my-spot store directly with two landmarks and two places, opens the
 * my-spot screen on the place tab, deletes a place, and then switches to the landmark tab. Place
 * rows show the saved names. The landmark tab shows titles from the server instead of the saved
 * names and lists only LM0004. Tapping a landmark opens its detail by its saved id.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.draralor.kikaku.jorudanstyle.activity.Screens.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

@RunWith(RobolectricTestRunner.class)
public class MyspotActivity2Test {

    /** A spot as the map screen saves it; returns its index. */
    static int add(MYSPOT_TYPE type, String id, String name) {
        JDSMySpotData d = new JDSMySpotData();
        d.mItemID = id;
        d.mName = name;
        d.mLatLng = new WGSLatLon(34.70, 135.50);
        d.mItemType = id == null ? NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN : NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        // DataAdd returns the entry's index, which the test passes to the screen as
        // BUNDLE_KEY_INDEX.
        return JDSMySpotDataManager.getInstance().DataAdd(RuntimeEnvironment.getApplication(), type, d);
    }

    @Test
    public void placesAndSpotsSavedFromTheMapAreListedTheSpotsRefreshedFromTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started before the screen opens, since the landmark tab fills its rows
        // from it.
        server();
        add(MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, "LM0004", "old name");
        add(MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, "LM9999", "closed spot");
        add(MYSPOT_TYPE.MYSPOT_TYPE_PLACE, null, "Home");
        int index = add(MYSPOT_TYPE.MYSPOT_TYPE_PLACE, null, "Office");
        // The tab is passed as the ordinal of Type.Place, together with the index of Office, the
        // last place added.
        MyspotActivity2 a = open(MyspotActivity2.class, new Intent(app, MyspotActivity2.class)
                .putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, MyspotActivity2.Type.Place.ordinal()).putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, index));
        ListView rows = list(a, "listview");
        assertEquals("Home, Office", rows(rows.getAdapter(), "mName"));
        assertTrue(view(a, "button_place").isSelected());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.MyspotDelete).performClick();
        answer(true);
        // Deleting row 0 removes Home, leaving Office alone.
        assertEquals("Office", rows(((ListView) view(a, "listview")).getAdapter(), "mName"));

        view(a, "button_landmark").performClick();
        rows = view(a, "listview");
        // Only one row shows: LM0004's stored "old name" is replaced by the server's title, and
        // LM9999 is not listed.
        assertEquals("Kiyomizu-dera", rows(rows.getAdapter(), "Title"));
        Intent next = tap(a, rows, 0);
        assertEquals(LandmarkDetailActivity.class.getName(), next.getComponent().getClassName());
        // The refreshed row still opens by its stored id, LM0004.
        assertEquals("LM0004", next.getStringExtra("ITEM_ID"));
    }
}
