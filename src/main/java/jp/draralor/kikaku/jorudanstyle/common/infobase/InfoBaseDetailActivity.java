/*
 * Shows the detail screen for one info item. onCreate reads the ITEM_ID extra and finishes when it
 * is absent; otherwise UpdateData loads the item on a background thread behind a progress dialog,
 * and applayData fills in the title, image and body text. applayData then passes the item's
 * landmark ids and shop id to UpdateConnectData, which loads both related lists in a second
 * background task. applayConnectWithData shows each list as rows that open the matching detail
 * screen when tapped. The item and both related lists live in fields that the background threads
 * write and the UI thread reads once each task finishes.
 */
package jp.draralor.kikaku.jorudanstyle.common.infobase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;

public class InfoBaseDetailActivity extends CommonActivity {

    /**
     * Stays null until the load in UpdateData returns a non-empty list; applayData treats null as
     * a network error.
     */
    public InfoBaseData item;
    /**
     * Created in onCreate and given the item id before UpdateData calls doLoad on it.
     */
    public InfoBaseDataLoader dataLoader;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to CommonActivity's two-argument onCreate, which is why the lint
        // check for the plain super call is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_infobase_detail);

	    // In Single mode the image view shows a default character image until the item's own image
	    // is applied.
	    DetailImageView view = (DetailImageView)findViewById(R.id.detailImageView);
	    if( view!=null ){
		    if( view.getType()==DetailImageView.Type.Single ){
			    view.singleSetVisibility(View.VISIBLE);
			    view.singleSetImageResource(R.drawable.ico_top_chara);
		    }
	    }
	    dataLoader = new InfoBaseDataLoader();	//データロード用のクラス
        ((TextView) this.findViewById(R.id.InfoDetailTitle)).setText("");
        ((TextView) this.findViewById(R.id.InfoDetailMsg)).setText("");

        //インテントデータ取得
        Bundle extras = getIntent().getExtras();
        // With no ITEM_ID extra there is nothing to load, so the screen closes; the return stops
        // the location service and the load from starting.
        String itemId = null;
        if (extras != null) {
            if (extras.containsKey("ITEM_ID"))
                itemId = extras.getString("ITEM_ID");
        }
        if( itemId==null ){
            finish();
            return;
        }

        dataLoader.setItemId(itemId);
        // Started before any loading because UpdateConnectData later passes getLatestWGS() to the
        // landmark loader for sorting.
        initLocationService();    //ロケーションサービスの利用
        //データ更新
        UpdateData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressLint("NewApi")
    public void UpdateData(){

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the serial executor; the NewApi suppression covers this call.
        new AsyncTask<Void, Void, String>() {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {

                dialog = new JDSProgressDialog(InfoBaseDetailActivity.this,true);
                dialog.show();
            }

            @Override
            protected String doInBackground (Void ...unused){

                // Runs off the UI thread, and only the first loaded item is kept, so a null or
                // empty result leaves item null.
                List<InfoBaseData> infoItems = dataLoader.doLoad(getApplicationContext());
                if( infoItems != null && infoItems.size() > 0 ){
                    item = infoItems.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // The data is applied only while the dialog is still showing. Any exception
                    // here, including one from applayData, is swallowed, so a failure leaves the
                    // screen partly filled without any message.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        applayData();
                    }
                }catch (Exception e){}
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows a network-error toast when nothing loaded; otherwise fills the views and starts the
     * related-data load.
     */
    void applayData(){
        if( item==null ){
            Toast.makeText(this,R.string.err_msg_network_error,Toast.LENGTH_SHORT).show();
            return;
        }

        ((TextView) this.findViewById(R.id.InfoDetailTitle)).setText(item.Title);
	    DetailImageViewUtil.ImageSet((DetailImageView) this.findViewById(R.id.detailImageView), item, mAreaImageId);
        ((TextView) this.findViewById(R.id.InfoDetailMsg)).setText(item.MainText);

	    DetailImageView view = (DetailImageView)findViewById(R.id.detailImageView);
	    // For category Two items with no logo URL, a Single image view gets the category 2
	    // character image. This runs after ImageSet, so it replaces whatever image ImageSet set.
	    if( item.getCategoryIDType()==InfoBaseData.CategoryIDType.Two && view != null && item.LogoImageUrl == null){
		    if( view.getType()==DetailImageView.Type.Single ){
			    view.singleSetImageResource(R.drawable.ico_info_chara_category2);
			    view.singleSetVisibility(View.VISIBLE);
		    }
	    }

        //関連データ更新
        UpdateConnectData(item.LandmarkIds, item.ShopId);
    }

    /**
     * Written by the background task in UpdateConnectData; a loader may leave one as null, which
     * applayConnectData reads as a failure.
     */
    private List<LandmarkData> mLandmarkItems;
    private List<ShopData> mShopItems;
    @SuppressLint("NewApi")
    void UpdateConnectData(String[] landmarkIds, String shopId){

        // A related kind counts only when there is at least one landmark id or a non-empty shop
        // id.
        boolean bLandMark = false;
        if( landmarkIds != null && landmarkIds.length > 0 )
            bLandMark = true;

        boolean bShop = false;
        if( shopId != null && shopId.length() > 0 )
            bShop = true;

        // With neither kind present, no task or dialog starts and UpdateDataComplete is called at
        // once.
        if( bLandMark==false && bShop==false ) {
            //なにもなければ何もしない
            UpdateDataComplete();
            return;
        }

        //ランドマークデータ更新用
        final LandmarkDataLoader landmarkLoader = new LandmarkDataLoader();
        // Reset to empty so that a kind that is not requested reads as an empty list, not as stale
        // or null data.
        mLandmarkItems = new ArrayList<>();
        if( bLandMark==true ) {
            // All ids go into one request as a single string separated by ",", and the results are
            // sorted against the latest position after clipLimitedArea.
            landmarkLoader.setItemId(StringUtil.array2SeparateString(landmarkIds, ","));
            landmarkLoader.setWgsSort(clipLimitedArea(getLatestWGS()));
        }

        //ショップデータ更新用
        final ShopDataLoader shopDataLoader = new ShopDataLoader();
        mShopItems = new ArrayList<>();
        if( bShop==true ) {
            shopDataLoader.setItemId(shopId);
        }

        new AsyncTask<Void, Void, Boolean>() {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {

                dialog = new JDSProgressDialog(InfoBaseDetailActivity.this,true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground (Void ...unused){

                // mItemId is set only for a requested kind, so an unrequested kind is never loaded
                // and keeps its empty list.
                if( landmarkLoader.mItemId != null && landmarkLoader.mItemId.length() > 0 )
                    mLandmarkItems = landmarkLoader.doLoadLandmark(getApplicationContext());

                if( shopDataLoader.mItemId != null && shopDataLoader.mItemId.length() > 0 )
                    mShopItems = shopDataLoader.doLoadShop(getApplicationContext());

                return true;
            }

            @Override
            protected void onPostExecute(Boolean bSuccess) {
                try {
                    // Unlike UpdateData, a dialog that is no longer showing finishes the activity.
                    // Otherwise dismiss comes after applayConnectData, so the lists are filled
                    // while the dialog still covers the screen.
                    if (dialog.isShowing()) {
                        applayConnectData();
                    }else {
                        finish();
                    }
                    dialog.dismiss();
                }catch (Exception e){}
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayConnectData(){

        // Both null gives an error toast, and both empty shows nothing. In neither case is
        // UpdateDataComplete called. A null on one side alone passes, because
        // applayConnectWithData skips null lists.
        if( mLandmarkItems==null && mShopItems==null ){
            Toast.makeText(this,R.string.err_msg_network_error,Toast.LENGTH_SHORT).show();
            return;
        }

        if( mLandmarkItems != null && mLandmarkItems.size() == 0 &&
            mShopItems != null && mShopItems.size() == 0 )
            return;

        applayConnectWithData(mLandmarkItems, R.id.connect_landmark_title, R.id.connect_landmark_view, LandmarkDetailActivity.class);

        //ShopDataをLandmarkDataに変換
        List<LandmarkData> shopdataaslandmark = new ArrayList<LandmarkData>();
        if( mShopItems != null ) {
            for (ShopData shopData : mShopItems) {
                shopdataaslandmark.add(shopData);
            }
            // The first shop's Title is copied onto the item as its ShopName.
            if( mShopItems.size() > 0 )
                item.ShopName = mShopItems.get(0).Title;
        }
        applayConnectWithData(shopdataaslandmark, R.id.connect_shop_title, R.id.connect_shop_view, ShopDetailActivity.class);

        //完成
        UpdateDataComplete();
    }

    /**
     * Shows the title and list for one related kind; null or empty data returns before touching
     * either view.
     */
    void applayConnectWithData(List<LandmarkData> data, int titleId, int viewId, final Class<?> nextclass){

        if( data == null ){
            return;
        }
        if( data.size()==0 ){
            return;
        }

        this.findViewById(titleId).setVisibility(View.VISIBLE);

        final LandmarkAdapter adapter = new LandmarkAdapter(this, 0, data);

        final ListView lv = ((ListView) this.findViewById(viewId));
        lv.setVisibility(View.VISIBLE);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up by list id in mShopItems or mLandmarkItems rather than in
                // data. For shops this is the original list, which is in the same order as the
                // converted one, so position matches. Any other list id leaves item null and the
                // click is ignored.
                LandmarkData item = null;

                //表示中のリストに対応するデータを取得
                if( lv.getId()==R.id.connect_shop_view ){
                    item = mShopItems.get(position);
                }
                else if( lv.getId()==R.id.connect_landmark_view ){
                    item = mLandmarkItems.get(position);
                }

                if( item==null )
                    return;

                Intent intent;
                intent = new Intent(InfoBaseDetailActivity.this, nextclass);
                // Passes ITEM_ID, the same key this activity reads, to the next screen.
                intent.putExtra("ITEM_ID", item.ItemId);
                InfoBaseDetailActivity.this.startActivity(intent);
                InfoBaseDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        // Called after the adapter is set, so the height update sees the rows.
        CommonUtil.updateListViewHeight(lv, adapter);
    }

    /**
     * Does nothing here; it is reached when there is no related data or after the related lists
     * are applied.
     */
    public void UpdateDataComplete(){

    }
}
