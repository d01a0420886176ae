package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

/**
 * 駅時刻表 (GetDiagramForStation) API結果
 *
 */
public class GetDiagramForStationAPIData extends  DiagramAPIData{
	/** 乗車位置 */
	public String platform;
	/** 乗車位置コード */
	public int platformCode;
	/** 乗車位置情報ID */
	public String platformImmutableID;
}
