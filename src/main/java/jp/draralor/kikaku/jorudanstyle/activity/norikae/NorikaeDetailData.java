/*
 * Holds one row of the route-detail list, either a point (NorikaePoint) or a section travelled
 * between points (PassPoint), in public mutable fields that NorikaeDetailAdapter reads directly.
 * The fields cover stations with localized and non-localized names, times, the ride type on each
 * side, and fares with their deltas and flags.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import java.util.Date;

public class NorikaeDetailData
{
	/**
	 * A side set to none marks where no ride starts or ends, which the adapter's setMarker treats
	 * as a route start or end point.
	 */
	public enum NorikaeDetailItemRideType
	{
		none,
		rail,
		bus,
		walk,
		ferry,
		car,
		taxi,
		bicycle,
	}
	public enum NorikaeDetailItemPointType
	{
		NorikaePoint,
		PassPoint,
	}
	
	public NorikaeDetailItemPointType pointType;	//種別
	public String lineName;		//路線名
	public String lineType;		//路線名の後ろに付く文字列
	public String keiroDiv;		//経路区分
	public Date depTime;		//出発時間
	public String ekiDep;		//出発駅
	public String toPlatform;	//着のりば
	public String ekiArr;		//到着駅
	public String fromPlatform;	//発のりば
	public Date arrTime;		//到着時間
	public String directionName;	//方向
	public String metaStr;
	public String lineTypeNoLocalize;		//路線名の後ろに付く文字列(非ローカライズ)
	public String ekiArrNoLocalize;		//到着駅（非ローカライズ）
	public String ekiDepNoLocalize;		//出発駅(非ローカライズ)
	public String lineNameNoLocalize;		//路線名(非ローカライズ)
	
	public NorikaeDetailItemRideType rideTypeDep;		//出発側
	public NorikaeDetailItemRideType rideTypeArr;		//到着側
	
	public boolean isKTP;
	public int iconFlag;
	public int postFareDelta;	//料金の加減算差額
	public int preFareDelta;	//料金の加減算差額
	public int splitCount;		//複数混在分割数
	
	/**
	* 駅のりば 停留所
	**/
	public String toPlatformImmutableID;	//着のりば
	public String fromPlatformImmutableID;	//発のりば
	public String rosenName;                     //路線名
	public String rosenImmutableID;
	
	/**
	 * Nullable, unlike the int fields; it is passed to NorikaeUtil to decide whether a row shows
	 * the estimate-time link.
	 */
	public Integer estimateTimeFromDuration;
	public int fareExceptTagRyoukin;
	/**
	 * A value above 0 replaces the times with a duration on rows whose time type is Allow.
	 */
	public int durationMin;
	public int yen; //区間料金
	public int machiJikan;	//待ち時間
	public boolean isThrough;	//直通
	public boolean isOSMTaxi;	//タクシーフラグ
}
