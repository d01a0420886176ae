/*
 * Shows the user's saved landmarks and shops as two lists. It reloads them from MyspotDataControl
 * on every resume and orders each list by distance from the current position when one is
 * available. UpdateList is the single rebuild path: it loads, fetches both lists into the fields,
 * sorts them, then fills or hides each list view. The fields are the same list objects handed to
 * the adapters, so click handlers can index them by position. A confirmed delete writes the
 * remaining entries back through dataControl and calls UpdateList again.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/**
 * After UpdateList runs, both item fields hold non-null lists. ShopData is assignable to
 * LandmarkData, which lets shop entries pass through the LandmarkData-typed delete and click code.
 */
public class MyspotActivity extends CommonActivity
{
    // データコントロール
    private MyspotDataControl dataControl;
    // 全ランドマーク
    private List<LandmarkData> mLandmarkItems;
    // 全ショップ
    private List<ShopData> mShopItems;

	/**
	 * {@inheritDoc}
	 */
    @SuppressLint("MissingSuperCall")
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// Uses the super.onCreate overload that takes the layout, hence the MissingSuperCall
		// suppression. The location service is started here so that sortItems can later get a
		// position from getLatestWGS.
		super.onCreate(savedInstanceState, R.layout.activity_myspot);

		// マイスポットデータコントロール
		dataControl = new MyspotDataControl(this);

		// ロケーションサービスを有効に
		initLocationService();
	}

	@Override protected void onStart()
	{
		// A fixed screen name is sent to JDSTrackingManager on every start.
		super.onStart();

    	// 計測
		JDSTrackingManager.getInstance().sendScreenName("\u30de\u30a4\u30b9\u30dd\u30c3\u30c8");
	}

	/**
	 * 再開
	 */
    @Override
    public void onResume()
    {
    	// Rebuilds the lists on every resume, including the first one after onCreate.
    	super.onResume();

    	// マイスポットリスト更新
    	UpdateList();
    }

    /**
	  * マイスポットリスト更新
	  */
	void UpdateList()
	{
		// load must run before getDatas. A null result for either type is replaced with an empty
		// list, so sorting, the emptiness checks and the adapters never see null. When both lists
		// are empty, a toast appears and all four title and list views are hidden.
		dataControl.load(this);

		// 全ランドマークアイテム取得
		mLandmarkItems = (List<LandmarkData>)dataControl.getDatas(MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
		if(mLandmarkItems == null) mLandmarkItems = new ArrayList<LandmarkData>();

		// 全ショップアイテム取得
		mShopItems = (List<ShopData>)dataControl.getDatas(MYSPOT_TYPE.MYSPOT_TYPE_SHOP);
		if(mShopItems == null) mShopItems = new ArrayList<ShopData>();

		// 現在地から近い順にソート
		sortItems();

		if (CommonUtil.isListEmpty(mLandmarkItems) && CommonUtil.isListEmpty(mShopItems))
		{
			// マイスポットがありません
			Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
			findViewById(R.id.landmark_title).setVisibility(View.GONE);
			findViewById(R.id.landmark_listview).setVisibility(View.GONE);
			findViewById(R.id.shop_title).setVisibility(View.GONE);
			findViewById(R.id.shop_listview).setVisibility(View.GONE);
			return;
		}

    	// 各リストを更新
    	UpdateListLandmark();
    	UpdateListShop();
	}

    /**
     * ランドマークリストを更新する
     */
    private void UpdateListLandmark()
    {
		// An empty landmark list hides only the landmark section and leaves the shop section
		// alone. The delete callback opens a cancelable confirmation dialog: only OK deletes, and
		// cancel, which has a null listener, just closes it.
		if (CommonUtil.isListEmpty(mLandmarkItems))
		{
			// ランドマークがありません
			findViewById(R.id.landmark_title).setVisibility(View.GONE);
			findViewById(R.id.landmark_listview).setVisibility(View.GONE);
			return;
		}

		// アダプター
		LandmarkAdapter adapter = new LandmarkAdapter(
				this,
				0,
				mLandmarkItems,
				new LandmarkAdapter.OnMySpotDelete()
				{
					@Override public void OnDelete(final LandmarkData targetItem)
					{
						// ダイアログ作成
						// マイスポット削除確認メッセージ
						AlertDialog.Builder dialog = new AlertDialog.Builder(MyspotActivity.this);
						dialog.setTitle(R.string.myspot_title);
						dialog.setMessage(R.string.msg_delete_myspotitem_confirm);

						// ＯＫがくりっくされた
						dialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// 削除
								deleteMyspotItem(MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, targetItem);
							}
						});

						//ＣＡＮＣＥＬがくりっくされた
						dialog.setNegativeButton(R.string.common_cancel, null);
						dialog.setCancelable(true);
						dialog.create().show();
					}
				});

		// ランドマークタイトル表示
		findViewById(R.id.landmark_title).setVisibility(View.VISIBLE);
		findViewById(R.id.landmark_listview).setVisibility(View.VISIBLE);

		// リスト作成
		ListView list = (ListView) findViewById(R.id.landmark_listview);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(adapter);
		// position indexes mLandmarkItems directly, and it matches the adapter rows because the
		// adapter was given this same list. MYSPOT_ITEM is passed as the string "true".
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
				/// クリックされたアイテム取得
				LandmarkData item = mLandmarkItems.get(position);

				// ランドマーク紹介画面
                Intent intent = new Intent(MyspotActivity.this, LandmarkDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
               	intent.putExtra("MYSPOT_ITEM", "true");
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    /**
     * ショップリストを更新する
     */
    private void UpdateListShop()
    {
		// Mirrors UpdateListLandmark for shops, with the same confirmation flow using
		// MYSPOT_TYPE_SHOP.
		if (CommonUtil.isListEmpty(mShopItems))
		{
			// ショップがありません
			findViewById(R.id.shop_title).setVisibility(View.GONE);
			findViewById(R.id.shop_listview).setVisibility(View.GONE);
			return;
		}

		// アダプター
		ShopAdapter adapter = new ShopAdapter(
				this,
				0,
				mShopItems,
				new ShopAdapter.OnMySpotDelete()
				{
					@Override public void OnDelete(final ShopData targetItem)
					{
						// ダイアログ作成
						// マイスポット削除確認メッセージ
						AlertDialog.Builder dialog = new AlertDialog.Builder(MyspotActivity.this);
						dialog.setTitle(R.string.myspot_title);
						dialog.setMessage(R.string.msg_delete_myspotitem_confirm);

						// ＯＫがくりっくされた
						dialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// 削除
								deleteMyspotItem(MYSPOT_TYPE.MYSPOT_TYPE_SHOP, targetItem);
							}
						});

						//ＣＡＮＣＥＬがくりっくされた
						dialog.setNegativeButton(R.string.common_cancel, null);
						dialog.setCancelable(true);
						dialog.create().show();
					}
				});

		// ショップタイトル表示
		findViewById(R.id.shop_title).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_listview).setVisibility(View.VISIBLE);

		// リスト作成
		ListView list = (ListView) findViewById(R.id.shop_listview);
		list.setAdapter(adapter);
		// The clicked shop is held in a LandmarkData variable because ShopData is assignable to
		// it. The same extras are sent, but to ShopDetailActivity.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
				/// クリックされたアイテム取得
				LandmarkData item = mShopItems.get(position);

				// ショップ情報画面
                Intent intent = new Intent(MyspotActivity.this, ShopDetailActivity.class);
                intent.putExtra("ITEM_ID", item.ItemId);
               	intent.putExtra("MYSPOT_ITEM", "true");
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
    }

    /**
  	  * マイスポット削除する
  	  */
  	void deleteMyspotItem(MYSPOT_TYPE type, LandmarkData targetItem)
  	{
		// Rewrites the stored list for type without the target. Every entry whose ItemId differs
		// is kept, so all entries sharing the target's id are dropped: stored ids A, B, C with
		// target B write A, C. Kept shop entries are rebuilt through the ShopData constructor that
		// takes a LandmarkData, so the written list holds ShopData. The write happens even when
		// nothing remains, which clears the last spot. UpdateList then redraws.
		List<LandmarkData> list = (List<LandmarkData>)dataControl.getDatas(type);

		List<LandmarkData> listLandmark = new ArrayList<LandmarkData>();
		List<ShopData> listShop = new ArrayList<ShopData>();

		for(int i = 0; i < list.size(); ++i)
		{
			LandmarkData listItem = list.get(i);
			// 削除しない
			if(!targetItem.ItemId.equals(listItem.ItemId))
			{
				// ランドマーク
				if(type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK)
				{
					listLandmark.add(listItem);
				}
				// ショップ
				else
				{
					ShopData data = new ShopData(listItem);
					listShop.add(data);
				}
			}
		}

		// ゼロになってもマイスポット更新のために設定
		// ランドマーク
		if(type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK)
		{
			dataControl.writeLandmark(this, type, listLandmark);
		}
		// ショップ
		else
		{
			dataControl.writeLandmark(this, type, listShop);
		}

  		// マイスポットリスト更新
  		UpdateList();
  	}
  	/**
     * アイテムソート
     *
     */
    public void sortItems(){
    	// 位置情報をトレースしていなければ距離の計算ができないので何もしない。
    	WGSLatLon curLatLon = clipLimitedArea(getLatestWGS());
    	// When clipLimitedArea(getLatestWGS()) yields null, both lists keep the order getDatas
    	// returned. Both comparators put null entries last and order the rest nearest first by the
    	// sign of the distance difference. For example, distances 120 and 80 give d = 40, the
    	// comparator returns 1, and the 80 entry comes first.
    	if(curLatLon == null) return;

    	Collections.sort(mLandmarkItems, new Comparator<LandmarkData>() {
    		@Override
			public int compare(LandmarkData object1, LandmarkData object2) {
    			if (object1 == null) {
    				return 1;
    			}
    			if (object2 == null) {
    				return -1;
    			}
    			double d = WGSLatLon.Distance(object1.LatLon, curLatLon) - WGSLatLon.Distance(object2.LatLon, curLatLon);
    			if (d == 0) {
    				return 0;
    			} else if (d > 0) {
    				return 1;
    			} else {
    				return -1;
    			}
    		}
    	});

    	Collections.sort(mShopItems, new Comparator<ShopData>() {
    		@Override
			public int compare(ShopData object1, ShopData object2) {
    			if (object1 == null) {
    				return 1;
    			}
    			if (object2 == null) {
    				return -1;
    			}
    			double d = WGSLatLon.Distance(object1.LatLon, curLatLon) - WGSLatLon.Distance(object2.LatLon, curLatLon);
    			if (d == 0) {
    				return 0;
    			} else if (d > 0) {
    				return 1;
    			} else {
    				return -1;
    			}
    		}
    	});

	}
}
