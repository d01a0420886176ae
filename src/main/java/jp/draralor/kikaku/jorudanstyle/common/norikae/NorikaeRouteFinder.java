package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;

/**
 * Route search. The callers fill the mParam fields, run load() on a worker thread, then read the
 * candidates with ResultCount() and Result(). load() opens a session (norikaeOpen) and sends one
 * route search through Gateway; with mParamWithWalk a walk-only candidate estimated from the
 * straight-line distance may be added. Results are built on first use and cached, and can be
 * read from any thread.
 */
public class NorikaeRouteFinder {

	/**
	 * Kind of one leg (GpSetList.Type).
	 */
	public enum GpType {
		Rail,
		Bus,
		Ferry,
		Taxi,
		Walk,
		Car,
		Bicycle,
	}

	/**
	 * NorikaeDetailActivity2 has four route buttons, so no more candidates are kept.
	 */
	private static final int RESULT_COUNT_MAX = 4;
	/**
	 * 徒歩速度 (m/分)
	 */
	private static final double WALK_METER_PER_MINUTE = 80.0;
	/**
	 * 車の速度 (m/分) 徒歩のみ経路の車での所要時間の目安
	 */
	private static final double CAR_METER_PER_MINUTE = 400.0;
	/**
	 * With JDSBuildConfig.isEnableOSMRouteWalkLimit(), no walk-only candidate is offered for a
	 * straight-line distance above this.
	 */
	private static final double WALK_ONLY_LIMIT_METER = 2000.0;

	/** ユーザID */
	final String mUserId = "";
	/** 企業コード */
	final String mLicenseCode = "";
	/** パスワード */
	final String mPassword = "";

	// 検索条件
	public String mParamNameFrom;                   // 出発地名称
	public String mParamNameFromNoLocalize;         // 出発地名称(日本語)
	public WGSLatLon mParamLatLngFrom;              // 出発地座標
	public String mParamEkiFrom;                    // 出発駅(経路探索用名称)
	public String mParamNameTo;                     // 目的地名称
	public String mParamNameToNoLocalize;           // 目的地名称(日本語)
	public WGSLatLon mParamLatLngTo;                // 目的地座標
	public String mParamEkiTo;                      // 到着駅(経路探索用名称)
	public String mParamEkiPass1;                   // 経由駅
	public TimeType mParamTimeType;                 // 出発・到着／始発・終電
	public Calendar mParamTargetTime;               // 日時 (null は現在時刻)
	public boolean mParamWithWalk;                  // 徒歩のみ経路も含める
	/**
	 * True: the default strRailMode is not sent; mParamMap brings its own.
	 */
	public boolean mParamRailModeDefaultNoSet;
	/**
	 * Extra query pairs appended to the search request.
	 */
	public HashMap<String, String> mParamMap;

	/**
	 * Departure and arrival of the walk-only candidate, null when there is none.
	 */
	public Date timeOnlyWalkDeparting;
	public Date timeOnlyWalkArriving;

	private final Object mLock = new Object();
	private List<Path> mPaths = new ArrayList<Path>();
	private int mWalkOnlyIndex = -1;                // 徒歩のみ経路の位置 (-1 はなし)
	private double mWalkOnlyDistanceMeter;
	private int mWalkOnlyMinute;
	private final HashMap<Integer, JDSNorikaeRouteResult> mResults = new HashMap<Integer, JDSNorikaeRouteResult>();

	/**
	 * Runs the search. This blocks on the network, so it must not run on the UI thread. Returns
	 * true when at least one candidate was found.
	 */
	public boolean load(Context context) {
		synchronized (mLock) {
			mPaths = new ArrayList<Path>();
			mWalkOnlyIndex = -1;
			mResults.clear();
		}
		timeOnlyWalkDeparting = null;
		timeOnlyWalkArriving = null;

		if (context == null) {
			return false;
		}
		if (!WGSLatLon.isValid(mParamLatLngFrom) || !WGSLatLon.isValid(mParamLatLngTo)) {
			LogManager.e("from or to is not set.");
			return false;
		}

		Calendar targetTime = (mParamTargetTime != null) ? mParamTargetTime : Calendar.getInstance();
		TimeType timeType = mParamTimeType;
		if (timeType == null || timeType == TimeType.UNKNOWN) {
			timeType = TimeType.DEPARTING;
		}

		Gateway gateway = new Gateway();
		String token = gateway.norikaeOpen(context, context.getString(R.string.url_norikae_open), mLicenseCode, mPassword, mUserId);
		if (StringUtil.isEmpty(token)) {
			LogManager.e("norikaeOpen() is empty.");
			return false;
		}

		// 経路探索
		String url = context.getString(R.string.url_norikae_search_route);
		List<Path> results;
		if (mParamRailModeDefaultNoSet || mParamMap != null || JDSBuildConfig.isEnableRouteSearchHTTPMethodGet()) {
			results = gateway.GetSearchRouteDiagramMultiIOGET(context, url, mLicenseCode, token,
					(float) mParamLatLngFrom.Lat, (float) mParamLatLngFrom.Lon,
					(float) mParamLatLngTo.Lat, (float) mParamLatLngTo.Lon,
					mParamEkiFrom, mParamEkiTo,
					mParamEkiPass1, null, null, null,
					targetTime.getTime(), timeType,
					mParamRailModeDefaultNoSet, mParamMap);
		} else {
			results = gateway.GetSearchRouteDiagramMultiIO(context, url, mLicenseCode, token,
					(float) mParamLatLngFrom.Lat, (float) mParamLatLngFrom.Lon,
					(float) mParamLatLngTo.Lat, (float) mParamLatLngTo.Lon,
					mParamEkiFrom, mParamEkiTo,
					mParamEkiPass1, null, null, null,
					targetTime.getTime(), timeType);
		}
		if (results == null) {
			LogManager.e("route search failed.");
			return false;
		}

		// 区間のない経路は使えない
		List<Path> paths = new ArrayList<Path>();
		for (Path path : results) {
			if (path.getRoutes() == null || path.getRoutes().isEmpty()) {
				continue;
			}
			paths.add(path);
		}
		LogManager.d("paths[" + paths.size() + "/" + results.size() + "]");

		// 徒歩のみ経路 (始発・終電は対象外)
		int walkOnlyIndex = -1;
		double walkDistance = 0;
		int walkMinute = 0;
		Date walkDeparting = null;
		Date walkArriving = null;
		if (mParamWithWalk && (timeType == TimeType.DEPARTING || timeType == TimeType.ARRIVING)) {
			walkDistance = WGSLatLon.Distance(mParamLatLngFrom, mParamLatLngTo);
			if (!JDSBuildConfig.isEnableOSMRouteWalkLimit() || walkDistance <= WALK_ONLY_LIMIT_METER) {
				walkMinute = Math.max(1, (int) Math.ceil(walkDistance / WALK_METER_PER_MINUTE));

				Calendar calendar = (Calendar) targetTime.clone();
				if (timeType == TimeType.ARRIVING) {
					walkArriving = calendar.getTime();
					calendar.add(Calendar.MINUTE, -walkMinute);
					walkDeparting = calendar.getTime();
				} else {
					walkDeparting = calendar.getTime();
					calendar.add(Calendar.MINUTE, walkMinute);
					walkArriving = calendar.getTime();
				}

				// 徒歩のみ経路の枠を空ける
				while (paths.size() > RESULT_COUNT_MAX - 1) {
					paths.remove(paths.size() - 1);
				}
				walkOnlyIndex = JDSBuildConfig.isEnableWalkRouteEnd() ? paths.size() : 0;
			}
		}
		while (paths.size() > RESULT_COUNT_MAX) {
			paths.remove(paths.size() - 1);
		}

		synchronized (mLock) {
			mPaths = paths;
			mWalkOnlyIndex = walkOnlyIndex;
			mWalkOnlyDistanceMeter = walkDistance;
			mWalkOnlyMinute = walkMinute;
		}
		timeOnlyWalkDeparting = walkDeparting;
		timeOnlyWalkArriving = walkArriving;

		return ResultCount() > 0;
	}

	/**
	 * Number of candidates (at most four), 0 before a successful load.
	 */
	public int ResultCount() {
		synchronized (mLock) {
			return mPaths.size() + ((mWalkOnlyIndex >= 0) ? 1 : 0);
		}
	}

	/**
	 * The candidate at index, or null when index is out of range. The same object is returned on
	 * every call; withGeometry fills the GpSets (the points of each leg) if they are not there yet.
	 */
	public JDSNorikaeRouteResult Result(Context context, int index, boolean withGeometry) {
		synchronized (mLock) {
			if (index < 0 || index >= ResultCount()) {
				return null;
			}

			JDSNorikaeRouteResult result = mResults.get(index);
			if (result == null) {
				if (index == mWalkOnlyIndex) {
					result = ResultWalkOnly();
				} else {
					result = ResultPath(mPaths.get((mWalkOnlyIndex >= 0 && index > mWalkOnlyIndex) ? index - 1 : index));
				}
				mResults.put(index, result);
			}

			if (withGeometry && !result.mHasGeometry) {
				if (result.IsWalkOnly) {
					GeometrySetWalkOnly(result);
				} else {
					GeometrySetPath(result);
				}
				result.mHasGeometry = true;
			}
			return result;
		}
	}

	/**
	 * 経路から結果を作成
	 */
	private JDSNorikaeRouteResult ResultPath(Path path) {
		JDSNorikaeRouteResult result = new JDSNorikaeRouteResult();
		result.NorikaePath = path;

		List<Route> routes = path.getRoutes();
		for (Route route : routes) {
			GpSetList gpSetList = new GpSetList();
			gpSetList.Type = JDSNorikaeRouteResult.GpTypeFromIconCode(route.getIconCode());
			// KYORI は km×10
			gpSetList.DistanceMeter = route.getKyori() * 100.0;
			if (gpSetList.Type == GpType.Taxi) {
				gpSetList.DurationMinDrive = route.getJikan();
				gpSetList.TaxiFare = route.getRyoukin();
				result.DurationMinDrive += route.getJikan();
				result.TaxiFare += route.getRyoukin();
			} else {
				gpSetList.DurationMin = route.getJikan();
			}
			if (route.getIsKTP() != null && route.getIsKTP()) {
				result.IsKTP = true;
			}
			result.GpSetLists.add(gpSetList);
		}

		result.ArrTime = ArrTime(path);

		result.DurationMin = path.getMinute();
		Date departure = routes.get(0).getFromDateTime();
		if (result.DurationMin <= 0 && departure != null && result.ArrTime != null) {
			result.DurationMin = (int) ((result.ArrTime.getTime() - departure.getTime()) / (60 * 1000));
		}
		return result;
	}

	/**
	 * Arrival of the last leg; if it has no time, the arrival after the last walk, else the last
	 * leg with a time.
	 */
	private Date ArrTime(Path path) {
		List<Route> routes = path.getRoutes();
		Date last = routes.get(routes.size() - 1).getToDateTime();
		if (last != null) {
			return last;
		}
		if (path.getTimeAfterLastWalk() != null) {
			return path.getTimeAfterLastWalk();
		}
		for (int i = routes.size() - 1; i >= 0; i--) {
			if (routes.get(i).getToDateTime() != null) {
				return routes.get(i).getToDateTime();
			}
		}
		return null;
	}

	/**
	 * 徒歩のみの結果を作成
	 */
	private JDSNorikaeRouteResult ResultWalkOnly() {
		JDSNorikaeRouteResult result = new JDSNorikaeRouteResult();
		result.IsWalkOnly = true;

		Path path = new Path();
		path.setMinute(mWalkOnlyMinute);
		path.setDistance((int) mWalkOnlyDistanceMeter);
		result.NorikaePath = path;

		GpSetList gpSetList = new GpSetList();
		gpSetList.Type = GpType.Walk;
		gpSetList.DistanceMeter = mWalkOnlyDistanceMeter;
		gpSetList.DurationMin = mWalkOnlyMinute;
		gpSetList.DurationMinDrive = Math.max(1, (int) Math.ceil(mWalkOnlyDistanceMeter / CAR_METER_PER_MINUTE));
		result.GpSetLists.add(gpSetList);

		result.DurationMin = gpSetList.DurationMin;
		result.DurationMinDrive = gpSetList.DurationMinDrive;
		result.ArrTime = timeOnlyWalkArriving;
		return result;
	}

	private void GeometrySetWalkOnly(JDSNorikaeRouteResult result) {
		GpSetList gpSetList = result.GpSetLists.get(0);
		gpSetList.GpSets.add(GpSet(null, mParamLatLngFrom));
		gpSetList.GpSets.add(GpSet(null, mParamLatLngTo));
	}

	/**
	 * Points of each leg: the ROUTE_EX STATION_SEQUENCE when the leg has one, else its two ends,
	 * taken from the search's from/to point, the known node coordinates or the neighbouring legs.
	 */
	private void GeometrySetPath(JDSNorikaeRouteResult result) {
		List<Route> routes = result.NorikaePath.getRoutes();
		int count = routes.size();

		List<List<GpSet>> sequences = new ArrayList<List<GpSet>>();
		for (Route route : routes) {
			sequences.add(StationSequence2GpSets(route.getStationSequence()));
		}

		List<RMNode> nodes = JDSNodeDataManager.getInstance().NodeCache();

		for (int i = 0; i < count; i++) {
			Route route = routes.get(i);
			GpSetList gpSetList = result.GpSetLists.get(i);
			List<GpSet> points = sequences.get(i);

			if (points.isEmpty()) {
				// 徒歩・タクシーの端点には駅名を付けない
				boolean withStation = gpSetList.Type != GpType.Walk && gpSetList.Type != GpType.Taxi;

				WGSLatLon start = (i == 0) ? mParamLatLngFrom : NodeLatLon(nodes, route.getFromEkiName());
				if (start == null && i > 0) {
					start = LastLatLon(result.GpSetLists.get(i - 1).GpSets);
				}
				WGSLatLon end = (i == count - 1) ? mParamLatLngTo : NodeLatLon(nodes, route.getToEkiName());
				if (end == null && i + 1 < count) {
					end = FirstLatLon(sequences.get(i + 1));
				}

				if (start != null) {
					points.add(GpSet(withStation ? route.getFromEkiName() : null, start));
				}
				if (end != null) {
					points.add(GpSet(withStation ? route.getToEkiName() : null, end));
				}
			}
			gpSetList.GpSets.addAll(points);
		}
	}

	/**
	 * "name,lat,lon;name,lat,lon;..." in WGS84 degrees. Items that do not parse are skipped.
	 */
	private static List<GpSet> StationSequence2GpSets(String sequence) {
		List<GpSet> gpSets = new ArrayList<GpSet>();
		if (StringUtil.isEmpty(sequence)) {
			return gpSets;
		}

		for (String item : sequence.split(";")) {
			// 名称に "," が含まれても良いように後ろから区切る
			int lonIndex = item.lastIndexOf(',');
			if (lonIndex <= 0) {
				continue;
			}
			int latIndex = item.lastIndexOf(',', lonIndex - 1);
			if (latIndex < 0) {
				continue;
			}
			try {
				double lat = Double.parseDouble(item.substring(latIndex + 1, lonIndex).trim());
				double lon = Double.parseDouble(item.substring(lonIndex + 1).trim());
				String name = item.substring(0, latIndex).trim();
				gpSets.add(GpSet(StringUtil.isEmpty(name) ? null : name, new WGSLatLon(lat, lon)));
			} catch (NumberFormatException e) {
				LogManager.w("invalid station sequence[" + item + "]");
			}
		}
		return gpSets;
	}

	private static GpSet GpSet(String station, WGSLatLon latLon) {
		GpSet gpSet = new GpSet();
		gpSet.Station = station;
		gpSet.LatLon = latLon;
		return gpSet;
	}

	/**
	 * Coordinate of the node whose route-search name is name, or null.
	 */
	private static WGSLatLon NodeLatLon(List<RMNode> nodes, String name) {
		if (nodes == null || StringUtil.isEmpty(name)) {
			return null;
		}
		for (RMNode node : nodes) {
			if (name.equals(node.nameForRouteSearch) && WGSLatLon.isValid(node.coord)) {
				return node.coord;
			}
		}
		return null;
	}

	private static WGSLatLon FirstLatLon(List<GpSet> gpSets) {
		return gpSets.isEmpty() ? null : gpSets.get(0).LatLon;
	}

	private static WGSLatLon LastLatLon(List<GpSet> gpSets) {
		return gpSets.isEmpty() ? null : gpSets.get(gpSets.size() - 1).LatLon;
	}
}
