/*
 * Holds one leg of an itinerary as parsed fields: line and station names, distance, ride, wait and
 * transfer times, fare parts and flags, departure and arrival times both as ints and as Dates,
 * platform and sequence text, and immutable identifiers. Nearly every member is a field with a
 * setter and getter that pass the value through unchanged. Two members compute something:
 * getFareExceptTagRyoukin adds three fare parts, and setIsKTP turns a text into a Boolean. Nothing
 * checks that related fields agree, such as fromTime with fromDateTime.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.util.Date;

public class Route {

    private int routeNumber;
	private int lineNo; // LINE-NO :
	private int lineNoSub; // LINE-NO-SUB :
	private String rosenName; // ROSEN-NAME : 路線名
	private String fromEkiName; // FROM-EKI-NAME : 駅名
	private String toEkiName; // TO-EKI-NAME : 駅名
	private String airLineName; // AIR-LINE-NAME : 航空会社名
	private String rosenAdd; // Path-ADD : 路線備考
	private String ekiAdd; // EKI-ADD : 駅備考
	private int ltdCd; // LTD-CD :
	private int kyori; // KYORI : 距離
	private int jikan; // JIKAN : 乗車時間
	private int machiJikan; // MACHI_JIKAN : 待ち時間
	/**
	 * Only stored here; no method in this class computes or updates it from the wait or ride
	 * times.
	 */
	private int norikaeJikan; // NORIKAE_JIKAN : 乗り換え時間(系統データにはないがdiagramデータプラス後に算出する)
	private int seatDiv; // SEAT-DIV : 乗車状況 (LSAD)
	private String seatFlag; // SEAT-FLAG : 乗車状況 (HK8JDS)
	private int ryoukin; // RYOUKIN : 金額
	private int tokkyuRyoukin; // TOKKYU-RYOUKIN : 特急料金金額(IC含み)
	private int greenRyoukin; // GREEN-RYOUKIN : GREEN金額(IC含み)
	private int shindaiRyoukin; // SHINDAI-RYOUKIN : 座席金額(IC含み)
	/**
	 * Stored as given; nothing here links this code to the icon1 to icon8 flags held by Path.
	 */
	private int iconCode; // ICON-CODE : アイコンコード
	private int oufukuFlag; // OUFUKU-FLAG : 往復
	private int tokkyuFlag; // TOKKYU-FLAG : 特急
	private int unchinFlag; // UNCHIN-FLAG : 運賃
	private int ryoukinFlag; // RYOUKIN-FLAG : 料金
	private int kisetuFlag; // KISETU-FLAG : 季節料金
	/**
	 * diagramFlag and useDiagramFlag are separate ints; setting one never changes the other.
	 */
	private int diagramFlag; // DIAGRAM-FLAG : ダイヤグラムフラグ
	private int useDiagramFlag; // USE-DIAGRAM-FLAG : ダイヤグラム使用フラグ
	private String diagramRosen; // DIAGRAM-ROSEN : ダイヤグラムROSEN
	private String selectLine; // SELECT-LINE : 
	/**
	 * Kept as a plain int; nothing here applies it to fromDateTime or toDateTime.
	 */
	private int changeDay; // 日付またぎ
	private int fromDiagramType; // FROM-DIAGRAM-TYPE : 居住者・自動券売機
	/**
	 * The int time and the Date below are set independently, so a caller that changes one must
	 * change the other itself if both are read.
	 */
	private int fromTime; // FROM-TIME : 時間
	private Date fromDateTime; // 乗車日時
	private int toDiagramType; // TO-DIAGRAM-TYPE
	private int toTime; // TO-TIME : 時間
	/**
	 * Both Dates are stored and returned by reference, so changing a returned Date changes the one
	 * held here.
	 */
	private Date toDateTime; // 下車日時
	private String lineName; // LINE-NAME : 運行会社名
	private String lineType; // LINE-TYPE : 種別
	
	private int splitCount; // 分割されたノード数（分割された場合、分割ノード数 -1 地図にルートを表示する際にルートノードの最初か最後か判断するのに使用）
	
    /**
     * Both air fields are text, so airUntin is never added into the fare sum below.
     */
    private String airKubun; //  航空区分
    private String airUntin; //  航空運賃
	
	private String keiroDiv; // KEIRO-DIV : 経路区分
	private String keiroName; // KEIRO-NAME : 経路名
	
	private String fromPlatform; // FROM-PLATFORM
	private String toPlatform; // TO-PLATFORM
	private String josyaichi; // JOSHAICHI
	
	/**
	 * Each sequence is held as one string; nothing here splits it into items.
	 */
	private String platformSequence;
	private String stationSequence;
	
	/**
	 * Neither delta enters getFareExceptTagRyoukin; both are only stored and returned.
	 */
	private int preFareDelta; // PRE-FARE-DELTA : 前側補正運賃
	private int postFareDelta; // POST-FARE-DELTA : 後側補正運賃
	
	/**
	 * Boxed so that an unset value is null rather than 0; it is stored and returned as given.
	 */
	private Integer estimateTimeFromDuration;
	
	/**
	 * Stored beside fromPlatform and toPlatform with no check that the two refer to the same
	 * platform.
	 */
	private String fromPlatformImmutableID;
	private String toPlatformImmutableID;

	private String rosenImmutableID;
	
	private String directionName; // DIRECTION-NAME

	/**
	 * setMetaStr only stores this text; isKTP is set only when a text is passed to setIsKTP.
	 */
	private String metaStr;
	/**
	 * Stays null until setIsKTP runs, so getIsKTP can return null, and unboxing that null to a
	 * boolean throws NullPointerException.
	 */
	private Boolean isKTP;
	
	/**
	 * 特殊運賃を除いた運賃を返す
	 */
	public int getFareExceptTagRyoukin() {
		
		// Adds only tokkyuRyoukin, greenRyoukin and shindaiRyoukin; ryoukin and the pre and post
		// fare deltas are not included. Example: tokkyuRyoukin 1000, greenRyoukin 0 and
		// shindaiRyoukin 500 give 1500 whatever ryoukin holds. When nothing has been set, all
		// three are 0 and the result is 0.
		int result;
		
		result = 0;
		
		result += tokkyuRyoukin;
		result += greenRyoukin;
		result += shindaiRyoukin;
		
		return result;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public int getLineNo() {
		return lineNo;
	}

	public void setLineNoSub(int lineNoSub) {
		this.lineNoSub = lineNoSub;
	}

	public int getLineNoSub() {
		return lineNoSub;
	}

	public void setRosenName(String rosenName) {
		this.rosenName = rosenName;
	}

	public String getRosenName() {
		return rosenName;
	}

	public void setFromEkiName(String fromEkiName) {
		this.fromEkiName = fromEkiName;
	}

	public String getFromEkiName() {
		return fromEkiName;
	}

	public void setToEkiName(String toEkiName) {
		this.toEkiName = toEkiName;
	}

	public String getToEkiName() {
		return toEkiName;
	}

	public void setAirLineName(String airLineName) {
		this.airLineName = airLineName;
	}

	public String getAirLineName() {
		return airLineName;
	}

	public void setRosenAdd(String rosenAdd) {
		this.rosenAdd = rosenAdd;
	}

	public String getRosenAdd() {
		return rosenAdd;
	}

	public void setEkiAdd(String ekiAdd) {
		this.ekiAdd = ekiAdd;
	}

	public String getEkiAdd() {
		return ekiAdd;
	}

	public void setLtdCd(int ltdCd) {
		this.ltdCd = ltdCd;
	}

	public int getLtdCd() {
		return ltdCd;
	}

	public void setKyori(int kyori) {
		this.kyori = kyori;
	}

	public int getKyori() {
		return kyori;
	}

	public void setJikan(int jikan) {
		this.jikan = jikan;
	}

	public int getJikan() {
		return jikan;
	}

	public void setMachiJikan(int machiJikan) {
		this.machiJikan = machiJikan;
	}

	public int getMachiJikan() {
		return machiJikan;
	}

	public void setNorikaeJikan(int norikaeJikan) {
		this.norikaeJikan = norikaeJikan;
	}

	public int getNorikaeJikan() {
		return norikaeJikan;
	}

	public void setSeatDiv(int seatDiv) {
		this.seatDiv = seatDiv;
	}

	public int getSeatDiv() {
		return seatDiv;
	}

	public void setSeatFlag(String seatFlag) {
		this.seatFlag = seatFlag;
	}
	
	public String getSeatFlag() {
		return this.seatFlag;
	}

	public void setRyoukin(int ryoukin) {
		this.ryoukin = ryoukin;
	}

	public int getRyoukin() {
		return ryoukin;
	}

	public void setTokkyuRyoukin(int tokkyuRyoukin) {
		this.tokkyuRyoukin = tokkyuRyoukin;
	}

	public int getTokkyuRyoukin() {
		return tokkyuRyoukin;
	}

	public void setGreenRyoukin(int greenRyoukin) {
		this.greenRyoukin = greenRyoukin;
	}

	/**
	 * This overload takes no argument and returns greenRyoukin; it is the only member besides
	 * getFareExceptTagRyoukin that reads the field.
	 */
	public int setGreenRyoukin() {
		return greenRyoukin;
	}

	public void setShindaiRyoukin(int shindaiRyoukin) {
		this.shindaiRyoukin = shindaiRyoukin;
	}

	public int getShindaiRyoukin() {
		return shindaiRyoukin;
	}

	public void setIconCode(int iconCode) {
		this.iconCode = iconCode;
	}

	public int getIconCode() {
		return iconCode;
	}

	public void setOufukuFlag(int oufukuFlag) {
		this.oufukuFlag = oufukuFlag;
	}

	public int getOufukuFlag() {
		return oufukuFlag;
	}

	public void setTokkyuFlag(int tokkyuFlag) {
		this.tokkyuFlag = tokkyuFlag;
	}

	public int getTokkyuFlag() {
		return tokkyuFlag;
	}

	public void setUnchinFlag(int unchinFlag) {
		this.unchinFlag = unchinFlag;
	}

	public int getUnchinFlag() {
		return unchinFlag;
	}

	public void setRyoukinFlag(int ryoukinFlag) {
		this.ryoukinFlag = ryoukinFlag;
	}

	public int getRyoukinFlag() {
		return ryoukinFlag;
	}

	public void setKisetuFlag(int kisetuFlag) {
		this.kisetuFlag = kisetuFlag;
	}

	public int getKisetuFlag() {
		return kisetuFlag;
	}

	public void setDiagramFlag(int diagramFlag) {
		this.diagramFlag = diagramFlag;
	}

	public int getDiagramFlag() {
		return diagramFlag;
	}
	
	public void setUseDiagramFlag(int useDiagramFlag) {
		this.useDiagramFlag = useDiagramFlag;
	}

	public int getUseDiagramFlag() {
		return useDiagramFlag;
	}


	public void setDiagramRosen(String diagramRosen) {
		this.diagramRosen = diagramRosen;
	}

	public String getDiagramRosen() {
		return diagramRosen;
	}

	
	public void setSelectLine(String selectLine) {
		this.selectLine = selectLine;
	}

	public String getSelectLine() {
		return selectLine;
	}

	public void setChangeDay(int changeDay) {
		this.changeDay = changeDay;
	}

	public int getChangeDay() {
		return changeDay;
	}
	
	public void setFromDiagramType(int fromDiagramType) {
		this.fromDiagramType = fromDiagramType;
	}

	public int getFromDiagramType() {
		return fromDiagramType;
	}
	
	public void setFromTime(int fromTime) {
		this.fromTime = fromTime;
	}

	public int getFromTime() {
		return fromTime;
	}
	
	public void setFromDateTime(Date fromDateTime) {
		this.fromDateTime = fromDateTime;
	}

	public Date getFromDateTime() {
		return fromDateTime;
	}

	public void setToDiagramType(int toDiagramType) {
		this.toDiagramType = toDiagramType;
	}

	public int getToDiagramType() {
		return toDiagramType;
	}
	
	public void setToTime(int toTime) {
		this.toTime = toTime;
	}

	public int getToTime() {
		return toTime;
	}	
	
	public void setToDateTime(Date toDateTime) {
		this.toDateTime = toDateTime;
	}

	public Date getToDateTime() {
		return toDateTime;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getLineName() {
		return lineName;
	}
	
	public void setLineType(String lineType) {
		this.lineType = lineType;
	}
	public String getLineType() {
		return lineType;
	}
	
	public void setSplitCount(int splitCount) {
		this.splitCount = splitCount;
	}
	
	public int getSplitCount() {
		return splitCount;
	}
	
	public void setAirKubun(String airKubun) {
		this.airKubun = airKubun;
	}

	public String getAirKubun() {
		return airKubun;
	}
	
	public void setAirUntin(String airUntin) {
		this.airUntin = airUntin;
	}
	
	public String getAirUntin() {
		return airUntin;
	}

	public void setKeiroDiv(String keiroDiv) {
		this.keiroDiv = keiroDiv;
	}

	public String getKeiroDiv() {
		return keiroDiv;
	}

	public void setKeiroName(String keiroName) {
		this.keiroName = keiroName;
	}

	public String getKeiroName() {
		return keiroName;
	}

	public void setFromPlatform(String fromPlatform) {
		this.fromPlatform = fromPlatform;
	}

	public String getFromPlatform() {
		return fromPlatform;
	}

	public void setToPlatform(String toPlatform) {
		this.toPlatform = toPlatform;
	}

	public String getToPlatform() {
		return toPlatform;
	}

	public void setJosyaichi(String josyaichi) {
		this.josyaichi = josyaichi;
	}

	public String getJosyaichi() {
		return josyaichi;
	}
	
	public String getPlatformSequence() {
		return platformSequence;
	}

	public void setPlatformSequence(String platformSequence) {
		this.platformSequence = platformSequence;
	}

	public String getStationSequence() {
		return stationSequence;
	}

	public void setStationSequence(String stationSequence) {
		this.stationSequence = stationSequence;
	}

	public void setPreFareDelta(int preFareDelta) {
		this.preFareDelta = preFareDelta;
	}
	
	public int getPreFareDelta() {
		return preFareDelta;
	}
	
	public void setPostFareDelta(int postFareDelta) {
		this.postFareDelta = postFareDelta;
	}
	
	public int getPostFareDelta() {
		return postFareDelta;
	}
	
	public void setEstimateTimeFromDuration(Integer estimateTimeFromDuration) {
		this.estimateTimeFromDuration = estimateTimeFromDuration;
	}
	
	public Integer getEstimateTimeFromDuration() {
		return this.estimateTimeFromDuration;
	}
	
	public void setFromPlatformImmutableID(String fromPlatformImmutableID) {
		this.fromPlatformImmutableID = fromPlatformImmutableID;
	}

	public String getFromPlatformImmutableID() {
		return fromPlatformImmutableID;
	}
	
	public void setToPlatformImmutableID(String toPlatformImmutableID) {
		this.toPlatformImmutableID = toPlatformImmutableID;
	}

	public String getToPlatformImmutableID() {
		return toPlatformImmutableID;
	}
	
	public void setRosenImmutableID(String rosenImmutableID) {
		this.rosenImmutableID = rosenImmutableID;
	}

	public String getRosenImmutableID() {
		return rosenImmutableID;
	}
	
	public void setDirectionName(String directionName) {
		this.directionName = directionName;
	}

	public String getDirectionName() {
		return directionName;
	}

	public void setMetaStr(String meta) {
		this.metaStr = meta;
	}
	
	public String getMetaStr() {
		return this.metaStr;
	}
	
	/**
	 * Decides isKTP by substring search: true when str contains is_free_pass_available_area=1
	 * anywhere, otherwise false. For example a=0&is_free_pass_available_area=1 gives true and
	 * is_free_pass_available_area=0 gives false, while a longer value such as =12 also matches
	 * because the text is not split into fields. A null str throws NullPointerException and leaves
	 * isKTP as it was.
	 */
	public void setIsKTP(String str) {
		if (str.indexOf("is_free_pass_available_area=1") != -1) {
			this.isKTP = true;
		} else {
			this.isKTP = false;
		}
	}
	
	public Boolean getIsKTP() {
		return this.isKTP;
	}
	
}
