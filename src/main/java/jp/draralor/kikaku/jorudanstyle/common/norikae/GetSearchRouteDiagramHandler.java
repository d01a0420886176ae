/*
 * A SAX handler that turns a route-search XML reply into Path objects, each holding its Route
 * segments. characters gathers element text into a buffer. endElement parses that text into the
 * field for the closing tag and then clears the buffer. A closing HYOUKA copies the path-level
 * fields into a new Path, and a closing ROUTE copies the segment fields into a Route filed under
 * its route number. ROUTE_EX and NORITSUGI later patch a stored Route. Fields keep their values
 * until overwritten, so a tag missing from one segment carries over the previous segment's value.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.xml.sax.helpers.DefaultHandler;

public class GetSearchRouteDiagramHandler extends DefaultHandler {
	/**
	 * Paths in the order their HYOUKA elements close.
	 */
	private final List<Path> paths = new ArrayList<Path>();

	/**
	 * Text of the element being read; characters appends to it and endElement reads and then
	 * empties it.
	 */
	private final StringBuilder sb = new StringBuilder();

	/**
	 * Last non-empty ROUTENO, reused when a later ROUTENO is empty so the following elements stay
	 * tied to the same route.
	 */
	private int previousRouteCount;
	private int tagRouteNo;                 // 経路番号
	private int tagRouteCount;              // 経路数
	private int tagMinute;                  // 所要時間
	private int tagFare;                    // 運賃
	private int tagIcon1;                   // アイコン1：快速アイコン
	private int tagIcon2;                   // アイコン2：急行アイコン
	private int tagIcon3;                   // アイコン3：特急アイコン
	private int tagIcon4;                   // アイコン4：新幹線アイコン
	private int tagIcon5;                   // アイコン5：有料特急アイコン
	private int tagIcon6;                   // アイコン6：開通アイコン
	private int tagIcon7;                   // アイコン7：運休アイコン
	private int tagIcon8;                   // アイコン8：エコノミークラスアイコン
	private int tagDistance;                // 距離（メートル）
	private int tagFirstWalkingDurationInMinutes;           //最初の徒歩時間（分）
	private int tagLastWalkingDurationInMinutes;            //最後の徒歩時間（分）
	private Date tagTimeBeforeFirstWalk;                    //最初の徒歩の時間
	private Date tagTimeAfterLastWalk;                      //最後の徒歩の時間
	/**
	 * An Integer rather than an int, so Route receives null until an ESTIMATE_TIME_FROM_DURATION
	 * element has been read.
	 */
	private Integer tagEstimateTimeFromDuration;            //駐車場から駅までの時間（分）

	private int tagLineNo;                  // 区間番号
	private int tagLineNoSub;               // 乗車経路
	private String tagRosenName;            // 路線名
	private String tagFromEkiName;          // 発駅
	private String tagToEkiName;            // 着駅
	private String tagAirLineName;          // 航空路線イメージ
	private String tagRosenAdd;             // 道路詳細情報
	private String tagEkiAdd;               // 駅詳細情報
	/**
	 * Last non-empty LTDCD, reused when a later LTDCD is empty.
	 */
	private int previousLtdCd;
	private int tagLtdCd;                   // 会社コード
	private int tagKyori;                   // 距離（km×10）
	private int tagJikan;                   // 時間
	private int tagMachijikan;              // 待ち時間
	private int tagNorikaejikan;            // 乗り換え時間
	private int tagSeatDiv;                 // 乗車明示フラグ
	private String tagSeatFlag;             // 着席ON/OFFフラグ
	private int tagRyoukin;                 // 運賃
	private int tagTokkyuRyoukin;           // 特急料金
	private int tagGreenRyoukin;            // グリーン料金
	private int tagShindaiRyoukin;          // 深夜特急料金
	private int tagIconCode;                // アイコン
	private int tagOufukuFlag;              // 往復割引フラグ
	private int tagTokkyuFlag;              // 特急フラグ
	private int tagUnchinFlag;              // 運賃フラグ
	private int tagRyoukinFlag;             // 料金フラグ
	private int tagKisetuFlag;              // 季節フラグ
	private int tagPreFareDelta;
	private int tagPostFareDelta;

	private int tagDiagramFlag;             // 路線図ダイヤ区分
	private int tagUseDiagramFlag;          // 路線図利用ダイヤフラグ
	private String tagDiagramRosen;         // 路線図利用路線
	private String tagSelectLine;           // 路線図選択路線
	/**
	 * Last non-empty CHANGEDAY, reused when a later CHANGEDAY is empty.
	 */
	private int previousChangeDay;
	private int tagChangeDay;               // 路線図日付変更時間

	private String tagLineType;             // 路線種別
	private int tagFromDiagramType;         // 乗車ダイヤ区分
	private int tagFromTime;                // 発駅発車時間
	private Date tagFromDateTime;           // 発駅発車日時
	private int tagToDiagramType;           // 降車ダイヤ区分
	private int tagToTime;                  // 着駅着車時間
	private Date tagToDateTime;             // 着駅着車日時
	private String tagLineName;             // 路線名
	private int tagSplitCount;              // 乗車駅数

	private String tagAirKubun;             // 航空区間枝番
	private String tagAirUntin;             // 航空区間列車番号
	private String tagKeiroDiv;             // 経路区分
	private String tagKeiroName;            // 経路名
	private String tagFromPlatform;         // 乗車ホーム名称
	private String tagToPlatform;           // 降車ホーム名称
	private String tagJosyaichi;            // 乗車位置

	private String tagRouteData;            // 経路位置情報

	private String tagPlatformSequence;     // 乗車ホームシーケンス
	private String tagStationSequence;      // 通過駅シーケンス

	private String tagFromPlatformImmutableID;
	private String tagToPlatformImmutableID;
	private String tagRosenImmutableID;
	private String tagDirectionName;
	private String tagMetaStr;

	/**
	 * Route segments keyed by route number. Each list keeps document order and is later given to
	 * the Path with the same number.
	 */
	private final Map<Integer, List<Route>> routes = new HashMap<Integer, List<Route>>();

	/**
	 * Shared by every date tag. Text must match year/month/day hour:minute:second with slashes and
	 * colons. SimpleDateFormat holds mutable state, so one handler should serve one parse at a
	 * time.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		// SAX may split one element's text over several calls, so pieces are appended and read
		// only at the end tag. Whitespace between tags also lands here, which is why every read
		// trims.
		sb.append(new String(ch, start, length));
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Example: ROUTENO with 2 sets route 2; a later empty ROUTENO keeps 2 instead of failing
		// in parseInt.
		if(qName.equals("ROUTENO")){
			String text = sb.toString().trim();
			if(!StringUtil.isEmpty(text)){
				tagRouteNo = Integer.parseInt(text);
				previousRouteCount = tagRouteNo;
			}else{
				tagRouteNo = previousRouteCount;
			}
		}else if(qName.equals("ROUTECOUNT")){
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text. It is
			// not caught here, so the exception leaves the parse.
			tagRouteCount = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("MINUTE")){
			tagMinute = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("FARE")){
			tagFare = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ICON1")){
			tagIcon1 = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ICON2")){
			tagIcon2 = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ICON3")){
			tagIcon3 = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ICON4")){
			tagIcon4 = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ICON5")){
			tagIcon5 = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ICON6")){
			tagIcon6 = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ICON7")){
			tagIcon7 = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ICON8")){
			tagIcon8 = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("DISTANCE")){
			tagDistance = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("FIRST_WALKING_DURATION_IN_MINUTES")){
			tagFirstWalkingDurationInMinutes = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("LAST_WALKING_DURATION_IN_MINUTES")){
			tagLastWalkingDurationInMinutes = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("TIME_BEFORE_FIRST_WALK")){
			// getDateFromString yields null for empty or unparsable text, so the Path gets null.
			tagTimeBeforeFirstWalk = getDateFromString(sb.toString().trim());
		}else if(qName.equals("TIME_AFTER_LAST_WALK")){
			tagTimeAfterLastWalk = getDateFromString(sb.toString().trim());

		}else if(qName.equals("LINENO")){
			tagLineNo = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("LINENOSUB")){
			tagLineNoSub = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ROSENNAME")){
			tagRosenName = sb.toString().trim();
		}else if(qName.equals("FROMEKINAME")){
			tagFromEkiName = sb.toString().trim();
		}else if(qName.equals("TOEKINAME")){
			tagToEkiName = sb.toString().trim();
		}else if(qName.equals("AIRLINENAME")){
			tagAirLineName = sb.toString().trim();
		}else if(qName.equals("ROSENADD")){
			tagRosenAdd = sb.toString().trim();
		}else if(qName.equals("EKIADD")){
			tagEkiAdd = sb.toString().trim();
		}else if(qName.equals("LTDCD")){
			// Same fallback as ROUTENO: an empty LTDCD keeps the previous company code.
			String text = sb.toString().trim();
			if(!StringUtil.isEmpty(text)){
				tagLtdCd = Integer.parseInt(text);
				previousLtdCd = tagLtdCd;
			}else{
				tagLtdCd = previousLtdCd;
			}
		}else if(qName.equals("KYORI")){
			tagKyori = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("JIKAN")){
			tagJikan = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("MACHIJIKAN")){
			tagMachijikan = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("NORIKAEJIKAN")){
			tagNorikaejikan = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("SEATFLAG")) {
			tagSeatFlag = sb.toString().trim();
		}else if(qName.equals("RYOUKIN")){
			tagRyoukin = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("TOKKYURYOUKIN")){
			tagTokkyuRyoukin = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("GREENRYOUKIN")){
			tagGreenRyoukin = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("SHINDAIRYOUKIN")){
			tagShindaiRyoukin = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ICONCODE")){
			tagIconCode = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("OUFUKUFLAG")){
			tagOufukuFlag = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("TOKKYUFLAG")){
			tagTokkyuFlag = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("UNCHINFLAG")){
			tagUnchinFlag = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("RYOUKINFLAG")){
			tagRyoukinFlag = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("KISETUFLAG")){
			tagKisetuFlag = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("DIAGRAMFLAG")){
			tagDiagramFlag = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("USEDIAGRAMFLAG")){
			tagUseDiagramFlag = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("DIAGRAMROSEN")){
			tagDiagramRosen = sb.toString().trim();
		}else if(qName.equals("SELECTLINE")){
			tagSelectLine = sb.toString().trim();
		}else if(qName.equals("CHANGEDAY")) {
			// An empty CHANGEDAY keeps the previous value instead of failing in parseInt.
			String text = sb.toString().trim();
			if(!StringUtil.isEmpty(text)){
				tagChangeDay = Integer.parseInt(text);
				previousChangeDay = tagChangeDay;
			}else{
				tagChangeDay = previousChangeDay;
			}
		}else if(qName.equals("LINETYPE")){
			tagLineType = sb.toString().trim();
		}else if(qName.equals("FROMDIAGRAMTYPE")){
			tagFromDiagramType = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("FROMTIME")) {
			String text = sb.toString().trim();
			// -1 marks a missing time. Empty text and non-numeric text, such as "abc", both leave
			// -1; the second case is logged.
			tagFromTime = -1;
			if(!StringUtil.isEmpty(text)){
				try{
					tagFromTime = Integer.parseInt(text);
				}catch(NumberFormatException ex){
					LogManager.e(ex.getMessage());
				}
			}
		}else if(qName.equals("FROMDATETIME")){
			tagFromDateTime = getDateFromString(sb.toString().trim());
		}else if(qName.equals("TODIAGRAMTYPE")){
			tagToDiagramType = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("TOTIME")){
			// Same -1 rule as FROMTIME.
			String text = sb.toString().trim();
			tagToTime = -1;
			if(!StringUtil.isEmpty(text)){
				try{
					tagToTime = Integer.parseInt(text);
				}catch(NumberFormatException ex){
					LogManager.e(ex.getMessage());
				}
			}
		}else if(qName.equals("TODATETIME")){
			tagToDateTime = getDateFromString(sb.toString().trim());
		}else if(qName.equals("LINENAME")){
			tagLineName = sb.toString().trim();
		}else if(qName.equals("LINETYPE")){
			tagLineType = sb.toString().trim();
		}else if(qName.equals("SPLITCOUNT")){
			tagSplitCount = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("AIRKUBUN")){
			tagAirKubun = sb.toString().trim();
		}else if(qName.equals("AIRUNTIN")){
			tagAirUntin = sb.toString().trim();
		}else if(qName.equals("KEIRODIV")){
			tagKeiroDiv = sb.toString().trim();
		}else if(qName.equals("KEIRONAME")){
			tagKeiroName = sb.toString().trim();
		}else if(qName.equals("FROMPLATFORM")){
			tagFromPlatform = sb.toString().trim();
		}else if(qName.equals("TOPLATFORM")){
			tagToPlatform = sb.toString().trim();
		}else if(qName.equals("JOSYAICHI")){
			tagJosyaichi = sb.toString().trim();
		}else if(qName.equals("ROUTEDATA")) {
			tagRouteData = sb.toString().trim();
		}else if(qName.equals("PLATFORM_SEQUENCE")) {
			tagPlatformSequence = sb.toString().trim();
		}else if(qName.equals("STATION_SEQUENCE")) {
			tagStationSequence = sb.toString().trim();
		}else if(qName.equals("PRE_FARE_DELTA")) {
			tagPreFareDelta = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("POST_FARE_DELTA")) {
			tagPostFareDelta = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("POST_FARE_DELTA")) {
			tagPostFareDelta = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("ESTIMATE_TIME_FROM_DURATION")) {
			tagEstimateTimeFromDuration = Integer.parseInt(sb.toString().trim());
		}else if(qName.equals("FROMPLATFORMIMMUTABLEID")) {
			tagFromPlatformImmutableID = sb.toString().trim();
		}else if(qName.equals("TOPLATFORMIMMUTABLEID")) {
			tagToPlatformImmutableID = sb.toString().trim();
		}else if(qName.equals("ROSENIMMUTABLEID")) {
			tagRosenImmutableID = sb.toString().trim();
		}else if(qName.equals("DIRECTIONNAME")) {
			tagDirectionName = sb.toString().trim();
		}else if(qName.equals("META")) {
			tagMetaStr = sb.toString().trim();

		}else if(qName.equals("HYOUKA")){
			// Snapshots the current path-level fields into a Path. Fields a route lacks keep the
			// previous route's values.
			Path path = new Path();
			path.setRouteNumber(tagRouteNo);
			path.setRouteCount(tagRouteCount);
			path.setMinute(tagMinute);
			path.setFare(tagFare);
			// A flag counts as set only when the value is exactly 1; 0, 2 or any other number
			// gives false.
			path.setIcon1(tagIcon1==1);
			path.setIcon2(tagIcon2==1);
			path.setIcon3(tagIcon3==1);
			path.setIcon4(tagIcon4==1);
			path.setIcon5(tagIcon5==1);
			path.setIcon6(tagIcon6==1);
			path.setIcon7(tagIcon7==1);
			path.setIcon8(tagIcon8==1);
			path.setDistance(tagDistance);
			path.setFirstWalkingDurationInMinutes(tagFirstWalkingDurationInMinutes);
			path.setLastWalkingDurationInMinutes(tagLastWalkingDurationInMinutes);
			path.setTimeBeforeFirstWalk(tagTimeBeforeFirstWalk);
			path.setTimeAfterLastWalk(tagTimeAfterLastWalk);
			paths.add(path);
		}else if(qName.equals("ROUTE")) {
			// Snapshots the current segment fields, using the route number from the latest
			// ROUTENO.
			Route route = new Route();
			route.setRouteNumber(tagRouteNo);
			route.setLineNo(tagLineNo);
			route.setLineNoSub(tagLineNoSub);
			route.setRosenName(tagRosenName);
			route.setFromEkiName(tagFromEkiName);
			route.setToEkiName(tagToEkiName);
			route.setAirLineName(tagAirLineName);
			route.setRosenAdd(tagRosenAdd);
			route.setEkiAdd(tagEkiAdd);
			route.setLtdCd(tagLtdCd);
			route.setKyori(tagKyori);
			route.setJikan(tagJikan);
			route.setMachiJikan(tagMachijikan);
			route.setNorikaeJikan(tagNorikaejikan);
			route.setSeatDiv(tagSeatDiv);
			route.setSeatFlag(tagSeatFlag);
			route.setRyoukin(tagRyoukin);
			route.setTokkyuRyoukin(tagTokkyuRyoukin);
			route.setGreenRyoukin(tagGreenRyoukin);
			route.setShindaiRyoukin(tagShindaiRyoukin);
			route.setIconCode(tagIconCode);
			route.setOufukuFlag(tagOufukuFlag);
			route.setTokkyuFlag(tagTokkyuFlag);
			route.setUnchinFlag(tagUnchinFlag);
			route.setRyoukinFlag(tagRyoukinFlag);
			route.setKisetuFlag(tagKisetuFlag);
			route.setDiagramFlag(tagDiagramFlag);
			route.setUseDiagramFlag(tagUseDiagramFlag);
			route.setDiagramRosen(tagDiagramRosen);
			route.setSelectLine(tagSelectLine);
			route.setChangeDay(tagChangeDay);
			route.setLineType(tagLineType);
			route.setFromDiagramType(tagFromDiagramType);
			route.setFromTime(tagFromTime);
			route.setFromDateTime(tagFromDateTime);
			route.setToDiagramType(tagToDiagramType);
			route.setToTime(tagToTime);
			route.setToDateTime(tagToDateTime);
			route.setLineName(tagLineName);
			route.setLineType(tagLineType);
			route.setSplitCount(tagSplitCount);
			route.setAirKubun(tagAirKubun);
			route.setAirUntin(tagAirUntin);
			route.setKeiroDiv(tagKeiroDiv);
			route.setKeiroName(tagKeiroName);
			route.setFromPlatform(tagFromPlatform);
			route.setToPlatform(tagToPlatform);
			route.setJosyaichi(tagJosyaichi);
			route.setEstimateTimeFromDuration(tagEstimateTimeFromDuration);
			route.setFromPlatformImmutableID(tagFromPlatformImmutableID);
			route.setToPlatformImmutableID(tagToPlatformImmutableID);
			route.setRosenImmutableID(tagRosenImmutableID);
			route.setDirectionName(tagDirectionName);
			route.setMetaStr(tagMetaStr);
			// setIsKTP is called only when a META element has been read; otherwise only the null
			// metaStr is stored.
			if (tagMetaStr != null) {
				route.setIsKTP(tagMetaStr);
			}
			List<Route> routeList;
			// Groups segments by route number. For example, three ROUTE elements under route 1
			// give routes[1] a three-item list in document order.
			if (routes.containsKey(route.getRouteNumber())) {
				routeList = routes.get(route.getRouteNumber());
			} else {
				routeList = new ArrayList<Route>();
				routes.put(route.getRouteNumber(), routeList);
			}
			routeList.add(route);
		}else if(qName.equals("ROUTE_EX")){
			// Updates the first stored Route for the current route number whose line number equals
			// tagLineNo. That ROUTE must have closed earlier; if no Route matches, nothing
			// changes.
			List<Route> routeList = routes.get(tagRouteNo);
			if(routeList != null){
				for(Route route:routeList){
					if(route.getLineNo() != tagLineNo){
						continue;
					}
					route.setPlatformSequence(tagPlatformSequence);
					route.setStationSequence(tagStationSequence);
					break;
				}
			}
		}else if(qName.equals("NORITSUGI")){
			// Same lookup as ROUTE_EX, but it copies the fare deltas onto the matching segment.
			List<Route> routeList = routes.get(tagRouteNo);
			if(routeList != null){
				for(Route route:routeList){
					if(route.getLineNo() != tagLineNo){
						continue;
					}
					route.setPreFareDelta(tagPreFareDelta);
					route.setPostFareDelta(tagPostFareDelta);
					break;
				}
			}
		}

		// Cleared after every end tag, including unrecognised ones, so the next element's text
		// starts fresh.
		sb.setLength(0);
	}

	/**
	 * Call after parsing ends. A Path whose number had no ROUTE element gets null routes. Every
	 * Path gets the same route data, taken from the last ROUTEDATA read.
	 */
	public List<Path> getResultPaths() {
		for (Path path: paths) {
			path.setRoutes(routes.get(path.getRouteNumber()));
			path.setRouteData(tagRouteData);
		}

		return paths;
	}

	/**
	 * Returns null for null, empty or unparsable text, and logs the parse error.
	 */
	public Date getDateFromString(String dateString) {
		Date date = null;

		if(dateString == null){
			return date;
		}
		if(dateString.equals("")){
			return date;
		}
		try{
			date = dateFormat.parse(dateString);
		}catch(ParseException ex){
			LogManager.e(ex.getMessage());
		}

		return date;
	}
}
