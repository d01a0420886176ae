/*
 * Static helpers shared across the app: numeric clamping and easing curves, density-based unit
 * conversion, null-tolerant collection checks, package and intent helpers, geographic distance and
 * bearing, zip extraction, request-language selection driven by JDSBuildConfig flags, picker and
 * Calendar conversions with holiday-aware day types, route timetable and recommendation tests, and
 * preference, list-view and drawable setup. The class keeps no per-call state; the shared values
 * are the public static LANGID_* tags, which the language selectors return, localizedStringFromMap
 * uses as map keys and LangIDs lists. getRequestLanguageId dispatches to one of four private
 * selectors, and getCalenderToString builds on it together with getTimeTypeString and
 * getWeekdayString. isTimetableEnableWithLine and the isOsusume variants all end in
 * isTimetableEnableWithStationName.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.SearchPossibleDateLoader;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.holiday.KtHoliday;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

public class CommonUtil {

	/**
	 * Same value AreaImageIDFromString returns when no area name matches, so callers can compare
	 * its result against this constant.
	 */
	public static final int INVALID_RESID = 0;

	/**
	 * min is tested before max, so clamp(5, 1, 3) gives 3 and clamp(0, 1, 3) gives 1; values
	 * inside the range come back as the same object.
	 */
	public static <T extends Comparable<T>> T clamp(T value, T min, T max) {
		if(value.compareTo(min)<0) return min;
		if(value.compareTo(max)>0) return max;
		return value;
	}
	/**
	 * max is applied before min, so when min exceeds max the result is always min: clampInt(5, 4,
	 * 2) becomes 2, then 4. ListPreferenceInit depends on this to turn a -1 "not found" index into
	 * 0.
	 */
	public static int clampInt(int value, int min, int max) {
		if(value>max) value = max;
		if(value<min) value = min;
		return value;
	}
	/**
	 * Wraps instead of clamping, and by one step only: roundInt(-1, 0, 9) gives 9 and roundInt(10,
	 * 0, 9) gives 0, but roundInt(-5, 0, 9) also gives 9 rather than 5.
	 */
	public static int roundInt(int value, int min, int max) {
		if(value<min) value = max;
		if(value>max) value = min;
		return value;
	}

	/**
	 * Both bytes are promoted to int before the AND, and the test is for a positive result: value
	 * 0x06 with bit 0x02 gives 2, so true.
	 */
	public static boolean hasBit(byte value, byte bit) {
		return (value & bit) > 0;
	}

	/**
	 * 開発中なトーストを出す
	 * @param context
	 */
	public static void showInDevToast(Context context) {
		Toast.makeText(context, "開発中です。", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 画面解像度を考慮した DPからPXへの変換
	 * @param context Context
	 * @param dp 対象の長さ
	 * @return PXで表した長さ
	 */
	static public int DPToPX(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive results to nearest: 10 dp at density 2.75
		// is 27.5, which becomes 28 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	/**
	 * 画面解像度を考慮した PXからDPへの変換
	 * @param context Context
	 * @param px 対象の長さ
	 * @return DPで表した長さ
	 */
	static public int PXToDP(Context context, float px) {
		// Same rounding as DPToPX in reverse: 100 px at density 2.75 is about 36.36, which becomes
		// 36 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		int dp = (int) (px / scale + 0.5f);
		return dp;
	}

	/**
	 * 画面解像度を考慮した SPからPXへの変換
	 * @param context Context
	 * @param sp 対象の長さ
	 * @return PXで表した長さ
	 */
	static public float SPToPX(Context context, float sp) {
		// scaledDensity includes the user's font-size setting, so SP conversions follow that
		// setting; the result is left as an unrounded float.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return sp * scale;
	}

	/**
	 * 画面解像度を考慮した PXからSPへの変換
	 * @param context Context
	 * @param px 対象の長さ
	 * @return SPで表した長さ
	 */
	static public float PXToSP(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scale;
	}


	/**
	 * null and a zero-size list are treated alike; getListSize and getListSafe build on this so
	 * they accept null.
	 */
	public static boolean isListEmpty(List<?> list) {
		if(list == null) return true;
		if(list.size()==0) return true;
		return false;
	}

	public static int getListSize(List<?> list) {
		if(isListEmpty(list)) return 0;
		return list.size();
	}

	/**
	 * null is returned for a null or empty list, for pos at or past the end, and when the stored
	 * element is itself null, so callers cannot tell these cases apart.
	 */
	public static Object getListSafe(List<?> list, int pos) {
		if(isListEmpty(list)) return null;
		if(pos >= getListSize(list)) return null;
		return list.get(pos);
	}

	public static boolean isMapEmpty(Map<?,?> map) {
		if(map == null) return true;
		if(map.keySet().size()==0) return true;
		return false;
	}


	/**
	 * Reads this app's own package; 0 is returned if the lookup throws NameNotFoundException.
	 */
	static public int getVersionCode(Context context) {
		PackageManager mgr = context.getPackageManager();
		PackageInfo info = null;
		int VersionCode=0;
		try {
			info = mgr.getPackageInfo(context.getPackageName(), 0);
			VersionCode = info.versionCode;
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return VersionCode;
	}

	/**
	 * Same lookup as getVersionCode; the empty string is the result when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		PackageManager mgr = context.getPackageManager();
		PackageInfo info = null;
		String versionName = "";
		try {
			info = mgr.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Easing curves mapping progress t, meant to run from 0 to 1, to an output that starts at 0
	 * and ends at 1, except LerpARC. This one is linear.
	 */
	public static double LerpST(double t) {
		return 0 + t;
	}

	/**
	 * Quarter sine: fast start, slow end. At t = 0.5 the output is sin 45° ≈ 0.707.
	 */
	public static double LerpFS(double t) {
		return Math.sin(Math.toRadians(t*90.0)) * 1.0 + 0.0;
	}

	/**
	 * Quarter cosine: slow start, fast end. At t = 0.5 the output is 1 - 0.707 ≈ 0.293.
	 */
	public static double LerpSF(double t) {
		return 1.0 - Math.cos(Math.toRadians(t*90.0));
	}

	/**
	 * Rises to 1 at t = 0.5 and falls back to 0 at t = 1, e.g. t = 0.25 gives ≈ 0.707; suited to a
	 * there-and-back motion.
	 */
	public static double LerpARC(double t) {
		return Math.sin(Math.toRadians(t*180.0));
	}


	/**
	 * Fast-slow-fast: the first half climbs to 0.5 as a sine, and the second half mirrors it up to
	 * 1. t = 0.75 gives 1 - 0.5·sin 135° ≈ 0.646.
	 */
	public static double LerpFSF(double t) {
		if(t<0.5) {
			return Math.sin(Math.toRadians(t*180.0)) * 0.5 + 0.0;
		} else {
			return -Math.sin(Math.toRadians(t*180.0)) * 0.5 + 1.0;
		}
	}

	/**
	 * Slow-fast-slow: both branches reduce to 0.5 - 0.5·cos(180°·t), so t = 0.25 gives ≈ 0.146, t
	 * = 0.5 gives 0.5 and t = 1 gives 1.
	 */
	public static double LerpSFS(double t) {
		if(t<0.5) {
			return (1.0-Math.cos(Math.toRadians(t*180.0))) * 0.5 + 0.0;
		} else {
			return Math.cos(Math.toRadians(t*180.0)) * -0.5 + 0.5;
		}
	}

	/**
	 * 指定したパッケージがインストールされているか判定
	 */
	static public boolean PackageIsInstalled(Context context, String pkgName){
		// Presence is decided only by whether getApplicationInfo throws NameNotFoundException; the
		// GET_META_DATA flag does not affect the answer.
		try {
			context.getPackageManager().getApplicationInfo(pkgName,PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Google Playで対象アプリのページを開く
	 * @param context
	 * @param pkgName
	 */
	static public void PackageOpenGooglePlay(Context context, String pkgName) {
		// The market: scheme is handled by an installed store app; if no activity can handle the
		// intent, startActivity throws ActivityNotFoundException.
		final String URL = "market://details?id="+pkgName;
		final Uri uri = Uri.parse(URL);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * 対象アプリのアンインストール画面を開く
	 */
	static public void PackageUninstall(Context context, String pkgName) {
		// ACTION_DELETE with a package: URI asks the system to show its uninstall confirmation for
		// that package; it does not remove the package itself.
		final Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:"+pkgName));
		context.startActivity(intent);
	}

	/**
	 * An empty name returns null without a lookup; an unknown class is logged and also yields
	 * null.
	 */
	static public Class<?> getClassFromName(String fullClassName) {
        if(fullClassName.length()==0) return null;

        Class<?> cls = null;
        try {
            cls = Class.forName(fullClassName);
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
            cls = null;
        }
        return cls;
    }

	static public float getLatLngDistanceFast(double lat1, double lng1, double lat2, double lng2) {
		// Flat approximation: each degree difference is divided by a fixed per-kilometre step in
		// latitude and longitude, giving kilometres, then scaled by 1000 to metres. A 0.0091
		// degree latitude shift alone gives 1000. The longitude divisor fits only one band of
		// latitudes, so use getLatLngDistance for accuracy.
		float distance = (float)Math.sqrt( Math.pow( (lat1 - lat2) / 0.0091, 2) +
		        Math.pow( (lng1 - lng2) / 0.0111, 2) );

		distance = Math.abs(1000.f * distance);

		return distance;
	}

	/**
	 * Accurate counterpart to getLatLngDistanceFast: Location.distanceTo measures on the WGS84
	 * ellipsoid and returns metres. The provider strings are only labels.
	 */
	public static float getLatLngDistance( LatLng lat1, LatLng lat2 ) {
        // 緯度経度をLocationに設定
        Location myLoc = new Location( "point A" );
        myLoc.setLatitude(lat1.latitude);
        myLoc.setLongitude(lat1.longitude);

        Location targetLoc = new Location( "point B" );
        targetLoc.setLatitude(lat2.latitude);
        targetLoc.setLongitude(lat2.longitude);

        // 2地点間の距離を計算（メートル）
        float distance = myLoc.distanceTo( targetLoc );

        return distance;
    }

	/**
	 * 現在地点から目標地点までの方向
	 * @param cur LatLng 現在地
	 * @param dest LatLng 目標地点
	 * @return int 方向
	 */
	public static int getDirection(LatLng cur, LatLng dest) {
		// Initial great-circle bearing from cur to dest in whole degrees, clockwise from north. A
		// target due north gives 0, and one due east on the equator gives 90.
		double endRadLat = Math.toRadians(cur.latitude);
		double endRadLng = Math.toRadians(cur.longitude);
		double targetRadLat = Math.toRadians(dest.latitude);
		double targetRadLng = Math.toRadians(dest.longitude);
		//求める経度の差と角度
		double dLng = targetRadLng - endRadLng;
		// atan2(y, x) with y = sin Δλ·cos φ2 and x = cos φ1·sin φ2 − sin φ1·cos φ2·cos Δλ. Adding
		// 360 and taking % 360 moves results from (-180, 180] into [0, 360), and the int cast
		// truncates, so 359.9 becomes 359.
		double rad = Math.atan2(
		        Math.sin(dLng) * Math.cos(targetRadLat),
		        Math.cos(endRadLat) * Math.sin(targetRadLat)
		            - Math.sin(endRadLat) * Math.cos(targetRadLat) * Math.cos(dLng));
		//ラジアンを角度に変換
		double deg = ((Math.toDegrees(rad)) + 360) % 360;

		// NaNの場合は0
		return (int)(Double.isNaN(deg)?0:Math.abs(deg));
	}

	/**
	 * Zipファイルを解凍
	 *
	 * @param inputStream Zipファイルのストリーム
	 * @param targetDir 解凍ファイルの出力ディレクトリ
	 * @return 成功した場合にtrue
	 */
	static public boolean unzip(InputStream inputStream, File targetDir) {
		// Entries are read in order and each is written straight into targetDir. false is returned
		// on the first IOException, and files already written stay. The ZipInputStream is not
		// closed here, so the caller keeps ownership of inputStream.
		try {
            ZipInputStream zis = new ZipInputStream(inputStream);
            ZipEntry zde = null;
            while((zde = zis.getNextEntry()) != null) {
                // Only the last path segment of the entry name is kept, so "a/b.txt" is written as
                // targetDir/b.txt. Entries with the same file name in different folders overwrite
                // each other in order.
                File zipFilePath = new File(zde.getName());
                BufferedOutputStream dest = new BufferedOutputStream(
                        new FileOutputStream(new File(targetDir, zipFilePath.getName()))
                );
                // A 16 KiB buffer is reused for every read of the current entry; read returns -1
                // at the end of each entry, not at the end of the archive.
                int chunkSize = 16 * 1024;
                byte[] bytes = new byte[chunkSize];
                int length;
                while((length = zis.read(bytes)) != -1) {
                    dest.write(bytes, 0, length);
                }
                zis.closeEntry();
                dest.close();
            }
        } catch(FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        } catch(IOException e2) {
            e2.printStackTrace();
            return false;
        }
        return true;
	}

	/**
	 * Decodes with the platform default charset. Every line, including the last, gets "\n"
	 * appended, so "a\r\nb" becomes "a\nb\n". An IOException returns the text read so far, and the
	 * stream is left open.
	 */
	public static String readStringInputStream(InputStream inputStream) {
		if(inputStream == null) return null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		String line;
		try {
			while((line=reader.readLine()) != null) {
				builder.append(line);
				builder.append("\n");
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * app_id用にパッケージ名＋"_Android"を返す
	 * @param context
	 * @return app_id
	 */
	public static String getRequestParamAppID(Context context) {
		// Appends the literal suffix to the package name, e.g. "x.y" becomes "x.y_Android".
		return context.getPackageName()+"_Android";
	}

	/**
	 * Shortest signed turn from start to new_angle, in the range (-180, 180]. For start 350 and
	 * new 10: diff -340, floor(-340/360) = -1, so -340 + 360 = 20. For start 10 and new 350 the
	 * result is 340 - 360 = -20.
	 */
	public static float rotateSub(float start, float new_angle) {
        double diff = new_angle - start;
        double modDiff = (float)(diff - (Math.floor(diff / 360.0) * 360.0));
        if (modDiff > 180.0f) {
            modDiff -= 360.0f;
        }
        return (float)modDiff;
    }

	public static boolean isEmptyStringArray(String[] a) {
		if(a==null) return true;
		if(a.length==0) return true;
		return false;
	}

	public static int lengthStringArray(String[] a) {
		if(a==null) return 0;
		return a.length;
	}

	/**
	 * Counts only the elements StringUtil.isEmpty rejects as empty, so {"a", "", null} gives 1.
	 */
	public static int lengthStringArrayNoEmpty(String[] a) {
		if(a==null) return 0;
		int c=0;
		for(int i=0; i<a.length; ++i) {
			if(!StringUtil.isEmpty(a[i])) c++;
		}
		return c;
	}

	/**
	 *
	 * @param arr 検索対象の文字列配列
	 * @param str 検索する文字列
	 * @param isIgnoreCase 大文字小文字の区別をしない場合にtrue
	 * @return 位置、存在しない場合は-1
	 */
	public static int indexOfStringArray(String[] arr, String str, boolean isIgnoreCase) {
		// Returns the index of the first match; a null or empty array gives -1. Matching,
		// including any null handling, is done by StringUtil.
		if(lengthStringArray(arr)==0) return -1;
		for(int i=0; i<lengthStringArray(arr); ++i) {
			String _s = arr[i];
			if(isIgnoreCase) {
				if(StringUtil.isEqualIgnoreCase(_s, str)) return i;
			} else {
				if(StringUtil.isEqual(_s, str)) return i;
			}
		}
		return -1;
	}



	/**
	 * 2つの日付の時間差をミリ秒単位で取得,date1<date2=正の数
	 * @param date1
	 * @param date2
	 * @return date2 - date1 のミリ秒
	 */
	public static int diffMilliSecond(Date date1, Date date2){
		// If either date is null the result is 0, the same as equal dates. The long difference is
		// cast to int, so only gaps within about ±24.8 days (2^31 ms) come out correctly; larger
		// gaps wrap.
		if(date1 == null) return 0;
		if(date2 == null) return 0;

		long ms1 = date1.getTime();
		long ms2 = date2.getTime();
		int diffTime = (int) (ms2 - ms1);
		return diffTime;
	}

    /**
     * Whole seconds since the epoch; the millisecond part is dropped by integer division.
     */
    public static long UnixTime() {
        return System.currentTimeMillis()/1000L;
    }

    /**
     * Language tags sent with requests; nameKey builds map keys from them, and
     * localizedStringFromMap looks up translations by them.
     */
    public static String LANGID_JP = "ja-JP";
    public static String LANGID_EN = "en-US";
    public static String LANGID_KO = "ko-KR";
    public static String LANGID_ZN_CN = "zh-Hans-CN";
    public static String LANGID_ZN_HK = "zh-Hant-HK";
    public static String LANGID_TH = "th-TH";
    public static String LANGID_YOMI = "ja-YOMIGANA";
    
    /**
     * The build flags are tested in a fixed order, and the first true one wins, so a build with
     * JAOnly set always gets ja-JP.
     */
    public static String getRequestLanguageId() {
        if(JDSBuildConfig.isEnableJAOnly()) {
            return getRequestLanguageIdJAOnly();
        }
        if(JDSBuildConfig.isEnableJAENOnly()) {
            return getRequestLanguageIdJAENOnly();
        }
        if(JDSBuildConfig.isEnableJAENCNOnly()) {
            return getRequestLanguageIdJAENCNOnly();
        }
        return getRequestLanguageIdDefault();
    }


    /**
     * Maps the device language: ja, ko and zh have tags, and th has one only when the TH build
     * flag is set; anything else, or an empty language, falls back to en-US. For zh, country CN
     * gives simplified Chinese, and any other country, e.g. TW, gives zh-Hant-HK.
     */
    private static String getRequestLanguageIdDefault() {
        final String CurrentLang = Locale.getDefault().getLanguage();

        if(CurrentLang == null)  return LANGID_EN;
        if(CurrentLang.isEmpty()) return LANGID_EN;

        if(CurrentLang.equalsIgnoreCase("ja"))  return LANGID_JP;
        if(CurrentLang.equalsIgnoreCase("ko"))  return LANGID_KO;
        if(CurrentLang.equalsIgnoreCase("zh")) {
            if(Locale.getDefault().getCountry().equalsIgnoreCase("CN")) {
                return LANGID_ZN_CN;
            } else {
                return LANGID_ZN_HK;
            }
        }

	    if (JDSBuildConfig.isEnableTH()) {
		    if (CurrentLang.equalsIgnoreCase("th")) {
		        return LANGID_TH;
		    }
	    }
        return LANGID_EN;
    }

    private static String getRequestLanguageIdJAOnly() {
        return LANGID_JP;
    }

    /**
     * Only Japanese and English are offered: ja gives ja-JP, and every other language gives en-US.
     */
    private static String getRequestLanguageIdJAENOnly() {
        final String CurrentLang = Locale.getDefault().getLanguage();

        if(CurrentLang == null)  return LANGID_EN;
        if(CurrentLang.isEmpty()) return LANGID_EN;

        if(CurrentLang.equalsIgnoreCase("ja"))  return LANGID_JP;
        return LANGID_EN;
    }

    /**
     * Like the default selector, but without Korean or Thai; those languages fall through to
     * en-US.
     */
    private static String getRequestLanguageIdJAENCNOnly() {
        final String CurrentLang = Locale.getDefault().getLanguage();

        if(CurrentLang == null)  return LANGID_EN;
        if(CurrentLang.isEmpty()) return LANGID_EN;

        if(CurrentLang.equalsIgnoreCase("ja"))  return LANGID_JP;
        if(CurrentLang.equalsIgnoreCase("zh")) {
            if(Locale.getDefault().getCountry().equalsIgnoreCase("CN")) {
                return LANGID_ZN_CN;
            } else {
                return LANGID_ZN_HK;
            }
        }

        return LANGID_EN;
    }

    /**
     * True whenever the resolved request language is ja-JP, which includes every JAOnly build
     * regardless of device locale.
     */
    public static boolean isRequestLanguageIDJP() { return StringUtil.isEqual(getRequestLanguageId(), LANGID_JP); }

    /**
     * Returns the bare ISO language code such as "ja", not one of the LANGID_* tags.
     */
    public static String getCurrentLanguageID() {
        Locale locale = Locale.getDefault();
        if (locale == null)
            return "";

        String languageCode = locale.getLanguage();
        if (languageCode == null)
            return languageCode;

        return languageCode;
    }

    /**
     * Starts from the full list. Each later flag replaces the list entirely, so where flags
     * overlap JAENCNOnly decides here, while in getRequestLanguageId JAOnly is checked first.
     */
    public static List<String> LangIDs() {
        ArrayList<String> listIds = new ArrayList<String>() {
            {
                add(LANGID_JP);
                add(LANGID_EN);
                add(LANGID_KO);
                add(LANGID_ZN_CN);
                add(LANGID_ZN_HK);
            }
        };
        if(JDSBuildConfig.isEnableTH()) {
            listIds.add(LANGID_TH);
        }
        if(JDSBuildConfig.isEnableJAOnly()) {
            listIds = new ArrayList<String>() {{
                add(LANGID_JP);
            }};
        }
        if(JDSBuildConfig.isEnableJAENOnly()) {
            listIds = new ArrayList<String>() {{
                add(LANGID_JP);
                add(LANGID_EN);
            }};
        }
        if(JDSBuildConfig.isEnableJAENCNOnly()) {
            listIds = new ArrayList<String>() {{
                add(LANGID_JP);
                add(LANGID_EN);
                add(LANGID_ZN_CN);
                add(LANGID_ZN_HK);
            }};
        }

        return listIds;
    }

    /**
     * e.g. "ja-JP" gives "name_ja-JP".
     */
    public static String nameKey(String languageId) {
        return "name_"+languageId;
    }
    /**
     * Fallback chain: ja returns the ja value even if null; en returns en, else ja; any other id
     * returns its own value, else en, else ja. Example: ko-KR with only en and ja entries returns
     * the en text. ja and en are matched ignoring case, but other ids are looked up exactly as
     * given.
     */
    public static String localizedStringFromMap(HashMap<String, String> converter, String languageId) {
        if(converter == null) return "";

        if(StringUtil.isEqualIgnoreCase(languageId, LANGID_JP)) {
            return converter.get(LANGID_JP);
        } else if(StringUtil.isEqualIgnoreCase(languageId, LANGID_EN)) {
            String _s = converter.get(LANGID_EN);
            if (!StringUtil.isEmpty(_s)) {
                return _s;
            } else {
                return converter.get(LANGID_JP);
            }
        } else {
            String languageString = converter.get(languageId);
            if (!StringUtil.isEmpty(languageString)) {
                return languageString;
            } else {
                languageString = converter.get(LANGID_EN);
                if (!StringUtil.isEmpty(languageString)){
                    return languageString;
                } else {
                    return converter.get(LANGID_JP);
                }
            }
        }
    }

    // Column Type 1: year, 2: month, 5: day
    public static void setDatePickerVisibility(DatePicker dp, int columnType, int visibility) {

        if(dp == null) return;
        int resId = -1;
        // These codes equal Calendar.YEAR (1), Calendar.MONTH (2) and Calendar.DAY_OF_MONTH (5).
        // Each selects the internal android id of that column's spinner, found through the system
        // resources.
        switch(columnType) {
            case 1: // Year
                resId = Resources.getSystem().getIdentifier("year", "id", "android");
                break;
            case 2: // Month
                resId = Resources.getSystem().getIdentifier("month", "id", "android");
                break;
            case 5: // Day
                resId = Resources.getSystem().getIdentifier("day", "id", "android");
                break;
        }
        // getIdentifier returns 0, not -1, for a missing id, and an unknown columnType leaves -1.
        // With 0, or a picker without that column, findViewById returns null and the method
        // returns without changing anything.
        if(resId < 0) return;
        final View v = dp.findViewById(resId);
        if(v == null) return;
        v.setVisibility(visibility);
    }

    /**
     * Calendar.MONTH and DatePicker months are both zero-based, so the value passes through
     * unchanged.
     */
    public static void setCalenderToDatePicker(Calendar calenderTarget, DatePicker datepicker) {
        if(datepicker==null) return;
        datepicker.updateDate(calenderTarget.get(Calendar.YEAR), calenderTarget.get(Calendar.MONTH), calenderTarget.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A null picker is only logged. HOUR_OF_DAY (0–23) is what setCurrentHour expects, whatever
     * the picker's 12/24-hour display.
     */
    public static void setCalenderToTimePicker(Calendar calenderTarget, TimePicker timepicker) {
        if(timepicker==null) {
            LogManager.i("null");
            return;
        }

        int hour = calenderTarget.get(Calendar.HOUR_OF_DAY);
        int minute = calenderTarget.get(Calendar.MINUTE);
        timepicker.setCurrentHour(hour);
        timepicker.setCurrentMinute(minute);
    }

    /**
     * Starts from the current instant, so the hour, minute, second and millisecond of the result
     * are those of now. A null picker returns now unchanged.
     */
    public static Calendar convertDatePickerToCalendar(DatePicker datepicker) {
        Calendar cal = Calendar.getInstance();
        if(datepicker==null) return cal;

        int year = datepicker.getYear();
        int month = datepicker.getMonth();
        int day = datepicker.getDayOfMonth();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);

        return cal;
    }

    /**
     * The date part and seconds come from the current instant; only hour and minute are taken from
     * the picker.
     */
    public static Calendar convertTimePickerToCalendar(TimePicker timepicker) {
        Calendar cal = Calendar.getInstance();
        if(timepicker==null) return cal;

        int hour = timepicker.getCurrentHour();
        int minute = timepicker.getCurrentMinute();

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        return cal;
    }

    /**
     * Both pickers are required; if either is null the result is simply now. Seconds and
     * milliseconds keep the current instant's values.
     */
    public static Calendar convertPickerToCalendar(DatePicker datepicker, TimePicker timepicker) {
        Calendar cal = Calendar.getInstance();
        if(datepicker==null) return cal;
        if(timepicker==null) return cal;

        int year = datepicker.getYear();
        int month = datepicker.getMonth();
        int day = datepicker.getDayOfMonth();

        int hour = timepicker.getCurrentHour();
        int minute = timepicker.getCurrentMinute();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        return cal;
    }

    /**
     * Unlike setCalenderToDatePicker, init also registers the change listener along with the date.
     */
    public static void initDatePicker(DatePicker datepicker, Calendar cal, DatePicker.OnDateChangedListener listener) {
        if(datepicker==null) return;
        datepicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), listener);
    }

    /**
     * Works on a clone, so reference is not changed. Calendar.add carries over month and year
     * ends; one day after the last day of a month lands on the 1st at 00:00:01.000.
     */
    public static Calendar getCalendarAddDay(Calendar reference, int add) {
        Calendar cal = (Calendar)reference.clone();
        cal.add(Calendar.DATE, add);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public enum DayType {
        Weekday,
        Saturday,
        Sunday,
        Holiday,
    }

    /**
     * The holiday check runs first, so a holiday falling on a Sunday is Holiday. A null or empty
     * name means no holiday, and a ParseException is logged and falls through to the weekday test,
     * where 1 is SUNDAY and 7 is SATURDAY.
     */
    public static DayType getDayType(Calendar _cal) {
        try {
            String holidayName = KtHoliday.getHolidayName(_cal);
            if(holidayName!=null) {
                if(holidayName.length()>0) {
                    return DayType.Holiday;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(_cal.get(Calendar.DAY_OF_WEEK)==1) return DayType.Sunday;
        if(_cal.get(Calendar.DAY_OF_WEEK)==7) return DayType.Saturday;
        return DayType.Weekday;
    }

    /**
     * Searches forward one day at a time, starting with _cal itself: asking for Saturday from a
     * Wednesday steps Thu, Fri, Sat and returns Saturday. If no match is found within the step
     * limit, an unchanged copy of _cal is returned, and the caller's Calendar is never modified.
     */
    public static Calendar getNearDayFromDayType(DayType type, Calendar _cal) {
        Calendar calOrg = (Calendar)_cal.clone();
        Calendar cal = (Calendar)_cal.clone();

        int safeCnt = 0;

        while(getDayType(cal)!=type) {
            safeCnt++;
            if(safeCnt>366) {
                LogManager.e("!!! safeCnt > 365 !!!");
                return calOrg;
            }
            cal.add(Calendar.DATE, 1);
        }
        return cal;
    }

    /**
     * Today minus R.integer.timetable_enable_range days, at 00:00:01; a null context returns now
     * without the offset.
     */
    public static Calendar getEnableRangeCalendarMin(Context context) {
        if(context==null) return Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -context.getResources().getInteger(R.integer.timetable_enable_range));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Upper bound of selectable dates, always at 23:59:00 on its day.
     */
    public static Calendar getEnableRangeCalendarMax(Context context) {
        if(context==null) return Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        int range = context.getResources().getInteger(R.integer.timetable_enable_range);

        // For NagoyaKotsu with a loaded SearchPossibleDate, a nonzero year fixes an exact day (the
        // stored month is 1-based, so 3 becomes index 2). Otherwise the bound is today plus limit
        // - 1 days, so limit 1 means today.
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu &&
           SearchPossibleDateLoader.SearchPossibleDate != null) {
            if(SearchPossibleDateLoader.SearchPossibleDate.get("year") != 0) {
                cal.set(Calendar.YEAR, SearchPossibleDateLoader.SearchPossibleDate.get("year"));
                cal.set(Calendar.MONTH, SearchPossibleDateLoader.SearchPossibleDate.get("month") - 1);
                cal.set(Calendar.DAY_OF_MONTH, SearchPossibleDateLoader.SearchPossibleDate.get("day"));
            } else {
                cal.add(Calendar.DATE, SearchPossibleDateLoader.SearchPossibleDate.get("limit") - 1);
            }
        } else {
            cal.add(Calendar.DATE, range);
        }

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * The plain walking label is returned unless the taxi feature is enabled, the walk lasts at
     * least the configured minutes and taxiMinutes is positive. Minutes truncate, so 29 min 59 s
     * counts as 29. With a threshold of 30, a 35-minute walk and taxiMinutes 8, the result is the
     * label, a newline, and the taxi text with "%1" replaced by 8.
     */
    public static String getWalkString(Context context, Date d1, Date d2, int taxiMinutes) {
        if(!JDSBuildConfig.isEnableTaxiByLongDistanceWalk()) return context.getString(R.string.common_walking_route);

        final int minutes = Math.abs(CommonUtil.diffMilliSecond(d1, d2)) / 1000/60;
        if(minutes<JDSAppConfigManager.getInstance().Data().mTaxiByLongDistanceWalkMinute) {
            return context.getString(R.string.common_walking_route);
        }
        if(taxiMinutes<=0) return context.getString(R.string.common_walking_route);

        String taxi = context.getString(R.string.norikae_use_taxi_time).replace("%1", String.valueOf(taxiMinutes));

        return context.getString(R.string.common_walking_route) + "\n" + taxi;
    }

    /**
     * A null context, or a TimeType outside the four cases, yields the empty string.
     */
    public static String getTimeTypeString(Context context, TimeType timetype) {
        if(context==null) return "";
        String time="";
        switch(timetype) {
            case DEPARTING:
                time = context.getString(R.string.common_timetype_departing);
                break;
            case ARRIVING:
                time = context.getString(R.string.common_timetype_arriving);
                break;
            case FIRST:
                time = context.getString(R.string.common_timetype_first);
                break;
            case LAST:
                time = context.getString(R.string.common_timetype_last);
                break;
        }
        return time;
    }

    /**
     * Slot 0 is padding because DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); Wednesday, 4, picks
     * common_short_wed.
     */
    public static String getWeekdayString(Context context, Calendar cal) {
        if(context==null) return "";
        int weekNum = cal.get(Calendar.DAY_OF_WEEK);
        String[] weekday = new String[] { "",
                context.getString(R.string.common_short_sun),
                context.getString(R.string.common_short_mon),
                context.getString(R.string.common_short_tue),
                context.getString(R.string.common_short_wed),
                context.getString(R.string.common_short_thu),
                context.getString(R.string.common_short_fri),
                context.getString(R.string.common_short_sat) };
        return weekday[weekNum];
    }

    /**
     * Same as the six-argument form with nowTimeString false.
     */
    public static Object getCalenderToString(Context context, Calendar cal, TimeType timeType, boolean labelTitle, boolean useSpanned) {
        return getCalenderToString(context, cal, timeType, labelTitle, useSpanned, false);
    }
    /**
     * Returns a SpannableStringBuilder when useSpanned is true and a String otherwise, so callers
     * receive Object. Japanese output is decided by getRequestLanguageId, not by the device locale
     * directly.
     */
    public static Object getCalenderToString(Context context, Calendar cal, TimeType timetype, boolean labelTitle, boolean useSpanned, boolean nowTimeString) {
        if(context==null) return "";
        String time="";
        if(labelTitle) time = getTimeTypeString(context, timetype);

        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String weekday = getWeekdayString(context, cal);

        String langid = CommonUtil.getRequestLanguageId();

        //////////////////////////
        // 英語
        String timeStringEn = (new SimpleDateFormat("dd,MMM", Locale.ENGLISH)).format(cal.getTime());
        String timetableStringEn = (new SimpleDateFormat("HH:mm", Locale.ENGLISH)).format(cal.getTime());


        // In the spanned form the label and the unit characters 月, 日, 時, 分 and the weekday with
        // its parentheses are shrunk to 75%, while the numbers stay full size. Hour 9 and minute 5
        // give 9時05分, because minutes are zero-padded.
        if(useSpanned) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            float size_d = 0.75f;

            if(time.length()>0) {
                builder.append(time);
                builder.setSpan(new RelativeSizeSpan(size_d), 0, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            builder.append(" ");
            if(langid.equals(LANGID_JP)) {
                builder.append(Integer.toString(month));
                int a = builder.toString().length();
                builder.append("月");
                builder.setSpan(new RelativeSizeSpan(size_d), a, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(Integer.toString(day));
                a = builder.toString().length();
                builder.append("日");
                builder.setSpan(new RelativeSizeSpan(size_d), a, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                a = builder.toString().length();
                builder.append("(");
                builder.setSpan(new RelativeSizeSpan(size_d), a, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                a = builder.toString().length();
                builder.append(weekday);
                builder.setSpan(new RelativeSizeSpan(size_d), a, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                a = builder.toString().length();
                builder.append(")");
                builder.setSpan(new RelativeSizeSpan(size_d), a, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.append(timeStringEn);
            }

            // nowTimeString puts the common_nowtime text where the clock time would go, and in
            // this branch it applies to every TimeType.
            if(nowTimeString) {
                builder.append(" ");
                builder.append(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_nowtime));
            } else {
                // FIRST and LAST show only the date; a clock time is added only for departing or
                // arriving searches.
                if(timetype == TimeType.DEPARTING || timetype == TimeType.ARRIVING) {
                    builder.append(" ");
                    if(langid.equals(LANGID_JP)) {
                        builder.append(Integer.toString(hour));
                        int a = builder.toString().length();
                        builder.append("時");
                        builder.setSpan(new RelativeSizeSpan(size_d), a, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(String.format("%1$02d", minute));
                        a = builder.toString().length();
                        builder.append("分");
                        builder.setSpan(new RelativeSizeSpan(size_d), a, builder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.append(timetableStringEn);
                    }
                }
            }
            return builder;
        } else {
            // The plain form puts two spaces after the label. Unlike the spanned English form,
            // English output here includes the weekday in parentheses, and nowTimeString has an
            // effect only for departing or arriving.
            if(timetype == TimeType.DEPARTING || timetype == TimeType.ARRIVING) {
                if(langid.equals(LANGID_JP)) {
                    if (nowTimeString) {
                        return time + "  " + month + "月" + day + "日(" + weekday + ") " + JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_nowtime);
                    } else {
                        return time + "  " + month + "月" + day + "日(" + weekday + ") " + hour + "時" + String.format("%1$02d", minute) + "分";
                    }
                }
                else {
                    if (nowTimeString) {
                        return time + "  " + timeStringEn + ("(" + weekday + ") ") + JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_nowtime);
                    } else {
                        return time + "  " + timeStringEn + ("(" + weekday + ") ") + timetableStringEn;
                    }
                }
            } else {
                if(langid.equals(LANGID_JP)) {
                    return time + "  " + month + "月" + day + "日(" + weekday + ")";
                } else {
                    return time + "  " + timeStringEn + "(" + weekday + ")";
                }
            }
        }
    }


    /**
     * Kobe-family builds use a substring test instead. Otherwise a station qualifies when its name
     * ends with "(agency)" for any configured agency, e.g. agency X matches "Foo(X)", and an empty
     * agency list lets every station through.
     */
    public static boolean isTimetableEnableWithStationName(Context context, String stationName) {
        if(JDSBuildConfig.isKindOfKobe()) {
            return isTimetableEnableWithStationNameKamomen(stationName);
        }


        String[] agencys = context.getResources().getStringArray(R.array.timetable_enable_agencys);
        if(agencys==null) return true;
        if(agencys.length==0) return true;
        for(String a : agencys) {
            if(stationName.endsWith("("+a+")")) return true;
        }
        return false;
    }

    /**
     * A station qualifies when the fixed text appears anywhere in its name.
     */
    public static boolean isTimetableEnableWithStationNameKamomen(String stationName) {
        String[] searches = {"神戸市営"};
        if(searches.length==0) return true;
        for(String s : searches) {
            if(stationName.indexOf(s)>=0) return true;
        }
        return false;
    }

    /**
     * Three build targets never offer timetables, and icon code 4 is excluded. The departure
     * station name is tested first, and only when it fails, and the icon code is 1–3, is the
     * platform name tested against the same agency rule.
     */
    public static boolean isTimetableEnableWithLine(Context context, Route route) {
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) return false;
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HyogoEKenmin) return false;
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.HimejiCity) return false;
        if(route==null) return false;
        if(route.getIconCode() == 4) return false;
        if(route.getFromEkiName() == null) return false;
        if(route.getFromEkiName().length()==0) return false;

        boolean inEki = isTimetableEnableWithStationName(context, route.getFromEkiName());
        boolean inPlatform = false;

        if(!inEki && (route.getIconCode() == 1 || route.getIconCode() == 2 || route.getIconCode() == 3)) {
            inPlatform = isTimetableEnableWithStationName(context, route.getFromPlatform());
        }

        return inEki || inPlatform;
    }

	/**
	 * Only Kobe-family builds can flag a route as recommended; every other build returns false.
	 */
	public static boolean isOsusume(Context context, int index, List<NorikaeDetailData> list) {
		if(JDSBuildConfig.isKindOfKobe()) {
			return isOsusumeKamomen(context, index, list);
		}
		return false;
	}

	/**
	 * Only the first result, index 0, can be recommended. It is as soon as any leg passes: icon 5
	 * legs are judged by the unlocalized departure station, and icon 1–3 legs by their platform
	 * name.
	 */
	public static boolean isOsusumeKamomen(Context context, int index, List<NorikaeDetailData> list) {
		if(index!=0) return false;

		for(NorikaeDetailData r : list) {
			if(r.iconFlag == 5 && isTimetableEnableWithStationName(context, r.ekiDepNoLocalize)) return true;
			if((r.iconFlag == 1 || r.iconFlag == 2 || r.iconFlag == 3)
					&& isTimetableEnableWithStationName(context, r.fromPlatform)) return true;
		}
		return false;
	}

    public static boolean isOsusume(Context context, int index, JDSNorikaeRouteResult result) {

        if(JDSBuildConfig.isKindOfKobe()) {
            return isOsusumeKamomen(context, index, result);
        }
        return false;
    }
    /**
     * Same rule as the list version, applied to the Route legs of NorikaePath; a missing result,
     * path or empty route list gives false.
     */
    public static boolean isOsusumeKamomen(Context context, int index, JDSNorikaeRouteResult result) {

        if(index!=0) return false;
        if(result==null) return false;

        if(result.NorikaePath==null) return false;
        if(result.NorikaePath.getRoutes()==null) return false;
        if(result.NorikaePath.getRoutes().size()==0) return false;

        for(Route r : result.NorikaePath.getRoutes()) {
            if(r.getIconCode() == 5 && isTimetableEnableWithStationName(context, r.getFromEkiName())) return true;
            if((r.getIconCode() == 1 || r.getIconCode() == 2 || r.getIconCode() == 3)
                    && isTimetableEnableWithStationName(context, r.getFromPlatform())) return true;
        }
        return false;
    }

    public enum State {
        None, // stop
        Ready, // waiting next call
        Processing, // during the processing
        Complete, // finish
        
    }

    public enum VisibleState {
        Visible,
        Invisible,
        FadeIn,
        FadeOut,
    }

    /**
     * resolveRefs true follows resource references to the final value; getFloat reads the stored
     * data as a float, so the resource should be a float-typed value.
     */
    public static float getResourceFloat(Context context, int resId) {
        TypedValue outValue = new TypedValue();
        context.getResources().getValue(resId, outValue, true);
        return outValue.getFloat();
    }


    /**
     * A null activity counts as destroyed, so callers can use one test before touching UI.
     */
    public static boolean ActivityIsDestroyed(Activity a) {
        if(a==null) return true;
        return a.isDestroyed();
    }

    public static void updateListViewHeight(ListView list, BaseAdapter adapter) {
        updateListViewHeight(list, adapter, 0);
    }

    /**
     * Measures every row the adapter produces and sets that total as the list's fixed height. Call
     * it after layout: before that, getWidth() is 0, and rows are measured against zero width.
     */
    public static void updateListViewHeight(ListView list, BaseAdapter adapter, int addHeight) {
        int height = 0;
        // ListViewの幅からWidthMeasureSpecを生成
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.AT_MOST);
        // Adapterのアイテムの個数分ループ
        for (int i = 0; i < adapter.getCount(); i++) {
            // アイテムのViewを取得
            View item = adapter.getView(i, null, list);
            // アイテムのViewからHeightMeasureSpecを生成
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // アイテムの高さを計測
            item.measure(widthMeasureSpec, heightMeasureSpec);
            // アイテムの高さを加算
            height += item.getMeasuredHeight();
        }
        // ListViewのLayoutParamを取得しheightにアイテムの合計値を設定
        final ViewGroup.LayoutParams params = list.getLayoutParams();
        // Dividers sit between rows, hence count − 1: three 100 px rows, divider 2 and addHeight
        // 10 give 300 + 10 + 4 = 314. With no rows the divider term is minus one divider height.
        params.height = height + addHeight + (list.getDividerHeight() * (adapter.getCount() - 1));
        list.setLayoutParams(params);
        // ListViewを再描画
        list.requestLayout();
    }


    /**
     * The string behind prefId is both the preference key and the SharedPreferences key; 0 means
     * no preference and does nothing.
     */
    public static void ListPreferenceInit(PreferenceFragment prefFragment, int prefId, boolean updateSummary)
    {
        if( prefId == 0 ) return;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(prefFragment.getActivity());
        ListPreference pref = (ListPreference)prefFragment.findPreference(prefFragment.getString(prefId));

        if(updateSummary) {
	        String defaultValue = "";
	        
	        // An unset value reads as "", findIndexOfValue returns -1, and clampInt lifts it to 0,
	        // so the summary shows the first entry.
	        int defaultPosition = clampInt(pref.findIndexOfValue(sp.getString(prefFragment.getString(prefId), defaultValue)), 0, pref.getEntries().length - 1);
	        pref.setSummary(pref.getEntries()[defaultPosition]);
        }
        // The listener turns the new value into its entry label for the summary and returns true
        // so the change is saved.
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (newValue == null) return false;

                final ListPreference lp = (ListPreference) preference;
	            int position = lp.findIndexOfValue(((String)newValue));
                preference.setSummary(lp.getEntries()[position]);
                return true;
            }
        });
    }

    /**
     * The summary shows the stored text as it is, or is blank when nothing is stored, and it is
     * updated as the text changes.
     */
    public static void EditTextPreferenceInit(PreferenceFragment prefFragment, int prefId)
    {
        if( prefId == 0 ) return;

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(prefFragment.getActivity());
        final EditTextPreference pref = (EditTextPreference)prefFragment.findPreference(prefFragment.getString(prefId));
        pref.setSummary(sp.getString(prefFragment.getString(prefId),""));
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {

                if (newValue == null) return false;
                final EditTextPreference lp = (EditTextPreference) preference;
                lp.setSummary((String) newValue);
                return true;
            }
        });
    }

    /**
     * Returns the builder without showing it, so the caller adds buttons and calls show().
     */
    public static AlertDialog.Builder AlertDialogBuilder(Context context, boolean cancelable, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }

    /**
     * Compares fully qualified class names of the services the system reports as running and stops
     * at the first match; Integer.MAX_VALUE as the limit asks for all of them.
     */
    public static boolean isStartedService(Context context, String strClassName) {
        boolean bResult = false;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceInfo.service.getClassName().equals(strClassName)) {
                bResult = true;
                break;
            }
        }

        return bResult;
    }

    /**
     * null is returned both for a null intent and for a missing key.
     */
    public static Serializable IntentGetSerializable(Intent intent, String key) {
        if(intent==null) return null;


        return intent.getSerializableExtra(key);
    }

    /**
     * A non-empty URL from AppSetting overrides the one in resources.
     */
    public static String currentHourWeatherEki(Context context) {
        String defaultUrl = context.getString(R.string.url_hour_weather_eki);
        AppSetting setting = new AppSetting(context);

        String url = setting.PriorityHourWeatherEki();
        if(!StringUtil.isEmpty(url)) defaultUrl = url;
        return defaultUrl;

    }

    /**
     * Exact, case-sensitive names AREA1 to AREA15 map to their images; anything else, including
     * null, gives 0, the same as INVALID_RESID.
     */
    public static int AreaImageIDFromString(String area) {
        if(StringUtil.isEqual(area, "AREA1")) return R.drawable.area1;
        if(StringUtil.isEqual(area, "AREA2")) return R.drawable.area2;
        if(StringUtil.isEqual(area, "AREA3")) return R.drawable.area3;
        if(StringUtil.isEqual(area, "AREA4")) return R.drawable.area4;
        if(StringUtil.isEqual(area, "AREA5")) return R.drawable.area5;
        if(StringUtil.isEqual(area, "AREA6")) return R.drawable.area6;
        if(StringUtil.isEqual(area, "AREA7")) return R.drawable.area7;
        if(StringUtil.isEqual(area, "AREA8")) return R.drawable.area8;
        if(StringUtil.isEqual(area, "AREA9")) return R.drawable.area9;
        if(StringUtil.isEqual(area, "AREA10")) return R.drawable.area10;
        if(StringUtil.isEqual(area, "AREA11")) return R.drawable.area11;
        if(StringUtil.isEqual(area, "AREA12")) return R.drawable.area12;
        if(StringUtil.isEqual(area, "AREA13")) return R.drawable.area13;
        if(StringUtil.isEqual(area, "AREA14")) return R.drawable.area14;
        if(StringUtil.isEqual(area, "AREA15")) return R.drawable.area15;
        
        return 0;
    }


    /**
     * Produces the lowercase hex digest, two digits per byte, 32 characters in all. Text is
     * encoded with the platform default charset. Masking with 0xFF turns a negative byte such as
     * -1 into 255, printed "ff". The empty string is returned if MD5 is unavailable.
     */
    static public String MD5(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

	/**
	 * Both ids name string resources that hold color text for Color.parseColor; unparsable text
	 * makes parseColor throw IllegalArgumentException.
	 */
	public static StateListDrawable SimpleStateDrawableList(Context context, int backColorStateNormal, int backColorStatePressed) {
		String colorNormal = context.getString(backColorStateNormal);
		String colorPressed = context.getString(backColorStatePressed);

		return SimpleStateDrawableList(colorNormal, colorPressed);
	}
	public static StateListDrawable SimpleStateDrawableList(String colorNormal, String colorPressed) {

		ColorDrawable dw_normal = new ColorDrawable(Color.parseColor(colorNormal));
		ColorDrawable dw_pressed = new ColorDrawable(Color.parseColor(colorPressed));

		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, in the order added. Together
		// the three sets cover every pressed and selected combination: idle shows normal, while
		// pressed or selected shows the pressed color.
		sld.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_selected }, dw_normal);
		sld.addState(new int[] { android.R.attr.state_pressed }, dw_pressed);
		sld.addState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_selected }, dw_pressed);
		return sld;
	}

	public static StateListDrawable SimpleStateDrawableList(GradientDrawable drawableNormal, GradientDrawable drawablePressed) {

		// Same state order as the color version, but the given drawables are used as they are,
		// without copying.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_selected }, drawableNormal);
		sld.addState(new int[] { android.R.attr.state_pressed }, drawablePressed);
		sld.addState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_selected }, drawablePressed);
		return sld;
	}
}
