/*
 * Keeps bitmaps in a least-recently-used cache keyed by string, and counts each entry by its byte
 * size, so maxSize is a byte budget.
 */
package jp.draralor.kikaku.jorudanstyle.common.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class JDSBitmapCache extends LruCache<String, Bitmap> {

    public JDSBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
