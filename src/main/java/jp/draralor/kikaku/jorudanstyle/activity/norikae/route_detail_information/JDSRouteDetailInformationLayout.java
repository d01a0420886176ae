/*
 * Shows a selection list with a timetable entry and a bus location entry under the route detail
 * title, and reports the chosen entry to an observer. open stores the observer before delegating
 * to JDSSelectLayout. ListInit fills the ListView and wires its click handler. A click converts
 * the row position to a JDSRouteDetailInformationType, notifies the observer and closes the list.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae.route_detail_information;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.select.JDSSelectLayout;

public class JDSRouteDetailInformationLayout extends JDSSelectLayout {

	// タイプ
	public enum JDSRouteDetailInformationType {
		/**
		 * Declaration order must match the row order built in ListInit, because a row position is
		 * used as this enum's ordinal.
		 */
		JDSRouteDetailInformationTypeTimetable,	// 時刻表
		JDSRouteDetailInformationTypeBusLocation,	// バス現在地
	}

	// コンストラクタ
	public JDSRouteDetailInformationLayout(Context context) {
		super(context);
	}
	public JDSRouteDetailInformationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public JDSRouteDetailInformationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// メンバ変数
	private JDSRouteDetailInformationInterface mObserver;	// 選択を受け取るためのInterface

	// 表示
	public void open(JDSRouteDetailInformationInterface observer) {

		// インターフェイス
		mObserver = observer;

		super.open();
	}

	// 非表示
	public void close() {
		super.close();
	}

	// 継承（タイトル）
	@Override
	protected String Title(){
		// The title comes from the application context rather than this view's context.
		return JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_detail_title);
	}

	// リスト選択 初期化処理
	protected void ListInit(){
		ArrayList<String> titles = new ArrayList<String>() {{
			add(JDSApplicationManager.getInstance().getApplicationContext().getResources().getString(R.string.timetable));
			add(JDSApplicationManager.getInstance().getApplicationContext().getResources().getString(R.string.bus_location));
		}};

		ArrayList<JDSCommonListItemData> itemLists = new ArrayList<>();
		for (String title : titles) {
			itemLists.add(new JDSCommonListItemData(title, "", false, 0));
		}
		JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(this.getContext(), 0, JDSCommonListItemAdapter.Type.Default, itemLists);
		ListView listview = findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 maps to Timetable and 1 to BusLocation; adding a row without a
				// matching constant would throw ArrayIndexOutOfBoundsException here.
				JDSRouteDetailInformationType nType = JDSRouteDetailInformationType.values()[position];

				// With no observer the click is ignored and the list stays open.
				if (mObserver != null) {
					mObserver.onSelect(nType);

					// クローズ
					close();
				}
			}
		});
	}

}
