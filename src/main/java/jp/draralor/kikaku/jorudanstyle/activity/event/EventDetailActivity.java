/*
 * Shows the details of one event whose id arrives as the ITEM_ID extra. The event is loaded on a
 * background task and its fields are written into the layout's title, image, text and table rows.
 * Its related landmarks and shop are then loaded on a second task and listed. From those lists, or
 * from the event's own position when there are none, the map and route buttons are wired up. The
 * fields mEventItem, mLandmarkItems and mShopItems carry results from the background tasks to the
 * UI steps that read them.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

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
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.detailbutton.JDSDetailButtonObserverManager;

// イベント詳細画面
public class EventDetailActivity extends CommonActivity {
	
	/**
	 * Holds the event id taken from the intent; UpdateData reads the event through it.
	 */
	EventDataLoader mEventDataLoader;
	/**
	 * Null until UpdateData's background load finds at least one event; afterwards the first
	 * returned event, and the source for every view and button on the screen.
	 */
	private EventData  mEventItem;
	
	/**
	 * Related lists start null and are replaced with empty lists by UpdateConnectData just before
	 * its load. They are null again only if a loader returns null.
	 */
	private List<LandmarkData> mLandmarkItems;
	private List<ShopData> mShopItems;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the CommonActivity overload that also takes the layout id, which is why the lint
		// warning about a missing plain super call is suppressed.
		super.onCreate(savedInstanceState,R.layout.activity_event_detail);
		
		final DetailImageView detailImage = (DetailImageView)findViewById(R.id.detailImageView);
		if (detailImage != null) {
			// A single-image header is hidden until applayInfoData fills it through
			// DetailImageViewUtil.
			if (detailImage.getType() == DetailImageView.Type.Single) {
				detailImage.singleSetVisibility(View.GONE);
			}
		}
		
		mEventDataLoader = new EventDataLoader() ;
		
		final TextView detailTitle = (TextView)findViewById(R.id.InfoDetailTitle);
		// Both texts are cleared so nothing shows from the layout while the event is still
		// loading.
		detailTitle.setText("");
		final TextView detailMsg = (TextView)findViewById(R.id.InfoDetailMsg);
		detailMsg.setText("");
		
		Bundle extras = getIntent().getExtras();
		// Without an ITEM_ID there is nothing to load, so the screen closes at once and skips the
		// location service and the load.
		if( (extras == null) || (! extras.containsKey("ITEM_ID"))){
			finish();
            return;
        }
		String itemid = extras.getString("ITEM_ID");
		mEventDataLoader.setItemId( itemid );

		// Runs before any load starts. When related landmarks are fetched, UpdateConnectData reads
		// getLatestWGS to order them.
		initLocationService();

		UpdateData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On the first start mEventItem is still null because the load is asynchronous. In that
		// case the screen view is tracked later, from UpdateConnectData or applayConnectData, once
		// the event data is known.
		if(mEventItem != null){
			ArrayList<String> event_data = new ArrayList<String>(
					Arrays.asList(mEventItem.ItemId, mEventItem.Title, mEventItem.ShopId,  mEventItem.ShopName));
			JDSTrackingManager.getInstance().sendScreenName("イベント詳細" , event_data);
		}
	}

	/**
	 * Runs on the thread pool executor rather than the default serial one, an API the NewApi
	 * suppression covers.
	 */
	@SuppressLint("NewApi")
	void UpdateData() {
		new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(EventDetailActivity.this, true);
				dialog.show();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				// Only the first event in the list is used. An empty or null list leaves
				// mEventItem null, and applayInfoData reports that as a network error.
				List<EventData> items = mEventDataLoader.doLoadEvent( getApplicationContext() );
				if(items != null && items.size() > 0){
					mEventItem = items.get(0);
				}
				// Always returns true, so onPostExecute ignores the result and judges success by
				// mEventItem instead.
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				try{
					// If the progress dialog is no longer showing when the load ends, the screen
					// closes instead of showing data. Fields are applied only while the dialog is
					// still up.
					if(dialog.isShowing()) {
						dialog.dismiss();
						applayInfoData();
						
					} else {
						dialog.dismiss();
						finish();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Must run on the UI thread after the event load. It fills the views, then starts the
	 * related-data load and sets the fallback marker buttons.
	 */
	void applayInfoData() {
		// Returns before touching any view, so the cleared title and message stay empty.
		if(mEventItem == null){
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// タイトル
		final TextView detailTitle = (TextView)findViewById(R.id.InfoDetailTitle);
		detailTitle.setText(mEventItem.Title);

		final DetailImageView detailImage = (DetailImageView)findViewById(R.id.detailImageView);
		DetailImageViewUtil.ImageSet(detailImage, mEventItem, mAreaImageId);
		
		final TextView detailMsg = (TextView)findViewById(R.id.InfoDetailMsg);
		detailMsg.setText(mEventItem.MainText);

		// The message is hidden rather than left as an empty block when MainText is empty.
		if(StringUtil.isEmpty(mEventItem.MainText))
			detailMsg.setVisibility(View.GONE);
		
		// Each table row is hidden when its field is null or empty, but its text is still set. For
		// example, a Holiday of "" makes TableRow3 gone and sets the holiday text to "".
		if (mEventItem.EventDays == null || mEventItem.EventDays.isEmpty())
			findViewById(R.id.TableRow1).setVisibility(View.GONE);
		((TextView)findViewById(R.id.TextViewEventDays)).setText(mEventItem.EventDays);
		
		if (mEventItem.Admission == null || mEventItem.Admission.isEmpty())
			findViewById(R.id.TableRow2).setVisibility(View.GONE);
		((TextView)findViewById(R.id.TextViewAddmission)).setText(mEventItem.Admission);
		
		if (mEventItem.Holiday == null || mEventItem.Holiday.isEmpty())
			findViewById(R.id.TableRow3).setVisibility(View.GONE);
		((TextView)findViewById(R.id.TextViewHoliday)).setText(mEventItem.Holiday);
		
		if (mEventItem.Access == null || mEventItem.Access.isEmpty())
			findViewById(R.id.TableRow4).setVisibility(View.GONE);
		((TextView)findViewById(R.id.TextViewAccess)).setText(mEventItem.Access);
		
		if (mEventItem.Inquiry == null || mEventItem.Inquiry.isEmpty())
			findViewById(R.id.TableRow5).setVisibility(View.GONE);
		((TextView)findViewById(R.id.TextViewInquiry)).setText(mEventItem.Inquiry);
		
		if (mEventItem.Memo == null || mEventItem.Memo.isEmpty())
			findViewById(R.id.TableRow6).setVisibility(View.GONE);
		((TextView)findViewById(R.id.TextViewMemo)).setText(mEventItem.Memo);
		
		// 関連データ
		UpdateConnectData(mEventItem.LandmarkIds, mEventItem.ShopId);
		// Called right after UpdateConnectData starts its background load, so it sees the lists as
		// that method set them up, not the loaded results.
		UpdateMarkerData();
	}
	
	@SuppressLint("NewApi")
	void UpdateConnectData(String[] landmarkids, String shopid) {
		// A related load is needed only for a non-empty id array or a non-empty shop id. For
		// example, landmarkids {} with shopid "12" loads the shop alone.
		boolean updateLandmark = false;
		if(landmarkids != null){
			if(landmarkids.length>0){
				updateLandmark = true;
			}
		}
		boolean updateShop = false;
		if( shopid != null){
			if(shopid.length()>0){
				updateShop = true;
			}
		}

		// With nothing related there is no second load, so the screen view is tracked here with
		// the event's own ShopName.
		if(!updateLandmark && !updateShop){
			LogManager.d("no connect.");
			ArrayList<String> event_data = new ArrayList<String>(
					Arrays.asList(mEventItem.ItemId, mEventItem.Title, mEventItem.ShopId,  mEventItem.ShopName));
			JDSTrackingManager.getInstance().sendScreenName("イベント詳細" , event_data);
			return;
		}
		
		final LandmarkDataLoader landmarkLoader = new LandmarkDataLoader();
		mLandmarkItems = new ArrayList<LandmarkData>();
		if(updateLandmark){
			// The ids are joined with commas into a single id value for one combined landmark
			// request.
			landmarkLoader.setItemId(StringUtil.array2SeparateString(landmarkids, ","));
			landmarkLoader.setWgsSort( clipLimitedArea(getLatestWGS()) );
		}
		
		final ShopDataLoader shopDataLoader = new ShopDataLoader();
		mShopItems = new ArrayList<ShopData>();
		if(updateShop){
			shopDataLoader.setItemId( shopid );
		}
		
		new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(EventDetailActivity.this, true);
				dialog.show();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				// A loader's mItemId is set above only when its flag was true, so these checks
				// skip loaders that received no ids.
				if(landmarkLoader.mItemId != null && landmarkLoader.mItemId.length()>0){
					mLandmarkItems = landmarkLoader.doLoadLandmark( getApplicationContext() ); 
				}
				
				if(shopDataLoader.mItemId != null && shopDataLoader.mItemId.length()>0){
					// A null return from either loader replaces the empty list with null, and
					// applayConnectData treats that as a failed load.
					mShopItems = shopDataLoader.doLoadShop( getApplicationContext() ); 
				}
				
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				try{
					// The same rule as UpdateData applies: results are shown only while the dialog
					// is still showing, and otherwise the screen closes.
					if(dialog.isShowing()) {
						dialog.dismiss();
						applayConnectData();
						
					} else {
						dialog.dismiss();
						finish();
					}
				}catch(Exception e){
				}
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	void applayConnectData() {
		// An error is shown only when both loads returned null.
		if(mLandmarkItems == null && mShopItems == null){
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// One failed load leaves the other's items to show.
		if(mLandmarkItems == null) mLandmarkItems = new ArrayList<LandmarkData>();
		if(mShopItems == null) mShopItems = new ArrayList<ShopData>();
		
		// Both lists are non-null here, so this just asks whether both are empty. When they are,
		// no tracking or list is shown and the marker buttons set earlier stay.
		if((mLandmarkItems != null && mLandmarkItems.size()==0)&&
		   (mShopItems != null && mShopItems.size()==0)){
			LogManager.d("no connect.");
			return;
		}
		
		LogManager.d("LandmarkNum:" + mLandmarkItems.size());
		LogManager.d("ShopNum:" + mShopItems.size());

		// The first shop's title becomes the event's ShopName and is sent with the screen view.
		// With no shops only the id and title are sent.
		if(mShopItems.size() > 0){
			mEventItem.ShopName = mShopItems.get(0).Title;

			ArrayList<String> event_data = new ArrayList<String>(
					Arrays.asList(mEventItem.ItemId, mEventItem.Title, mEventItem.ShopId,  mEventItem.ShopName));
			JDSTrackingManager.getInstance().sendScreenName("イベント詳細" , event_data);
		}else{
			ArrayList<String> event_data = new ArrayList<String>(
					Arrays.asList(mEventItem.ItemId, mEventItem.Title));
			JDSTrackingManager.getInstance().sendScreenName("イベント詳細" , event_data);
		}

		// The shop list is converted with ShopDataLoader.landmarkList so both related lists can
		// use the same LandmarkData adapter and row layout.
		applayConnectWithData(mLandmarkItems, R.id.connect_landmark_title, R.id.connect_landmark_view, LandmarkDetailActivity.class );
		applayConnectWithData(ShopDataLoader.landmarkList(mShopItems), R.id.connect_shop_title, R.id.connect_shop_view, ShopDetailActivity.class );
	}

	/**
	 * Shows one related list under its title and makes each row open nextActivity with that row's
	 * ITEM_ID. It then sets the map and route buttons from both related lists.
	 */
	void applayConnectWithData(final List<LandmarkData> list, final int view_id_title, final int view_id, final Class<?> nextActivity ) {
		
		// An empty or null list leaves its title and list view as the layout defines them.
		if(CommonUtil.isListEmpty(list)){
			LogManager.d("list empty.");
			return;
		}

		findViewById(view_id_title).setVisibility(View.VISIBLE);
		
		final LandmarkAdapter adapter =
				new LandmarkAdapter( EventDetailActivity.this, 0, list );
		
		final ListView lv = (ListView)findViewById(view_id);
		lv.setVisibility(View.VISIBLE);
		lv.setAdapter( adapter );
		
		lv.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LandmarkData data = null;
				// The clicked row is looked up in the list field that matches this list view's id.
				// This works because ShopData items are assignable to LandmarkData.
				if(lv.getId() == R.id.connect_shop_view){
					data = mShopItems.get(position);
				}else if(lv.getId() == R.id.connect_landmark_view){
					data = mLandmarkItems.get(position);
				}
				if(data == null){
					return;
				}
				
				Intent intent = new Intent(EventDetailActivity.this, nextActivity);
				intent.putExtra("ITEM_ID", data.ItemId);
				startActivityOneshotIfNeed(intent);
				EventDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});
		
		// The list height is resized from the adapter, presumably so the whole list shows inside
		// the detail layout.
		CommonUtil.updateListViewHeight(lv, adapter);
		
		// Snapshot copies of both lists are kept for the button listeners. Each call rebuilds the
		// listeners from both lists, so the shop call repeats the same setup after the landmark
		// call.
		final List<LandmarkData> landmarkList = new ArrayList<LandmarkData>(mLandmarkItems);
		final List<LandmarkData> shopList = new ArrayList<LandmarkData>(ShopDataLoader.landmarkList(mShopItems));

		if(landmarkList.size() > 0 || shopList.size() > 0){
			// 地図ボタンを表示
			DetailButtonFrameSetVisible(View.VISIBLE);
			DetailButtonMapSetVisible(View.VISIBLE);
			
			DetailButtonMapSetOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// 地図表示オブザーバーが設定されていれば、そちらを優先
					if (JDSDetailButtonObserverManager.getInstance().observer() != null) {
						if (landmarkList.size() > 0) {
							LandmarkData data = landmarkList.get(0);
							JDSDetailButtonObserverManager.getInstance().observer().onClickMap(EventDetailActivity.this, null, null, data.ItemId);
						}
						return;
					}
					Intent intent = null;
					// The landmark map selects the first landmark by id. The other map receives
					// every landmark id and shop id as comma-terminated lists, for example "3,7,".
					if( JDSBuildConfig.isEnableLandmarkMap() ){
						intent = new Intent(EventDetailActivity.this, JDSLandmarkMapActivity.class);
						intent.putExtra("TYPE", Integer.valueOf(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal()) );
						if( landmarkList.size() > 0 && !StringUtil.isEmpty(landmarkList.get(0).ItemId) ){
							intent.putExtra("ITEM_ID", landmarkList.get(0).ItemId );
						}					
					}else{
						intent = new Intent(EventDetailActivity.this, MapActivity.class);
						String item_id_landmark = "";
						if(landmarkList.size() > 0){
							for(LandmarkData data : landmarkList){
								item_id_landmark += data.ItemId + ",";
							}
							intent.putExtra("ITEM_ID_LANDMARK", item_id_landmark);
						}
						String item_id_shop = "";
						if(shopList.size() > 0){
							for(LandmarkData data : shopList){
								item_id_shop += data.ItemId + ",";
							}
							intent.putExtra("ITEM_ID_SHOP", item_id_shop);
						}
					}
					
					startActivity(intent);
					EventDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			});
			
			if( getResources().getBoolean(R.bool.enable_button_routenavi) ){
				DetailButtonRouteSetVisible(View.VISIBLE);
			}else{
				DetailButtonRouteSetVisible(View.GONE);
			}

			DetailButtonRouteSetOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					LandmarkData load_data = null;
					
					// The route target is the first landmark, or the first shop when there are no
					// landmarks.
					if (landmarkList.size() > 0){
						load_data = landmarkList.get(0);
					}else if(shopList.size() > 0){
						load_data = shopList.get(0);
					}
					
					if(load_data==null){
						return;
					}
					final LandmarkData data = load_data;
					
					// 地図表示オブザーバーが設定されていれば、そちらを優先
					if (JDSDetailButtonObserverManager.getInstance().observer() != null) {
						JDSDetailButtonObserverManager.getInstance().observer().onClickRoute(EventDetailActivity.this, data.Title, data.LatLon, null);
						return;
					}
					if( JDSBuildConfig.isEnableLandmarkMap() ){
						RouteSearchLandmarkMap(data.Title, data.LatLon.toString());
					}else{
						RouteSearch(data.Title, data.LatLon.toString());
					}
				}
			});
		}
	}
	
	
	/** 関連データが無い場合、イベントの位置で地図・ルートボタンを設定する */
	public void UpdateMarkerData() {
		if(!CommonUtil.isListEmpty(mLandmarkItems)){
			return;
		}
		if(!CommonUtil.isListEmpty(mShopItems)){
			return;
		}

		// Without coordinates no map or route button is set up.
		if(mEventItem.LatLon == null)
			return;
		
		// 地図ボタンを表示
		DetailButtonFrameSetVisible(View.VISIBLE);
    	DetailButtonMapSetVisible(View.VISIBLE);
    	
    	DetailButtonMapSetOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 地図表示オブザーバーが設定されていれば、そちらを優先
				if (JDSDetailButtonObserverManager.getInstance().observer() != null) {
					JDSDetailButtonObserverManager.getInstance().observer().onClickMap(EventDetailActivity.this, mEventItem.Title, mEventItem.LatLon, null);
					return;
				}
				Intent intent = null;
				if( JDSBuildConfig.isEnableLandmarkMap() ){
					intent = new Intent(EventDetailActivity.this, JDSLandmarkMapActivity.class);
					intent.putExtra("TYPE", Integer.valueOf(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal()) );
					// The name and position are added only when present. The other map path always
					// passes both.
					if( !StringUtil.isEmpty(mEventItem.Title) ){
						intent.putExtra("NAME", mEventItem.Title );
					}
					if( mEventItem.LatLon != null ){
						intent.putExtra("TO_LATLON", mEventItem.LatLon.toString() );
					}
				}else{
					intent = new Intent(EventDetailActivity.this, MapActivity.class);
					intent.putExtra("TO_NAME", mEventItem.Title);
					intent.putExtra("TO_LATLON", mEventItem.LatLon.toString() );
				}
				startActivity(intent);
				EventDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});
    	
    	// The route button shows only when the enable_button_routenavi resource is true, but its
    	// listener is attached either way.
    	if( getResources().getBoolean(R.bool.enable_button_routenavi) ){
			DetailButtonRouteSetVisible(View.VISIBLE);
		}else{
			DetailButtonRouteSetVisible(View.GONE);
		}

		DetailButtonRouteSetOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 地図表示オブザーバーが設定されていれば、そちらを優先
				if (JDSDetailButtonObserverManager.getInstance().observer() != null) {
					JDSDetailButtonObserverManager.getInstance().observer().onClickRoute(
							EventDetailActivity.this, mEventItem.Title, mEventItem.LatLon, null);
					return;
				}
				if( JDSBuildConfig.isEnableLandmarkMap() ){
					RouteSearchLandmarkMap(mEventItem.Title, mEventItem.LatLon.toString());
				}else{
					RouteSearch(mEventItem.Title, mEventItem.LatLon.toString());
				}
			}
		});
	}
	
	/**
	 * Opens the route search with the destination name and position and run mode 1.
	 */
	private void RouteSearch(String to_name, String to_latlon) {
		Intent intent = new Intent(EventDetailActivity.this, NorikaeTouchActivity.class);
		intent.putExtra("TO_NAME",to_name);
		intent.putExtra("TO_LATLON",to_latlon);
		intent.putExtra("NORIKAE_RUN_MODE", Integer.valueOf(1));
		startActivity(intent);
		EventDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}
	/**
	 * Opens the landmark map in Search mode, adding NAME and TO_LATLON only when they are
	 * non-empty.
	 */
	private void RouteSearchLandmarkMap(String name, String to_latlon) {
		Intent intent = new Intent(EventDetailActivity.this, JDSLandmarkMapActivity.class);
		intent.putExtra("TYPE", Integer.valueOf(JDSLandmarkMapActivity.RunMode.Search.ordinal()) );
		if( !StringUtil.isEmpty(name) ){
			intent.putExtra("NAME", name );
		}
		if( !StringUtil.isEmpty(to_latlon) ){
			intent.putExtra("TO_LATLON", to_latlon );
		}
		startActivity(intent);
		EventDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}
}
