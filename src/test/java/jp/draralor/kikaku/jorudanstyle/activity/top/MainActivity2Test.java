/*
 * Starts MainActivity2 against the local server and checks its news tabs, news list, headline,
 * weather and the two dialogs it shows. top() waits until the headline is visible before
 * returning, and dialog() waits until a fragment with the tag is added before reading its Dialog.
 * Requests are counted before an action and read back with since(), so each assert sees only what
 * that action sent. The latest request to a path is taken with reduce((a, b) -> b).
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import static jp.draralor.kikaku.jorudanstyle.activity.top.Tops.*;
import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.activity.flayer.Flyer2DetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDetailActivity;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    /** MainActivity2 started by its intent, once its new tab shows. */
    private static MainActivity2 top() {
        MainActivity2 top = start(MainActivity2.class).get();
        // The headline becomes visible only once the news has loaded, so every test starts from a
        // filled screen.
        waitFor("the news", () -> view(top, "textview_news_new").getVisibility() == View.VISIBLE);
        return top;
    }

    private static <T extends View> T in(Dialog d, String name) {
        T v = d.findViewById(id(name));
        // The view's name is the failure message, so a missing id in the dialog's layout names
        // itself.
        assertNotNull(name, v);
        return v;
    }

    private static Dialog dialog(MainActivity2 top, String tag) {
        waitFor(tag, () -> top.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // After the fragment is added, the loop is run a little longer so its dialog is created
        // before it is read.
        idle(10);
        return ((DialogFragment) top.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void startShowsTheNewsTabsTheNewestNewsAndTheWeather() {
        // The count before start lets since() pick out the list request this start makes.
        int lists = server().requests("/api/news_flyer").size();
        MainActivity2 top = top();
        String[] tabs = {"新着", "イベント", "グルメ", "メニュー"};
        // There are 16 category buttons. The first four show the served categories in order, and
        // the rest are gone.
        for (int i = 1; i <= 16; i++) {
            Button tab = view(top, "button_news_category_" + i);
            assertEquals(i <= tabs.length ? View.VISIBLE : View.GONE, tab.getVisibility());
            if (i <= tabs.length) {
                assertEquals(tabs[i - 1], tab.getText().toString());
            }
        }
        assertTrue("the new tab is chosen", view(top, "button_news_category_1").isSelected());
        assertFalse(server().requests("/api/news_category").isEmpty());

        // the new tab: every news and flyer, newest first, the first as the headline
        LocalServer.Request request = since("/api/news_flyer", lists).get(0);
        // The new tab asks for the list with no Limit, unlike the category tabs, which send 20.
        assertNull(request.param("Limit"));
        assertEquals("en-US", request.param("language_id"));
        ListView list = view(top, "listview_news");
        // Four entries are served, with N002 newest, so it heads the list and is also the
        // headline.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("N002", ((NewsData) list.getAdapter().getItem(0)).mItemID);
        assertEquals("A new takoyaki stand", ((TextView) view(top, "textview_news_new")).getText().toString());

        // the weather of this hour at the weather point
        waitFor("the weather", () -> view(top, "textview_weathername").getVisibility() == View.VISIBLE);
        assertEquals("大阪", server().requests("/api/weather_hour").stream().reduce((a, b) -> b).get().param("strEki"));
        assertNotNull(((android.widget.ImageView) view(top, "image_weathericon")).getDrawable());
    }

    @Test
    public void eachTabLoadsItsOwnListAndEachItemOpensItsDetail() {
        MainActivity2 top = top();
        ListView list = view(top, "listview_news");
        // Position 1 is a flyer, so the tap opens the flyer detail with F001.
        list.performItemClick(null, 1, 1);
        assertEquals("F001", started(top, Flyer2DetailActivity.class).getStringExtra("ITEM_ID"));
        // The headline image opens the news detail of the newest entry, N002.
        view(top, "imageview_news_new").performClick();
        assertEquals("N002", started(top, NewsDetailActivity.class).getStringExtra("ITEM_ID"));

        // a category tab: the news of its category, 20 at most
        int news = server().requests("/api/news").size();
        view(top, "button_news_category_2").performClick();
        waitFor("the event news", () -> since("/api/news", news).size() == 1 && list.getAdapter().getCount() == 2);
        LocalServer.Request request = since("/api/news", news).get(0);
        // Tab 2 asks for category EVENT with Limit 20, and the two entries it gets replace the
        // list.
        assertEquals(Arrays.asList("EVENT", "20"), Arrays.asList(request.param("category"), request.param("Limit")));
        assertEquals("N001", ((NewsData) list.getAdapter().getItem(0)).mItemID);
        // Only the clicked tab is selected afterwards.
        assertTrue(view(top, "button_news_category_2").isSelected());
        assertFalse(view(top, "button_news_category_1").isSelected());

        // the menu tab opens the menu
        view(top, "button_news_category_4").performClick();
        // The fourth tab opens the menu dialog instead of loading a list.
        assertTrue(dialog(top, "menu_fragment").isShowing());
    }

    @Test
    public void theMenuShowsItsBannerAndATopImage() {
        MainActivity2 top = top();
        view(top, "layout_menu").performClick();
        Dialog menu = dialog(top, "menu_fragment");
        // The banner is filled after the menu opens, so the test waits until its layout is
        // visible.
        waitFor("the banner", () -> in(menu, "layout_banner").getVisibility() == View.VISIBLE);
        TextView banner = in(menu, "textview_banner1");
        assertEquals("関西の旅のヒント", banner.getText().toString());
        banner.performClick();
        // The banner opens its link in a browser intent under LocalServer.BASE.
        Intent browse = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(LocalServer.BASE + "web/main?", browse.getDataString());

        TextView title = in(menu, "textview_topimage");
        waitFor("the top image", () -> title.getVisibility() == View.VISIBLE);
        // The top image is one of three served entries, and which one shows is not fixed, so any
        // of them is accepted.
        assertTrue(title.getText().toString(), Arrays.asList("Cherry blossoms at Osaka Castle", "Autumn leaves in Arashiyama", "Kobe at night").contains(title.getText().toString()));
        assertNotNull(((android.widget.ImageView) in(menu, "image_top")).getDrawable());

        // The menu's own layout closes the dialog.
        in(menu, "layout_menu").performClick();
        idle(10);
        assertFalse(menu.isShowing());
    }

    @Test
    public void theWeatherOpensTheWeekUntilARowIsTapped() {
        MainActivity2 top = top();
        view(top, "layout_weather").performClick();
        Dialog week = dialog(top, "week_weather");
        // The week forecast is asked for the same weather point as the hourly one.
        assertEquals("大阪", server().requests("/api/weather_week").stream().reduce((a, b) -> b).get().param("strEki"));
        ListView days = in(week, "listview");
        // Seven days are listed; rows 0 and 1 are labelled today and tomorrow instead of dates.
        assertEquals(7, days.getAdapter().getCount());
        assertEquals("今日", ((TextView) view(days.getAdapter().getView(0, null, days), "date")).getText().toString());
        assertEquals("明日", ((TextView) view(days.getAdapter().getView(1, null, days), "date")).getText().toString());
        // Tapping any day row closes the week dialog.
        days.performItemClick(null, 3, 3);
        idle(10);
        assertFalse(week.isShowing());
    }
}
