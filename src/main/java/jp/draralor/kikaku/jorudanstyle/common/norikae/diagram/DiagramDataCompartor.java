package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Comparator;

/**
 * Orders departures by fromTime ascending; entries with a null fromTime
 * are placed after all others.
 */
public class DiagramDataCompartor implements Comparator<DiagramData> {
	@Override
	public int compare(DiagramData lhs, DiagramData rhs) {
		if (lhs.fromTime == null) {
			return rhs.fromTime == null ? 0 : 1;
		}
		if (rhs.fromTime == null) {
			return -1;
		}
		return lhs.fromTime.compareTo(rhs.fromTime);
	}
}
