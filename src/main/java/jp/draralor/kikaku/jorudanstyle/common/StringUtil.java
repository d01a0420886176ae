/*
 * String helpers that treat null and "" alike as empty. Equality, containment, prefix, length and
 * substring checks are built on isEmpty, alongside number and distance formatting, line/offset
 * conversion over "\n"-split text, and kanji detection. normalize folds kana with a replacement
 * map and a removal list, both built on first call and reused after that.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列関連ユティリティ
 */

public class StringUtil {
	public static boolean isEmpty(String s) {
		if (s == null) return true;;

		if (s.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	// 文字列の長さ
	public static int length(String s) {
		// Returns 0 for null as well as for "".
		if (isEmpty(s)) return 0;

		return s.length();
	}

	// 文字列の同一判定
	public static boolean isEqual(String s1, String s2) {
		// Two empty values count as equal, so isEqual(null, "") is true; one empty and one
		// non-empty value gives false.
		if (isEmpty(s1) || isEmpty(s2)) {
			if (isEmpty(s1) && !isEmpty(s2)) {
				return false;
			} else if (!isEmpty(s1) && isEmpty(s2)) {
				return false;
			} else {
				return true;
			}
		}

		return s1.equals(s2);
	}

	// 指定した文字列と同じかどうか（大文字小文字関係なく）
	public static boolean isEqualIgnoreCase(String s1, String s2) {
		// Empty values are handled as in isEqual, so null and "" match each other.
		if (isEmpty(s1) || isEmpty(s2)) {
			if (isEmpty(s1) && !isEmpty(s2)) {
				return false;
			} else if (!isEmpty(s1) && isEmpty(s2)) {
				return false;
			} else {
				return true;
			}
		}

		return s1.equalsIgnoreCase(s2);
	}

	// 文字列を含むか
	public static boolean isContains(String a, String b) {
		// Unlike isEqual, every empty case returns false, so even isContains("", "") is false.
		if (isEmpty(a) || isEmpty(b)) {
			if (isEmpty(a) && !isEmpty(b)) {
				return false;
			} else if (!isEmpty(a) && isEmpty(b)) {
				return false;
			} else {
				return false;
			}
		}

		int pos = a.indexOf(b);
		return (pos >= 0);
	}

	// replace
	public static String replace(String a, String b, String c) {
		if (a == null) return null;
		a = a.replace(b, c);
		return a;
	}

	// 文字列が数字だけか
	public static boolean isNumber(String s) {
		if (isEmpty(s)) return false;

		// The pattern allows zero digits, but isEmpty has already rejected "", so a true result
		// means one or more ASCII digits 0–9; full-width digits fail.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	// 全角数字を半角数字に
	public static String fullWidthNumber2HalfWidthNumber(String s) {
		if (isEmpty(s)) return s;

		StringBuffer buf = new StringBuffer(s);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ('０' <= c && c <= '９') {
				// Full-width digits form one contiguous run like ASCII digits, so each maps by
				// offset, for example '３' to '3'; all other characters are kept.
				buf.setCharAt(i, (char) (c - '０' + '0'));
			}
		}
		return buf.toString();
	}

	public static String StringNoNull(String s) {
		String ret = null;
		if (s == null) {
			// The result is always a new String object, and null becomes "".
			ret = new String("");
		} else {
			ret = new String(s);
		}
		return ret;
	}

	// 文字列配列を、指定の区切り文字で連結し、1つの文字列にしてしまう
	public static String array2SeparateString(ArrayList<String> a, String delimiter) {
		if (a == null) return "";
		if (a.size() == 0) return "";
		String[] strArray = a.toArray(new String[a.size()]);
		return array2SeparateString(strArray, delimiter);
	}
	public static String array2SeparateString(String[] array, String delimiter) {
		if (array == null) return "";
		if (array.length == 0) return "";
		StringBuilder builder = new StringBuilder();
		for(String token : array) {
			// A separator is added only once the builder holds text, so leading empty tokens add
			// none: ["", "a", "b"] with "," gives "a,b".
			if (builder.length() > 0) {
				builder.append(delimiter);
			}
			builder.append(token);
		}
		return builder.toString();
	}

	// 先頭チェック
	public static boolean hasPrefix(String s, String prefix) {
		if (isEmpty(s)) return false;
		// An empty prefix returns false, whereas String.startsWith would return true.
		if (isEmpty(prefix)) return false;
		return s.startsWith(prefix);
	}

	// 先頭チェック（大文字小文字を無視）
	public static boolean hasPrefixIgnoreCase(String s, String prefix) {
		if (isEmpty(s)) return false;
		if (isEmpty(prefix)) return false;
		return hasPrefix(s.toUpperCase(), prefix.toUpperCase());
	}

	// 数値のカンマ挿入
	public static String formattedNumber(int a) {
		// Groups digits by the default locale's rules, for example 1234567 as "1,234,567" in an
		// English locale.
		return NumberFormat.getNumberInstance().format(a);
	}

	// 距離のkm/m表示
	public static String formattedDistance(int a) {
		String ret;
		if (a >= 1000) {
			// 12345 gives km 12 and hm 3, producing "12.3km"; 12050 gives hm 0, producing "12km";
			// a remainder under 100 m is truncated, not rounded; 999 gives "999m".
			int km = a / 1000;
			int hm = (a - (km * 1000)) / 100;
			if (hm == 0) {
				ret = String.format("%skm", formattedNumber(km));
			} else {
				ret = String.format("%s.%dkm", formattedNumber(km), hm);
			}
		} else {
			ret = String.format("%sm", formattedNumber(a));
		}
		return ret;
	}

	// 安全なsubString
	public static String substring(String target, int start, int length) {
		if (isEmpty(target)) return "";

		int maxLength = length(target);
		// A start past the end is moved back to the last character, so ("abc", 5, 2) returns "c";
		// a length running past the end is cut there, so ("abcdef", 4, 10) gives "ef".
		if (start >= maxLength) start = maxLength - 1;
		int a = start;
		int b = start + (start + length > maxLength ? maxLength - start : length);
		return target.substring(a, b);
	}

	// Dec2Hex
	public static String Decimal2HexString(int decimal) {
		char[] result = new char[2];
		// Only the low 8 bits are used, as two uppercase hex digits: 255 gives "FF", 10 gives
		// "0A", and 256 gives "00".
		result[0] = Character.forDigit((decimal >> 4) & 0x0F, 16);
		result[1] = Character.forDigit(decimal & 0x0F, 16);
		return (new String(result)).toUpperCase();
	}

	// Javaの文字Locationから何行目かを把握
	public static int location2LineNo(String s, int location) {
		if (location < 0) return 0;
		// A location outside 0 up to the length returns 0, the same as the first line.
		if (location >= StringUtil.length(s)) return 0;

		String head = s.substring(0, location);
		int ret = CommonUtil.lengthStringArray(head.split("\n")) - 1;
		return ret;
	}

	// 行投げると、そこからLocationがすぐ分かる
	public static int lineNoLocation(String s, int lineNo) {
		if (s == null) return 0;
		String[] lines = s.split("\n");
		if (lineNo >= CommonUtil.lengthStringArray(lines)) return 0;
		int ret = 0;
		// Each preceding line adds its length plus 1 for the removed "\n", so "ab\ncde" with
		// lineNo 1 gives 3; a lineNo past the last line gives 0.
		for (int i = 0; i < lineNo; i++) {
			ret += StringUtil.length(lines[i]) + StringUtil.length("\n");
		}
		return ret;
	}

	// 行投げると、そのサイズをJavaLocationで返す
	public static int lineLength(String s, int lineNo) {
		if (s == null) return 0;
		String[] lines = s.split("\n");
		if (lineNo >= CommonUtil.lengthStringArray(lines)) return 0;
		// The length excludes the "\n"; a lineNo past the last line returns 0.
		int ret = lines[lineNo].length();
		return ret;
	}

	// 漢字か
	public static boolean isKanji(char a ) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(a);
		// Kana, Latin letters and digits fall in other blocks and return false.
		if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
			return true;
		}
		else if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
			return true;
		}
		else if(block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) {
			return true;
		}
		else if(block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
			return true;
		}
		else if(block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT) {
			return true;
		}
		return false;
	}

	public static String normalize(String a) {
		if (isEmpty(a)) return a;

		// Characters are first mapped one at a time through the replacement map, then every listed
		// separator is deleted, so "がっこう ー" becomes "かつこう".
		HashMap<String, String> replaceMap = normalizeReplaceMap();
		String[] removeChars = normalizeRemoveChars();

		// replace
		int length = a.length();
		String ret = "";
		for (int i = 0; i < length; i++) {
			String one = String.valueOf(a.charAt(i));
			if (replaceMap.containsKey(one)) {
				String converted = replaceMap.get(one);
				ret += converted;
			} else {
				ret += one;
			}
		}

		// removeCharacters
		for (String removeString : removeChars) {
			ret = ret.replace(String.valueOf(removeString), "");
		}

		return ret;
	}

	private static String[] _StringNormalizeRemoveChars = null;
	private static String[] normalizeRemoveChars() {
		if (_StringNormalizeRemoveChars != null) return _StringNormalizeRemoveChars;

		// Tildes, dashes, the long vowel mark, half- and full-width spaces and the middle dot are
		// deleted entirely, not replaced.
		_StringNormalizeRemoveChars = new String[] {
				"～",         // U+FF5E
				"~",            // U+0x7E
				"-",            // U+002D
				"ー",           // U+30FC	
				"－",           // U+FF0D
				" ",            // U+0x20
				"　",           // U+3000
				"・",           // U+30FB
		};
		return _StringNormalizeRemoveChars;
	}

	private static HashMap<String, String> _StringNormalizeReplaceMap = null;
	private static HashMap<String, String> normalizeReplaceMap() {
		if (_StringNormalizeReplaceMap != null) return _StringNormalizeReplaceMap;

		// Small kana become full size and voiced or semi-voiced hiragana lose their marks, so ぱ
		// and ば both map to は.
		_StringNormalizeReplaceMap = new HashMap<String, String>();
		// ぁぃぅぇぉっゃゅょがぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽ

		_StringNormalizeReplaceMap.put("ぁ", "あ");
		_StringNormalizeReplaceMap.put("ぃ", "い");
		_StringNormalizeReplaceMap.put("ぅ", "う");
		_StringNormalizeReplaceMap.put("ぇ", "え");
		_StringNormalizeReplaceMap.put("ぉ", "お");
		_StringNormalizeReplaceMap.put("っ", "つ");
		_StringNormalizeReplaceMap.put("ゃ", "や");
		_StringNormalizeReplaceMap.put("ゅ", "ゆ");
		_StringNormalizeReplaceMap.put("ょ", "よ");
		_StringNormalizeReplaceMap.put("が", "か");
		_StringNormalizeReplaceMap.put("ぎ", "き");
		_StringNormalizeReplaceMap.put("ぐ", "く");
		_StringNormalizeReplaceMap.put("げ", "け");
		_StringNormalizeReplaceMap.put("ご", "こ");
		_StringNormalizeReplaceMap.put("ざ", "さ");
		_StringNormalizeReplaceMap.put("じ", "し");
		_StringNormalizeReplaceMap.put("ず", "す");
		_StringNormalizeReplaceMap.put("ぜ", "せ");
		_StringNormalizeReplaceMap.put("ぞ", "そ");
		_StringNormalizeReplaceMap.put("だ", "た");
		_StringNormalizeReplaceMap.put("ぢ", "ち");
		_StringNormalizeReplaceMap.put("づ", "つ");
		_StringNormalizeReplaceMap.put("で", "て");
		_StringNormalizeReplaceMap.put("ど", "と");
		_StringNormalizeReplaceMap.put("ば", "は");
		_StringNormalizeReplaceMap.put("び", "ひ");
		_StringNormalizeReplaceMap.put("ぶ", "ふ");
		_StringNormalizeReplaceMap.put("べ", "へ");
		_StringNormalizeReplaceMap.put("ぼ", "ほ");
		_StringNormalizeReplaceMap.put("ぱ", "は");
		_StringNormalizeReplaceMap.put("ぴ", "ひ");
		_StringNormalizeReplaceMap.put("ぷ", "ふ");
		_StringNormalizeReplaceMap.put("ぺ", "へ");
		_StringNormalizeReplaceMap.put("ぽ", "ほ");

		// Half-width, full-width and kanji digits 1–9 map to the same hiragana readings, so "3",
		// "３" and "三" all normalize to "さん"; 0 has no entry and is kept as it is.
		_StringNormalizeReplaceMap.put("1", "いち");
		_StringNormalizeReplaceMap.put("2", "に");
		_StringNormalizeReplaceMap.put("3", "さん");
		_StringNormalizeReplaceMap.put("4", "よん");
		_StringNormalizeReplaceMap.put("5", "こ");
		_StringNormalizeReplaceMap.put("6", "ろく");
		_StringNormalizeReplaceMap.put("7", "なな");
		_StringNormalizeReplaceMap.put("8", "はち");
		_StringNormalizeReplaceMap.put("9", "きゆう");

		_StringNormalizeReplaceMap.put("１", "いち");
		_StringNormalizeReplaceMap.put("２", "に");
		_StringNormalizeReplaceMap.put("３", "さん");
		_StringNormalizeReplaceMap.put("４", "よん");
		_StringNormalizeReplaceMap.put("５", "こ");
		_StringNormalizeReplaceMap.put("６", "ろく");
		_StringNormalizeReplaceMap.put("７", "なな");
		_StringNormalizeReplaceMap.put("８", "はち");
		_StringNormalizeReplaceMap.put("９", "きゆう");

		_StringNormalizeReplaceMap.put("一", "いち");
		_StringNormalizeReplaceMap.put("二", "に");
		_StringNormalizeReplaceMap.put("三", "さん");
		_StringNormalizeReplaceMap.put("四", "よん");
		_StringNormalizeReplaceMap.put("五", "こ");
		_StringNormalizeReplaceMap.put("六", "ろく");
		_StringNormalizeReplaceMap.put("七", "なな");
		_StringNormalizeReplaceMap.put("八", "はち");
		_StringNormalizeReplaceMap.put("九", "きゆう");

		// Both the small ヶ and the katakana ケ become hiragana か.
		_StringNormalizeReplaceMap.put("ヶ", "か");
		_StringNormalizeReplaceMap.put("ケ", "か");
		return _StringNormalizeReplaceMap;
	}
}
