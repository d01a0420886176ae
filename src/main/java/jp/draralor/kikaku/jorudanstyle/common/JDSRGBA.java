/*
 * Holds four 0–255 color components, set directly or parsed from a "#RRGGBB" string.
 */
package jp.draralor.kikaku.jorudanstyle.common;

/**
 * 4つの数値（RGBAっぽい）ホルダ
 */

public class JDSRGBA {
	public int mRed;      // 0 ~ 255
	public int mGreen;    // 0 ~ 255
	public int mBlue;     // 0 ~ 255
	public int mAlpha;    // 0 ~ 255  255:不透明

	public JDSRGBA(int r, int g, int b, int a) {
		mRed = r;
		mGreen = g;
		mBlue = b;
		mAlpha = a;
	}

	public JDSRGBA(String colorHex) {
		mRed = 0;
		mGreen = 0;
		mBlue = 0;
		mAlpha = 255;

		// Empty input, a missing "#", or any length other than 7 leaves opaque black; alpha always
		// stays 255 on this path.
		if (StringUtil.isEmpty(colorHex)) return;
		if (!StringUtil.hasPrefix(colorHex, "#")) return;
		if (StringUtil.length(colorHex) != 7) return;

		try {
			// Components are parsed in order, so on a bad pair the earlier ones stay set:
			// "#12zz00" keeps red 18, with green and blue at 0.
			mRed = Integer.valueOf(colorHex.substring(1, 3), 16);
			mGreen = Integer.valueOf(colorHex.substring(3, 5), 16);
			mBlue = Integer.valueOf(colorHex.substring(5, 7), 16);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
