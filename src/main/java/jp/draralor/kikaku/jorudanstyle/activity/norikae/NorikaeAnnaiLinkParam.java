/*
 * Plain holder for the departure and arrival names, date-time, time type and waiting time of a
 * route-guidance link.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

public class NorikaeAnnaiLinkParam {
	// 出発エキ
	public String mDep = null;
	// 到着駅
	public String mArv = null;
	// 日時
	public Calendar mTime = null;
	// 日時タイプ
	public TimeType mTimeType = null;
	// 待ち時間
	public int mMachiJikan = 0;
}
