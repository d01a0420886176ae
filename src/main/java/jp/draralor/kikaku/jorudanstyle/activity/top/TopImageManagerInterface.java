/*
 * Callback TopImageManager sends on the UI thread once a load finishes.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

public interface TopImageManagerInterface {
    public void onTopImageManagerComplete();
}
