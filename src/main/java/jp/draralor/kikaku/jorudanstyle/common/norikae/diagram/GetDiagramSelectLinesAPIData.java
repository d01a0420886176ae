/*
 * One record from the select-lines service, adding station names and arrival time to the shared
 * fields.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Date;

/**
 * 路線時刻表 (GetDiagramSelectLines) API結果
 *
 */
public class GetDiagramSelectLinesAPIData extends DiagramAPIData {
	/**	FROMEKINAME */
	public String fromEkiName;
	/** TOEKINAME */
	public String toEkiName;
    public Date toTime;

}
