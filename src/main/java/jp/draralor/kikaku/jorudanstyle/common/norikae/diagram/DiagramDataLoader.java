/*
 * Builds timetable results for a departure station, or for a from/to station pair. It first opens
 * a session token through Gateway and then calls one of two diagram services. loadAsync runs the
 * chosen loader on a pooled background thread behind a progress dialog, then hands
 * totalResultList, the from-station name and the key time to the listener on the UI thread. The
 * station loader groups departures into one DiagramDataTotal per line group, sorts each group by
 * time and sorts the groups by name; the select-lines loader puts every record into a single
 * total. Callers set mFromEkiName, mToEkiName, optionally mKeyTime, and listener before calling
 * loadAsync.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Gateway;

public class DiagramDataLoader {
	/**
	 * Minutes added to the current time when mKeyTime is unset; with 5, a load started at 10:00
	 * uses 10:05.
	 */
	final int mKeyTimeOffsetMin = 5;
	/** ユーザID */
	final String mUserId = "";
	/** 企業コード */
	final String mLicenseCode = "";
	/** パスワード */
	final String mPassword = "";
	
	public String mFromEkiName;                                     //出発駅名
	public String mToEkiName;                                       //到着駅名
	/**
	 * The loaders write the computed default into this field, so after one load it keeps that time
	 * for later loads, and it is what the listener receives.
	 */
	public Calendar mKeyTime;                                   	//指定時刻　指定がなければ5分後
	/**
	 * Replaced on every load; null while a load runs and after a token or service failure.
	 */
	public ArrayList<DiagramDataTotal> totalResultList = null;      //時刻表結果
	public OnLoadCompleteListener listener = null;                  //読込完了リスナ
	/**
	 * Session token from norikaeOpen; each loader overwrites it before calling a diagram service.
	 */
	private String mToken;

	/**
	 * Chooses which loader loadAsync runs.
	 */
	public enum APIType {
		GetDiagramForStation,       // 駅時刻表
		GetDiagramSelectLines,      // 乗換時刻表
	}

	/**
	 * Receives the results even when the load failed, in which case totalResultList may be null or
	 * empty.
	 */
	public interface OnLoadCompleteListener {
		public void onLoadComplete(ArrayList<DiagramDataTotal> totalResultList, String fromEkINeme, Calendar keyTimer);
	}

	/**
	 * Returns false when the token or the service result is missing. Otherwise it returns true,
	 * even when the service returned no records, and then leaves totalResultList as an empty list.
	 */
	private boolean loadGetDiagramForStation(Context context) {

		Gateway gateWay = new Gateway();
		String url = context.getString(R.string.url_norikae_open);

		mToken = gateWay.norikaeOpen(context, url, mLicenseCode, mPassword, mUserId);
		if (StringUtil.isEmpty(mToken)) {
			LogManager.e("norikaeOpen() is empty.");
			return false;
		}

		if (mKeyTime == null) {
			mKeyTime = Calendar.getInstance();
			mKeyTime.add(Calendar.MINUTE, mKeyTimeOffsetMin);
		}
		Date keyDate = mKeyTime.getTime();

		String szStationName = mFromEkiName;


		//駅時刻表情報取得サービス 呼出
		if (totalResultList != null) {
			// Any previous result is dropped before the service call, so a failure below leaves
			// totalResultList null.
			totalResultList.clear();
			totalResultList = null;
		}
		List<GetDiagramForStationAPIData> wsList = null;
		List<DiagramAPIData> results = new ArrayList<DiagramAPIData> ();
		// The Nanae build target uses the GET variant of the service; every other target uses the
		// default call, with the same arguments.
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae) {
			wsList = gateWay.GetDiagramForStationGET(context, context.getString(R.string.url_diagram_for_station), "", mToken, keyDate, szStationName);
		} else {
			wsList = gateWay.GetDiagramForStation(context, context.getString(R.string.url_diagram_for_station), "", mToken, keyDate, szStationName);
		}
		if (wsList == null) {
			LogManager.e("GetDiagramForStation() == null");
			return false;
		}

		// Records are copied into a list of the base type so the grouping code below can work on
		// DiagramAPIData.
		for (GetDiagramForStationAPIData ap : wsList) {
			results.add(ap);
		}

		// グループ一覧作成
		// API結果からグループ名ごとに一件ずつ登録
		List<String> groupNameList = new ArrayList<String>();
		List<String> rosenAddList = new ArrayList<String>();
		List<String> lineNameList = new ArrayList<String>();
		List<String> rosenNameList = new ArrayList<String>();
		List<String> directionNameList = new ArrayList<String>();
		// Groups are kept in first-seen order. For each new group the parallel lists take the
		// first record's colour, line, route and direction, so index i in every list describes
		// group i. Example: group names A(x), B(y), A(x) give groupNameList [A(x), B(y)].
		for (DiagramAPIData apiData : results) {
			String groupName = getGroupName(apiData);
			if(groupNameList.indexOf(groupName) < 0){
				groupNameList.add(groupName);
				rosenAddList.add(apiData.rosenAdd);
				lineNameList.add(apiData.lineName);
				rosenNameList.add(apiData.rosenName);
				directionNameList.add(apiData.directionName);

				LogManager.d("groupName:" + groupName);
			}
		}

		totalResultList = new ArrayList<DiagramDataTotal>();
	
		// グループごとのデータをセット
		for (int i = 0; i < groupNameList.size(); i++) {
			List<DiagramData> list = new ArrayList<DiagramData>();
		
			// Every record is scanned once for every group, so the work grows with groups times
			// records; the cast matches because every element came from wsList.
			for (int n = 0; n < results.size(); n++) {
				GetDiagramForStationAPIData apiData = (GetDiagramForStationAPIData)results.get(n);
				String apiGroupName = getGroupName(apiData);
				String groupName = groupNameList.get(i);
				if (!groupName.equals(apiGroupName)) {
					continue;
				}
	        
				DiagramData data = new DiagramData();
				data.fromTime = apiData.fromTime;
				data.lineName =  apiData.lineName;
				data.rosenAdd = apiData.rosenAdd;
				data.lineType = apiData.lineType;
				data.platformImmuTableID = apiData.platformImmutableID;
				data.rosenName = apiData.rosenName;
				data.directionName = apiData.directionName;

				list.add(data);
			}
		    
			//sort by time asc
			Collections.sort(list, new DiagramDataCompartor());
		    
			// The total's header fields come from the group's first record, so getGroupName on the
			// total returns the same name used for grouping, which the final sort relies on.
			DiagramDataTotal total = new DiagramDataTotal();
			total.stationNameFrom = mFromEkiName;
			total.stationNameTo = mToEkiName;
			total.rosenAdd = rosenAddList.get(i);
			total.lineName = lineNameList.get(i);
			total.rosenName = rosenNameList.get(i);
			total.directionName = directionNameList.get(i);
			total.dataList = list;
		
			totalResultList.add(total);
		}
		
		//sort record of the totalResultList by group name
		Collections.sort(totalResultList, new DiagramDataTotalCompartor());
		
		return true;
	}
	
	/**
	 * Uses the same token and key-time steps as the station loader but does no grouping. All
	 * records go into one total whose rosenAdd, lineName, rosenName and directionName stay null.
	 * It returns true even when there are zero records.
	 */
	private boolean loadGetDiagramSelectLines(Context context) {

		Gateway gateWay = new Gateway();
		String url = context.getString(R.string.url_norikae_open);
		mToken = gateWay.norikaeOpen(context, url, mLicenseCode, mPassword, mUserId);
		if (StringUtil.isEmpty(mToken)) {
			LogManager.e("norikaeOpen() is empty.");
			return false;
		}

		//指定時刻がなければ現在時刻の5分後を設定
		if (mKeyTime == null) {
			mKeyTime = Calendar.getInstance();
			mKeyTime.add(Calendar.MINUTE, mKeyTimeOffsetMin);
		}
		Date keyDate = mKeyTime.getTime();

		String szFromEkiName = mFromEkiName;
		String szToEkiName = mToEkiName;
		//乗換時刻表情報取得サービス 呼出

		if (totalResultList != null) {
			totalResultList.clear();
			totalResultList = null;
		}
		List<GetDiagramSelectLinesAPIData> wsList = null;
		List<DiagramAPIData> results = new ArrayList<DiagramAPIData> ();
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae) {
			wsList = gateWay.GetDiagramSelectLinesGET(context, context.getString(R.string.url_diagram_select_lines), "", mToken, keyDate, szFromEkiName, szToEkiName);
		} else {
			wsList = gateWay.GetDiagramSelectLines(context, context.getString(R.string.url_diagram_select_lines), "", mToken, keyDate, szFromEkiName, szToEkiName);
		}
		if (wsList == null) {
			LogManager.e("GetDiagramSelectLines() == null");
			return false;
		}

		for (GetDiagramSelectLinesAPIData ap : wsList) {
			results.add(ap);
		}

	
		List<DiagramData> list = new ArrayList<DiagramData>();

		for (int n = 0; n < results.size(); n++) {
			GetDiagramSelectLinesAPIData apiData = (GetDiagramSelectLinesAPIData)results.get(n);
        
			DiagramData data = new DiagramData();
			data.fromTime = apiData.fromTime;
			// Only this loader fills toTime; platformImmuTableID stays null here.
			data.toTime = apiData.toTime;
			data.lineName =  apiData.lineName;
			data.rosenAdd = apiData.rosenAdd;
			data.lineType = apiData.lineType;
			data.rosenName = apiData.rosenName;
			data.directionName = apiData.directionName;

			list.add(data);
		}
	    
		totalResultList = new ArrayList<DiagramDataTotal>();
	
		DiagramDataTotal total = new DiagramDataTotal();
		total.stationNameFrom = mFromEkiName;
		total.stationNameTo = mToEkiName;

		//sort by time asc
		Collections.sort(list, new DiagramDataCompartor());
		total.dataList = list;
		
		totalResultList.add(total);

		
		return true;
	}

	/**
	 * Builds the key that records are grouped and sorted by: route name and direction when
	 * isEnableTimetableDirection2 is on, otherwise line name and colour info. Example: rosenName A
	 * and directionName B give A(B); a null part prints as null, so records lacking a direction
	 * all group under A(null).
	 */
	public static String getGroupName(DiagramAPIData apiData){
		if(JDSBuildConfig.isEnableTimetableDirection2()){
			return apiData.rosenName +  "(" + apiData.directionName + ")";
		}else{
			return apiData.lineName +  "(" + apiData.rosenAdd + ")";
		}
	}

	/**
	 * Mirrors the DiagramAPIData version over a total's header fields; the two must stay in step
	 * so that each total sorts under the name its records were grouped by.
	 */
	public static String getGroupName(DiagramDataTotal totalData){
		if(JDSBuildConfig.isEnableTimetableDirection2()){
			return totalData.rosenName +  "(" + totalData.directionName + ")";
		}else{
			return totalData.lineName +  "(" + totalData.rosenAdd + ")";
		}
	}

	@SuppressLint("NewApi")
	public void loadAsync(final Context context, final APIType typeAPI) {

		if (context == null) {
			return;
		}

		new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(context, true);
				dialog.show();
				totalResultList = null;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				LogManager.i("");
				boolean result = false;
				if (typeAPI == APIType.GetDiagramForStation) {
					result = loadGetDiagramForStation(context);
				} else if (typeAPI == APIType.GetDiagramSelectLines) {
					result = loadGetDiagramSelectLines(context);
				}
				// A successful service call that produced zero records is reported as a failure.
				if (totalResultList == null || totalResultList.size() == 0 ) {
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					LogManager.i("");
					// The toast is shown only while the dialog is still up.
					if (dialog.isShowing()) {
						if (!result) {
							Toast.makeText(context, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
						}

					}
					// The listener is called on failure too, with a null or empty list, so it must
					// handle both.
					if (listener != null) {
						listener.onLoadComplete(totalResultList, mFromEkiName, mKeyTime);
					}

					dialog.dismiss();
				} catch (Exception e) {
					// Exceptions from the listener or the dialog are caught and printed here
					// instead of propagating on the UI thread.
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
}
