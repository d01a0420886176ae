package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Comparator;

/**
 * Orders departures by fromTime ascending; a null fromTime on either side throws
 * NullPointerException during the sort.
 */
public class DiagramDataCompartor implements Comparator<DiagramData> {
	@Override
	public int compare(DiagramData lhs, DiagramData rhs) {
		return lhs.fromTime.compareTo(rhs.fromTime);
	}
}
