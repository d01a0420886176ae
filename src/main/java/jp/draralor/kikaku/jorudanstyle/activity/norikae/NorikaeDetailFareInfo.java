/*
 * Holds three fare display strings, each starting empty rather than null.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

public class NorikaeDetailFareInfo {
	public String mFare = "";
	public String mDiscountFare = "";
	public String mNorikaeStr = "";	
}
