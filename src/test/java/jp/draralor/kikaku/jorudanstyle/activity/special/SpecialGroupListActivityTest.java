/*
 * Walks the feature screens end to end under Robolectric. A content link followed from the root
 * opens the group list, a tapped group opens its specials, and a tapped special opens its detail.
 * The detail's attachment, spot, event and map buttons are then checked by the intents they start.
 * A second test opens a detail straight from its link to check a special with no attachment. It
 * then asks SpecialDataLoader directly for group headers, one group's specials and one id, and
 * compares the returned ids.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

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

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.event.EventDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.activity.root.APPRootActivityParameterManager;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialGroupListActivityTest {

    @Test
    public void theGroupsOpenTheirSpecialsAndASpecialItsAttachmentSpotsAndEvents() {
        APPRootActivity root = start();
        SpecialGroupListActivity groups = (SpecialGroupListActivity) open(follow(root, 3, "jstyle://Special"));
        ListView rows = list(groups, "special_group_list_view");
        // Two groups are served, and row 0 is SG0001; the titles and ids checked further down
        // depend on that order.
        assertEquals(2, rows.getAdapter().getCount());
        // Each step opens the Intent that a tap produced, so the extras checked are exactly what
        // the next screen receives.
        Intent group = tap(groups, rows, 0);
        assertEquals("SG0001", group.getStringExtra("GROUP_ID"));

        SpecialListActivity specials = (SpecialListActivity) open(group);
        assertEquals("Kyoto specials", text(specials, "title"));
        assertEquals(View.VISIBLE, view(specials, "layout_text").getVisibility());
        ListView list = list(specials, "special_list_view");
        assertEquals(2, list.getAdapter().getCount());
        Intent detail = tap(specials, list, 0);
        assertEquals("SP0001", detail.getStringExtra("ITEM_ID"));

        SpecialDetailActivity d = (SpecialDetailActivity) open(detail);
        assertEquals("Kyoto in spring", text(d, "SpecialDetailTitle"));
        // The attachment button starts a viewer on the image API with the special's document hash,
        // so the started intent's data is compared against LocalServer.BASE plus that path.
        view(d, "ImageButtonShowFile").performClick();
        assertEquals(LocalServer.BASE + "api/image?hash=doc_sp0001", shadowOf(d).getNextStartedActivity().getDataString());
        ListView spots = list(d, "special_landmark_list_view");
        assertEquals(2, spots.getAdapter().getCount());
        Intent spot = tap(d, spots, 0);
        assertEquals(LandmarkDetailActivity.class.getName(), spot.getComponent().getClassName());
        Intent event = tap(d, list(d, "special_event_list_view"), 0);
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("EV0002", event.getStringExtra("ITEM_ID"));
        // The map button finishes the detail and leaves the first tapped spot's id in the root's
        // parameter singleton.
        view(d, "button_map2").performClick();
        assertTrue(d.isFinishing());
        assertEquals(spot.getStringExtra("ITEM_ID"), APPRootActivityParameterManager.getInstance().ItemID());
    }

    /**
     * Collects the ItemId of every record the loader returns, in its order, so each filter below
     * can be compared as a plain list. The filter has to be set on the loader before this is
     * called.
     */
    private static List<String> ids(SpecialDataLoader l) {
        List<String> ids = new ArrayList<>();
        for (SpecialData d : l.doLoadSpecial(RuntimeEnvironment.getApplication())) {
            ids.add(d.ItemId);
        }
        return ids;
    }

    @Test
    public void headersGroupsAndIdsAreAskedApartAndASpecialWithoutAttachmentHidesIt() {
        APPRootActivity root = start();
        SpecialDetailActivity d = (SpecialDetailActivity) open(follow(root, 3, "jstyle://SpecialDetail?id=SP0002"));
        assertEquals("Kyoto's kitchen", text(d, "SpecialDetailTitle"));
        // SP0002 has no attachment, so its show-file frame is gone. Its event list is hidden as
        // well, while its single spot is still listed.
        assertEquals(View.GONE, view(d, "frame_showdetail").getVisibility());
        assertEquals(1, list(d, "special_landmark_list_view").getAdapter().getCount());
        assertEquals(View.GONE, view(d, "special_event_list_view").getVisibility());

        // A fresh loader per query, so a filter set for one query cannot carry over into the next.
        SpecialDataLoader l = new SpecialDataLoader();
        l.setContentsType(SpecialDataLoader.CONTENTS_TYPE.TYPE_GROUP_HEADER);
        assertEquals(List.of("SG0001", "SG0002"), ids(l));
        l = new SpecialDataLoader();
        l.setGroupId("SG0002");
        assertEquals(List.of("SP0003"), ids(l));
        l = new SpecialDataLoader();
        // Asked by item id alone, the loader returns just the one record with that id, even though
        // the id here belongs to a group.
        l.setItemId("SG0002");
        assertEquals(List.of("SG0002"), ids(l));
    }
}
