/*
 * Callback for JDSImageManager loads. It receives the bitmap, or null when the URL is empty or the
 * load fails.
 */
package jp.draralor.kikaku.jorudanstyle.common.cache;

import android.graphics.Bitmap;

public interface JDSImageManagerListener {
    void OnLoadFinished(Bitmap bitmap);
}
