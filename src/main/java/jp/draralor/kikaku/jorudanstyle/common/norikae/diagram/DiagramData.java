package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Date;

/**
 * One departure shown in a timetable; toTime is only filled by the select-lines load.
 */
public class DiagramData {
	/** 路線名 */
	public String lineName;
	/** 路線名 */
	public String rosenName;
	/** 色情報 */
	public String rosenAdd;
	/** 線区種別 */
	public String lineType;
	/** 乗車時間 */
	public Date fromTime;
	/** 下車時間 */
	public Date toTime;
	/** プラットフォームID */
	public String platformImmuTableID;
	/** 方面 */
	public String directionName;
}
