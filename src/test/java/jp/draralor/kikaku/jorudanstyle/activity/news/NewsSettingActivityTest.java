/*
 * Covers the news category setting. Loading categories from the server drops saved codes the
 * server no longer offers. The setting screen shows one toggle per category and hides unused rows.
 * Pressing OK saves the chosen codes and the keyword, or, with nothing chosen, shows a warning and
 * stays open. A news item's detail lists its linked spots, and each opens the landmark detail. The
 * second test runs the same screens while the category and news endpoints fail, and checks that
 * each ends in the network error toast. NewsSettingManager is a shared instance, and each test
 * loads it before opening the setting screen.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import static jp.draralor.kikaku.jorudanstyle.activity.ContentLinks.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;

@RunWith(RobolectricTestRunner.class)
public class NewsSettingActivityTest {

    /** The categories loaded as the news top loads them, the saved codes then kept or dropped. */
    static NewsSettingManager load(Application app, java.util.function.BooleanSupplier loaded) {
        NewsSettingManager m = NewsSettingManager.getInstance();
        m.load(app);
        waitFor("the categories", loaded);
        return m;
    }

    @Test
    public void theSettingListsTheCategoriesAndSavesTheChosenOnesAndTheKeywordAndANewsItemShowsItsSpots() {
        Application app = RuntimeEnvironment.getApplication();
        server();
        // GONE is a code the server does not return, so loading must drop it while GOURMET stays.
        new AppSetting(app).setMyNewsCodeList(new ArrayList<>(Arrays.asList("GONE", "GOURMET")));
        NewsSettingManager m = load(app, () -> !new AppSetting(app).MyNewsCodeList().contains("GONE"));
        assertEquals(Arrays.asList("GOURMET"), m.codeList(app));

        NewsSettingActivity a = open(NewsSettingActivity.class, new Intent(app, NewsSettingActivity.class));
        assertEquals("イベント", ((TextView) view(a, "textview_category1")).getText().toString());
        assertEquals(View.GONE, view(a, "layout_category3").getVisibility());
        // GOURMET was saved, so the second toggle starts checked.
        assertTrue(((ToggleButton) view(a, "button_category2")).isChecked());
        ((ToggleButton) view(a, "button_category1")).setChecked(true);
        ((EditText) view(a, "edittext_keyword")).setText("花");
        view(a, "button_ok").performClick();
        assertEquals(a.getString(R.string.mynews_msg5), toast());
        assertTrue(a.isFinishing());
        // EVENT, the newly checked first category, joins the kept GOURMET.
        assertEquals(Arrays.asList("EVENT", "GOURMET"), m.codeList(app));
        assertEquals("花", m.keyword(app));

        NewsDetailActivity detail = open(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("ITEM_ID", "N001"));
        assertEquals("Spring flower festival", text(detail, "textview_detail_title"));
        assertEquals("A flower festival in the park.", text(detail, "textview_detail_message"));
        ListView spots = list(detail, "connect_landmark_view");
        assertEquals(LandmarkDetailActivity.class.getName(), tap(detail, spots, 0).getComponent().getClassName());
        // The item has linked spots but no linked events, so the event list is hidden.
        assertEquals(View.GONE, view(detail, "connect_event_view").getVisibility());
    }

    @Test
    public void nothingChosenKeepsTheScreenAndNoCategoriesOrNoItemIsANetworkError() {
        Application app = RuntimeEnvironment.getApplication();
        server();
        load(app, () -> NewsSettingManager.getInstance().categoryList() != null);
        NewsSettingActivity a = open(NewsSettingActivity.class, new Intent(app, NewsSettingActivity.class));
        view(a, "button_ok").performClick();
        // With no toggle checked, OK shows mynews_msg4 and leaves the screen open.
        assertEquals(a.getString(R.string.mynews_msg4), toast());
        assertFalse(a.isFinishing());

        // Toasts are reset between cases so that toast() reads the one this case raised.
        ShadowToast.reset();
        // With the category endpoint failing, the load ends with a null category list, and the
        // screen opened afterwards reports the network error.
        failing("/api/news_category", () -> load(app, () -> NewsSettingManager.getInstance().categoryList() == null));
        open(NewsSettingActivity.class, new Intent(app, NewsSettingActivity.class));
        assertEquals(app.getString(R.string.err_msg_network_error), toast());

        ShadowToast.reset();
        failing("/api/news", () -> {
            open(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("ITEM_ID", "N001"));
            // The toast is checked only after the news request has reached the server, since the
            // detail sends it after opening.
            waitFor("the news request", () -> !server().requests("/api/news").isEmpty());
            assertEquals(app.getString(R.string.err_msg_network_error), toast());
        });
    }
}
