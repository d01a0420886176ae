package jp.selravo.thru.kansai.common.overlay_menu;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class APPOverlayMenuTest {

    /** The root after a first start, with its overlay menu opened by the page link jstyle://Setting. */
    private static APPRootActivity openMenu(APPRootActivity root) {
        ViewPager pager = view(root, "viewpager");
        WebView web = web(((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, pager.getCurrentItem()).getView());
        // A true return means the app handled the jstyle link itself, rather than letting the web
        // view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://Setting"));
        idle(200);
        // Waiting 200 ms of idle time first lets the menu's visibility change take effect before
        // it is checked.
        assertEquals(View.VISIBLE, view(root, "layout_overlay_menu").getVisibility());
        return root;
    }

    @Test
    public void appInfoShowsTheVersion() {
        APPRootActivity root = openMenu(firstStart().get());
        // layout_3 is the entry that shows the app info panel, read below from its
        // textview_version.
        view(root, "layout_3").performClick();
        idle(200);
        assertEquals(View.VISIBLE, view(root, "layout_app_info").getVisibility());
        assertEquals("Ver. 1.0.0", ((TextView) view(view(root, "layout_app_info"), "textview_version")).getText().toString());
    }

    @Test
    public void settingSwitchesTheGpsLogOffAndOnAgain() {
        APPRootActivity root = openMenu(firstStart().get());
        AppSetting setting = new AppSetting(RuntimeEnvironment.getApplication());
        view(root, "layout_4").performClick();
        View layout = view(root, "layout_setting");
        assertEquals(View.VISIBLE, layout.getVisibility());
        ListView list = view(layout, "listview");
        // Tapping the first settings row moves the GPS log state to 2, and a second tap leaves it
        // at 2. Only after answer(true) does the state become 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(2, setting.sendGPSState());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(2, setting.sendGPSState());
        answer(true);
        assertEquals(1, setting.sendGPSState());
    }

    @Test
    public void termsOpenInTheBrowser() {
        APPRootActivity root = openMenu(firstStart().get());
        while (shadowOf(root).getNextStartedActivity() != null) ;
        view(root, "layout_6").performClick();
        Intent browser = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The terms page is opened with ACTION_VIEW, not inside the app, and its URL carries the
        // lang parameter en-US.
        assertEquals(LocalServer.BASE + "web/tos?lang=en-US", browser.getDataString());
    }

    @Test
    public void informationAndWeatherOpenWhenChosen() {
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        // onSelect is called on the root directly, without the overlay menu being opened first.
        root.onSelect(APPOverlayMenu.Type.Information);
        assertEquals(InfoActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());

        root.onSelect(APPOverlayMenu.Type.Weather);
        View weather = view(root, "layout_app_weather");
        TextView name = view(weather, "textview_today_summary_weather_name");
        // The forecast arrives asynchronously, so the test waits for the weather name to be filled
        // in before checking the layout.
        waitFor("the forecast", () -> name.getText().length() > 0);
        assertEquals(View.VISIBLE, weather.getVisibility());
        view(weather, "button_weather_week").performClick();
        ListView week = view(weather, "listview_week_detail");
        // The week list is expected to hold seven rows.
        assertEquals(7, week.getAdapter().getCount());
    }
}
