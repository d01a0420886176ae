/*
 * Five fixed time kinds, with UNKNOWN as the catch-all value.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

public enum TimeType {
	DEPARTING,
	ARRIVING,
	FIRST,
	LAST,
	UNKNOWN
}
