/*
 * Callback that receives download progress as a loaded count against a total.
 */
package jp.draralor.kikaku.jorudanstyle.common;

public interface JDSNetworkUtilInterface {
	void onDownloadProgress(int loaded, int total);
}
