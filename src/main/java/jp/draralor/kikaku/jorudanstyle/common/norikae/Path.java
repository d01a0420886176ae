/*
 * Plain data holder for one candidate itinerary: summary numbers such as the route number, leg
 * count, minutes, fare and distance, eight boolean icon flags, walking times at each end, a raw
 * route text, and the ordered list of Route legs. It has no logic of its own. Every member is a
 * field with a setter and getter that store and return the value unchanged, so the code that fills
 * it decides whether the values agree, for example whether routeCount matches routes.size(). The
 * setters can be called in any order.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Path {
	/**
	 * Raw text kept beside the parsed fields; nothing here parses it or keeps it in step with
	 * them.
	 */
	private String routeData;
	
	/**
	 * Starts as an empty list so getRoutes gives a usable list before setRoutes is called.
	 * setRoutes swaps in the caller's list by reference, so later changes to that list show
	 * through here, and passing null makes getRoutes return null.
	 */
	private List<Route> routes = new ArrayList<Route>();

	private int routeNumber; // ROUTE-NUMBER : 経路No.
	private int routeCount; // ROUTE-COUNT : 乗車区間数
	private int minute; // MINUTE : 所要時間
	private int fare; // FARE : 金額(IC含み)
	private boolean icon1; // ICON1 : 1級・グリーン
	private boolean icon2; // ICON2 : 深夜
	private boolean icon3; // ICON3 : 連絡
	private boolean icon4; // ICON4 : 新幹線
	private boolean icon5; // ICON5 : 急行・特急 高速バス
	private boolean icon6; // ICON6 : 特急
	private boolean icon7; // ICON7 : 優等列車
	private boolean icon8; // ICON8 : 乗合バス

	private int distance; // DISTANCE : 直線距離
	/**
	 * These two durations and the two Dates below are independent fields; nothing here derives one
	 * from another or checks that they agree.
	 */
	private int firstWalkingDurationInMinutes; // FIRSTWALK-TIME : 最初に時刻付き時刻までが徒歩の場合の徒歩時間
	private int lastWalkingDurationInMinutes; // LASTWALK-TIME : 最後に時刻付き以降が徒歩の場合の徒歩時間
	/**
	 * Dates are stored and returned by reference, so changing a returned Date changes the one held
	 * here.
	 */
	private Date timeBeforeFirstWalk; // FIRSTWALK-DEPART : 最初に時刻付きまでが徒歩の場合の徒歩出発時刻
	private Date timeAfterLastWalk; // LASTWALK-ARRIVAL : 最後に時刻付き以降が徒歩の場合の徒歩到着時刻

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteCount(int routeCount) {
		this.routeCount = routeCount;
	}

	public int getRouteCount() {
		return routeCount;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getMinute() {
		return minute;
	}

	public void setFare(int fare) {
		this.fare = fare;
	}

	public int getFare() {
		return fare;
	}

	public void setIcon1(boolean icon1) {
		this.icon1 = icon1;
	}

	public boolean getIcon1() {
		return icon1;
	}

	public void setIcon2(boolean icon2) {
		this.icon2 = icon2;
	}

	public boolean getIcon2() {
		return icon2;
	}

	public void setIcon3(boolean icon3) {
		this.icon3 = icon3;
	}

	public boolean getIcon3() {
		return icon3;
	}

	public void setIcon4(boolean icon4) {
		this.icon4 = icon4;
	}

	public boolean getIcon4() {
		return icon4;
	}

	public void setIcon5(boolean icon5) {
		this.icon5 = icon5;
	}

	public boolean getIcon5() {
		return icon5;
	}

	public void setIcon6(boolean icon6) {
		this.icon6 = icon6;
	}

	public boolean getIcon6() {
		return icon6;
	}

	public void setIcon7(boolean icon7) {
		this.icon7 = icon7;
	}

	public boolean getIcon7() {
		return icon7;
	}

	public void setIcon8(boolean icon8) {
		this.icon8 = icon8;
	}

	public boolean getIcon8() {
		return icon8;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}

	public void setFirstWalkingDurationInMinutes(
			int firstWalkingDurationInMinutes) {
		this.firstWalkingDurationInMinutes = firstWalkingDurationInMinutes;
	}

	public int getFirstWalkingDurationInMinutes() {
		return firstWalkingDurationInMinutes;
	}

	public void setLastWalkingDurationInMinutes(
			int lastWalkingDurationInMinutes) {
		this.lastWalkingDurationInMinutes = lastWalkingDurationInMinutes;
	}

	public int getLastWalkingDurationInMinutes() {
		return lastWalkingDurationInMinutes;
	}

	public void setTimeBeforeFirstWalk(Date timeBeforeFirstWalk) {
		this.timeBeforeFirstWalk = timeBeforeFirstWalk;
	}

	public Date getTimeBeforeFirstWalk() {
		return timeBeforeFirstWalk;
	}

	public void setTimeAfterLastWalk(Date timeAfterLastWalk) {
		this.timeAfterLastWalk = timeAfterLastWalk;
	}

	public Date getTimeAfterLastWalk() {
		return timeAfterLastWalk;
	}

	public void setRoutes(List<Route> routes) {
		this.routes = routes;		
	}
	
	public List<Route> getRoutes() {
		return routes;
	}

	public void setRouteData(String routeData) {
		this.routeData = routeData;
	}
	
	public String getRouteData() {
		return routeData;
	}
	
}
