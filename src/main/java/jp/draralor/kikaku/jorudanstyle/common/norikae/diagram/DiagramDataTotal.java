package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.io.Serializable;
import java.util.List;

/**
 * One timetable group: station names, the group's header fields, and its departures sorted by
 * time.
 */
public class DiagramDataTotal implements Serializable{
	public String stationNameFrom;
	public String stationNameTo;
	public String rosenAdd;
	public String lineName;
	public String rosenName;
	public String directionName;

	public List<DiagramData> dataList;

}
