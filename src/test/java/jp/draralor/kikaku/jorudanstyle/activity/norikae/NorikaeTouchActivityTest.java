package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.text;
import static jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivityTest.texts;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.SearchPossibleDateLoader;

@RunWith(RobolectricTestRunner.class)
public class NorikaeTouchActivityTest {

    /** The next route screen the activity starts (other screens it opens, such as the survey, are passed over). */
    static Intent nextSearch(NorikaeTouchActivity touch) {
        Intent[] found = new Intent[1];
        waitFor("the search", () -> {
            Intent next = shadowOf(touch).getNextStartedActivity();
            if (next != null && NorikaeMapActivity.class.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap on a button of the open info window, where MapWrapperLayout finds it above the marker's icon. */
    static void tapInfoWindow(NorikaeTouchActivity touch, Marker marker, View window, String button, NorikaeMarker.ITEM_TYPE type) {
        MySupportMapFragment fragment = (MySupportMapFragment) touch.getSupportFragmentManager().findFragmentById(id("MapViewArea"));
        Point p = fragment.getGoogleMap().getProjection().toScreenLocation(marker.getPosition());
        Rect r = new Rect();
        view(window, button).getGlobalVisibleRect(r);
        float x = p.x - window.getWidth() / 2f + r.centerX();
        float y = p.y - NorikaeMarker.iconSize(touch, type).y - window.getHeight() + r.centerY();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            fragment.mMapWrapperLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        idle(200);
    }

    @Test
    public void aShopsRouteButtonSearchesAndTheMapPicksStartAndGoal() {
        firstStart();
        // the intent of a shop detail's route button: a goal, run at once, from here
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorikaeTouchActivity.class);
        intent.putExtra("TO_LATLON", "34.9949,135.785");
        intent.putExtra("TO_NAME", "Kiyomizu-dera");
        intent.putExtra("NORIKAE_RUN_MODE", Integer.valueOf(1));
        NorikaeTouchActivity touch = (NorikaeTouchActivity) open(intent);
        Intent search = nextSearch(touch);
        assertEquals("Kiyomizu-dera", search.getStringExtra("TO_NAME"));
        assertEquals("34.9949,135.785", search.getStringExtra("TO_LATLON"));
        assertEquals(touch.getString(jp.draralor.kikaku.jorudanstyle.R.string.common_mypos), search.getStringExtra("FROM_NAME"));
        assertTrue(search.getBooleanExtra("WITH_WALK_ROUTE", false));
        // the load asked for the searchable dates
        assertTrue(SearchPossibleDateLoader.SearchPossibleDate.get("limit") > 0);

        // Kyoto station and the bus stop in front of it are close: the map asks which one
        GoogleMap map = ((MySupportMapFragment) touch.getSupportFragmentManager().findFragmentById(id("MapViewArea"))).getGoogleMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.9858, 135.7588), 17));
        idle(500);
        map.clickMarker(map.getMarkers().stream().filter(m -> m.getPosition().latitude == 34.9858).findFirst().get());
        waitFor("the near nodes", () -> touch.getSupportFragmentManager().findFragmentByTag("near_nodes") != null);
        SelectNearNodeDialog near = (SelectNearNodeDialog) touch.getSupportFragmentManager().findFragmentByTag("near_nodes");
        ListView nodes = near.getDialog().findViewById(id("listView"));
        assertEquals("[京都駅前(関西バス)]", texts(nodes.getAdapter().getView(2, null, nodes)));
        nodes.performItemClick(null, 2, 2);
        waitFor("the info window", () -> map.getInfoWindowMarker() != null);
        Marker stop = map.getInfoWindowMarker();
        assertEquals(34.986, stop.getPosition().latitude, 1e-9);
        tapInfoWindow(touch, stop, map.getInfoWindowView(), "button_node_to", NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP);
        assertEquals("京都駅前(関西バス)", text(touch, "toStationValue"));

        // the start from the text input: its history, then a spot it finds
        view(touch, "fromStationValue").performClick();
        idle(10);
        NorikaeTextInputDialogFragment input = (NorikaeTextInputDialogFragment) touch.getSupportFragmentManager().findFragmentByTag("from_station");
        ListView list = input.getDialog().findViewById(id("listView"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("京都駅前(関西バス)"));
        ((EditText) input.getDialog().findViewById(id("editText"))).setText("Osaka");
        waitFor("the suggestions", () -> list.getAdapter().getCount() > 3 && "Osaka Castle".equals(((NorikaeSuggestListData) list.getAdapter().getItem(3)).text));
        list.performItemClick(null, 3, 3);
        assertEquals("Osaka Castle", text(touch, "fromStationValue"));

        view(touch, "button_search").performClick();
        search = nextSearch(touch);
        assertEquals("Osaka Castle", search.getStringExtra("FROM_NAME"));
        assertEquals("34.6873,135.5262", search.getStringExtra("FROM_LATLON"));
        assertEquals("京都駅前(関西バス)", search.getStringExtra("TO_NR"));
    }
}
