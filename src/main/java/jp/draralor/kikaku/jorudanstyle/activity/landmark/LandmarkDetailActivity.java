/*
 * Shows one landmark's details. onCreate reads ITEM_ID from the intent and gives it to a
 * LandmarkDataLoader. The loader runs in a background task behind a progress dialog, and
 * DataLoadComplete then fills the title, reading, image, text and info table on the main thread.
 * DataLoadComplete also wires the detail buttons: map, route, my spot, web and phone, plus a
 * barrier-free or coupon button on particular build targets. mLandmarkItem is written by the
 * background task and then read by DataLoadComplete, onStart and every click listener. Screen-name
 * tracking is sent at the end of DataLoadComplete and again from onStart once the item has loaded.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotDataControl;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.common.APPWebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.detailbutton.JDSDetailButtonObserverManager;

public class LandmarkDetailActivity extends CommonActivity  {

    private LandmarkData mLandmarkItem;
    private LandmarkDataLoader mLandmarkDataLoader;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is given the layout through its own onCreate overload, which is why the
        // missing-super lint check is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_landmark_detail);
        mLandmarkDataLoader = new LandmarkDataLoader();
        {
            ((TextView)findViewById(R.id.LandmarkDetailTitle)).setText("");
            ((TextView)findViewById(R.id.LandmarkDetailMsg)).setText("");

            //初期状態では本文・表・読みを隠す
            findViewById(R.id.LandmarkDetailMsg).setVisibility(View.GONE);
            // The text, table and reading stay hidden until DataLoadComplete finds something to
            // show in them.
            findViewById(R.id.LandmarkDetailTable).setVisibility(View.GONE);
            findViewById(R.id.LandmarkDetailYomi).setVisibility(View.GONE);
        }

        final Bundle extras = getIntent().getExtras();
        // Without extras there is no item to load, so the screen closes at once.
        if (extras == null) {
            finish();
            return;
        }

        if (extras.containsKey("ITEM_ID")) {
            // Get parameters
            String itemId = extras.getString("ITEM_ID");
            // The area image id parsed here is later passed to DetailImageViewUtil.ImageSet.
            mAreaImageId = CommonUtil.AreaImageIDFromString(JDSBundleUtil.getString(extras, "AREA_FOR_IMAGE"));
            // Request API
            mLandmarkDataLoader.setItemId(itemId);
            // The loader keeps its defaults apart from the item id: Default API, update-date sort,
            // a limit of 100 and no keyword. Only the first returned item is displayed.
            DataLoad();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        // On the first start the load has not finished and mLandmarkItem is null, so nothing is
        // sent; DataLoadComplete sends the screen name instead. Later starts, such as returning to
        // this screen, send it from here.
        super.onStart();

        // 画面遷移として送信
        if (mLandmarkItem == null) {
            return;
        }
        JDSTrackingManager.getInstance().sendScreenName("施設詳細", new ArrayList<>(Arrays.asList(
            mLandmarkItem.ItemId,
            mLandmarkItem.Title
        )));
    }

    // Load
    @SuppressLint("NewApi")
    private void DataLoad()
    {
        // The task is registered with JDSAsyncTaskManager under this activity's ID before it runs.
        JDSAsyncTask<Void,Void,String> task = new JDSAsyncTask<Void,Void,String>(ID()){
            JDSProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                // ダイアログ表示
                dialog = JDSProgressDialogManager.getInstance().dialog(LandmarkDetailActivity.this, ID(), true);
                dialog.show();
            }
            @Override
            protected String doInBackground(Void... params) {
                // Runs on the background thread. A null or empty result leaves mLandmarkItem
                // unchanged, and DataLoadComplete then treats null as a network error.
                List<LandmarkData> list = mLandmarkDataLoader.doLoadLandmark(getApplicationContext());
                if(!CommonUtil.isListEmpty(list)){
                    mLandmarkItem = list.get(0);
                }
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    // If the progress dialog is no longer showing when the load ends, the result
                    // is not shown and the screen is closed.
                    if (JDSProgressDialogManager.getInstance().isShowing(dialog)) {
                        DataLoadComplete();
                    } else {
                        finish();
                    }
                    // The dialog is dismissed only after the views have been filled.
                    JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                } catch (Exception e) {
                    // Any exception from filling the views or dismissing the dialog is only
                    // printed, so the screen stays open in whatever state it reached.
                    e.printStackTrace();
                    // 後処理、失敗しても次へ
                }
            }
        }; JDSAsyncTaskManager.getInstance().add(task); task.exec();
    }

    // Load Complete (in MainThread)
    private void DataLoadComplete() {
        // On a failed load only a toast appears. The screen stays open with its sections still
        // hidden and no detail buttons wired.
        if (mLandmarkItem == null) {
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set true when any of the six info rows has a value; the table as a whole is shown only
        // then.
        boolean insertTable = false;
        // タイトル
        ((TextView) findViewById(R.id.LandmarkDetailTitle)).setText(mLandmarkItem.Title);

        // ruby
        if(!StringUtil.isEmpty(mLandmarkItem.Yomi) && !StringUtil.isEqual(mLandmarkItem.Title, mLandmarkItem.Yomi)){
            // Reached only when the reading is non-empty and differs from the title, so a reading
            // identical to the title is not shown twice.
            findViewById(R.id.LandmarkDetailYomi).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.LandmarkDetailYomi)).setText(mLandmarkItem.Yomi);
        }

        // 画像
        DetailImageViewUtil.ImageSet((DetailImageView)findViewById(R.id.detailImageView), mLandmarkItem, mAreaImageId);

        // テキスト
        if(!StringUtil.isEmpty(mLandmarkItem.MainText)) {
            ((TextView) findViewById(R.id.LandmarkDetailMsg)).setText(mLandmarkItem.MainText);
            findViewById(R.id.LandmarkDetailMsg).setVisibility(View.VISIBLE);
        }

        // 営業時間
        if (!((mLandmarkItem.Businesshours == null) || mLandmarkItem.Businesshours.isEmpty())) {
            // Each of the six info rows follows one pattern: a non-empty value is written into its
            // TextView, and an empty or null value hides the whole row.
            insertTable = true;
            ((TextView) findViewById(R.id.TextViewEigyoJikan)).setText(mLandmarkItem.Businesshours);
        } else {
            findViewById(R.id.TableRowEigyoJikan).setVisibility(View.GONE);
        }

        // 住所
        if (!((mLandmarkItem.Address == null) || mLandmarkItem.Address.isEmpty())) {
            insertTable = true;
            ((TextView) findViewById(R.id.TextViewAddress)).setText(mLandmarkItem.Address);
        } else {
            findViewById(R.id.TableRowAddress).setVisibility(View.GONE);
        }

        // 電話番号
        if (!((mLandmarkItem.Tel == null) || mLandmarkItem.Tel.isEmpty())) {
            insertTable = true;
            ((TextView) findViewById(R.id.TextViewTel)).setText(mLandmarkItem.Tel);
        } else {
            findViewById(R.id.TableRowTel).setVisibility(View.GONE);
        }

        // 郵便番号
        if (!((mLandmarkItem.ZipCode == null) || mLandmarkItem.ZipCode.isEmpty())) {
            insertTable = true;
            ((TextView) findViewById(R.id.TextViewPostCode)).setText(mLandmarkItem.ZipCode);
        } else {
            findViewById(R.id.TableRowPostCode).setVisibility(View.GONE);
        }

        // URL
        if (!((mLandmarkItem.Url == null) || mLandmarkItem.Url.isEmpty())) {
            insertTable = true;
            ((TextView) findViewById(R.id.TextViewUrl)).setText(mLandmarkItem.Url);
        } else {
            findViewById(R.id.TableRowUrl).setVisibility(View.GONE);
        }

        // 定休日
        if (!((mLandmarkItem.Holiday == null) || mLandmarkItem.Holiday.isEmpty())) {
            insertTable = true;
            ((TextView) findViewById(R.id.TextViewKyujitsu)).setText(mLandmarkItem.Holiday);
        } else {
            findViewById(R.id.TableRowKyujitsu).setVisibility(View.GONE);
        }

        // If all six rows were empty, the table stays hidden from onCreate.
        if (insertTable) {
            findViewById(R.id.LandmarkDetailTable).setVisibility(View.VISIBLE);
        }

        DetailButtonFrameSetVisible(View.VISIBLE);

        DetailButtonMapSetVisible(View.VISIBLE);
        // A registered detail-button observer takes over the map action; otherwise a build flag
        // chooses between the landmark map and the plain map screen.
        DetailButtonMapSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(JDSDetailButtonObserverManager.getInstance().observer()!=null){
                    JDSDetailButtonObserverManager.getInstance().observer().onClickMap(LandmarkDetailActivity.this, null, null, mLandmarkItem.ItemId);
                }else {
                    Intent intent;
                    if(JDSBuildConfig.isEnableLandmarkMap()) {
                        intent = new Intent(LandmarkDetailActivity.this, JDSLandmarkMapActivity.class);
                        // The run mode is passed as the enum ordinal boxed in an Integer, and
                        // ITEM_ID is added only when the id is non-empty.
                        intent.putExtra("TYPE", new Integer(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal()));
                        if (!StringUtil.isEmpty(mLandmarkItem.ItemId)) {
                            intent.putExtra("ITEM_ID", mLandmarkItem.ItemId);
                        }
                    }else{
                        intent = new Intent(LandmarkDetailActivity.this, MapActivity.class);
                        intent.putExtra("ITEM_ID_LANDMARK", mLandmarkItem.ItemId);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });

        if(getResources().getBoolean(R.bool.enable_button_routenavi)) {
            DetailButtonRouteSetVisible(View.VISIBLE);
        }else{
            DetailButtonRouteSetVisible(View.GONE);
        }
        // Like the map button, the route action goes first to a registered observer, which also
        // receives the title and coordinates. Otherwise it opens the landmark map in Search mode
        // or the route search screen.
        DetailButtonRouteSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(JDSDetailButtonObserverManager.getInstance().observer()!=null){
                    JDSDetailButtonObserverManager.getInstance().observer().onClickRoute(LandmarkDetailActivity.this, mLandmarkItem.Title, mLandmarkItem.LatLon, mLandmarkItem.ItemId);
                }else {
                    Intent intent;
                    if(JDSBuildConfig.isEnableLandmarkMap()) {
                        intent = new Intent(LandmarkDetailActivity.this, JDSLandmarkMapActivity.class);
                        intent.putExtra("TYPE", new Integer(JDSLandmarkMapActivity.RunMode.Search.ordinal()));
                        if (!StringUtil.isEmpty(mLandmarkItem.ItemId)) {
                            intent.putExtra("ITEM_ID", mLandmarkItem.ItemId);
                        }
                    }else{
                        intent = new Intent(LandmarkDetailActivity.this, NorikaeTouchActivity.class);
                        // The destination is passed as the LatLon's string form together with the
                        // title.
                        intent.putExtra("TO_LATLON", mLandmarkItem.LatLon.toString());
                        intent.putExtra("TO_NAME", mLandmarkItem.Title);
                        intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));
                    }
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });

        if(getResources().getBoolean(R.bool.enable_myspot)) {
            DetailButtonMySpotSetVisible(View.VISIBLE);
        }else{
            DetailButtonMySpotSetVisible(View.GONE);
        }
        DetailButtonMySpotSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is wired only after the null check above, but it still returns
                // early if no item is present.
                if(mLandmarkItem == null)return;
                Intent intent;
                if (JDSBuildConfig.isEnableMySpot2()) {
                    JDSMySpotData data = JDSMySpotLandmarkDataManager.getInstance().LandmarkData2MySpotData(mLandmarkItem);
                    // The landmark is converted and stored in the newer my-spot store, and the
                    // index DataAdd returns is passed to MyspotActivity2 under BUNDLE_KEY_INDEX.
                    int index = JDSMySpotDataManager.getInstance().DataAdd(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, data);
                    intent = new Intent(LandmarkDetailActivity.this, MyspotActivity2.class);
                    intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, MyspotActivity2.Type.Landmark.ordinal());
                    intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, index);
                } else {
                    // With the newer my-spot disabled, the landmark goes through MyspotDataControl
                    // and the older my-spot screen opens without an index.
                    MyspotDataControl control = new MyspotDataControl(getApplicationContext());
                    control.addLandmark(LandmarkDetailActivity.this, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, mLandmarkItem);
                    intent = new Intent(LandmarkDetailActivity.this, MyspotActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });


        // Captured as final so the click listener opens the URL loaded at this moment.
        final String url = mLandmarkItem.Url;
        if (!StringUtil.isEmpty(url)) {
            DetailButtonWebSetVisible(View.VISIBLE);
            DetailButtonWebSetOnClicListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchWebBrowser(url);
                }
            });
        }

        // The phone number is extracted from the text already placed in TextViewTel, not from
        // mLandmarkItem.Tel. Without a number found there, the phone button stays in its default
        // state.
        final String tel = UIUtil.firstURL((TextView)findViewById(R.id.TextViewTel));
        if(!StringUtil.isEmpty(tel) ) {
            DetailButtonTelSetVisible(View.VISIBLE);
            DetailButtonTelSetOnClicListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDialActivity(tel);
                }
            });
        }
        // 信濃、バリアフリー施設ボタン
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nagano){
            // On the Nagano target, any category id containing "LNDTYPE21" as a substring enables
            // the barrier-free button.
            String[] categories = mLandmarkItem.CategoryIds;
            boolean isBarrierfree = false;
            for (String category : categories) {
                if( category.indexOf("LNDTYPE21") != -1 ){
                    isBarrierfree = true;
                }
            }
            if(isBarrierfree){
                DetailButtonBarrierfreeSetVisible(View.VISIBLE);
                DetailButtonBarrierfreeSetOnClicListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // バリアフリーURL起動
                        final String url = getString(R.string.url_barrierfree);
                        String requestLangId = CommonUtil.getRequestLanguageId();
                        String tmpUrl = null;
                        if (!CommonUtil.LANGID_JP.equals(requestLangId)) {
                            // The language parameter is joined to the resource URL with no
                            // separator, and item_id is appended after it. For a non-Japanese id
                            // "en" this gives url + "language_id=en&item_id=" + the item id.
                            tmpUrl = url + ("language_id=" + requestLangId);
                        } else {
                            tmpUrl = url;
                        }
                        // The item id is appended in both branches, so in the Japanese case it
                        // directly follows the resource URL.
                        tmpUrl += "&item_id=" + mLandmarkItem.ItemId;
                        Intent intent = new Intent(LandmarkDetailActivity.this, WebViewActivity.class);
                        intent.putExtra("URL", tmpUrl);
                        startIntent2(intent, true);
                    }
                });
            }
        }
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTP
                || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTPforCN){
            // クーポン(KTP)ボタン
            String[] categories = mLandmarkItem.CategoryIds;
            boolean isKTPCoupon = false;
            for (String category : categories) {
                // On the KTP targets the coupon button requires an exact "LNDTYPE9" match, unlike
                // the substring test used for barrier-free.
                if( category.equals("LNDTYPE9") ){
                    isKTPCoupon = true;
                }
            }
            if(isKTPCoupon){
                DetailButtonCouponForKTPSetVisible(View.VISIBLE);
                DetailButtonCouponForKTPSetOnClicListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String url = getString(R.string.url_couponForKTP);
                        String requestLangId = CommonUtil.getRequestLanguageId();
                        String tmpUrl = null;
                        if (!CommonUtil.LANGID_JP.equals(requestLangId)) {
                            // This endpoint takes the language under "lang" instead of
                            // "language_id".
                            tmpUrl = url + ("lang=" + requestLangId); // langだよん
                        } else {
                            tmpUrl = url;
                        }
                        tmpUrl += "&item_id=" + mLandmarkItem.ItemId;
                        Intent intent = new Intent(LandmarkDetailActivity.this, APPWebViewActivity.class);
                        intent.putExtra("URL", tmpUrl);
                        // KEY_URL_BASE receives the full coupon URL with a trailing "&", while URL
                        // holds the same address without it.
                        intent.putExtra(APPWebViewActivity.KEY_URL_BASE, tmpUrl + "&");
                        startIntent2(intent, true);
                    }
                });
            }
        }

        // This is the first screen-name send for this screen, because onStart ran before the item
        // had loaded.
        JDSTrackingManager.getInstance().sendScreenName("施設詳細", new ArrayList<>(Arrays.asList(
                mLandmarkItem.ItemId,
                mLandmarkItem.Title
        )));
    }
}
