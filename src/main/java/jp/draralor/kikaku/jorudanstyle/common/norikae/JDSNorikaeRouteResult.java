package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * One candidate route of a NorikaeRouteFinder search, built from one Path (or from the finder's
 * walk-only estimate). GpSetLists holds one GpSetList per leg of the path, in leg order; a
 * walk-only result has exactly one.
 */
public class JDSNorikaeRouteResult {

	// ICONCODE (NorikaeDetailUtil と同じ対応)
	static final int ICON_CODE_WALK = 4;
	static final int ICON_CODE_BUS = 5;
	static final int ICON_CODE_FERRY = 7;
	static final int ICON_CODE_TAXI = 100;

	/**
	 * The server's route. A walk-only result gets a Path with no routes, fare 0 and its minutes.
	 */
	public Path NorikaePath;

	public boolean IsWalkOnly;      // 徒歩のみ
	public boolean IsUseCar;        // 車のみ
	public boolean IsBicycle;       // 自転車のみ
	public boolean IsOSM;           // OSMで算出した経路
	public boolean IsKTP;           // 定期券も利用できる区間を含む

	/**
	 * One entry per leg. GpSets stay empty until the result is asked for with geometry.
	 */
	public List<GpSetList> GpSetLists = new ArrayList<GpSetList>();

	public Date ArrTime;            // 到着日時
	public int DurationMin;         // 所要時間
	public int DurationMinDrive;    // 所要時間（車）
	public int TaxiFare;            // タクシー料金

	/**
	 * True once the GpSets carry coordinates.
	 */
	boolean mHasGeometry;

	/**
	 * Number of rides. Walking legs are not counted, and a leg that continues the previous one as a
	 * through train (same SELECTLINE and SPLITCOUNT above 0) counts once with it. Callers show
	 * the value minus one as the number of transfers.
	 */
	public int norikaeCountUseSplit() {
		int count = 0;
		Route previousRoute = null;
		for (Route route : Routes()) {
			if (route.getIconCode() != ICON_CODE_WALK) {
				boolean isThrough = previousRoute != null
						&& route.getSplitCount() > 0
						&& !StringUtil.isEmpty(route.getSelectLine())
						&& StringUtil.isEqual(previousRoute.getSelectLine(), route.getSelectLine());
				if (!isThrough) {
					count++;
				}
			}
			previousRoute = route;
		}
		return count;
	}

	/**
	 * Sum of the legs' PRE_FARE_DELTA; a negative value is a discount.
	 */
	public int preFareDeltaDiscount() {
		int delta = 0;
		for (Route route : Routes()) {
			delta += route.getPreFareDelta();
		}
		return delta;
	}

	/**
	 * Sum of the legs' POST_FARE_DELTA; a negative value is a discount.
	 */
	public int postFareDeltaDiscount() {
		int delta = 0;
		for (Route route : Routes()) {
			delta += route.getPostFareDelta();
		}
		return delta;
	}

	/**
	 * 特急料金・グリーン料金・座席料金のいずれかを含む
	 */
	public boolean hasExceptTagRyoukin() {
		for (Route route : Routes()) {
			if (route.getFareExceptTagRyoukin() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * JR路線を含む (路線名または運行会社名が "JR" / "ＪＲ" で始まる)
	 */
	public boolean hasJRLine() {
		for (Route route : Routes()) {
			if (isJRName(route.getRosenName()) || isJRName(route.getLineName())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isJRName(String name) {
		if (StringUtil.isEmpty(name)) {
			return false;
		}
		String s = name.trim();
		return s.startsWith("JR") || s.startsWith("ＪＲ");
	}

	/**
	 * The legs, never null.
	 */
	private List<Route> Routes() {
		if (NorikaePath == null || NorikaePath.getRoutes() == null) {
			return new ArrayList<Route>();
		}
		return NorikaePath.getRoutes();
	}

	/**
	 * Leg type from ICONCODE: 0-3 rail, 4 walk, 5 bus, 7 ferry, 100 taxi, anything else bus, the
	 * same mapping as the detail list.
	 */
	static NorikaeRouteFinder.GpType GpTypeFromIconCode(int iconCode) {
		switch (iconCode) {
			case 0:
			case 1:
			case 2:
			case 3:
				return NorikaeRouteFinder.GpType.Rail;
			case ICON_CODE_WALK:
				return NorikaeRouteFinder.GpType.Walk;
			case ICON_CODE_BUS:
				return NorikaeRouteFinder.GpType.Bus;
			case ICON_CODE_FERRY:
				return NorikaeRouteFinder.GpType.Ferry;
			case ICON_CODE_TAXI:
				return NorikaeRouteFinder.GpType.Taxi;
			default:
				return NorikaeRouteFinder.GpType.Bus;
		}
	}
}
