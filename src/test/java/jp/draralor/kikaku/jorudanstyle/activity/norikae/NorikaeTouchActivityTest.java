/*
 * Follows a shop's route button into NorikaeTouchActivity: the immediate search it starts, then
 * picking the goal on the map and the start from the text input before searching again. nextSearch
 * drains Robolectric's started-activity queue until it finds the route screen, skipping any survey
 * that opens in between. The map part zooms to Kyoto, where a station and a bus stop lie close
 * together, so a tap opens the near-node dialog. The final intent must carry the spot picked for
 * the start and the bus stop chosen as the goal.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.R;

@RunWith(RobolectricTestRunner.class)
public class NorikaeTouchActivityTest {

    /** The next route screen the activity starts, past the other screens it opens (the survey). */
    static Intent nextSearch(NorikaeTouchActivity touch) {
        Intent[] found = new Intent[1];
        waitFor("the search", () -> {
            // getNextStartedActivity removes each intent it returns, so the other screens are
            // discarded and the loop moves on to the next one.
            Intent next = shadowOf(touch).getNextStartedActivity();
            if (next != null && NorikaeMapActivity.class.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aShopsRouteButtonSearchesAndTheMapPicksStartAndGoal() {
        firstStart();
        // the intent of a shop detail's route button: a goal, searched at once, from here
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorikaeTouchActivity.class);
        intent.putExtra("TO_LATLON", "34.9949,135.785");
        intent.putExtra("TO_NAME", "Kiyomizu-dera");
        // Run mode 1 makes the activity search at once from the current position, as the assertion
        // on FROM_NAME below shows.
        intent.putExtra("NORIKAE_RUN_MODE", Integer.valueOf(1));
        NorikaeTouchActivity touch = (NorikaeTouchActivity) open(intent);
        Intent search = nextSearch(touch);
        assertEquals("Kiyomizu-dera 34.9949,135.785 " + touch.getString(R.string.common_mypos),
                search.getStringExtra("TO_NAME") + " " + search.getStringExtra("TO_LATLON") + " " + search.getStringExtra("FROM_NAME"));
        // The first search must also have stored a positive search-date limit in
        // SearchPossibleDate's static map.
        assertTrue(SearchPossibleDateLoader.SearchPossibleDate.get("limit") > 0);

        // Kyoto station and the bus stop in front of it are close: the map asks which one
        GoogleMap map = map(touch, "MapViewArea");
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.9858, 135.7588), 17));
        // The idle lets the map load the markers for the new camera area before one is looked up.
        idle(500);
        // Exact double equality works here because the marker and the camera share the literal
        // 34.9858.
        map.clickMarker(map.getMarkers().stream().filter(m -> m.getPosition().latitude == 34.9858).findFirst().get());
        waitFor("the near nodes", () -> touch.getSupportFragmentManager().findFragmentByTag("near_nodes") != null);
        ListView nodes = ((SelectNearNodeDialog) touch.getSupportFragmentManager().findFragmentByTag("near_nodes")).getDialog().findViewById(id("listView"));
        assertEquals("[京都駅前(関西バス)]", row(nodes, 2));
        nodes.performItemClick(null, 2, 2);
        waitFor("the info window", () -> map.getInfoWindowMarker() != null);
        // The info window opens on the bus stop at 34.986, not on the station that was tapped.
        assertEquals(34.986, map.getInfoWindowMarker().getPosition().latitude, 1e-9);
        // The bus-stop icon height is used because the info window now sits above a bus-stop
        // marker.
        tapInfoWindow(touch, "MapViewArea", NorikaeMarker.iconSize(touch, NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP).y, "button_node_to");
        assertEquals("京都駅前(関西バス)", text(touch, "toStationValue"));

        // the start from the text input: its history, then a station and a spot it finds
        view(touch, "fromStationValue").performClick();
        idle(10);
        NorikaeTextInputDialogFragment input = (NorikaeTextInputDialogFragment) touch.getSupportFragmentManager().findFragmentByTag("from_station");
        ListView list = input.getDialog().findViewById(id("listView"));
        // The goal chosen a moment ago shows up in the history at row 1.
        assertTrue(row(list, 1).contains("京都駅前(関西バス)"));
        ((EditText) input.getDialog().findViewById(id("editText"))).setText("Osaka");
        // The wait lasts until row 3 is the Osaka Castle spot, so rows 1 and 3 both come from the
        // finished search for "Osaka".
        waitFor("the suggestions", () -> list.getAdapter().getCount() > 3 && "Osaka Castle".equals(((NorikaeSuggestListData) list.getAdapter().getItem(3)).text));
        NorikaeSuggestListData station = (NorikaeSuggestListData) list.getAdapter().getItem(1);
        assertEquals("Osakajokoen 大阪城公園(関西鉄道) ITEM_TYPE_STATION", station.text + " " + station.nameForRouteSearch + " " + station.itemType);
        // Row 3 is a spot rather than a station, so the search below sends its coordinates as the
        // start.
        list.performItemClick(null, 3, 3);
        assertEquals("Osaka Castle", text(touch, "fromStationValue"));

        view(touch, "button_search").performClick();
        search = nextSearch(touch);
        assertEquals("Osaka Castle", search.getStringExtra("FROM_NAME"));
        assertEquals("34.6873,135.5262", search.getStringExtra("FROM_LATLON"));
        // TO_NR carries the bus stop's name as picked in the near-node dialog.
        assertEquals("京都駅前(関西バス)", search.getStringExtra("TO_NR"));
    }
}
