package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.util.Comparator;

/**
 * Orders totals by their group-name string from DiagramDataLoader.getGroupName, so the build flag
 * decides the sort key.
 */
public class DiagramDataTotalCompartor implements Comparator<DiagramDataTotal> {
	@Override
	public int compare(DiagramDataTotal lhs, DiagramDataTotal rhs) {
		return DiagramDataLoader.getGroupName(lhs).compareTo(DiagramDataLoader.getGroupName(rhs));
	}
}
