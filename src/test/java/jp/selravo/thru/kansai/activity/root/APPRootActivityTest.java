/*
 * Exercises the root screen from a fresh install onwards. The terms come first, then the location
 * permission, then the GPS and push questions, and then the data load, survey, login and push
 * token. The same root is then checked for its pages, tab bar, back key, location and sensor
 * listeners, and keyboard callbacks. Most tests go through firstStart(), and the ones that need
 * the steps one at a time start from root(launch(null)). State carries between checks through
 * AppSetting and the local server's ShellApi sets. Activities the root starts are read in the
 * order it started them, which is why several tests drain that queue before a check.
 */
package jp.selravo.thru.kansai.activity.root;

import static jp.selravo.thru.kansai.AppStart.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import localserver.LocalServer;
import localserver.ShellApi;

@RunWith(RobolectricTestRunner.class)
public class APPRootActivityTest {

    /**
     * Returns a new AppSetting each time, so every check reads the values as stored at that point.
     */
    private static AppSetting setting() {
        return new AppSetting(RuntimeEnvironment.getApplication());
    }

    @Test
    public void processSetupReadsTheBuildTarget() {
        assertEquals(JDSBuildConfig.BuildTarget.KTP, JDSBuildConfig.BUILD_TARGET);
        assertEquals(RuntimeEnvironment.getApplication(), JDSApplicationManager.getInstance().getApplicationContext());
    }

    @Test
    public void firstStartRunsTheChecksInOrder() {
        LocalServer server = server();
        APPRootActivity root = root(launch(null)).get();

        // A one-element array lets terms() hand back the request it saw while returning the terms
        // screen itself.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        TosActivity tos = terms(root, request);
        assertTrue(request[0].intent.hasExtra("CONFIRM_TOS"));
        // The terms page loads with the app language and a trailing ampersand.
        assertEquals(LocalServer.BASE + "web/tos?lang=en-US&", shadowOf((android.webkit.WebView) view(tos, "WebView")).getLastLoadedUrl());
        // No permission has been asked before the terms are answered.
        assertNull("nothing is asked before the terms", shadowOf(root).getLastRequestedPermission());
        view(tos, "TosButtonOK").performClick();
        assertTrue(setting().ConfirmKiyaku());
        assertTrue(tos.isFinishing());
        // Hands the terms screen's result code back to the root, which the root needs before it
        // goes on to ask for location.
        shadowOf(root).receiveResult(request[0].intent, shadowOf(tos).getResultCode(), null);

        assertTrue(Arrays.asList(shadowOf(root).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        grantLocation(root);
        // The dialog answered yes is the GPS question, titled with the title_gps_confirm string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_gps_confirm), shadowOf(answer(true)).getTitle());
        // Yes to the GPS question stores 1; answersNoAreKept shows that no stores 2.
        assertEquals(1, setting().sendGPSState());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_push_confirm), shadowOf(answer(true)).getTitle());
        // Yes to the push question sets both the confirmed and the enabled flag.
        assertTrue(setting().ConfirmPush() && setting().IsPush());

        // The start is done once both config and question checks have reached the server and the
        // latest dialog has closed.
        waitFor("the app config and the data load", () -> !server.requests("/api/appconfig").isEmpty()
                && !server.requests("/api/question_check").isEmpty() && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // After the start the stored cleanup version equals the app's version name.
        assertEquals(CommonUtil.getVersionName(root), setting().FileCleanupAppVersion());
    }

    @Test
    public void declinedTermsStopTheStart() {
        APPRootActivity root = root(launch(null)).get();
        TosActivity tos = terms(root, new ShadowActivity.IntentForResult[1]);
        view(tos, "TosButtonNg").performClick();
        assertFalse(setting().ConfirmKiyaku());
        // Declining leaves the terms screen open, and the root asks for nothing.
        assertFalse(tos.isFinishing());
        assertNull(shadowOf(root).getLastRequestedPermission());
    }

    @Test
    public void termsThatFailToLoadAreTriedAgainAfterFiveSeconds() {
        TosActivity tos = terms(root(launch(null)).get(), new ShadowActivity.IntentForResult[1]);
        android.webkit.WebView web = view(tos, "WebView");
        long start = System.nanoTime();
        // Calls the installed client's error callback directly, as a connection error while
        // loading the terms would.
        shadowOf(web).getWebViewClient().onReceivedError(web, android.webkit.WebViewClient.ERROR_CONNECT, "offline", shadowOf(web).getLastLoadedUrl());
        // The callback must return within one second (1,000,000,000 ns), so it cannot wait out the
        // retry delay itself.
        assertTrue("the screen is not frozen", System.nanoTime() - start < 1000000000L);
        assertEquals(0, shadowOf(web).getReloadInvocations());
        idle(5000);
        // No reload at once; after 5000 ms of idling there has been exactly one.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void answersNoAreKept() {
        APPRootActivity root = root(launch(null)).get();
        acceptTerms(root);
        grantLocation(root);
        answer(false);
        answer(false);
        assertEquals(2, setting().sendGPSState());
        assertTrue(setting().ConfirmPush());
        // Two no answers: GPS state 2, push confirmed but switched off.
        assertFalse(setting().IsPush());
    }

    @Test
    public void rootShowsTheFivePagesFromMenu3() {
        APPRootActivity root = firstStart().get();
        ViewPager pager = view(root, "viewpager");
        assertEquals(5, pager.getAdapter().getCount());
        // Five pages, and the root opens on index 2, which is menu3.
        assertEquals(2, pager.getCurrentItem());
        String query = "lang=en-US&uuid=" + setting().UUID() + "&genkiapp=false";
        for (int i = 0; i < 5; i++) {
            View page = ((APPFragmentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, i).getView();
            // Page index i loads menu(i+1) with the same query: index 0 loads menu1 and index 4
            // loads menu5.
            assertEquals(LocalServer.BASE + "web/menu" + (i + 1) + "?" + query, shadowOf(web(page)).getLastLoadedUrl());
        }
        // The title bar is hidden on the root.
        assertEquals(View.GONE, view(root, "layout_title").getVisibility());
    }

    @Test
    public void bottomBarSwitchesPagesAndMenu2OpensTheNews() {
        APPRootActivity root = firstStart().get();
        while (shadowOf(root).getNextStartedActivity() != null) ;
        ViewPager pager = view(root, "viewpager");
        view(root, "layout_menu1").performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(view(root, "layout_menu1").isSelected());
        view(root, "layout_menu5").performClick();
        assertEquals(4, pager.getCurrentItem());
        view(root, "layout_menu2").performClick();
        // The menu2 tab does not change the pager: it stays on index 4 and opens the news screen
        // instead.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(InfoActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheHomePageLeaves() {
        APPRootActivity root = firstStart().get();
        back(root);
        // Back on the home index finishes the root.
        assertTrue(root.isFinishing());
    }

    @Test
    public void backOnATabGoesHomeAndBackOnHomeLeaves() {
        APPRootActivity root = firstStart().get();
        ViewPager pager = view(root, "viewpager");
        view(root, "layout_menu4").performClick();
        back(root);
        // Back on another tab returns to index 2 first, and only a second back leaves.
        assertEquals(2, pager.getCurrentItem());
        assertFalse(root.isFinishing());
        back(root);
        assertTrue(root.isFinishing());
    }

    private static void back(APPRootActivity root) {
        // A key down followed by a key up, as one press of the back key.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstStartOpensTheSurveyAndTheLogin() {
        APPRootActivity root = firstStart().get();
        Intent survey = shadowOf(root).getNextStartedActivity();
        // On a first start the survey is started before the login page.
        assertEquals(QuestionActivity.class.getName(), survey.getComponent().getClassName());
        Intent login = shadowOf(root).getNextStartedActivity();
        assertEquals(APPWebViewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("URL").startsWith(LocalServer.BASE + "web/login?timestamp="));
        // The login URL starts with a timestamp and ends with the app's uuid.
        assertTrue(login.getStringExtra("URL").endsWith("&uuid=" + setting().UUID()));
    }

    @Test
    public void theLoginPageLogsInAndTheNextStartDoesNotAsk() throws Exception {
        APPRootActivity root = firstStart().get();
        Intent survey = shadowOf(root).getNextStartedActivity();
        QuestionActivity question = open(QuestionActivity.class, survey);
        android.webkit.WebView questionWeb = view(question, "WebView");
        String uuid = setting().UUID();
        // The survey page gets the uuid both as user_id and as uuid.
        assertEquals(LocalServer.BASE + "web/question?&language_id=en-US&user_id=" + uuid + "&uuid=" + uuid, shadowOf(questionWeb).getLastLoadedUrl());

        APPWebViewLoginActivity login = open(APPWebViewLoginActivity.class, shadowOf(root).getNextStartedActivity());
        android.webkit.WebView web = web(login.findViewById(android.R.id.content));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(LocalServer.BASE + "web/login?"));
        // the page's link, as the web view loads it
        new java.net.URL(LocalServer.BASE + "web/login/submit?uuid=" + uuid).openStream().close();
        // The close link is handled by the app, which returns true, and it finishes the login
        // screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jstyle://WebViewClose"));
        assertTrue(login.isFinishing());

        LocalServer server = server();
        // Requests are counted before the restart so that the wait below can tell the second
        // start's data load from the first.
        int before = server.requests("/api/question_check").size();
        APPRootActivity again = root(launch(null)).get();
        waitFor("the second data load", () -> server.requests("/api/question_check").size() > before);
        idle(100);
        Intent next;
        while ((next = shadowOf(again).getNextStartedActivity()) != null) {
            // String.valueOf turns a missing component into "null", so an implicit intent cannot
            // throw here.
            assertFalse(APPWebViewLoginActivity.class.getName().equals(String.valueOf(next.getComponent() == null ? null : next.getComponent().getClassName())));
        }
    }

    @Test
    public void theDataLoadBringsCodesAndTranslations() {
        firstStart();
        // The data load has stored the category list and the translations in their managers.
        assertEquals("Sightseeing", jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager.LandmarksMapFromNetworkGet("en-US").get(0).mName);
        assertEquals("Osaka", jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager.getInstance().localizedString("大阪"));
    }

    @Test
    public void locationFixesAndTheCompassReachTheRoot() {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // Both sensors are added before the root starts, so they exist when the root registers for
        // them.
        shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_MAGNETIC_FIELD));
        ActivityController<APPRootActivity> c = firstStart();
        // The location is pushed only after the root has registered a fused-location listener;
        // pushed earlier, nobody would receive it.
        waitFor("the location client", () -> !com.google.android.gms.location.LocationServices.FusedLocationApi.getListeners().isEmpty());
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(34.7025);
        fix.setLongitude(135.4959);
        com.google.android.gms.location.LocationServices.FusedLocationApi.pushLocation(fix);
        assertEquals(34.7025, c.get().getLatestWGS().Lat, 1e-9);
        // The root's latest position equals the pushed fix within 1e-9 degrees.
        assertEquals(135.4959, c.get().getLatestWGS().Lon, 1e-9);

        assertEquals(1, shadowOf(sm).getListeners().size());
        c.pause();
        // One sensor listener while resumed, and none once paused.
        assertEquals(0, shadowOf(sm).getListeners().size());
    }

    /** The root as it is, counting what the keyboard manager tells it. */
    public static class KeyboardRoot extends APPRootActivity {
        /**
         * Counts of keyboard callbacks that the tests read back.
         */
        int shown, hidden;
        @Override public void onShow() { shown++; }
        @Override public void onHide() { hidden++; }
    }

    @Test
    public void theKeyboardManagerTellsTheRoot() {
        // Built directly with setup(), so this root skips the start helpers.
        KeyboardRoot root = org.robolectric.Robolectric.buildActivity(KeyboardRoot.class).setup().get();
        View content = root.findViewById(android.R.id.content);
        int hidden = root.hidden;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // A layout pass while the content spans the whole root view is reported as hidden.
        assertEquals(hidden + 1, root.hidden);
        assertEquals(0, root.shown);
        // Shrinks the content 600 px below the root view's height, so a root of height H leaves
        // content of height H-600.
        content.layout(0, 0, content.getWidth(), content.getRootView().getHeight() - 600);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // The layout pass after the shrink is reported as shown.
        assertEquals(1, root.shown);
    }

    @Test
    public void aLoggedInUserWhoAnsweredSeesNeither() {
        server();
        ShellApi.LOGGED_IN.add(setting().UUID());
        // The server knows this uuid as logged in and as having answered before the root starts.
        ShellApi.ANSWERED.add(setting().UUID());
        APPRootActivity root = firstStart().get();
        Intent next;
        while ((next = shadowOf(root).getNextStartedActivity()) != null) {
            // Intents with no component are skipped, since they name no screen.
            if (next.getComponent() == null) continue;
            assertFalse(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("LoginActivity")
                    || next.getComponent().getClassName().equals(QuestionActivity.class.getName()));
        }
    }

    @Test
    public void everyStartRegistersThePushToken() {
        LocalServer server = server();
        firstStart();
        String uuid = setting().UUID();
        // Polled until the token is stored and not empty.
        waitFor("the push token", () -> setting().GetPushFCMId() != null && !setting().GetPushFCMId().isEmpty());
        assertEquals(ShellApi.PUSH_TOKENS.get(uuid), setting().GetPushFCMId());
        // The token is sent to the push API as JSON.
        assertEquals("application/json", server.requests("/api/push").get(0).headers.get("content-type"));
    }
}
