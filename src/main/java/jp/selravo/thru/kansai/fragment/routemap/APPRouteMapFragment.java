/*
 * Shows a transit route search on a map and as a step list, and lets the user page between the
 * found routes, pick one, or shift the departure time. onViewCreated builds the header, tabs and
 * map, but the search itself only starts from MapOnReady, so every route-drawing call can rely on
 * mMap being set. A background task fills a NorikaeRouteFinder whose results are indexed by
 * mSearchRouteNo. SearchDataLoadComplete then redraws the title, header, route overlay and list
 * for that index. Location and heading callbacks move a position marker, and in track mode the
 * camera, while list and point-information callbacks open timetable pages in an embedded web
 * layout.
 */
package jp.selravo.thru.kansai.fragment.routemap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailUtil;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Gateway;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSet;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station_map.JDSNorikaeStationMapData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station_map.JDSNorikaeStationMapDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateSingleDataLoader;
import jp.selravo.thru.kansai.R;
import jp.selravo.thru.kansai.activity.root.APPRootActivity;
import jp.selravo.thru.kansai.common.APPCommonUtil;
import jp.selravo.thru.kansai.common.location.APPLocationInterface;
import jp.selravo.thru.kansai.common.location.APPSensorInterface;
import jp.selravo.thru.kansai.common.point_information.APPPointInformationInterface;
import jp.selravo.thru.kansai.common.point_information.APPPointInformationLayout;
import jp.selravo.thru.kansai.common.route_select.APPRouteSelectLayout;
import jp.selravo.thru.kansai.common.route_select.APPRouteSelectLayoutInterface;
import jp.selravo.thru.kansai.fragment.routemap.adapter.APPRouteAdapter;
import jp.selravo.thru.kansai.fragment.routemap.adapter.APPRouteAdapterInterface;
import jp.selravo.thru.kansai.fragment.web.APPWebLayout;

public class APPRouteMapFragment extends Fragment
        implements OnMapReadyCallback, APPLocationInterface, APPSensorInterface
                , APPRouteAdapterInterface
                , APPPointInformationInterface
                , APPRouteSelectLayoutInterface

{

    /**
     * Argument keys for the starting camera point and zoom. Both are read as strings: the position
     * is parsed by WGSLatLon and the zoom by Float.parseFloat in MapCameraSetBundle.
     */
    public static final String BUNDLE_KEY_CAMERA_POSITION = "cam_pos";
    public static final String BUNDLE_KEY_CAMERA_ZOOM = "cam_zoom";

    /**
     * Which of the two tabs is active. TabSetSelect restyles both tabs and shows the list layout
     * only in List.
     */
    private enum TabMode{
        Map,
        List,
    }

    /**
     * Normal keeps north up and turns the position marker with the heading. Track leaves the
     * marker unrotated and instead turns the camera to the heading while following the position.
     */
    private enum CameraMode{
        Normal,
        Track,
    }

    /**
     * Last location fix. It stays null until the first non-null onChange(WGSLatLon), and while it
     * is null no position marker is drawn.
     */
    private WGSLatLon mCurrentLocation = null;
    /**
     * Last compass heading in degrees. The starting -1 is below the zero threshold that
     * SensorUpdate checks, so the marker is left unrotated until a real heading arrives.
     */
    private float mCurrentDirection = -1.0f;

    /***************************************************************************
     * common
     ***************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment_routemap, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getView() is non-null from here on, which every init step below depends on because each
        // looks up views by id.
        super.onViewCreated(view, savedInstanceState);

        // Reports the screen to analytics once per view creation.
        JDSTrackingManager.getInstance().sendScreenName("ルートマップ");

        ((APPRootActivity)getActivity()).SceneSet(APPCommonUtil.Scene.HomeSubRouteMap);

        ((APPRootActivity)getActivity()).TitleUpdate(APPCommonUtil.Scene.HomeSubRouteMap);

        // The route index and loader are reset before the UI is built. Until the search finishes,
        // the header buttons and Title see no results, with a maximum index of -1.
        SearchInit();
        UIInit();

        // MapInit only requests the map asynchronously; the route search starts later from
        // MapOnReady.
        MapInit();
        ListInit();

        RouteSelectInit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Open and close transitions each use one fixed animation for both the entering and the
        // leaving fragment. Any other transit falls back to the default.
        if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN){
            if(enter){
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            }else{
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            }
        }else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE){
            if(enter){
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            }else{
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            }
        }else{
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /***************************************************************************
     * location & sensor
     ***************************************************************************/
    @Override
    public void onChange(WGSLatLon latlon) {
        // Null fixes are dropped, so the last known location is kept rather than cleared.
        if(latlon == null){
            return;
        }
        mCurrentLocation = latlon;
        // Location and heading both go through SensorUpdate, so each change redraws the marker
        // using the other's last value.
        SensorUpdate(latlon, mCurrentDirection);
    }

    @Override
    public void onChange(float direction) {
        // The heading is stored even before any location is known. SensorUpdate then returns
        // early, and the stored heading is used with the first fix.
        mCurrentDirection = direction;
        SensorUpdate(mCurrentLocation, mCurrentDirection);
    }

    /**
     * Creates the position marker on the first call where both a location and the map exist, and
     * afterwards only moves and rotates it. Rotation follows the heading only in Normal mode and
     * only for headings of zero or more. In Track mode the marker stays at 0 because the camera
     * bearing carries the heading.
     */
    private void SensorUpdate(WGSLatLon latlon, float direction){

        if(latlon == null){
            return;
        }

        // Location can arrive before onMapReady. Such updates are kept in the fields but not
        // drawn.
        if(mMap == null){
            return;
        }

        LatLng latLng = new LatLng(latlon.Lat, latlon.Lon);

        if(mGpsMarker == null){
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            if(direction >= 0 && mCameraMode == CameraMode.Normal){
                markerOptions.rotation(direction);
            }else{
                markerOptions.rotation(0);
            }
            // The icon is scaled to 64 by 64 and anchored at its centre. Its z-index of 0.6 puts
            // it above the route stop markers (0.4) and the route lines (0.1 and 0.05) drawn in
            // MapUpdate.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.ImageResize(getResources(), R.drawable.ico_mypos_for_map, 64, 64)));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.zIndex(0.6f);
            mGpsMarker = mMap.addMarker(markerOptions);

        }else{
            mGpsMarker.setPosition(latLng);

            if(direction >= 0 && mCameraMode == CameraMode.Normal) {
                mGpsMarker.setRotation(direction);
            }else{
                mGpsMarker.setRotation(0);
            }
        }

        // Runs on every location or heading change, after the marker is placed, so in Track mode
        // the camera follows each update.
        MapCameraUpdate(latlon, direction);

    }

    /***************************************************************************
     * 検索条件用のBundleデータを取得
     ***************************************************************************/
    private String BundleStartName(){
        // Search terms come from the fragment arguments. The FROM_ and TO_ keys hold a name, an NR
        // value and a lat-lon string for each end.
        return JDSBundleUtil.getString(getArguments(), "FROM_NAME");
    }

    private String BundleStartNR(){
        return JDSBundleUtil.getString(getArguments(), "FROM_NR");
    }

    private WGSLatLon BundleStartLatLng(){
        String latlon = JDSBundleUtil.getString(getArguments(), "FROM_LATLON");
        // The lat-lon string is parsed into a new WGSLatLon on each call. MapCameraSetBundle
        // relies on this when it writes a zoom into the returned object.
        return new WGSLatLon(latlon);
    }

    private String BundleGoalName(){
        return JDSBundleUtil.getString(getArguments(), "TO_NAME");
    }

    private String BundleGoalNR(){
        return JDSBundleUtil.getString(getArguments(), "TO_NR");
    }

    private WGSLatLon BundleGoalLatLng(){
        String latlon = JDSBundleUtil.getString(getArguments(), "TO_LATLON");
        return new WGSLatLon(latlon);
    }

    private String BundlePass(){
        // Only one pass-through point, PASS_NR1, is read. A non-empty value turns walking off in
        // SearchDataLoad.
        return JDSBundleUtil.getString(getArguments(), "PASS_NR1");
    }

    private WGSLatLon BundleCameraPosition(){
        String latlon = JDSBundleUtil.getString(getArguments(), BUNDLE_KEY_CAMERA_POSITION);
        return new WGSLatLon(latlon);
    }

    private float BundleCameraZoom(){
        String zoom = JDSBundleUtil.getString(getArguments(), BUNDLE_KEY_CAMERA_ZOOM);
        // The zoom is kept as text in the arguments and parsed here on each call.
        return Float.parseFloat(zoom);
    }

    private Calendar BundleCalendar(){
        return JDSBundleUtil.getCalendarInteger(getArguments());
    }

    /**
     * Writes a Calendar back into the arguments as separate integer fields under YEAR, MONTH, DAY,
     * HOUR and MIN. A null Calendar is ignored, leaving the stored fields unchanged.
     */
    private void BundleCalendarSet(Calendar c){
        if(c == null){
            return;
        }

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added: a January time is stored as 1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        getArguments().putInt("YEAR", new Integer(year));
        getArguments().putInt("MONTH", new Integer(month));
        getArguments().putInt("DAY", new Integer(day));
        getArguments().putInt("HOUR", new Integer(hour));
        getArguments().putInt("MIN", new Integer(min));
    }

    private TimeType BundleTimeType(){
        return JDSBundleUtil.getTimeTypeInteger(getArguments());
    }

    /***************************************************************************
     * header
     ***************************************************************************/
    public String Title(){
        // With no loader, SearchRouteNoMax is -1 and only the plain title shows. Otherwise the
        // index is shown one-based: route index 1 of 3 results gives max 2 and the suffix 2/3.
        if(SearchRouteNoMax() < 0){
            return getString(R.string.route_search_result);
        }else{
            return String.format("%s %d/%d", getString(R.string.route_search_result), SearchRouteNo() + 1, SearchRouteNoMax() + 1);
        }
    }

    /***************************************************************************
     * 検索ロード
     ***************************************************************************/
    private int mSearchRouteNo;
    /**
     * mSearchRouteNo is the zero-based index of the displayed route. The finder holds all results;
     * it is null until SearchDataLoad completes, and again after SearchDataInit.
     */
    private NorikaeRouteFinder mSearchLoader;

    /**
     * Runs once per view creation; onClickTimeChange performs the same two resets itself.
     */
    private void SearchInit(){
        SearchRouteNoSet(0);

        SearchDataInit();
    }

    private int SearchRouteNo(){
        return mSearchRouteNo;
    }

    private void SearchRouteNoSet(int no){
        mSearchRouteNo = no;
    }

    private int SearchRouteNoMax(){
        // Returns the highest valid index. Zero results give -1, the same as no loader, and 3
        // results give 2.
        if(SearchDataLoader() == null){
            return -1;
        }else{
            return SearchDataLoader().ResultCount() - 1;
        }
    }

    private void SearchDataInit(){
        mSearchLoader = null;
    }

    private NorikaeRouteFinder SearchDataLoader(){
        return mSearchLoader;
    }

    private void SearchDataLoaderSet(NorikaeRouteFinder loader){
        mSearchLoader = loader;
    }

    /**
     * Runs the route search on a background task under a progress dialog, then opens the route
     * picker and shows route 0.
     */
    private void SearchDataLoad(){
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(((CommonActivity)getActivity()).ID()) {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // The dialog is tied to the activity ID and closed in onPostExecute through
                // dismissIfNeed.
                dialog = JDSProgressDialogManager.getInstance().dialog(getActivity(), ((CommonActivity) getActivity()).ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // When results are already held, the task only waits half a second and keeps them,
                // so onPostExecute shows the existing routes again. onClickTimeChange clears the
                // loader first to force a new search.
                if(SearchDataLoader() != null){

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                NorikaeRouteFinder  dataLoader = new NorikaeRouteFinder();

                dataLoader.mParamNameFrom = BundleStartName();
                dataLoader.mParamLatLngFrom = BundleStartLatLng();
                dataLoader.mParamEkiFrom= BundleStartNR();
                dataLoader.mParamNameTo = BundleGoalName();
                dataLoader.mParamLatLngTo = BundleGoalLatLng();
                dataLoader.mParamEkiTo = BundleGoalNR();
                dataLoader.mParamEkiPass1 = BundlePass();
                dataLoader.mParamTimeType = BundleTimeType();
                dataLoader.mParamTargetTime = BundleCalendar();

                // Walking is allowed by default. It is turned off when a pass-through station is
                // given or when the time type is FIRST or LAST; for example, a LAST search with no
                // pass point runs without walking.
                dataLoader.mParamWithWalk = true;
                if(!StringUtil.isEmpty(dataLoader.mParamEkiPass1)){
                    dataLoader.mParamWithWalk = false;
                }
                if(dataLoader.mParamTimeType == TimeType.FIRST || dataLoader.mParamTimeType == TimeType.LAST){
                    dataLoader.mParamWithWalk = false;
                }

                dataLoader.load(JDSApplicationManager.getInstance().getApplicationContext());

                // Every result index is requested once on the worker thread before the loader is
                // stored. The UI thread later asks for the same indices with the same arguments.
                for(int i = 0; i < dataLoader.ResultCount(); i++){
                    dataLoader.Result(JDSApplicationManager.getInstance().getApplicationContext(), i, true);
                }

                // The loader is stored only after loading and these result requests have finished.
                SearchDataLoaderSet(dataLoader);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                // 最初にルート選択を開く
                RouteSelectOpen();

                // Index 0 is shown first, matching the reset in SearchInit or onClickTimeChange.
                // RouteSelectOpen above does nothing when there are no results, and a null result
                // here leads to the failure dialog in SearchDataLoadComplete.
                JDSNorikaeRouteResult routeResult = SearchDataLoader().Result(JDSApplicationManager.getInstance().getApplicationContext(), 0, true);
                SearchDataLoadComplete(routeResult);
            }
        };

        // The task is registered with the manager before it is started.
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    private void SearchDataLoadComplete(JDSNorikaeRouteResult result){

        // Either a null result or the shared Gateway flag set to TRUE counts as failure.
        // Boolean.TRUE.equals treats a null flag as no failure.
        if(result == null || Boolean.TRUE.equals(Gateway.HttpResponseIsNull)){
            SearchDataLoadFailed();
            return;
        }

        ((APPRootActivity)getActivity()).TitleUpdate(APPCommonUtil.Scene.HomeSubRouteMap);

        // Every route shown, including each prev, next or picker change, refits the camera to
        // start and goal. MapUpdate refits once more after redrawing.
        MapCameraSetBoundingBox();

        // Header, map and list are all rebuilt from the same result, so they show the same route.
        HeaderUpdate(result);

        MapUpdate(result);

        ListUpdate(result);
    }

    private void SearchDataLoadFailed(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled, so the only way out is OK, which leaves the screen
        // through the root activity's onBack.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle("");
        dialogBuilder.setMessage(R.string.err_msg_route_found_faild);
        dialogBuilder.setPositiveButton(getString(R.string.common_comfirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((APPRootActivity)getActivity()).onBack();
            }
        });
        dialogBuilder.show();
    }

    /***************************************************************************
     * UI
     ***************************************************************************/
    private void UIInit(){

        // Also rerun from onClickTimeChange, where it hides the header values again and switches
        // the tabs back to Map.
        HeaderInit();

        TabInit();

    }

    private void HeaderInit(){
        // The summary fields stay hidden until HeaderUpdate fills them, so no stale values show
        // during a search.
        getView().findViewById(R.id.textview_time).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.textview_fare_icon).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.textview_fare).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.textview_norikae_icon).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.textview_noriake).setVisibility(View.INVISIBLE);

        UIUtil.ViewSetBackgroundDrawableOval(getView().findViewById(R.id.textview_fare_icon), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main));

        UIUtil.ViewSetBackgroundDrawableCornerRadius(getView().findViewById(R.id.layout_summary), JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white), JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select), 0, 0, 0);

        // Tapping the summary reopens the route picker, which shows nothing while no results
        // exist.
        getView().findViewById(R.id.layout_summary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteSelectOpen();
            }
        });

        HeaderCandidateInit();
    }

    private void HeaderUpdate(JDSNorikaeRouteResult result){

        // 時間
        String time = APPCommonUtil.RouteInfoTimeString(result, SearchDataLoader().timeOnlyWalkDeparting, SearchDataLoader().timeOnlyWalkArriving);
        // The time text also uses the loader's walk-only departure and arrival times, so the
        // loader must be set before any header update.
        getView().findViewById(R.id.textview_time).setVisibility(View.VISIBLE);
        ((JDSTextView)getView().findViewById(R.id.textview_time)).setText(time);

        // 運賃
        String fare = APPCommonUtil.RouteInfoFareString(result);
        getView().findViewById(R.id.textview_fare_icon).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.textview_fare).setVisibility(View.VISIBLE);
        ((TextView)getView().findViewById(R.id.textview_fare)).setText(fare);

        // 乗り換え回数 アイコン
        String norikaeicon = APPCommonUtil.RouteInfoIconString(result);
        getView().findViewById(R.id.textview_norikae_icon).setVisibility(View.VISIBLE);
        ((JDSTextView)getView().findViewById(R.id.textview_norikae_icon)).setText(norikaeicon);

        // 乗り換え回数 文字
        String norikae = APPCommonUtil.RouteInfoNorikaeString(result);
        getView().findViewById(R.id.textview_noriake).setVisibility(View.VISIBLE);
        ((TextView)getView().findViewById(R.id.textview_noriake)).setText(norikae);

        // The prev and next buttons are restyled last, after the caller has set SearchRouteNo.
        HeaderCandidateUpdate();
    }

    /**
     * Both buttons start with the disabled look. Their listeners check the index themselves,
     * because the grey style alone does not block clicks.
     */
    private void HeaderCandidateInit(){

        HeaderCandidateSetEnable(getView().findViewById(R.id.layout_prev), false);
        getView().findViewById(R.id.layout_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the first route, so prev does nothing there.
                if(SearchRouteNo() == 0){
                    return;
                }
                SearchRouteNoSet(SearchRouteNo() - 1);
                JDSNorikaeRouteResult result = SearchDataLoader().Result(JDSApplicationManager.getInstance().getApplicationContext(), SearchRouteNo(), true);
                SearchDataLoadComplete(result);
            }
        });

        HeaderCandidateSetEnable(getView().findViewById(R.id.layout_next), false);
        getView().findViewById(R.id.layout_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no loader the max is -1, so 0 >= -1 makes next a no-op before the first
                // search completes. With 3 results, next stops at index 2.
                if(SearchRouteNo() >= SearchRouteNoMax()){
                    return;
                }
                SearchRouteNoSet(SearchRouteNo() + 1);

                JDSNorikaeRouteResult result = SearchDataLoader().Result(JDSApplicationManager.getInstance().getApplicationContext(), SearchRouteNo(), true);
                SearchDataLoadComplete(result);
            }
        });
    }

    private void HeaderCandidateUpdate(){
        // Both buttons are enabled first, then greyed out at the ends. With a single result, index
        // 0 equals max 0, so both end up grey.
        HeaderCandidateSetEnable(getView().findViewById(R.id.layout_prev), true);

        if(SearchRouteNo() == 0){
            HeaderCandidateSetEnable(getView().findViewById(R.id.layout_prev), false);
        }

        HeaderCandidateSetEnable(getView().findViewById(R.id.layout_next), true);

        if(SearchRouteNo() == SearchRouteNoMax()){
            HeaderCandidateSetEnable(getView().findViewById(R.id.layout_next), false);
        }
    }

    /**
     * Only changes colours: the main colour with a select shade when enabled, flat grey otherwise.
     */
    private void HeaderCandidateSetEnable(View view, boolean enable){

        if(enable){
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main_select), 0, 0, 0);
        }else{
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, getResources().getColor(R.color.app_color_gray), getResources().getColor(R.color.app_color_gray), 0, 0, 0);
        }

    }

    /**
     * Each call looks the tab views up again and returns a new map. The map is an anonymous
     * HashMap subclass whose initializer does the puts.
     */
    private HashMap<TabMode, LinearLayout> TabLayoutMap(){
        return new HashMap<TabMode, LinearLayout>(){{
            put(TabMode.Map, (LinearLayout)getView().findViewById(R.id.layout_tab_map));
            put(TabMode.List, (LinearLayout)getView().findViewById(R.id.layout_tab_list));
        }};
    }

    private HashMap<TabMode, JDSTextView> TabTextViewMap(){
        return new HashMap<TabMode, JDSTextView>(){{
            put(TabMode.Map, (JDSTextView)getView().findViewById(R.id.textview_tab_map));
            put(TabMode.List, (JDSTextView)getView().findViewById(R.id.textview_tab_list));
        }};
    }

    private HashMap<TabMode, View> TabBottomViewMap(){
        return new HashMap<TabMode, View>(){{
            put(TabMode.Map, getView().findViewById(R.id.view_tab_map_bottom));
            put(TabMode.List, getView().findViewById(R.id.view_tab_list_bottom));
        }};
    }

    private void TabInit(){

        HashMap<TabMode, LinearLayout> tabLayoutMap = TabLayoutMap();

        // mode is final, so each listener captures its own tab.
        for(final TabMode mode : TabMode.values()){
            LinearLayout layout = tabLayoutMap.get(mode);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(layout, getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select), 0, 0, 0);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabSetSelect(mode);
                }
            });
        }

        // The map tab is selected at start and after each UIInit.
        TabSetSelect(TabMode.Map);
    }

    /**
     * The tab is first reset to the unselected look: plain text, hidden underline and a light grey
     * background. Only when state is true does it get bold text, a visible underline and a white
     * background.
     */
    private void TabSetState(TabMode mode, boolean state){

        HashMap<TabMode, JDSTextView> textMap = TabTextViewMap();
        HashMap<TabMode, View> bottomMap = TabBottomViewMap();
        HashMap<TabMode, LinearLayout> layoutMap = TabLayoutMap();

        textMap.get(mode).setTypeface(Typeface.DEFAULT);
        bottomMap.get(mode).setVisibility(View.INVISIBLE);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(layoutMap.get(mode), getResources().getColor(R.color.color_lightgray2), getResources().getColor(R.color.color_select), 0, 0, 0);

        if(!state){
            return;
        }

        textMap.get(mode).setTypeface(Typeface.DEFAULT_BOLD);
        bottomMap.get(mode).setVisibility(View.VISIBLE);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(layoutMap.get(mode), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select), 0, 0, 0);
    }

    private void TabSetSelect(TabMode select){

        if(select == TabMode.Map){
            TabSetState(TabMode.Map, true);
            TabSetState(TabMode.List, false);

            // Only the list layout is toggled: GONE in Map mode and VISIBLE in List mode. The map
            // fragment is not touched here.
            getView().findViewById(R.id.layout_list).setVisibility(View.GONE);
        }else{
            TabSetState(TabMode.Map, false);
            TabSetState(TabMode.List, true);

            getView().findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
        }
    }

    /***************************************************************************
     * map
     ***************************************************************************/
    private CameraMode mCameraMode;
    /**
     * mCameraMode is set by MapCameraInit before any callback. mMap stays null until onMapReady;
     * SensorUpdate checks it, and route drawing is reached only after MapOnReady has set it.
     */
    private GoogleMap mMap;

    /**
     * Route lines and stop markers added by MapUpdate, kept so the next MapUpdate can remove them.
     * The start and goal markers from MapMarkerInit are not in these lists and stay on the map.
     */
    private ArrayList<Polyline> mPolylines;
    private ArrayList<Marker> mMarkers;
    /**
     * Created on the first drawable location update, then reused.
     */
    private Marker mGpsMarker;
    /**
     * Shown from MapInit until MapOnReady dismisses it.
     */
    private JDSProgressDialog mProgressDialog;

    private void MapInit(){

        MapCameraInit();
        MapButtonInit();

        // プログレスダイアログ (OnReadyになるまでぐるぐるを出す)
        mProgressDialog = JDSProgressDialogManager.getInstance().dialog(getActivity(), ((CommonActivity) getActivity()).ID(), false);
        // The dialog stays up until getMapAsync calls back onMapReady on this fragment.
        mProgressDialog.show();

        ((MySupportMapFragment)getChildFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(this);
    }

    private void MapOnReady(GoogleMap map){

        JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

        // Assigned before any other step, since every step below and SensorUpdate use the field.
        mMap = map;
        // MapToolbarはナシ
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // 回転・傾き・ズームを禁止
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        // Tilt and rotate gestures are off, so the camera bearing changes only through Track mode
        // in code.
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        // Mapツールバーを表示しない
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // タイルの差し替え (デフォルトのGoogleMapタイルを差し替えるには必要)
        ((CommonActivity)getActivity()).OriginalOnlineMapTileInit(mMap);

        // OpenStreetMapのクレジットを出す
        ((CommonActivity)getActivity()).OSMCopyrightInit((JDSTextView)getView().findViewById(R.id.textview_osm_copyright));

        // カメラを引数から取得して移動させる
        MapCameraSetBundle();

        // Start and goal markers come from the arguments and are placed before the search, so they
        // show while it runs.
        MapMarkerInit();

        // ルートロード
        SearchDataLoad();
    }

    /**
     * Replaces the drawn route. It removes the previous lines and stop markers, then handles each
     * typed segment list in turn. For each list it draws one coloured line, a wider darker outline
     * beneath it unless the type is dotted, and a marker for each station point on types with an
     * icon.
     */
    private void MapUpdate(JDSNorikaeRouteResult result){
        // クリア
        if(mPolylines != null){
            for(Polyline line : mPolylines){
                line.remove();
            }
        }

        if(mMarkers != null){
            for(Marker marker : mMarkers){
                marker.remove();
            }
        }

        // New lists are created even when none existed before, so the first call also works.
        mPolylines = new ArrayList<Polyline>();
        mMarkers = new ArrayList<Marker>();

        // タイプごとの色合い
        HashMap<NorikaeRouteFinder.GpType, Integer> lineColorMap = new HashMap<NorikaeRouteFinder.GpType, Integer>(){{
            // Rail and Bus have their own colours. Any other type, including Walk and Taxi, falls
            // back to the deep grey set below.
            put(NorikaeRouteFinder.GpType.Rail, getResources().getColor(R.color.app_color_blue));
            put(NorikaeRouteFinder.GpType.Bus, getResources().getColor(R.color.app_color_green));
        }};

        // タイプごとの縁取りの色合い
        HashMap<NorikaeRouteFinder.GpType, Integer> lineOutLineColorMap = new HashMap<NorikaeRouteFinder.GpType, Integer>(){{
            put(NorikaeRouteFinder.GpType.Rail, getResources().getColor(R.color.app_color_blue_deep));
            put(NorikaeRouteFinder.GpType.Bus, getResources().getColor(R.color.app_color_green_deep));
        }};

        // タイプごとのアイコン
        HashMap<NorikaeRouteFinder.GpType, Integer> iconMap = new HashMap<NorikaeRouteFinder.GpType, Integer>(){{
            // Only Rail and Bus get stop icons, so points of other types never get markers.
            put(NorikaeRouteFinder.GpType.Rail, R.drawable.ico_map_station);       // 電車
            put(NorikaeRouteFinder.GpType.Bus, R.drawable.ico_busstop);             // バス
        }};

        // タイプごとのパターン
        HashMap<NorikaeRouteFinder.GpType, PatternItem> patternItemMap = new HashMap<NorikaeRouteFinder.GpType, PatternItem>(){{
            // Walk and Taxi lines are drawn dotted and get no outline.
            put(NorikaeRouteFinder.GpType.Walk, new Dot()); // 徒歩
            put(NorikaeRouteFinder.GpType.Taxi, new Dot()); // タクシー
        }};

        for(GpSetList setList : result.GpSetLists){

            // Segment lists with no type are skipped entirely: no line and no markers.
            if(setList.Type == null){
                continue;
            }

            BitmapDescriptor iconDescriptor = null;
            if(iconMap.get(setList.Type) != null){
                iconDescriptor = BitmapDescriptorFactory.fromResource(iconMap.get(setList.Type));
            }

            PolylineOptions line = new PolylineOptions().geodesic(true);
            PolylineOptions lineOutLine = new PolylineOptions().geodesic(true);

            // Both polylines receive the same points in the same order.
            for(GpSet set : setList.GpSets){
                line.add(set.LatLon.toLatLng());
                lineOutLine.add(set.LatLon.toLatLng());

                // 駅アイコン設置
                if(set.Station == null || iconDescriptor == null){
                    // Points without a station, or on a type without an icon, are only added to
                    // the lines.
                    continue;
                }

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(set.LatLon.toLatLng());
                // タイトル
                markerOptions.title(JDSTranslateDataManager.getInstance().localizedString(set.Station));
                markerOptions.icon(iconDescriptor);
                // A z-index of 0.4 puts stop markers above both lines and below the position
                // marker.
                markerOptions.zIndex(0.4f);
                markerOptions.anchor(0.5f, 0.5f);

                // マークを追加
                mMarkers.add(mMap.addMarker(markerOptions));
            }

            final PatternItem pattern = patternItemMap.get(setList.Type);
            int lineColor = getResources().getColor(R.color.app_color_gray_deep);
            int lineOutLineColor = getResources().getColor(R.color.app_color_gray_deep);
            if(lineColorMap.get(setList.Type) != null){
                lineColor = lineColorMap.get(setList.Type);
            }
            if(lineOutLineColorMap.get(setList.Type) != null){
                lineOutLineColor = lineOutLineColorMap.get(setList.Type);
            }

            // The main line sits at z 0.1 above its outline at 0.05. It is 15 wide against the
            // outline's 25, leaving a 5-pixel border on each side.
            final Polyline polyline = mMap.addPolyline(line);
            polyline.setZIndex(0.1f);
            polyline.setWidth(15);
            polyline.setColor(lineColor);
            polyline.setStartCap(new RoundCap());
            polyline.setEndCap(new RoundCap());
            if(pattern != null){
                // The pattern list repeats the single Dot once per point, so a walk segment with 5
                // points gets a list of 5 Dots.
                List<PatternItem> pat = Arrays.asList(new PatternItem[polyline.getPoints().size()]);
                Collections.fill(pat, pattern);
                polyline.setPattern(pat);
            }
            // 次回更新時に削除するので保持する
            mPolylines.add(polyline);

            // Dotted types stop here, so they get no outline polyline.
            if(pattern != null){
                continue;
            }

            final Polyline lineOutLineLine = mMap.addPolyline(lineOutLine);
            lineOutLineLine.setZIndex(0.05f);
            lineOutLineLine.setWidth(25);
            lineOutLineLine.setColor(lineOutLineColor);
            lineOutLineLine.setStartCap(new RoundCap());
            lineOutLineLine.setEndCap(new RoundCap());

            // 次回更新時に削除するので保持する
            mPolylines.add(lineOutLineLine);
        }

        MapCameraSetBoundingBox();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Forwards to MapOnReady, which finishes map setup and starts the route search.
        MapOnReady(googleMap);
    }

    private void MapCameraInit(){
        // Each view creation starts in Normal.
        mCameraMode = CameraMode.Normal;
    }

    private void MapCameraUpdate(WGSLatLon latlon, float direction){

        if(mCameraMode == CameraMode.Normal){
            MapCameraUpdateNormal(latlon, direction);
        }else{
            // 追従のときは現在地へ移動させ、向きに合わせて回転させる
            MapCameraUpdateTrack(latlon, direction);
        }

    }

    private void MapCameraUpdateNormal(WGSLatLon latlon, float direction){
    }

    /**
     * Moves the camera at once to the location, keeping the current zoom, with tilt 0 and the
     * heading as bearing. The map turns with the heading while the marker stays at rotation 0.
     */
    private void MapCameraUpdateTrack(WGSLatLon latlon, float direction){
        // 現在地なしはなにもしない
        if(mCurrentLocation == null){
            return;
        }
        // カメラの位置を現在地に変更する
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlon.toLatLng(),
                mMap.getCameraPosition().zoom, 0, direction)));
    }

    /**
     * Puts the camera at the argument position and zoom without animation. Called when the map is
     * ready and again on each time change.
     */
    private void MapCameraSetBundle(){
        // bundleからカメラのセットを行う
        WGSLatLon latlon = BundleCameraPosition();
        // The zoom is stored on the newly parsed WGSLatLon only to pass it on to newLatLngZoom.
        latlon.zoom = BundleCameraZoom();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latlon.Lat, latlon.Lon), latlon.zoom);
        mMap.moveCamera(update);
    }

    private void MapCameraSetBoundingBox(){
        // Fits only start and goal, not the drawn route, with 100 pixels of padding, and animates
        // the move.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        bounds.include(BundleStartLatLng().toLatLng());
        bounds.include(BundleGoalLatLng().toLatLng());

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds.build(), 100);
        mMap.animateCamera(update);
    }

    /**
     * The mode routine runs before mCameraMode is set, and neither routine reads the mode. Later
     * sensor updates use the new value.
     */
    private void MapCameraSetMode(CameraMode mode){

        if(mode == CameraMode.Normal){
            MapCameraSetModeNormal();
        }else{
            MapCameraSetModeTrack();
        }

        mCameraMode = mode;
    }

    /**
     * Camera recentres on the latest location, passed through clipLimitedArea first, keeping zoom
     * with bearing 0 so north is up.
     */
    private void MapCameraSetModeNormal(){

        // normalでは北を上にして表示させる
        getView().findViewById(R.id.view_move).setSelected(false);
        ((ImageView)getView().findViewById(R.id.imageview_move)).setImageResource(R.drawable.ico_map_direction);
        ((TextView)getView().findViewById(R.id.textview_move)).setTextColor(getResources().getColor(R.color.color_text));
        // カメラの位置を現在地に変更する
        WGSLatLon latlon = ((CommonActivity)getActivity()).getLatestWGS();
        latlon = ((CommonActivity)getActivity()).clipLimitedArea(latlon);
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlon.toLatLng(),
                mMap.getCameraPosition().zoom, 0, 0)));
    }

    /**
     * Marks the button selected and centres on the current fix with newLatLng, which keeps zoom
     * and bearing. The heading is applied by the next sensor update, and with no fix yet the
     * camera stays put.
     */
    private void MapCameraSetModeTrack(){

        // trackではマーカーを回転させず、地図を回転させる
        getView().findViewById(R.id.view_move).setSelected(true);
        ((ImageView)getView().findViewById(R.id.imageview_move)).setImageResource(R.drawable.ico_map_direction);
        ((TextView)getView().findViewById(R.id.textview_move)).setTextColor(getResources().getColor(R.color.color_white));
        // カメラの位置を現在地に変更する
        if(mCurrentLocation == null){
            return;
        }
        LatLng target = new LatLng(mCurrentLocation.Lat, mCurrentLocation.Lon);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(target));
    }

    /**
     * view_move toggles between the two modes. view_location always returns to Normal, which also
     * recentres on the latest location with north up.
     */
    private void MapButtonInit(){

        UIUtil.ViewSetBackgroundDrawableOval(getView().findViewById(R.id.view_move), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select));
        getView().findViewById(R.id.view_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCameraMode == CameraMode.Normal){
                    MapCameraSetMode(CameraMode.Track);
                }else{
                    MapCameraSetMode(CameraMode.Normal);
                }
            }
        });

        UIUtil.ViewSetBackgroundDrawableOval(getView().findViewById(R.id.view_location), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select));
        getView().findViewById(R.id.view_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 平常のカメラモードへ移行
                MapCameraSetMode(CameraMode.Normal);
            }
        });
    }

    private void MapMarkerInit(){

        // Start and goal icons come from the shared point-type resource map. These markers are not
        // added to mMarkers, so MapUpdate does not remove them.
        BitmapDescriptor startDescriptor = BitmapDescriptorFactory.fromResource((Integer) APPCommonUtil.PointTypeResourceIDMap().get(APPCommonUtil.PointType.Start));
        MarkerOptions startMarkerOptions = new MarkerOptions();
        startMarkerOptions.position(BundleStartLatLng().toLatLng());
        // タイトル
        startMarkerOptions.title(BundleStartName());
        startMarkerOptions.draggable(false);
        startMarkerOptions.icon(startDescriptor);
        startMarkerOptions.zIndex(0.4f);

        mMap.addMarker(startMarkerOptions);

        BitmapDescriptor goalDescriptor = BitmapDescriptorFactory.fromResource((Integer) APPCommonUtil.PointTypeResourceIDMap().get(APPCommonUtil.PointType.Goal));
        MarkerOptions goalMarkerOptions = new MarkerOptions();
        goalMarkerOptions.position(BundleGoalLatLng().toLatLng());
        // タイトル
        goalMarkerOptions.title(BundleGoalName());
        goalMarkerOptions.draggable(false);
        goalMarkerOptions.icon(goalDescriptor);
        goalMarkerOptions.zIndex(0.4f);

        mMap.addMarker(goalMarkerOptions);
    }

    /***************************************************************************
     * list
     ***************************************************************************/
    private NorikaeDetailData mLastNorikaeDetailData;

    private void ListInit(){

    }

    private void ListUpdate(JDSNorikaeRouteResult result){

        // Rows are built from the loader and the shown result.
        List<NorikaeDetailData> norikaeDetailDataArray = NorikaeDetailUtil.getNorikaeDetailDataArray(getActivity(), SearchDataLoader(), result);

        // 乗車時間変更を入れる
        if(APPRouteAdapter.TimeChangeIsEnable(SearchDataLoader())){
            // An empty row is appended for the departure-time change control when the adapter
            // allows it.
            NorikaeDetailData changeData = new NorikaeDetailData();
            norikaeDetailDataArray.add(changeData);
        }

        // フッタ用のダミーデータ
        NorikaeDetailData footerDummyData = new NorikaeDetailData();
        // An empty footer row is always appended last. With 4 route rows and time change enabled,
        // the adapter gets 6 rows.
        norikaeDetailDataArray.add(footerDummyData);

        // A new adapter replaces the old one on each route change, with this fragment as the row
        // callback.
        APPRouteAdapter adapter = new APPRouteAdapter(getActivity(), this, 0, norikaeDetailDataArray, SearchDataLoader());

        ((ListView)getView().findViewById(R.id.listview)).setAdapter(adapter);
    }

    /**
     * Stores the tapped row for later use: onSelect from the point-information layout reads its
     * rosenName and directionName for the keito parameter.
     */
    @Override
    public void onClickAccessory(APPCommonUtil.TransportationType transportationType, String name, NorikaeDetailData norikaeDetailData, boolean fromListSelect) {
        mLastNorikaeDetailData = norikaeDetailData;
        // 時刻表
        if(transportationType == APPCommonUtil.TransportationType.Station){
            // The query follows the timetable base string directly, with lang and the encoded
            // name. From a list row, keito adds the encoded line name and direction inside literal
            // parentheses, as in keito=A(B).
            String url = String.format("%slang=%s&name=%s", getString(R.string.url_station_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(name));
            if(fromListSelect){
                url += String.format("&keito=%s(%s)", JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.rosenName), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.directionName));
            }

            ((APPWebLayout)getView().findViewById(R.id.layout_web)).open(getActivity(), (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Station), getString(R.string.timetable), url);

        }else if(transportationType == APPCommonUtil.TransportationType.Bus){

            // Bus follows the same URL shape with the bus timetable base. Any other transportation
            // type opens nothing.
            String url = String.format("%slang=%s&name=%s", getString(R.string.url_bus_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(name));
            if(fromListSelect){
                url += String.format("&keito=%s(%s)", JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.rosenName), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.directionName));
            }

            ((APPWebLayout)getView().findViewById(R.id.layout_web)).open(getActivity(), (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Bus), getString(R.string.bus_timetable), url);
        }

    }

    @Override
    public void onClickNorikaeAnnaiLink(int position) {

        // The link parameters are built from the tapped position, the loader and the current
        // adapter's rows. The page opens in an external browser, not the embedded web layout.
        ListView listView = (ListView)getView().findViewById(R.id.listview);

        ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();
        String url = NorikaeDetailUtil.NorikaeAnnaiLinkParam2URL(NorikaeDetailUtil.NorikaeAnnaiLinkParam(position, SearchDataLoader(), adapter));
        LogManager.d("URL[" + url +"]");
        ((CommonActivity)getActivity()).launchWebBrowser(url);
    }

    @Override
    public void onClickTimeChange(int min) {
        // Shifts the search time by min minutes, where a negative value moves it earlier, and
        // reruns the whole search. A missing stored time makes this a no-op.
        Calendar time = BundleCalendar();

        if(time == null){
            return;
        }

        // Works on a copy, so the Calendar returned by BundleCalendar is not changed. add rolls
        // over hours and days: 23:50 plus 20 gives 00:10 on the next day, written back with the
        // new DAY.
        Calendar time2 = (Calendar) time.clone();
        LogManager.d(String.format("time[%s]", time2.toString()));

        time2.add(Calendar.MINUTE, min);
        LogManager.d(String.format("time2[%s]", time2.toString()));

        // The new time goes into the arguments first. The loader is then cleared so that
        // SearchDataLoad takes the full search path instead of the half-second reuse path.
        BundleCalendarSet(time2);

        // 一旦リリースして
        SearchDataInit();
        // index0に
        SearchRouteNoSet(0);

        // UI再設定
        UIInit();

        // カメラセット
        MapCameraSetBundle();

        MapMarkerInit();

        // ロードからやり直し
        SearchDataLoad();
    }

    /**
     * Handles a choice from the point-information layout. Both timetable cases take the keito
     * value from mLastNorikaeDetailData, set by the last onClickAccessory, while StationInfo sends
     * only lang and name.
     */
    @Override
    public void onSelect(APPCommonUtil.PointInformationType type, APPCommonUtil.TransportationType transportationType, JDSSuggestAPIData data) {
        // 時刻表
        if(type == APPCommonUtil.PointInformationType.StationTimetable){

            String url = String.format("%slang=%s&name=%s&keito=%s(%s)", getString(R.string.url_station_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data.mNameRouteSearch), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.rosenName), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.directionName));

            ((APPWebLayout)getView().findViewById(R.id.layout_web)).open(getActivity(), (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Station), getString(R.string.timetable), url);

        }else if(type == APPCommonUtil.PointInformationType.StationInfo){

            String url = String.format("%slang=%s&name=%s", getString(R.string.url_station_info), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data.mNameRouteSearch));

            ((APPWebLayout)getView().findViewById(R.id.layout_web)).open(getActivity(), (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Station), getString(R.string.floor), url);

        }else if(type == APPCommonUtil.PointInformationType.BusTimetable){

            String url = String.format("%slang=%s&name=%s&keito=%s(%s)", getString(R.string.url_bus_timetable), CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data.mNameRouteSearch), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.rosenName), JDSNetworkUtil.encodeURL(mLastNorikaeDetailData.directionName));
            ((APPWebLayout)getView().findViewById(R.id.layout_web)).open(getActivity(), (Integer) APPCommonUtil.TransportationTypeColorMap().get(APPCommonUtil.TransportationType.Bus), getString(R.string.bus_timetable), url);

        }
    }

    /***************************************************************************
     * pointinformation
     ***************************************************************************/
    private void ListPointInformationDataLoad(APPCommonUtil.TransportationType transportationType, String nameNoLocalize){
        // Builds station or stop data on a background task: names, the reading, the localized name
        // and, for stations, whether a station map exists. It then opens the point-information
        // layout.
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(((CommonActivity)getActivity()).ID()) {
            // Task fields carry the results from doInBackground to onPostExecute.
            JDSSuggestAPIData data;
            boolean enableStationMap;
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = JDSProgressDialogManager.getInstance().dialog(getActivity(), ((CommonActivity)getActivity()).ID(), false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                data = new JDSSuggestAPIData();
                data.mName = nameNoLocalize;
                data.mNameRouteSearch = nameNoLocalize;

                JDSTranslateSingleDataLoader yomiLoader = new JDSTranslateSingleDataLoader();
                // The reading comes from a separate translation load using the reading language
                // ID.
                data.mYomi = yomiLoader.load(nameNoLocalize, CommonUtil.LANGID_YOMI);

                // 日本語のときは上書きは必要ない
                if(!CommonUtil.isRequestLanguageIDJP()){
                    // For non-Japanese requests, mName is replaced with the translated name, while
                    // mNameRouteSearch keeps the untranslated name that the URLs use.
                    data.mName = yomiLoader.load(nameNoLocalize, CommonUtil.getRequestLanguageId());
                }

                // 駅マップの必要性
                enableStationMap = false;
                // Only stations are checked. A map is offered only when the loaded data has a
                // non-empty map list, so a null or empty result leaves it off.
                if(transportationType == APPCommonUtil.TransportationType.Station){
                    JDSNorikaeStationMapData stationMapData = new JDSNorikaeStationMapDataLoader().load(nameNoLocalize);
                    if(stationMapData != null && !CommonUtil.isListEmpty(stationMapData.mMaps)){
                        enableStationMap = true;
                    }
                }

                try {
                    // A fixed half-second pause before returning, as in SearchDataLoad.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

                ListPointInformationDataLoadComplete(transportationType, data, enableStationMap);
            }
        };

        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * Passes this fragment as the listener, so choices arrive in onSelect with a point-information
     * type.
     */
    private void ListPointInformationDataLoadComplete(APPCommonUtil.TransportationType transportationType, JDSSuggestAPIData data, boolean enableStationMap){
        if(data == null){
            return;
        }
        ((APPPointInformationLayout)getView().findViewById(R.id.layout_point_information)).open(getActivity(), this, transportationType, data, enableStationMap);
    }

    /***************************************************************************
     * route select
     ***************************************************************************/
    private void RouteSelectInit(){

    }

    /**
     * Public so that both the header summary tap and the load task can open it. It requests every
     * result again and passes them, with the walk-only times, to the route select layout.
     */
    public void RouteSelectOpen(){

        // 選択肢が存在しないなら表示しない
        if(!RouteSelectIsEnable()){
            return;
        }

        ArrayList<JDSNorikaeRouteResult> routeResults = new ArrayList<JDSNorikaeRouteResult>();
        for(int i = 0; i < SearchDataLoader().ResultCount(); i++){
            JDSNorikaeRouteResult result = SearchDataLoader().Result(JDSApplicationManager.getInstance().getApplicationContext(), i, true);
            routeResults.add(result);
        }

        ((APPRouteSelectLayout)getView().findViewById(R.id.layout_route_select)).open(APPRouteMapFragment.this, routeResults, SearchDataLoader().timeOnlyWalkDeparting, SearchDataLoader().timeOnlyWalkArriving);
    }

    /**
     * Enabled only when a loader exists and holds at least one result.
     */
    private boolean RouteSelectIsEnable(){

        // 選択肢が存在しないなら表示しない
        if(SearchDataLoader() == null){
            return false;
        }

        if(SearchDataLoader().ResultCount() == 0){
            return false;
        }

        return true;
    }

    /**
     * position becomes the route index directly and must lie within the list built in
     * RouteSelectOpen. Title and the header buttons follow the new index.
     */
    @Override
    public void onSelect(int position) {
        // どれかのルートを選択した
        SearchRouteNoSet(position);
        JDSNorikaeRouteResult routeResult = SearchDataLoader().Result(JDSApplicationManager.getInstance().getApplicationContext(), SearchRouteNo(), true);
        SearchDataLoadComplete(routeResult);
    }

}
