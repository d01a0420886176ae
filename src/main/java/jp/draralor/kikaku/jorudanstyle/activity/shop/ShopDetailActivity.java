/*
 * Shows the detail screen for the one shop named by the ITEM_ID extra. onCreate blanks the text
 * views and calls UpdateData, which shows a progress dialog, runs a ShopDataLoader filtered by
 * that item id on a background executor and keeps the first result in mShopItem. Back on the main
 * thread applayShopData fills the fields, hides empty rows and wires the map, route, my-spot, web
 * and phone buttons. mShopItem is written by the background task and read by onStart,
 * applayShopData and the click handlers.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MyspotDataControl;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class ShopDetailActivity extends CommonActivity {
    /**
     * Its only setting is the item id; sort, limit and language stay at the loader defaults.
     */
    ShopDataLoader mShopDataLoader;
    private ShopData mShopItem;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_shop_detail);

        mShopDataLoader = new ShopDataLoader();

        // Title and message are cleared and the reading row hidden, so nothing shows until the
        // load fills them.
        TextView title = (TextView) findViewById(R.id.ShopDetailTitle);
        title.setText("");
        TextView msg = (TextView) findViewById(R.id.ShopDetailMsg);
        msg.setText("");

        findViewById(R.id.ShopDetailYomi).setVisibility(View.GONE);

        // Without extras or an ITEM_ID there is nothing to show, so the activity closes at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        if( bundle.containsKey("ITEM_ID") ) {
            String itemId = bundle.getString("ITEM_ID");
            mShopDataLoader.setItemId(itemId);
            UpdateData();
        }
        else {
            finish();
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the load is still running and mShopItem is null, so the screen name
        // is sent at the end of applayShopData instead. This branch only fires on later starts,
        // such as coming back to the screen. The list carries the id and title twice.
        if(mShopItem != null) {
            JDSTrackingManager.getInstance().sendScreenName("店舗詳細",
                    new ArrayList<String>(Arrays.asList(mShopItem.ItemId, mShopItem.Title, mShopItem.ItemId, mShopItem.Title)));
        }
    }

    @SuppressLint("NewApi")
    void UpdateData() {
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the serial executor.
        new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(ShopDetailActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                //デフォルト 100件
                final List<ShopData> shopList = mShopDataLoader.doLoadShop(getApplicationContext());
                // Only the first shop is used; a null or empty result leaves mShopItem null, which
                // applayShopData reports with a network error toast.
                if (shopList != null && shopList.size() > 0) {
                    mShopItem = shopList.get(0);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String xml) {
                //アクティビティが起動していかの確認
                try {
                    // The data is applied only while the dialog is still showing; otherwise the
                    // activity finishes without touching its views.
                    if (dialog.isShowing()) {
                        applayShopData();
                    } else {
                        finish();
                    }
                    // Any exception thrown while applying the data or dismissing the dialog is
                    // caught and ignored here.
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayShopData() {

        // Covers both a failed fetch and a reply with no matching shop; the screen stays on the
        // blank views set in onCreate.
        if (mShopItem == null) {
            Toast.makeText(ShopDetailActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        TextView title = (TextView) findViewById(R.id.ShopDetailTitle);
        title.setText(mShopItem.Title);

        // The reading is shown only when it is non-empty and differs from the title; otherwise the
        // row stays hidden from onCreate.
        if (!StringUtil.isEmpty(mShopItem.Yomi) && !StringUtil.isEqual(mShopItem.Title, mShopItem.Yomi)) {
            findViewById(R.id.ShopDetailYomi).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ShopDetailYomi)).setText(mShopItem.Yomi);
        }

        DetailImageView detailView = (DetailImageView) findViewById(R.id.detailImageView);
        DetailImageViewUtil.ImageSet(detailView, mShopItem, mAreaImageId);

        TextView msg = (TextView) findViewById(R.id.ShopDetailMsg);
        msg.setText(mShopItem.MainText);

        // Each detail row is hidden when its value is null or empty, but the text is still set, so
        // a null value simply clears the view.
        if (mShopItem.Businesshours == null || mShopItem.Businesshours.isEmpty()) {
            findViewById(R.id.TableRowEigyoJikan).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.TextViewEigyoJikan)).setText(mShopItem.Businesshours);

        if (mShopItem.Address == null || mShopItem.Address.isEmpty()) {
            findViewById(R.id.TableRowAddress).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.TextViewAddress)).setText(mShopItem.Address);

        if (mShopItem.Tel == null || mShopItem.Tel.isEmpty()) {
            findViewById(R.id.TableRowTel).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.TextViewTel)).setText(mShopItem.Tel);

        if (mShopItem.ZipCode == null || mShopItem.ZipCode.isEmpty()) {
            findViewById(R.id.TableRowPostCode).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.TextViewPostCode)).setText(mShopItem.ZipCode);

        if (mShopItem.Url == null || mShopItem.Url.isEmpty()) {
            findViewById(R.id.TableRowUrl).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.TextViewUrl)).setText(mShopItem.Url);

        if (mShopItem.Holiday == null || mShopItem.Holiday.isEmpty()) {
            findViewById(R.id.TableRowKyujitsu).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.TextViewKyujitsu)).setText(mShopItem.Holiday);

        //下ボタン
        DetailButtonFrameSetVisible(View.VISIBLE);

        //地図
        DetailButtonMapSetVisible(View.VISIBLE);
        // The map screen receives only the shop's item id, under ITEM_ID_SHOP.
        DetailButtonMapSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(ShopDetailActivity.this, MapActivity.class);
                intent.putExtra("ITEM_ID_SHOP", mShopItem.ItemId);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        //乗り換え
        if (getResources().getBoolean(R.bool.enable_button_routenavi)) {
            DetailButtonRouteSetVisible(View.VISIBLE);
        }
        else {
            DetailButtonRouteSetVisible(View.GONE);
        }
        // The listener is attached even when the route button is hidden. The loader returns only
        // shops whose LatLon passed WGSLatLon.isValid, and its string form is passed as the
        // destination with run mode 1.
        DetailButtonRouteSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(ShopDetailActivity.this, NorikaeTouchActivity.class);
                intent.putExtra("TO_LATLON", mShopItem.LatLon.toString());
                intent.putExtra("TO_NAME", mShopItem.Title);
                intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        //マイスポット
        if (getResources().getBoolean(R.bool.enable_myspot)) {
            DetailButtonMySpotSetVisible(View.VISIBLE);
        }
        else {
            DetailButtonMySpotSetVisible(View.GONE);
        }
        DetailButtonMySpotSetOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( mShopItem == null ) {
                    return;
                }
                // The shop is saved as a shop-type my-spot first, then the my-spot list is opened.
                MyspotDataControl myspotDataControl = new MyspotDataControl(getApplicationContext());
                myspotDataControl.addShop(ShopDetailActivity.this, MYSPOT_TYPE.MYSPOT_TYPE_SHOP, mShopItem);

                //マイスポットへ
                final Intent intent = new Intent(ShopDetailActivity.this, MyspotActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        //WEBボタン
        final String URL = mShopItem.Url;
        if (StringUtil.isEmpty(URL) == false) {
            DetailButtonWebSetVisible(View.VISIBLE);
            DetailButtonWebSetOnClicListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchWebBrowser(URL);
                }
            });
        }
        // The number comes from the tel text view as UIUtil.firstURL returns it, not from
        // mShopItem.Tel directly, and the dial button appears only when that result is non-empty.
        final String tel = UIUtil.firstURL((TextView) findViewById(R.id.TextViewTel));
        if (StringUtil.isEmpty(tel) == false) {
            DetailButtonTelSetVisible(View.VISIBLE);
            DetailButtonTelSetOnClicListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDialActivity(tel);
                }
            });
        }

        //トラッキング
        JDSTrackingManager.getInstance().sendScreenName("店舗詳細",
                new ArrayList<String>(Arrays.asList(mShopItem.ItemId, mShopItem.Title, mShopItem.ItemId, mShopItem.Title)));
    }
}
