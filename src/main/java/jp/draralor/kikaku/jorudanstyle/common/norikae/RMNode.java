/*
 * Describes one node: its name in three forms, a WGS coordinate, and a kind derived from a
 * one-letter type code.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class RMNode {
	public String name; // ノード名称
	public String nameView; // 画面表示用
	public String nameForRouteSearch; // 経路探索用(バス停接尾辞付加)
	public WGSLatLon coord; // 座標
	private String typeName;
	public Type type;

	public enum Type {
		Unknown, Station, BusStop, Ferry
	};

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Recomputes type on each call: S, B or F in any case gives Station, BusStop or Ferry, and any
	 * other text gives Unknown. A null argument is stored, then equalsIgnoreCase throws
	 * NullPointerException with type left as Unknown.
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;

		type = Type.Unknown;
		if (typeName.equalsIgnoreCase("S")) {
			type = Type.Station;
		}
		if (typeName.equalsIgnoreCase("B")) {
			type = Type.BusStop;
		}
		if (typeName.equalsIgnoreCase("F")) {
			type = Type.Ferry;
		}
	}
}
