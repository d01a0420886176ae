/*
 * Serves as the app's main screen: a ViewPager of tab pages, with a bottom menu bar, an overlay
 * menu, a title bar and three slide-in panels (setting, app info, weather) found by view id.
 * onCreate wires these up in order. Once the inherited initial state reaches Complete, DataLoad
 * runs a background task that loads config, checks the login session and fetches questionnaire
 * data. Its UI-thread tail may then open the login or questionnaire screen and reapply a saved
 * page. Sub screens live as tagged child fragments inside the current page's child
 * FragmentManager, and the stored mScene value decides what TitleUpdate shows. Compass and
 * location updates are forwarded to the current page and to any open route map.
 */
package jp.selravo.thru.kansai.activity.root;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.initial.InitialActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.SearchSettingDialog;
import jp.draralor.kikaku.jorudanstyle.activity.question.JDSQuestionUtil;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader2;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.keyboard.JDSKeyboardManager;
import jp.draralor.kikaku.jorudanstyle.common.keyboard.JDSKeyboardManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.push.JDSFirebaseInstanceIdService;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.appinfo.APPAppInfoLayout;
import jp.selravo.thru.kansai.common.bottom_menu_bar.APPBottomMenuBar;
import jp.selravo.thru.kansai.common.bottom_menu_bar.APPButtonMenuBarInterface;
import jp.selravo.thru.kansai.common.location.APPLocationInterface;
import jp.selravo.thru.kansai.common.location.APPSensorInterface;
import jp.selravo.thru.kansai.common.overlay_menu.APPOverlayMenu;
import jp.selravo.thru.kansai.common.overlay_menu.APPOverlayMenuInterface;
import jp.selravo.thru.kansai.common.setting.APPSettingLayout;
import jp.selravo.thru.kansai.common.title.APPTitle;
import jp.selravo.thru.kansai.common.title.APPTitleInterface;
import jp.selravo.thru.kansai.common.view_pager.APPFragmentPagerAdapter;
import jp.selravo.thru.kansai.common.weather.APPWeatherLayout;
import jp.selravo.thru.kansai.fragment.favorite.APPFavoriteFragment;
import jp.selravo.thru.kansai.fragment.favorite.APPFavoriteFragmentInterface;
import jp.selravo.thru.kansai.fragment.landmarkmap.APPLandmarkMapFragment;
import jp.selravo.thru.kansai.fragment.routemap.APPRouteMapFragment;
import jp.selravo.thru.kansai.fragment.timetable_and_floor.APPTimetableAndFloorFragment;
import jp.selravo.thru.kansai.fragment.web.APPWebEnjoyFragment;
import jp.selravo.thru.kansai.fragment.web.APPWebTimetableAndFloorViewFragment;
import jp.selravo.thru.kansai.fragment.web.APPWebViewFragment;

/**
 * Implements the listener interfaces that its bar, overlay, title, dialog and fragments call back
 * into. State shared across callbacks is mScene, which drives the title bar; mRestoreNo, a page
 * index waiting to be reapplied; mLoginSessionChecked and mIsConfirmedQuestion, which limit
 * network checks to one per instance; and mSensor.
 */
public class APPRootActivity extends InitialActivity implements SearchSettingDialog.OnItemClickListener, JDSKeyboardManagerInterface, APPTitleInterface, APPButtonMenuBarInterface, APPOverlayMenuInterface, APPFavoriteFragmentInterface, APPRootActivityInterface {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Gets R.layout.app_activity_root. Every init step below looks up its views by id in that
        // layout, so they run after this call. ViewPagerInit goes last, and it alone selects the
        // starting page.
        super.onCreate(savedInstanceState, R.layout.app_activity_root, false,true);
        SensorInit();
        SceneInit();
        TitleInit();
        BottomMenuBarInit();
        OverlayMenuInit();
        ViewPagerInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Calls the push token refresh method directly on a newly constructed service object, on
        // every start of this activity.
        new JDSFirebaseInstanceIdService().onTokenRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the stop() in onPause, so keyboard callbacks reach this activity only while
        // it is in the foreground.
        JDSKeyboardManager.getInstance().start(this);
        // ParameterOnResume runs after the sensor resumes, so any navigation it triggers happens
        // with the sensor already delivering directions.
        SensorOnResume();
        ParameterOnResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JDSKeyboardManager.getInstance().stop();
        SensorOnPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager position under "NUM". onRestoreInstanceState reads it back into
        // mRestoreNo, and Restore reapplies it only after DataLoad finishes.
        outState.putInt("NUM",ViewPager().getCurrentItem());
        // Logs the whole saved bundle at debug level.
        LogManager.d(outState.toString());
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogManager.d("");
        // Cleared first so that an early return below leaves nothing to restore, and no stale
        // index from an earlier restore is reused.
        mRestoreNo = null;
        if(savedInstanceState == null){
            return;
        }
        if(!savedInstanceState.containsKey("NUM")){
            return;
        }
        // This runs before onResume. Pending parameters are still present here, because
        // ParameterOnResume clears them only afterwards. When they exist, their navigation takes
        // priority and the saved page is dropped.
        if(!APPRootActivityParameterManager.getInstance().isEmpty()){
            return;
        }
        LogManager.d(savedInstanceState.toString());
        // The Menu3 default only applies if the key is absent, which the containsKey check above
        // has already ruled out.
        int no = savedInstanceState.getInt("NUM",APPCommonUtil.ViewPageType.Menu3.ordinal());
        // Boxed so that null can mean that no restore is pending.
        mRestoreNo = new Integer(no);
    }

    @Override
    protected void InitialStateOnChange(final CommonUtil.State state) {
        super.InitialStateOnChange(state);
        // Every state other than Complete is ignored. DataLoad may run again each time Complete is
        // reported, but the login check and questionnaire load inside it are each guarded to run
        // once per instance.
        if(state != CommonUtil.State.Complete){
            return;
        }
        DataLoad();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // APPBottomMenuBar.isHome is a static flag. When it is false, Back selects the Menu3
            // tab by clicking its layout and sets the flag, and the super call is skipped. The
            // activity therefore does not take its default back action. When the flag is true,
            // Back falls through to super.
            if(APPBottomMenuBar.isHome == false) {
                new APPBottomMenuBar(this);
                findViewById(R.id.layout_menu3).performClick();
                APPBottomMenuBar.isHome = true;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns the saved pager index into a bar button click, so the page change goes through the
     * bar's own click handling instead of setting the pager directly. The chain is index →
     * ViewPageType (by ordinal) → bar Type → button view. Each saved page type therefore needs an
     * entry in both maps, or view is null.
     */
    private void Restore() {
        if(mRestoreNo == null){
            return;
        }
        APPCommonUtil.ViewPageType viewPageType = APPCommonUtil.ViewPageType.values()[mRestoreNo.intValue()];
        APPBottomMenuBar.Type type = APPBottomMenuBar.BottomMenuBarTypeMap().get(viewPageType);
        View view = BottoMenuBar().UILayoutMap().get(type);
        view.performClick();
        // Cleared after use so a later DataLoad completion does not repeat the click.
        mRestoreNo = null;
    }

    private void SceneInit() {
        // Only the scene value is set here. TitleUpdate is not called, so the title keeps whatever
        // state the layout gives it until the first tab selection.
        SceneSet(APPCommonUtil.Scene.Home);
    }

    @SuppressWarnings("WeakerAccess")
    public void SceneSet(final APPCommonUtil.Scene mScene) {
        this.mScene = mScene;
    }
    @SuppressWarnings("WeakerAccess")
    public APPCommonUtil.Scene Scene() {
        return mScene;
    }

    private void DataLoad() {
        // Starts the code update on the calling thread. The background step later blocks on
        // waitUpdateProcess, so the update must be started before exec.
        CodeManager.getInstance().update(JDSApplicationManager.getInstance().getApplicationContext());
        // Constructed with this activity's ID(), and registered with JDSAsyncTaskManager before it
        // is executed.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
            JDSProgressDialog dialog;
            // Defaults to true so that when the session check is skipped, because it already ran,
            // no login screen is opened.
            boolean loginSession = true;
            boolean hasQuestion = false;

            @Override
            protected void onPreExecute() {
                // Shown before any background work. onPostExecute always dismisses it first,
                // before any other screen is started.
                dialog = JDSProgressDialogManager.getInstance().dialog(APPRootActivity.this, APPRootActivity.this.ID(), false);
                dialog.show();
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            protected Boolean doInBackground(Void... params) {
                // Config and translation data load on the background thread, ahead of the blocking
                // wait for the code update.
                JDSAppConfigManager.getInstance().load(APPRootActivity.this);
                JDSTranslateDataManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());
                CodeManager.getInstance().waitUpdateProcess();

                // ログインセッションチェック
                if(mLoginSessionChecked == false) {
                    // The network session check runs only on the first DataLoad of this instance.
                    loginSession = LoginSessionDataLoad();
                }
                // Set after the check whatever its result, including a failed request, so the
                // session is never checked twice per instance.
                mLoginSessionChecked = true;

                // アンケート回答データ
                AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
                // Questionnaire data is fetched only when setting.ConfirmKiyaku() returns true.
                // Otherwise hasQuestion stays false and no questionnaire screen opens.
                if (setting.ConfirmKiyaku()) {
                    hasQuestion = QuestionDataLoad();
                }
                // Always TRUE. The real outcome is carried in the loginSession and hasQuestion
                // fields read by onPostExecute.
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                // Runs on the UI thread in a fixed order: dismiss the dialog, open login if
                // needed, open the questionnaire if one exists, then reapply the saved page.
                if(loginSession == false){
                    LoginActivityStart();
                }
                QuestionUpdate(hasQuestion);
                Restore();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    private boolean LoginSessionDataLoad() {
        // The uuid query part is appended directly to the resource string, so
        // url_active_login_session must already end in a query separator.
        String url = getString(R.string.url_active_login_session);
        url += "uuid=" + new AppSetting(JDSApplicationManager.getInstance().getApplicationContext()).UUID();
        String responseText = JDSNetworkUtil.getStringFromURL(url);
        // Anything other than "false" (ignoring case) counts as logged in. For example, "true" or
        // "ok" gives true, and "FALSE" gives false.
        boolean login = !StringUtil.isEqualIgnoreCase(responseText, "false");
        // A null or empty response is treated as not logged in, overriding the check above.
        if((responseText == null) || (responseText.equals(""))){
            login = false;
        }
        return login;
    }

    private void LoginActivityStart() {
        // Raises the shared flag in APPCommonUtil before the web login screen is started.
        APPCommonUtil.APPLoginActivityIsVisible = true;

        Intent intent = new Intent(this, APPWebViewLoginActivity.class);
        intent.putExtra("URL_BASE",getString(R.string.url_login));
        intent.putExtra("URL", APPWebUtil.URL(getString(R.string.url_login),APPWebUtil.ActionType.None,null,null,null,null));
        // ENABLE_GPS and ENABLE_PROGRESS_HORIZON_BAR are passed as the string "1", while CLOSE and
        // LOGIN are booleans. The receiving activity must read each key with the matching type.
        intent.putExtra("ENABLE_GPS","1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR","1");
        intent.putExtra("CLOSE",true);
        intent.putExtra("LOGIN",true);

        Intent intentOnTop = new Intent(this, APPRootActivity.class);

        // Hands both intents, a fresh intent for this root activity and the login web view intent,
        // to the inherited startIntentOnTop.
        startIntentOnTop(intentOnTop, intent);
    }

    @Override
    public void onLocationChangedWGS(WGSLatLon latLon) {
        // 各Fragmentに伝達する
        if(ViewPagerCurrentFragment() instanceof APPLocationInterface){
            ((APPLocationInterface)ViewPagerCurrentFragment()).onChange(latLon);
        }
        // ViewPagerFragmentRouteMap returns null when there is no current page or no route map
        // tag, so the route map gets updates only while it is open.
        if(ViewPagerFragmentRouteMap() != null){
            ViewPagerFragmentRouteMap().onChange(latLon);
        }
    }

    private void SensorInit(){
        // Created once in onCreate. Sensor delivery is then switched on and off with the
        // activity's resume and pause.
        mSensor = new CustomSensor(this);
        mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
            @Override
            public void onDirectionCallBack(float direction) {
            // Each direction reading is forwarded to SensorUpdate.
            SensorUpdate(direction);
            }
        });
    }

    private void SensorOnResume() {
        // Guard for a resume or pause arriving before SensorInit has created the sensor.
        if(mSensor == null){
            return;
        }
        mSensor.Resume();
    }

    private void SensorOnPause() {
        if(mSensor == null){
            return;
        }
        mSensor.Pause();
    }

    /**
     * Fans out the direction in degrees the same way onLocationChangedWGS fans out positions: to
     * the current page if it implements APPSensorInterface, and to an open route map.
     */
    private void SensorUpdate(float degree) {
        // 各Fragmentに値を伝える
        if(ViewPagerCurrentFragment() instanceof APPSensorInterface){
            ((APPSensorInterface)ViewPagerCurrentFragment()).onChange(degree);
        }
        if(ViewPagerFragmentRouteMap() != null){
            ViewPagerFragmentRouteMap().onChange(degree);
        }
    }

    private void ParameterOnResume() {
        // Handles at most one pending request, in priority order: item id, then a name plus
        // position, then a changed point marker. For example, if both an item id and a position
        // are set, only the item id is used.
        if(StringUtil.isEmpty(APPRootActivityParameterManager.getInstance().ItemID()) == false){
            // Can create the landmark map fragment on the current page, which also switches the
            // scene to LandmarkMap.
            onSelectLandmarkMapItemID(APPRootActivityParameterManager.getInstance().ItemID());
        } else if(APPRootActivityParameterManager.getInstance().LatLng() != null){
            onSelectLandmarkMapItemLatLng(APPRootActivityParameterManager.getInstance().Name(), APPRootActivityParameterManager.getInstance().LatLng());
        } else if (APPRootActivityParameterManager.getInstance().IsChangedPointMarker()) {
            onSelectHomeTab();
        }
        // Cleared on every resume, whether or not anything matched, so a request is acted on once
        // only.
        APPRootActivityParameterManager.getInstance().Clear();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// インターフェース通知
    /////
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onShow() {

    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onHide() {

    }

    @Override
    public void onSelectHomeTab() {
        // Clicks the Menu3 bar button, then pops one entry from the current page's child back
        // stack, which closes the top sub screen.
        APPBottomMenuBar.Type type = APPBottomMenuBar.BottomMenuBarTypeMap().get(APPCommonUtil.ViewPageType.Menu3);
        View view = BottoMenuBar().UILayoutMap().get(type);
        view.performClick();
        ViewPagerCurrentFragment().getChildFragmentManager().popBackStack();
        // The scene is set to Menu3 after the click. TitleUpdate has no branch for Menu3, so the
        // title bar ends up hidden.
        SceneSet(APPCommonUtil.Scene.Menu3);
        TitleUpdate(Scene());
    }
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onSelectGuideTab() {

    }

    @Override
    public void onSelectTimetableAndFloorView(JDSSuggestAPIData data) {
        // Records the timetable entry in history before the floor and timetable web view is shown
        // in the current page's child fragment manager.
        APPCommonUtil.TimetableHistoryAdd(data);
        APPWebTimetableAndFloorViewFragment.show(ViewPagerCurrentFragment().getChildFragmentManager(), data.mNameRouteSearch, data.mType);
    }

    @Override
    public void onSelectLandmarkMapTab(APPCommonUtil.PointType pointType) {
        // ViewPagerFragmentLandmarkMap creates the map when it is absent and returns null only
        // without a current page. This call expects a current page to exist.
        ViewPagerFragmentLandmarkMap().onSelectItemPoint(pointType);
    }

    @Override
    public void onSelectLandmarkMapSearch(JDSSuggestAPIData data, JDSSuggestAPIData data1) {
        // Starts a route map from data to data1, using departure time now. Each endpoint passes
        // its display name, route search name and position.
        APPCommonUtil.FragmentStartRouteMap(this, ViewPagerCurrentFragment().getChildFragmentManager(), TimeType.DEPARTING, Calendar.getInstance(),
                data.mName, data.mNameRouteSearch, data.mLatLng, data1.mName, data1.mNameRouteSearch, data1.mLatLng, null, null, 0);
    }

    @Override
    public void onSelectLandmarkMapItemID(String s) {
        // Opens the landmark map on demand, so selecting an item id can switch the scene and title
        // to LandmarkMap as a side effect.
        APPLandmarkMapFragment fragment = ViewPagerFragmentLandmarkMap();
        if(fragment == null){
            return;
        }
        fragment.onSelectItemID(s);
    }

    @Override
    public void onSelectLandmarkMapItemLatLng(String s, WGSLatLon latLon) {
        // Same on-demand creation as onSelectLandmarkMapItemID, then centres on the given name and
        // position.
        APPLandmarkMapFragment fragment = ViewPagerFragmentLandmarkMap();
        if(fragment == null){
            return;
        }
        fragment.onSelectItemLatLng(s, latLon);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onSelectMenuTab() {

    }

    @Override
    public void onSelectEnjoyTabShortcut() {

    }

    @Override
    public void onSelectKtpTab() {

    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onSelectOshiraseTab() {

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// タイトル
    /////
    private void TitleInit() {
        ((APPTitle)findViewById(R.id.layout_title)).start(this);
    }

    @Override
    public void onBack() {
        // Checks the open sub screens in a fixed order and handles only the first one found:
        // favorite, then route map, then timetable view. Each case pops one child back stack
        // entry. If none is open, nothing happens.
        if(ViewPagerFragmentFavorite() != null){
            ViewPagerCurrentFragment().getChildFragmentManager().popBackStack();
            SceneSet(APPCommonUtil.Scene.Home);
            TitleUpdate(Scene());
        } else if(ViewPagerFragmentRouteMap() != null){
            ViewPagerCurrentFragment().getChildFragmentManager().popBackStack();
            SceneSet(APPCommonUtil.Scene.Home);
            TitleUpdate(Scene());
        } else if(ViewPagerFragmentTimetableAndFloorView() != null){
            ViewPagerCurrentFragment().getChildFragmentManager().popBackStack();
            // Leaving the timetable view returns to the TimetableAndFloor scene rather than Home.
            SceneSet(APPCommonUtil.Scene.TimetableAndFloor);
            TitleUpdate(Scene());
            // Non-null only when the current page itself is an APPTimetableAndFloorFragment, in
            // which case its suggest list is reopened.
            if(ViewPagerFragmentTimetableAndFloor() != null) {
                ViewPagerFragmentTimetableAndFloor().SuggestOpen();
            }
        }
    }

    @Override
    public void onHome() {
        // Acts only on the enjoy web page. It reloads that page's shortcut URL, built with
        // URLShortcut(false), into the WebView found by R.id.webView in its view.
        if(ViewPagerCurrentFragment() instanceof APPWebEnjoyFragment) {
            APPWebEnjoyFragment fragment = (APPWebEnjoyFragment)ViewPagerCurrentFragment();
            final String url = fragment.URLShortcut(false);
            WebView webView = (WebView)ViewPagerCurrentFragment().getView().findViewById(R.id.webView);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onRecord() {
        // The Record right button is set only in the HomeSubRouteMap title, and this opens the
        // route selection on the open route map.
        if(ViewPagerFragmentRouteMap() != null){
            ViewPagerFragmentRouteMap().RouteSelectOpen();
        }
    }

    public void TitleUpdate(APPCommonUtil.Scene scene) {
        // Resets the bar first: hidden, back button invisible, no right button, empty name. Each
        // branch then turns on only what its scene needs, and scenes with no branch (Menu1 to
        // Menu5) keep the bar hidden. For example, BottomMenuBarMenu4 passes Scene.Menu4, which
        // matches nothing, so the bar stays hidden.
        findViewById(R.id.layout_title).setVisibility(View.GONE);
        ((APPTitle)findViewById(R.id.layout_title)).ButtonSetVisibilityBack(View.INVISIBLE);
        ((APPTitle)findViewById(R.id.layout_title)).RightButtonSetType(APPTitle.RightButtonType.None);
        ((APPTitle)findViewById(R.id.layout_title)).NameSet("");
        if(scene == APPCommonUtil.Scene.Home){
            findViewById(R.id.layout_title).setVisibility(View.GONE);
        } else if(scene == APPCommonUtil.Scene.HomeSubFavorite){
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
            ((APPTitle)findViewById(R.id.layout_title)).ButtonSetVisibilityBack(View.VISIBLE);
            ((APPTitle)findViewById(R.id.layout_title)).NameSet(getString(R.string.favorite));
            // The static favorite string is a fallback that is replaced by the fragment's own
            // title whenever the favorite fragment is open.
            APPFavoriteFragment fragment = ViewPagerFragmentFavorite();
            if(fragment != null) {
                ((APPTitle) findViewById(R.id.layout_title)).NameSet(fragment.Title());
            }
        } else if(scene == APPCommonUtil.Scene.HomeSubRouteMap){
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
            ((APPTitle)findViewById(R.id.layout_title)).ButtonSetVisibilityBack(View.VISIBLE);
            ((APPTitle)findViewById(R.id.layout_title)).NameSet(getString(R.string.route_search_result));
            ((APPTitle)findViewById(R.id.layout_title)).RightButtonSetType(APPTitle.RightButtonType.Record);
            // Same fallback pattern: the result title string is replaced by the route map's title
            // when that fragment exists.
            APPRouteMapFragment fragment = ViewPagerFragmentRouteMap();
            if(fragment != null) {
                ((APPTitle) findViewById(R.id.layout_title)).NameSet(fragment.Title());
            }
        } else if(scene == APPCommonUtil.Scene.TimetableAndFloor){
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
            ((APPTitle)findViewById(R.id.layout_title)).NameSet(getString(R.string.timetable));
        } else if(scene == APPCommonUtil.Scene.TimetableAndFloorSubView){
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
            ((APPTitle)findViewById(R.id.layout_title)).ButtonSetVisibilityBack(View.VISIBLE);
            // No static fallback here, so the name stays empty when no timetable view fragment is
            // found.
            APPWebTimetableAndFloorViewFragment fragment = ViewPagerFragmentTimetableAndFloorView();
            if(fragment != null) {
                ((APPTitle) findViewById(R.id.layout_title)).NameSet(fragment.Title());
            }
        } else if(scene == APPCommonUtil.Scene.LandmarkMap){
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
            ((APPTitle)findViewById(R.id.layout_title)).NameSet(getString(R.string.landmark_map));
        } else if(scene == APPCommonUtil.Scene.Enjoy){
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
            ((APPTitle)findViewById(R.id.layout_title)).RightButtonSetType(APPTitle.RightButtonType.Home);
            // Defaults to the enjoy string and uses the web page's own title only when the current
            // page is an APPWebViewFragment with a non-empty title.
            String title = getString(R.string.enjoy);
            if((ViewPagerCurrentFragment() instanceof APPWebViewFragment) && (StringUtil.isEmpty(((APPWebViewFragment) ViewPagerCurrentFragment()).Title()) == false)){
                title = ((APPWebViewFragment)ViewPagerCurrentFragment()).Title();
            }
            ((APPTitle)findViewById(R.id.layout_title)).NameSet(title);
        } else if(scene == APPCommonUtil.Scene.Menu){
            findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
            ((APPTitle)findViewById(R.id.layout_title)).RightButtonSetType(APPTitle.RightButtonType.Home);
            // The Menu scene reuses the enjoy string and the same web title rule as Enjoy.
            String title = getString(R.string.enjoy);
            if((ViewPagerCurrentFragment() instanceof APPWebViewFragment) && (StringUtil.isEmpty(((APPWebViewFragment) ViewPagerCurrentFragment()).Title()) == false)){
                title = ((APPWebViewFragment)ViewPagerCurrentFragment()).Title();
            }
            ((APPTitle)findViewById(R.id.layout_title)).NameSet(title);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// ランドマーク
    /////
    public void startLandmarkActivityListMode(final String query) {
        // Takes the "id" parameter from the query and passes it as the last argument of a
        // List-mode landmark intent.
        String id = APPCommonUtil.QueryParam(query,"id");
        startActivity(JDSLandmarkMapActivity.Intent(this, JDSLandmarkMapActivity.RunMode.List,
                null, null,null,id));
    }

    public void startLandmarkActivitySearchRouteMode(final String query) {
        // The extracted id is discarded. Search mode always opens with the search box as its
        // initial mode.
        APPCommonUtil.QueryParam(query,"id");
        startActivity(JDSLandmarkMapActivity.Intent(this, JDSLandmarkMapActivity.RunMode.Search,
                null, null, null,null, JDSLandmarkMapActivity.InitialMode.SearchBox));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// ボタンメニューバー
    /////
    private void BottomMenuBarInit() {
        BottoMenuBar().start(this);
    }

    private APPBottomMenuBar BottoMenuBar() {
        // Looked up by id on every call rather than cached, so it returns whatever view the layout
        // holds at that moment.
        return (APPBottomMenuBar)findViewById(R.id.layout_bottom_menu_bar);
    }

    @Override
    public void onSelect(APPBottomMenuBar.Type type) {
        // Overlay and side panels are closed before any tab action, so a tab switch never leaves
        // one open on top.
        OverlayMenu().close();
        LayoutClose();
        if(type == APPBottomMenuBar.Type.Menu1){
            BottomMenuBarMenu1();
        } else if(type == APPBottomMenuBar.Type.Menu2){
            // Menu2 opens InfoActivity as a separate screen and leaves the pager where it is.
            // Types without a branch, such as Home, do only the closing above.
            startActivity(new Intent(this, InfoActivity.class));
        } else if(type == APPBottomMenuBar.Type.Menu3){
            BottomMenuBarMenu3();
        } else if(type == APPBottomMenuBar.Type.Menu4){
            BottomMenuBarMenu4();
        } else if(type == APPBottomMenuBar.Type.Menu5){
            BottomMenuBarMenu5();
        }
    }

    private void BottomMenuBarActionHome() {
        // Switches to the Menu3 page. If a favorite or route map sub screen is open there, the
        // title shows that sub screen and mScene is left unchanged. Otherwise the scene becomes
        // Home.
        ViewPager().setCurrentItem(APPCommonUtil.ViewPageType.Menu3.ordinal(), false);
        if(ViewPagerFragmentFavorite() != null){
            TitleUpdate(APPCommonUtil.Scene.HomeSubFavorite);
            return;
        }
        if(ViewPagerFragmentRouteMap() != null){
            TitleUpdate(APPCommonUtil.Scene.HomeSubRouteMap);
            return;
        }
        SceneSet(APPCommonUtil.Scene.Home);
        TitleUpdate(Scene());
    }

    private void BottomMenuBarMenu1() {
        // Each BottomMenuBarMenuN follows the same pattern: jump to page
        // ViewPageType.MenuN.ordinal() without animation, then set Scene.MenuN and refresh the
        // title.
        ViewPager().setCurrentItem(APPCommonUtil.ViewPageType.Menu1.ordinal(), false);
        SceneSet(APPCommonUtil.Scene.Menu1);
        TitleUpdate(Scene());
    }

    @SuppressWarnings("unused")
    private void BottomMenuBarMenu2() {
        // Same pattern as the other tab methods, for Menu2.
        ViewPager().setCurrentItem(APPCommonUtil.ViewPageType.Menu2.ordinal(), false);
        SceneSet(APPCommonUtil.Scene.Menu2);
        TitleUpdate(Scene());
    }

    private void BottomMenuBarMenu3() {
        // Same pattern as the other tab methods, for Menu3.
        ViewPager().setCurrentItem(APPCommonUtil.ViewPageType.Menu3.ordinal(), false);
        SceneSet(APPCommonUtil.Scene.Menu3);
        TitleUpdate(Scene());
    }

    private void BottomMenuBarMenu4() {
        // Same pattern as the other tab methods, for Menu4.
        ViewPager().setCurrentItem(APPCommonUtil.ViewPageType.Menu4.ordinal(), false);
        SceneSet(APPCommonUtil.Scene.Menu4);
        TitleUpdate(Scene());
    }

    private void BottomMenuBarMenu5() {
        // Same pattern as the other tab methods, for Menu5.
        ViewPager().setCurrentItem(APPCommonUtil.ViewPageType.Menu5.ordinal(), false);
        SceneSet(APPCommonUtil.Scene.Menu5);
        TitleUpdate(Scene());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// オーバーレイ
    /////
    @SuppressWarnings("unused")
    public void openSettingOverlay() {
        // Closes the side panels first. While a fade is in progress (state Processing) further
        // calls are ignored, so rapid taps cannot start two fades. Otherwise it marks Processing
        // and toggles visibility with a 150 ms fade out or fade in.
        LayoutClose();
        if(OverlayMenu().State() == CommonUtil.State.Processing){
            return;
        }
        OverlayMenu().StateSet(CommonUtil.State.Processing);
        if(OverlayMenu().getVisibility() == View.VISIBLE){
            OverlayMenu().VisibleFadeOut(150);
        } else {
            OverlayMenu().VisibleFadeIn(150);
        }
    }

    private void OverlayMenuInit(){
        // Registers this activity as the overlay's listener.
        OverlayMenu().start(this);
    }

    private APPOverlayMenu OverlayMenu(){
        return (APPOverlayMenu)findViewById(R.id.layout_overlay_menu);
    }

    @Override
    public void onSelect(APPOverlayMenu.Type type) {
        // The overlay closes first, whichever item was chosen, and then the chosen action runs.
        OverlayMenu().close();
        if(type == APPOverlayMenu.Type.Information){
            OverlayMenuActionInformation();
        } else if(type == APPOverlayMenu.Type.Weather){
            OverlayMenuActionWeather();
        } else if(type == APPOverlayMenu.Type.AppInfo){
            OverlayMenuActionAppInfo();
        } else if(type == APPOverlayMenu.Type.Setting){
            OverlayMenuActionSetting();
        } else if(type == APPOverlayMenu.Type.Guide){
            OverlayMenuActionGuide();
        } else if(type == APPOverlayMenu.Type.TOS){
            OverlayMenuActionTOS();
        }
    }

    private void OverlayMenuActionInformation(){
        // Same destination as the Menu2 bar button.
        startActivity(new Intent(this, InfoActivity.class));
    }

    private void OverlayMenuActionWeather(){
        // Sends the screen name to tracking, then opens the weather panel.
        JDSTrackingManager.getInstance().sendScreenName("天気");
        LayoutWeather().open(this);
    }

    private void OverlayMenuActionAppInfo(){
        // Sends the screen name to tracking, then opens the app info panel.
        JDSTrackingManager.getInstance().sendScreenName("アプリ情報");
        LayoutAppInfo().open(this);
    }

    private void OverlayMenuActionSetting(){
        // Sends the screen name to tracking, then opens the setting panel.
        JDSTrackingManager.getInstance().sendScreenName("設定");
        LayoutSetting().open();
    }

    private void OverlayMenuActionGuide(){
        JDSTrackingManager.getInstance().sendScreenName("ご利用ガイド");
        // The "lang=" parameter is appended directly, so url_guide must already end in a query
        // separator. ACTION_VIEW hands the page to whichever app handles the URL.
        String url = getString(R.string.url_guide);
        url = url + "lang=" + CommonUtil.getRequestLanguageId();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void OverlayMenuActionTOS(){
        JDSTrackingManager.getInstance().sendScreenName("利用規約");
        // Same URL building and external viewing as the guide, for the terms resource.
        String url = getString(R.string.url_tos);
        url = url + "lang=" + CommonUtil.getRequestLanguageId();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void LayoutClose(){
        // Closes all three panels unconditionally; used before tab and overlay actions.
        LayoutSetting().close();
        LayoutAppInfo().close();
        LayoutWeather().close();
    }

    private APPSettingLayout LayoutSetting(){
        return (APPSettingLayout)findViewById(R.id.layout_setting);
    }

    private APPAppInfoLayout LayoutAppInfo(){
        return (APPAppInfoLayout)findViewById(R.id.layout_app_info);
    }

    private APPWeatherLayout LayoutWeather(){
        return (APPWeatherLayout)findViewById(R.id.layout_app_weather);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// ViewPager
    /////
    private void ViewPagerInit(){
        // The offscreen limit is the page count minus one, which keeps every page alive. This lets
        // findFragmentByPosition and the tag lookups reach any page. For example, with 5 pages the
        // limit is 4.
        APPFragmentPagerAdapter adapter = new APPFragmentPagerAdapter(getSupportFragmentManager());
        ViewPager().setOffscreenPageLimit(adapter.getCount() - 1);
        ViewPager().setAdapter(adapter);
        // Initial page is Menu3, set without animation.
        ViewPager().setCurrentItem(APPCommonUtil.ViewPageType.Menu3.ordinal(),false);
    }

    private ViewPager ViewPager(){
        return (ViewPager)findViewById(R.id.viewpager);
    }

    private Fragment ViewPagerCurrentFragment() {
        // Asks the adapter for the fragment at the current position. It may be null before the
        // page is created, which is why the lookups below check for null.
        APPFragmentPagerAdapter adapter = (APPFragmentPagerAdapter)ViewPager().getAdapter();
        return adapter.findFragmentByPosition(ViewPager(),ViewPager().getCurrentItem());
    }

    public APPFavoriteFragment ViewPagerFragmentFavorite() {
        if(ViewPagerCurrentFragment() == null) {
            return null;
        }
        // Looked up in the current page's child manager, so a favorite fragment on another page is
        // not found.
        Fragment fragment = ViewPagerCurrentFragment().getChildFragmentManager().findFragmentByTag("fragment_tag_favorite");
        if(fragment == null){
            return null;
        }
        return (APPFavoriteFragment)fragment;
    }

    public APPRouteMapFragment ViewPagerFragmentRouteMap() {
        if(ViewPagerCurrentFragment() == null) {
            return null;
        }
        // Same current-page child lookup, using the route map tag.
        Fragment fragment = ViewPagerCurrentFragment().getChildFragmentManager().findFragmentByTag("fragment_tag_routemap");
        if(fragment == null){
            return null;
        }
        return (APPRouteMapFragment)fragment;
    }

    /**
     * The facility map on the current page; when it is not there yet it opens over the page's
     * content like the other sub screens.
     */
    private APPLandmarkMapFragment ViewPagerFragmentLandmarkMap() {
        if(ViewPagerCurrentFragment() == null) {
            return null;
        }
        FragmentManager manager = ViewPagerCurrentFragment().getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag("fragment_tag_landmarkmap");
        if(fragment == null){
            fragment = new APPLandmarkMapFragment();
            // Added to R.id.layout_content with a back stack entry, so the popBackStack calls
            // elsewhere remove it like the other sub screens.
            manager.beginTransaction().add(R.id.layout_content, fragment, "fragment_tag_landmarkmap").addToBackStack(null).commit();
            // Runs the commit immediately so the fragment is attached before the caller uses it,
            // for example in onSelectItemID.
            manager.executePendingTransactions();
            fragment.setUserVisibleHint(true);
            // The scene and title switch to LandmarkMap only when the map is newly created, not
            // when an existing one is returned.
            SceneSet(APPCommonUtil.Scene.LandmarkMap);
            TitleUpdate(Scene());
        }
        return (APPLandmarkMapFragment)fragment;
    }

    private APPTimetableAndFloorFragment ViewPagerFragmentTimetableAndFloor() {
        APPFragmentPagerAdapter adapter = (APPFragmentPagerAdapter)ViewPager().getAdapter();
        // Checks the page fragment itself, not a child, and returns it only when it is an
        // APPTimetableAndFloorFragment.
        Fragment fragment = adapter.findFragmentByPosition(ViewPager(),ViewPager().getCurrentItem());
        if(fragment == null){
            return null;
        }
        if(fragment instanceof APPTimetableAndFloorFragment == false){
            return null;
        }
        return (APPTimetableAndFloorFragment)fragment;
    }


    public APPWebTimetableAndFloorViewFragment ViewPagerFragmentTimetableAndFloorView() {
        if(ViewPagerCurrentFragment() == null) {
            return null;
        }
        // Same current-page child lookup, using the timetable view tag.
        Fragment fragment = ViewPagerCurrentFragment().getChildFragmentManager().findFragmentByTag("fragment_tag_timetable_and_floor_view");
        if(fragment == null){
            return null;
        }
        return (APPWebTimetableAndFloorViewFragment)fragment;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// 検索種別選択ダイアログ
    /////
    @Override
    public void onItemClick(final SearchSettingDialog dialog) {
        // Forwards the dialog click to the current page when it implements the listener; otherwise
        // the click is dropped.
        APPFragmentPagerAdapter adapter = (APPFragmentPagerAdapter)ViewPager().getAdapter();
        Fragment fragment = adapter.findFragmentByPosition(ViewPager(),ViewPager().getCurrentItem());
        if(fragment instanceof SearchSettingDialog.OnItemClickListener == false){
            return;
        }
        ((SearchSettingDialog.OnItemClickListener)fragment).onItemClick(dialog);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// お気に入りタブ
    /////
    @Override
    public void onSelect(final int index) {
        {
            // Clicks the bar's Home button first, so the bar and pager move to the home page
            // before the index is handled.
            View view = BottoMenuBar().UILayoutMap().get(APPBottomMenuBar.Type.Home);
            view.performClick();
        }
        {
            APPFragmentPagerAdapter adapter = (APPFragmentPagerAdapter)ViewPager().getAdapter();
            // Takes the Menu3 page by its fixed position rather than the current one. It then
            // forwards the index, pops one child entry and returns the scene to Home.
            Fragment fragment = adapter.findFragmentByPosition(ViewPager(),APPCommonUtil.ViewPageType.Menu3.ordinal());
            if(fragment instanceof APPFavoriteFragmentInterface == false){
                return;
            }

            ((APPFavoriteFragmentInterface)fragment).onSelect(index);
            fragment.getChildFragmentManager().popBackStack();
            SceneSet(APPCommonUtil.Scene.Home);
            TitleUpdate(Scene());
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// アンケート
    /////
    private boolean mIsConfirmedQuestion;
    /**
     * Called from the background thread. The flag is set before loading, so at most one load
     * happens per instance even when it finds nothing. Later calls return false.
     */
    private boolean QuestionDataLoad() {
        if(mIsConfirmedQuestion){
            return false;
        }
        mIsConfirmedQuestion = true;
        QuestionDataLoader2 loader = new QuestionDataLoader2();
        return loader.load(JDSQuestionUtil.Type.Default);
    }

    private void QuestionUpdate(boolean hasQuestion) {
        if(hasQuestion == false){
            return;
        }
        // Opens the questionnaire screen, passing the Default type as its ordinal under "TYPE".
        Intent intent = new Intent(this, QuestionActivity.class);
        intent.putExtra("TYPE",JDSQuestionUtil.Type.Default.ordinal());
        startIntent(intent, false);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// クーポン
    /////
    public void startCouponActivity(String query) {
        // Coupons use APPWebViewActivity rather than the login web view, and CLOSE is false here,
        // while the login, logout and withdraw screens pass true.
        APPCommonUtil.APPLoginActivityIsVisible = true;

        Intent intent = new Intent(this, APPWebViewActivity.class);
        intent.putExtra("URL_BASE",getString(R.string.url_coupon));
        intent.putExtra("URL", APPWebUtil.URL(getString(R.string.url_coupon),APPWebUtil.ActionType.None,null,null,null,null));
        intent.putExtra("ENABLE_GPS","1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR","1");
        intent.putExtra("CLOSE",false);
        intent.putExtra("LOGIN",true);
        Intent intentOnTop = new Intent(this, APPRootActivity.class);
        startIntentOnTop(intentOnTop, intent);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// ログアウト
    /////
    public void startLogoutActivity(String query) {
        // Built the same way as the login screen, but starts from the logout URL.
        APPCommonUtil.APPLoginActivityIsVisible = true;

        Intent intent = new Intent(this, APPWebViewLoginActivity.class);
        intent.putExtra("URL_BASE",getString(R.string.url_logout));
        intent.putExtra("URL",APPWebUtil.URL(getString(R.string.url_logout),APPWebUtil.ActionType.None,null,null,null,null));
        intent.putExtra("ENABLE_GPS","1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR","1");
        intent.putExtra("CLOSE",true);
        intent.putExtra("LOGIN",true);
        Intent intentOnTop = new Intent(this, APPRootActivity.class);
        startIntentOnTop(intentOnTop, intent);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// 退会
    /////
    public void startWithdrawActivity(String query) {
        // Built the same way as the login screen, but starts from the withdraw URL.
        APPCommonUtil.APPLoginActivityIsVisible = true;

        Intent intent = new Intent(this, APPWebViewLoginActivity.class);
        intent.putExtra("URL_BASE",getString(R.string.url_withdraw));
        intent.putExtra("URL",APPWebUtil.URL(getString(R.string.url_withdraw),APPWebUtil.ActionType.None,null,null,null,null));
        intent.putExtra("ENABLE_GPS","1");
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR","1");
        intent.putExtra("CLOSE",true);
        intent.putExtra("LOGIN",true);
        Intent intentOnTop = new Intent(this, APPRootActivity.class);
        startIntentOnTop(intentOnTop, intent);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    ///// 変数
    /////
    private CustomSensor mSensor;
    /**
     * Read by Scene() and passed to TitleUpdate. Some paths update the title for a sub scene
     * without changing this value.
     */
    private APPCommonUtil.Scene mScene;
    /**
     * Stays true for the rest of this instance once the first session check has run.
     */
    private boolean mLoginSessionChecked = false;
    /**
     * Non-null only between onRestoreInstanceState and the next Restore.
     */
    private Integer mRestoreNo;
}
