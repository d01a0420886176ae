/*
 * Starts MainActivity against the local server and checks the top screen. The weather texts come
 * from the served weather data, the top image list is requested in the device language, and the
 * login page opens unless the server lists the app's UUID as logged in. Further tests cover the
 * main buttons and the feature banner, a priority weather URL that fails to load, and reloads
 * driven by connectivity broadcasts. The last one ends after destroy, when no ConnectionReceiver
 * is left registered.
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

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoNoticeActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.hazardmap.HazardActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiver;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import localserver.LocalServer;
import localserver.ShellApi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String uuid() {
        // The app's UUID from AppSetting, the same value sent to the login session check and
        // appended to the login URL.
        return new AppSetting(RuntimeEnvironment.getApplication()).UUID();
    }

    @Test
    public void startShowsTheWeatherLoadsTheTopImagesAndAsksToLogIn() {
        int lists = server().requests("/api/topimage_list").size();
        MainActivity top = start(MainActivity.class).get();
        TextView temp = view(top, "top_tenki_temp");
        waitFor("the weather", () -> temp.getVisibility() == View.VISIBLE);

        // the weather of this hour from url_weather (legacy weather: no week weather for KTP)
        LocalServer.Request weather = server().requests().stream().filter(r -> r.path.startsWith("/api/weather/data.")).reduce((a, b) -> b).get();
        String[] answer = JDSNetworkUtil.getStringFromURL(LocalServer.BASE + weather.path.substring(1)).split("\n");
        assertEquals(answer[2] + "℃", temp.getText().toString());
        assertEquals(new String[] {"晴れ", "くもり", "雨", "雪"}[Integer.parseInt(answer[0])], ((TextView) view(top, "top_tenki_txt")).getText().toString());
        assertEquals("天気", ((TextView) view(top, "tenki_title")).getText().toString());

        // the top image list in the device's language
        LocalServer.Request list = since("/api/topimage_list", lists).get(0);
        assertEquals("en-US", list.param("language_id"));
        // The top image list is asked for 30 entries at most.
        assertEquals("30", list.param("Limit"));

        // not logged in: the login page opens over the top
        Intent[] login = new Intent[1];
        // The started intent is kept from inside the wait so its extras can be read after the wait
        // ends.
        waitFor("the login screen", () -> (login[0] = started(top, APPWebViewActivity.class)) != null);
        assertTrue(login[0].getStringExtra("URL").startsWith(LocalServer.BASE + "web/login?timestamp="));
        // The login URL ends with this app's UUID, and the LOGIN extra is set on it.
        assertTrue(login[0].getStringExtra("URL").endsWith("&uuid=" + uuid()));
        assertTrue(login[0].getBooleanExtra("LOGIN", false));
        assertEquals(uuid(), server().requests("/api/active_login_session").stream().reduce((a, b) -> b).get().param("uuid"));

        // no drawer menu for KTP, and no character link (class_top_charalink_manager is empty)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) view(top, "drawer_layout")).getDrawerLockMode(Gravity.END));
        assertEquals(View.INVISIBLE, view(top, "button_global_menu_with_text").getVisibility());
        assertNull(((ListView) view(top, "drawer_list_view")).getAdapter());
        assertEquals(View.GONE, view(top, "chara_image").getVisibility());
        assertFalse(view(top, "chara_image").hasOnClickListeners());
    }

    @Test
    public void theMainButtonsOpenTheirScreens() {
        MainActivity top = start(MainActivity.class).get();
        Object[][] buttons = {
                {"top_event_button", EventActivity.class}, {"top_map_button", MapActivity.class},
                {"top_hazard_button", HazardActivity.class}, {"top_landmark_button", LandmarkActivity.class},
                {"top_info_button", InfoActivity.class}, {"top_disaster_button", DisasterInfoNoticeActivity.class},
                // enable_noriake_touch is false: the route button opens My Spot
                {"top_norikae_button", MyspotActivity2.class}};
        for (Object[] b : buttons) {
            view(top, (String) b[0]).performClick();
            // The button id serves as the failure message, so a missing screen names its button.
            assertNotNull((String) b[0], started(top, (Class<?>) b[1]));
        }
        // the feature banner opens the group it shows, and nothing while none is loaded
        top.spStore.lastItemID = null;
        view(top, "top_special_button").performClick();
        assertNull(started(top, SpecialListActivity.class));
        top.spStore.lastItemID = "SG01";
        view(top, "top_special_button").performClick();
        assertEquals("SG01", started(top, SpecialListActivity.class).getStringExtra("GROUP_ID"));
    }

    @Test
    public void aLoggedInUserStaysOnTheTop() {
        // The server counts this UUID as logged in, so the session check finds it and no login
        // page opens.
        ShellApi.LOGGED_IN.add(uuid());
        MainActivity top = start(MainActivity.class).get();
        waitFor("the weather", () -> view(top, "top_tenki_temp").getVisibility() == View.VISIBLE);
        assertEquals(uuid(), server().requests("/api/active_login_session").stream().reduce((a, b) -> b).get().param("uuid"));
        assertNull(started(top, APPWebViewActivity.class));
    }

    @Test
    public void aPriorityWeatherURLReplacesTheResourceAndAFailedLoadHidesTheWeather() {
        // A priority weather URL replaces the one from resources. Here it points at a path the
        // server does not serve, so the load fails.
        new AppSetting(RuntimeEnvironment.getApplication()).SetPriorityURLWeatherAPI(LocalServer.BASE + "api/weather/nowhere");
        MainActivity top = start(MainActivity.class).get();
        TextView date = view(top, "tenki_date");
        // The date is filled even when the load fails, so its text is what the test waits on.
        waitFor("the weather", () -> date.getText().length() > 0);
        // The app requests the priority URL with a suffix after a dot, just as the default weather
        // request uses data.
        assertTrue(server().requests().stream().anyMatch(r -> r.path.startsWith("/api/weather/nowhere.")));
        // After the failed load, the icon, label and temperature all stay invisible.
        for (String id : new String[] {"top_tenki_icon", "top_tenki_txt", "top_tenki_temp"}) {
            assertEquals(id, View.INVISIBLE, view(top, id).getVisibility());
        }
    }

    @Test
    public void aNewConnectionReloadsTheTopUntilTheScreenCloses() {
        ActivityController<MainActivity> c = start(MainActivity.class);
        waitFor("the weather", () -> view(c.get(), "top_tenki_temp").getVisibility() == View.VISIBLE);
        // Top image requests are counted from here, after the first load has finished.
        int lists = server().requests("/api/topimage_list").size();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored after the disconnected case.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();

        // With no active network, the broadcast triggers no reload; idle(500) gives a reload time
        // to show up.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(500);
        assertEquals("a lost connection loads nothing", 0, since("/api/topimage_list", lists).size());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting again triggers exactly one new list request.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the reload", () -> since("/api/topimage_list", lists).size() == 1);

        // After destroy, no ConnectionReceiver remains registered, so broadcasts can no longer
        // reach the closed screen.
        c.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ConnectionReceiver));
    }
}
