package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

/**
 * 画像関連ユティリティ
 */

public class ImageUtil {

	/**
	 * リソース画像を指定サイズの Bitmap にする
	 *
	 * The drawable is drawn into the new bitmap, so bitmap and vector/XML drawables both work.
	 * The ratio is not kept: the image fills width x height.
	 *
	 * @return Bitmap (リソースがない場合は null)
	 */
	public static Bitmap ImageResize(Resources res, int resId, int width, int height) {
		Drawable drawable = ResourcesCompat.getDrawable(res, resId, null);
		// Zero or negative sizes are refused here, because Bitmap.createBitmap throws on them.
		if (drawable == null || width <= 0 || height <= 0) {
			LogManager.w(String.format("invalid resource[%d] size[%d x %d]", resId, width, height));
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds set the drawn size. Without them the drawable has empty bounds and draws
		// nothing.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * リソース画像の表示サイズ (px、端末密度に合わせた大きさ)
	 *
	 * @return Point x=幅 y=高さ (リソースがない場合は 0,0)
	 */
	public static Point ImageGetSize(Context context, int resId) {
		Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null);
		if (drawable == null) {
			return new Point(0, 0);
		}
		// getIntrinsicWidth/Height are -1 for drawables without a size, such as a plain color;
		// these become 0.
		return new Point(Math.max(drawable.getIntrinsicWidth(), 0), Math.max(drawable.getIntrinsicHeight(), 0));
	}

	/**
	 * 縦横比を保ったまま maxWidth x maxHeight に収める
	 *
	 * Only shrinks: a bitmap that already fits is returned as it is.
	 */
	public static Bitmap ImageResizeAspectFit(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= 0 || height <= 0 || (width <= maxWidth && height <= maxHeight)) {
			return bitmap;
		}

		// For example, 400x200 into 100x100 gives scale min(0.25, 0.5) = 0.25, so the result is
		// 100x50.
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		// The floor of 1 keeps extreme ratios from vanishing. For example, 1000x1 into 100x100
		// gives 0.1, which rounds to 0 and is raised to 1.
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
