package jp.draralor.kikaku.jorudanstyle.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * EditText 入力のInputFilter
 * 	最小、最大値
 */

public class JDSInputFilterMinMax implements InputFilter {

	private int min;
	private int max;

	public JDSInputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public JDSInputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
							   Spanned dest, int dstart, int dend) {
		try {
			// The typed text replaces dest between dstart and dend, so the value tested is the
			// text that would result from the edit.
			int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end).toString()
					+ dest.subSequence(dend, dest.length()).toString());
			if (isInRange(min, max, input)) {
				return null;
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		// An empty return rejects the typed text. Non-numeric text, or a value that overflows int,
		// is rejected the same way.
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		// The range test accepts min and max given in either order. For example, (10, 1) behaves
		// the same as (1, 10).
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}
