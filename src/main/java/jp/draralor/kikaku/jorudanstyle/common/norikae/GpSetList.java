/*
 * One result: a list of GpSet points with type, distance, taxi fare, and separate driving and
 * non-driving minutes.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.util.ArrayList;
import java.util.List;

public class GpSetList {
	public int DurationMinDrive;		// 所要時間（車)
	public int DurationMin;			// 所要時間（車以外）
	public NorikaeRouteFinder.GpType Type;
	public List<GpSet> GpSets = new ArrayList<GpSet>();
	public double DistanceMeter;
	public int TaxiFare;
}
