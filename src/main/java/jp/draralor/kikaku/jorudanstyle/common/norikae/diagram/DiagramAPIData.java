package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Date;

/**
 * Shared fields of one timetable row from either diagram API; DiagramDataLoader groups and
 * converts these into DiagramData.
 */
public class DiagramAPIData {
	/** 路線名 */
	public String rosenName;
	/** 項番 */
	public int rosenNo;
	/** 線区コード */
	public String rosenImmutableID;
	/** 色情報 */
	public String rosenAdd;
	/** 路線名 LINENAME */
	public String lineName;
	
	public String directionName;
	/** 線区種別 */
	public String lineType;
	/** FROMDIAGRAMTYPE */
	public int fromDiagramType;
	/** 時 */
	public Date fromTime;
	/** 経由路線名 */
	public String selectLine;
}
