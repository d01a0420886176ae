/*
 * Holds the app's current build target and answers per-target feature questions about it. init
 * turns a target-name string into a BuildTarget constant and stores it in the static BUILD_TARGET
 * field, which most flag methods read on each call; until init runs, or when the string matches no
 * known name, the field holds General. Most flag methods return true only for the targets they
 * list. A few return false only for the targets they list and true for every other target.
 * buildTargeEnumToString and buildTargeStringToEnum share one name table, so a string is accepted
 * only if the switch maps some constant to exactly that string.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;

/**
 * Every member is static and the class keeps no instance state; BUILD_TARGET is the only field
 * whose value can change at run time.
 */
public class JDSBuildConfig {
    /**
     * Shared limit kept for callers; no method in this class reads it.
     */
    public static final int NETWORK_RETRY_MAX = 3;
    /**
     * Shared value kept for callers; no method in this class reads it, so its unit is fixed
     * wherever it is used.
     */
    public static final int NETWORK_TIMEOUT = 15000;
    /**
     * Public and non-final, so any code can overwrite it, and init is the path that derives it
     * from a name string. It starts as General, and General appears in no list below. So before
     * init, each allow-list flag is false and each deny-list flag is true.
     */
    public static BuildTarget BUILD_TARGET = BuildTarget.General;

    /**
     * Each constant needs a case in buildTargeEnumToString. Without one it maps to "UNKNOWN", and
     * buildTargeStringToEnum can then never select it, so init could not choose that target.
     */
    public enum BuildTarget
    {
        /**
         * Default value of BUILD_TARGET and the result of buildTargeStringToEnum for any string
         * that matches no name.
         */
        General,
        Kamomen,
        Yamaman,
        Ikube,
        Hakodate,
        AomoriCity,
        NagoyaKotsu,
        Nanae,
        Okaden,
        Tsugaru,
        KOBENoritsugi,
        Kishiwada,
        Akita,
        Yamashina,
        Nagano,
        Shiga,
        Sonae,
        KawaneHoncho,
        ArukumachiKyoto,
        MorinoKyoto,
        HyogoEKenmin,
        HimejiCity,
        EKG,
        Takacho,
        TransKOBE,
        MinatoRugby,
        Gunma,
        KTP,
        KTPforCN,
        KUC,
        YukariPass,
        WMG2021,
        KyotoUnivResearch,
        KOBEKankyo,
        TokyuBunkamura,
        HakoneTozanBus
    }

    /**
     * Precondition: build_target is non-null, because the lookup calls equals on it. Example:
     * init("NAGOYA-KOTSU") stores NagoyaKotsu, while init("NagoyaKotsu") matches no name and
     * stores General. Call it before any flag is read, since the flags read BUILD_TARGET afresh on
     * every call.
     */
    public static void init(String build_target) {
        BUILD_TARGET = JDSBuildConfig.buildTargeStringToEnum(build_target);
    } // init

    /**
     * Reads the build_target string resource and does not consult BUILD_TARGET, so it reports the
     * resource text whatever init was given. A null context returns an empty string instead of
     * reaching getString.
     */
    public static String getBuildTargetName(Context context) {
        if (context == null) return "";
        return context.getString(R.string.build_target);
    }

    /**
     * Maps each constant to its external name, and buildTargeStringToEnum reuses this table in
     * reverse. Most names are the constant in upper case. NAGOYA-KOTSU and KYOTOUNIV-RESEARCH add
     * a hyphen. Takacho, KTPforCN and YukariPass keep mixed case. Input must therefore match these
     * strings exactly. A null argument throws NullPointerException at the switch.
     */
    public static String buildTargeEnumToString(BuildTarget build_target) {
        // Returned only for a constant that has no case below; at present every one of the 36
        // constants has a case.
        String ret = "UNKNOWN";
        switch (build_target) {
            case General:
                ret = "GENERAL";
                break;
            case Kamomen:
                ret = "KAMOMEN";
                break;
            case Yamaman:
                ret = "YAMAMAN";
                break;
            case Ikube:
                ret = "IKUBE";
                break;
            case Hakodate:
                ret = "HAKODATE";
                break;
            case AomoriCity:
                ret = "AOMORICITY";
                break;
            case NagoyaKotsu:
                // Hyphenated, unlike the constant, so "NAGOYAKOTSU" does not match and falls back
                // to General.
                ret = "NAGOYA-KOTSU";
                break;
            case Nanae:
                ret = "NANAE";
                break;
            case Okaden:
                ret = "OKADEN";
                break;
            case Tsugaru:
                ret = "TSUGARU";
                break;
            case KOBENoritsugi:
                ret = "KOBENORITSUGI";
                break;
            case Kishiwada:
                ret = "KISHIWADA";
                break;
            case Akita:
                ret = "AKITA";
                break;
            case Yamashina:
                ret = "YAMASHINA";
                break;
            case Nagano:
                ret = "NAGANO";
                break;
            case Shiga:
                ret ="SHIGA";
                break;
            case Sonae:
                ret = "SONAE";
                break;
            case KawaneHoncho:
                ret = "KAWANEHONCHO";
                break;
            case ArukumachiKyoto:
                ret = "ARUKUMACHIKYOTO";
                break;
            case MorinoKyoto:
                ret = "MORINOKYOTO";
                break;
            case HyogoEKenmin:
                ret = "HYOGOEKENMIN";
                break;
            case HimejiCity:
                ret = "HIMEJICITY";
                break;
            case EKG:
                ret = "EKG";
                break;
            case Takacho:
                // Mixed case, unlike most names here: "TAKACHO" matches nothing and would select
                // General.
                ret = "Takacho";
                break;
            case TransKOBE:
                ret = "TRANSKOBE";
                break;
            case MinatoRugby:
                ret = "MINATORUGBY";
                break;
            case Gunma:
                ret = "GUNMA";
                break;
            case KTP:
                ret = "KTP";
                break;
            case KTPforCN:
                // Mixed case again; the comparison is case-sensitive, so "KTPFORCN" is not
                // accepted.
                ret = "KTPforCN";
                break;
            case KUC:
                ret = "KUC";
                break;
            case YukariPass:
                ret = "YukariPass";
                break;
            case WMG2021:
                ret = "WMG2021";
                break;
            case KyotoUnivResearch:
                // Hyphenated like NAGOYA-KOTSU; the string without the hyphen selects General.
                ret = "KYOTOUNIV-RESEARCH";
                break;
            case KOBEKankyo:
                ret = "KOBEKANKYO";
                break;
            case TokyuBunkamura:
                ret = "TOKYUBUNKAMURA";
                break;
            case HakoneTozanBus:
                ret = "HAKONETOZANBUS";
                break;
        }
        return ret;
    }

    /**
     * Scans every constant and compares the argument, case-sensitively, with each constant's name
     * from buildTargeEnumToString. The loop does not stop at a match, but no two names are equal,
     * so at most one constant can match. A string that matches nothing yields General. A null
     * argument throws NullPointerException on the first equals call.
     */
    public static BuildTarget buildTargeStringToEnum(String build_target) {
        // Kept when no name matches, so an unknown string silently becomes General rather than
        // failing.
        BuildTarget ret = BuildTarget.General;
        BuildTarget[] values = BuildTarget.values();
        for (BuildTarget val : values) {
            if (build_target.equals(buildTargeEnumToString(val))) {
                ret = val;
            }
        }
        return ret;
    }


    /////////////////////////
    // TH利用
    /////////////////////////
    public static boolean isEnableTH() {
        // Allow-list of ten targets; all others get false. Each line tests one value for equality,
        // so the lines exclude one another and their order never changes the result. The same
        // holds for every list method below, so lines can be added or moved without changing the
        // other targets.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTP) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTPforCN) return true;
        return false;
    }
    // 日本語のみ
    public static boolean isEnableJAOnly() {
        // Seven targets get true. This set, Shiga in isEnableJAENOnly and the empty set of
        // isEnableJAENCNOnly share no target. So at most one of the three language flags is true
        // for any build, and General gets false from all three.
        if (BUILD_TARGET == BuildTarget.Yamashina) return true;
        if (BUILD_TARGET == BuildTarget.KawaneHoncho) return true;
        if (BUILD_TARGET == BuildTarget.KyotoUnivResearch) return true;
        if (BUILD_TARGET == BuildTarget.MinatoRugby) return true;
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        if (BUILD_TARGET == BuildTarget.TokyuBunkamura) return true;
        if (BUILD_TARGET == BuildTarget.HakoneTozanBus) return true;
        return false;
    }
    // 日本語、英語のみ
    public static boolean isEnableJAENOnly() {
        // Shiga is the only target that gets true.
        if (BUILD_TARGET == BuildTarget.Shiga) return true;
        return false;
    }
    // 日本語、英語、中国語のみ
    public static boolean isEnableJAENCNOnly() {
        // Constant false for every target; BUILD_TARGET is not read, so no build reports this
        // language set.
        return false;
    }
    public static boolean isEnableWeekWeather() {
        // Eight targets get true. The two week-weather flags below are separate lists and do not
        // consult this one. HyogoEKenmin, for example, gets false here but true from
        // isEnableWeekWeatherMixedRain, while Nagano gets true from all three.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.AomoriCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Tsugaru) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kishiwada) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Hakodate) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nanae) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }
    public static boolean isEnableWeekWeatherStation() {
        // Only Nagano gets true, and Nagano is also true in isEnableWeekWeather.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }
    public static boolean isEnableWeekWeatherMixedRain() {
        // Five targets get true, the same five as isEnableNorikaeUserLocationReal,
        // isEnableNorikaeMarkerAll and isEnableLinkData. HimejiCity, EKG and Takacho are true here
        // but false in isEnableWeekWeather.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }
    public static boolean isEnableWeatherMini() {
        // Only Nagano gets true. The result equals isEnableWeekWeatherStation, but the two are
        // separate lists, so editing one leaves the other unchanged.
        if (BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }

    public static boolean isEnableRouteDetail2() {
        // Deny-list: only Yamaman, KyotoUnivResearch and NagoyaKotsu get false. Every other
        // target, General included, gets true, so a newly added constant gets this feature unless
        // it is listed here.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamaman) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KyotoUnivResearch) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return false;
        return true;
    }
    public static boolean isEnableRouteDetailNoteFooter() {
        // Deny-list of six targets, counting NagoyaKotsu below the blank line. Every other target,
        // General included, gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTP) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTPforCN) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KUC) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.WMG2021) return false;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return false;
        return true;
    }
    public static boolean isEnableWalkRouteEnd() {
        // Allow-list of eighteen targets. YukariPass is named but answers false, and unlisted
        // targets such as General, Yamaman and Ikube also get false.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kamomen) return true;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBENoritsugi) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Okaden) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTP) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KUC) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.WMG2021) return true;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (BUILD_TARGET == BuildTarget.Shiga) return true;
        return false;
    }
    public static boolean isEnableBicycleRouteEnd() {
        // Four targets get true, and each of them is also true in isEnableWalkRouteEnd.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (BUILD_TARGET == BuildTarget.Shiga) return true;
        return false;
    }

    // 特殊データ利用
    public static boolean isEnableSpecialData() {
        // Deny-list: only HimejiCity and HyogoEKenmin get false. EKG and Takacho share most other
        // lists with those two, yet they get true here, as do all other targets.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return false;
        return true;
    }

    /////////////////////////
    // 経路探索にOpenStreetMaps利用
    /////////////////////////
    public static boolean isEnableOSMRoute() {
        // The broadest allow-list in the class: 32 of the 36 targets get true. General, Yamaman
        // and KyotoUnivResearch are not named, and YukariPass is named with false, so those four
        // get false.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nanae) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Sonae) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KawaneHoncho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.ArukumachiKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MinatoRugby) return true;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Hakodate) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.AomoriCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Tsugaru) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Okaden) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Shiga) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kishiwada) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kamomen) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBENoritsugi) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return true;
        if (BUILD_TARGET == BuildTarget.KTP) return true;
        if (BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        if (BUILD_TARGET == BuildTarget.TokyuBunkamura) return true;
        if (BUILD_TARGET == BuildTarget.HakoneTozanBus) return true;
        return false;
    }

    public static boolean isEnableTaxiByLongDistanceWalk() {
        // Seven targets get true. Worked case: for HimejiCity this flag, isEnableOSMRoute and
        // isEnableOSMRouteCar2Taxi are true while isEnableOSMRouteWalkLimit is false. For Nagano
        // all four are true. For Ikube this flag is true but isEnableOSMRouteCar2Taxi is false.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (BUILD_TARGET == BuildTarget.Gunma) return true;
        return false;
    }

    public static boolean isEnableOSMRouteCar2Taxi() {
        // Six targets get true: the isEnableTaxiByLongDistanceWalk set without Ikube. Every one of
        // them is also true in isEnableOSMRoute.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (BUILD_TARGET == BuildTarget.Gunma) return true;
        return false;
    }

    public static boolean isEnableOSMRouteWalkLimit() {
        // Deny-list: six targets get false and all others get true. That includes targets for
        // which isEnableOSMRoute is false, such as General and Yamaman, so a true result here does
        // not by itself mean OSM routing is on.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KawaneHoncho) return false;

        return true;
    }

    /////////////////////////
    // タクシー運賃リンク
    /////////////////////////
    public static boolean isEnableTaxiFareLink() {
        // Only Nagano gets true, written as one comparison instead of an if-chain.
        return (BUILD_TARGET == BuildTarget.Nagano);
    }

    public static boolean isEnableRouteCompanyLink() {
        // Six targets get true. YukariPass is named but answers false, the same result any
        // unlisted target such as General gets.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;
        if (BUILD_TARGET == BuildTarget.KTP) return true;
        if (BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }

    //////////////////////
    // 乗換案内遷移ビルド
    //////////////////////
    public static boolean isEnableNorikaeAnnaiLinkKeiroDIV() {
        // Six targets get true: the same set as isEnableOSMRouteCar2Taxi, kept as a separate list,
        // so a change to one does not carry over to the other.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return true;
        if (BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }
    //////////////////////
    // 所要時間から到着時刻を計算する機能
    //////////////////////
    public static boolean isEnableNorikaeAnnaiLinkEstimateTimeFromDuration()
    {
        // Twenty-one targets get true. YukariPass is named with false, and unlisted targets such
        // as NagoyaKotsu, Shiga and General fall through to false. Blank lines group the entries
        // but have no effect on the result.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kamomen) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Hakodate) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.AomoriCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Tsugaru) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBENoritsugi) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.ArukumachiKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return true;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KUC) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.WMG2021) return true;
        if (BUILD_TARGET == BuildTarget.KTP) return true;
        if (BUILD_TARGET == BuildTarget.KTPforCN) return true;

        return false;
    }
    //////////////////////
    // 乗換案内特殊 リアルタイムユーザ位置機能利用
    //////////////////////
    public static boolean isEnableNorikaeUserLocationReal() {
        // Five targets get true. isEnableNorikaeMarkerAll below has the same five in the same
        // order, but it is a separate list.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }
    //////////////////////
    // 乗換案内特殊 全マーカー表示対応 利用
    //////////////////////
    public static boolean isEnableNorikaeMarkerAll() {
        // Same five targets as isEnableNorikaeUserLocationReal; a target enabled for one should be
        // added to both if both features are meant to follow it.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }

    public static boolean isEnablePhoneNumber() {
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Hakodate) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }

    public static boolean isEnableTopNorikae() {
        // Three targets get true. For all three, isEnableMySpot2 is false.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBENoritsugi) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;
        if (BUILD_TARGET == BuildTarget.Shiga) return true;
        return false;
    }

    public static boolean isEnableTimetableDirection2() {
        // Deny-list: eight targets get false. Every other target, General included, gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kamomen) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamaman) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Hakodate) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nanae) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Okaden) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBENoritsugi) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kishiwada) return false;
        return true;
    }

    //////////////////////
    // SuggestServiceApi利用
    //////////////////////
    public static boolean isEnableSuggestServiceAPI() {
        // Eighteen targets get true, and YukariPass is named with false. HimejiCity, which shares
        // many lists with HyogoEKenmin, EKG and Takacho, is not listed here and gets false.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.ArukumachiKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MinatoRugby) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTP) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;

        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        if (BUILD_TARGET == BuildTarget.TokyuBunkamura) return true;
        if (BUILD_TARGET == BuildTarget.HakoneTozanBus) return true;
        
        return false;
    }

    //////////////////////
    // マイスポ2実装ビルド
    //////////////////////
    public static boolean isEnableMySpot2() {
        // Deny-list: sixteen targets get false. The rest get true, among them General,
        // HakoneTozanBus and Nagano.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamaman) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Shiga) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBENoritsugi) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KawaneHoncho) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTP) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTPforCN) return false;
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return false;
        if (BUILD_TARGET == BuildTarget.TokyuBunkamura) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return false;
        return true;
    }

    //////////////////////
    // オンライン地図描画に自社スタイルサーバを利用
    //////////////////////
    public static boolean isEnableOriginalOnlineMapTile() {
        // Fourteen targets get true. NagoyaKotsu is also the only target of
        // isEnableOriginalOnlineMapTileForXML, so with the current lists the XML flag is true only
        // where this one is true as well.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KawaneHoncho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.ArukumachiKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MinatoRugby) return true;
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        if (BUILD_TARGET == BuildTarget.TokyuBunkamura) return true;
        if (BUILD_TARGET == BuildTarget.HakoneTozanBus) return true;
        if (BUILD_TARGET == BuildTarget.Nagano) return true;
        if (BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;

        return false;
    }

    //////////////////////
    //  オンライン地図描画に自社スタイルサーバのXMLデータを利用
    //////////////////////
    public static boolean isEnableOriginalOnlineMapTileForXML() {
        // Only NagoyaKotsu gets true, and it is also true in isEnableOriginalOnlineMapTile.
        if (BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;

        return false;
    }

    //////////////////////////////////////////
    // ルート地図画面で試験運用中の地図機能表示対応
    //////////////////////////////////////////
    public static boolean isEnableMapFuncButtonOnRouteMap() {
        // Only Ikube gets true. isEnableRouteSearchSubJapanese, isEnableRouteSearchTimeChange,
        // isEnableQuestionNorikae and isEnableTopCharaExternalLinkMultiLang are also Ikube-only,
        // each as its own list.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        return false;
    }
    // uriのschemeを変更するAPP
    public static boolean isEnableSchemeNorikae() {
        // Only Akita gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        return false;
    }
    public static boolean isEnableNorikaeBusLocationLink() {
        // Only KOBENoritsugi gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBENoritsugi) return true;
        return false;
    }
    /////////////////////////
    // ランドマーク地図
    /////////////////////////
    public static boolean isEnableLandmarkMap() {
        // Sixteen targets get true, and YukariPass is named with false. KOBEKankyo, the only
        // target of isEnableMapInfo2, is in this list too.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KawaneHoncho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTP) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;

        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        return false;
    }

    public static boolean isEnableMapInfo2() {
        // Only KOBEKankyo gets true, and it is also true in isEnableLandmarkMap.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        return false;
    }
    // 経路検索のHTTPメソッド判別を行うビルド
    public static boolean isEnableRouteSearchHTTPMethodGet() {
        // Twenty-five targets get true. YukariPass is named with false. Unlisted targets, among
        // them General, Shiga and TokyuBunkamura, also get false.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nanae) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.ArukumachiKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kamomen) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Hakodate) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.AomoriCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Tsugaru) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBENoritsugi) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTP) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;

        if (BUILD_TARGET == BuildTarget.HakoneTozanBus) return true;
        return false;
    }

    // 経路検索Sub行に日本語表記を行うビルド
    public static boolean isEnableRouteSearchSubJapanese() {
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        return false;
    }

    // 経路検索で日付時刻変更機能を追加したビルド
    public static boolean isEnableRouteSearchTimeChange() {
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        return false;
    }

    // 経路詳細に乗車バスの乗り場情報を表示させる
    public static boolean isEnableRouteDetailBusPlatform() {
        // Only NagoyaKotsu gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;
        return false;
    }

    // マーカーに画像を利用する対応
    public static boolean isEnableImageMarkerLNDTYPE10() {
        // Only Nagano gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }
    // 複数カテゴリ選択カテゴリ取得リンク
    public static boolean isEnableLandmarkMultiCategory() {
        // Only Yamashina gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;
        return false;
    }
    // マスター指定カテゴリ・エリア設定
    public static boolean isEnableLandmarkSpecifiedCategoryAndArea() {
        // Only Nagano gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }
    // イベント機能 エリア設定
    public static boolean isEnableEventArea() {
        // Only Tsugaru gets true. Tsugaru is not in isEnableEventSelectArea, so the two event-area
        // flags never share a target as listed.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Tsugaru) return true;
        return false;
    }
    // イベント機能 エリア選択
    public static boolean isEnableEventSelectArea() {
        // Seven targets get true, all of them different from isEnableEventArea's single target.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }
    //////////////////////////
    // 神戸系ビルドかどうか
    //////////////////////////
    public static boolean isKindOfKobe() {
        // Only Kamomen and KOBENoritsugi get true. TransKOBE and KOBEKankyo are not listed and get
        // false.
        if (BUILD_TARGET == BuildTarget.Kamomen) return true;
        if (BUILD_TARGET == BuildTarget.KOBENoritsugi) return true;
        return false;
    }

    public static boolean isKindOfNagoyaKotsu() {
        // Only NagoyaKotsu gets true. The result is the same as comparing BUILD_TARGET with
        // NagoyaKotsu directly.
        if (BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;
        return false;
    }

    //////////////////////////
    // GoogleAnalytics利用
    //////////////////////////
    public static boolean isEnableGoogleAnalytics() {
        // Only Yamaman gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamaman) return true;
        return false;
    }

    //////////////////////////
    //ユーザ行動ログ収集機能
    //////////////////////////
    public static boolean isEnableGPSLog() {
        // Twenty-three targets get true, and YukariPass is named with false. KyotoUnivResearch is
        // included here even though it is excluded from several deny-lists in this class.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nanae) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Shiga) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KawaneHoncho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.ArukumachiKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MinatoRugby) return true;
        if (BUILD_TARGET == BuildTarget.Akita) return true;
        if (BUILD_TARGET == BuildTarget.Gunma) return true;
        if (BUILD_TARGET == BuildTarget.KTP) return true;
        if (BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;
        if (BUILD_TARGET == BuildTarget.KyotoUnivResearch) return true;
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        if (BUILD_TARGET == BuildTarget.TokyuBunkamura) return true;
        if (BUILD_TARGET == BuildTarget.HakoneTozanBus) return true;
        if (BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }

    //////////////////////////
    //コンフィグ画面のGPSLOG送信のダイアログ無効機能
    //////////////////////////
    public static boolean isEnableGPSLogConfirm() {
        // Deny-list of one: only KyotoUnivResearch gets false, and isEnableGPSLog is true for it.
        // Every other target gets true, including targets for which isEnableGPSLog is false.
        if (BUILD_TARGET == BuildTarget.KyotoUnivResearch) return false;
        return true;
    }

    //////////////////////////
    // グローバルメニューの採用の有無
    //////////////////////////
    public static boolean isEnableGlobalMenu() {
        // Deny-list: eight targets get false, counting HakoneTozanBus below the blank line. Every
        // other target, General included, gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Gunma) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTP) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KTPforCN) return false;
        if (BUILD_TARGET == BuildTarget.KUC) return false;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return false;
        if (BUILD_TARGET == BuildTarget.KyotoUnivResearch) return false;

        if (BUILD_TARGET == BuildTarget.HakoneTozanBus) return false;
        return true;
    }

    // グローバルメニューのテキスト表示の有無
    public static boolean isEnableGlobalMenuWithText() {
        // Deny-list: nine targets get false. It does not consult isEnableGlobalMenu:
        // HakoneTozanBus, for example, gets false there and true here, while Kamomen gets true
        // there and false here.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kamomen) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamaman) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Hakodate) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.AomoriCity) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.NagoyaKotsu) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nanae) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Okaden) return false;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Tsugaru) return false;

        return true;
    }

    //////////////////////////
    // 読み仮名交通案内機能
    //////////////////////////
    public static boolean isYomiganaInI18n() {
        // Three targets get true. Akita and Nagano are also true in isEnableDynamicCode and
        // isEnableDynamicAppConfig, while Kishiwada is true only in isEnableDynamicCode of those
        // two.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kishiwada) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        return false;
    }

    ////////////////////////////
    // 旧よくあるご質問Topビルド
    ////////////////////////////
    public static boolean isEnableQuestionTopLegacy() {
        // Seven targets get true, and YukariPass is named with false. None of the seven is in
        // isEnableQuestionTop, so with the current lists the two question-top flags are never both
        // true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;
        return false;
    }

    ////////////////////////////
    // 0行目がFAQ指定のビルド
    ////////////////////////////
    public static boolean isEnableQuestionTop() {
        // Three targets get true, all outside isEnableQuestionTopLegacy.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        return false;
    }

    ////////////////////////////
    // よくあるご質問Q:乗換案内を表示させる
    ////////////////////////////
    public static boolean isEnableQuestionNorikae() {
        // Only Ikube gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        return false;
    }

    ////////////////////////////
    // DynamicAppConfigを利用する対応ビルド
    ////////////////////////////
    public static boolean isEnableDynamicAppConfig() {
        // Twenty-three targets get true, and YukariPass is named with false. HimejiCity, though
        // grouped with HyogoEKenmin, EKG and Takacho elsewhere, is not listed and gets false.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Tsugaru) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (BUILD_TARGET == BuildTarget.Shiga) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Sonae) return true;
        if (BUILD_TARGET == BuildTarget.KawaneHoncho) return true;
        if (BUILD_TARGET == BuildTarget.ArukumachiKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MinatoRugby) return true;
        if (BUILD_TARGET == BuildTarget.Gunma) return true;
        if (BUILD_TARGET == BuildTarget.KTP) return true;
        if (BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        if (BUILD_TARGET == BuildTarget.TokyuBunkamura) return true;
        if (BUILD_TARGET == BuildTarget.HakoneTozanBus) return true;
        if (BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;
        return false;
    }

    ////////////////////////////
    // コード体系を使った利用を行うビルド
    ////////////////////////////
    public static boolean isEnableDynamicCode() {
        // Twenty-two targets get true. The list overlaps isEnableDynamicAppConfig but differs from
        // it. Yamashina, Nanae, Kishiwada and HimejiCity appear only here. Tsugaru, Shiga,
        // ArukumachiKyoto, HakoneTozanBus and NagoyaKotsu appear only in isEnableDynamicAppConfig.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nagano) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nanae) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kishiwada) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Sonae) return true;
        if (BUILD_TARGET == BuildTarget.KawaneHoncho) return true;
        if (BUILD_TARGET == BuildTarget.MorinoKyoto) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.EKG) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Takacho) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.TransKOBE) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.MinatoRugby) return true;
        if (BUILD_TARGET == BuildTarget.Gunma) return true;
        if (BUILD_TARGET == BuildTarget.KTP) return true;
        if (BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return false;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        if (BUILD_TARGET == BuildTarget.TokyuBunkamura) return true;

        return false;
    }

    ///////////
    // Top2機能
    ///////////
    public static boolean isEnableTop2() {
        // Only Yamashina gets true. isEnableStepSensor and isEnablePushNews are also
        // Yamashina-only.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;
        return false;
    }

    ///////////
    // 歩数センサ利用
    ///////////
    public static boolean isEnableStepSensor() {
        // Only Yamashina gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;
        return false;
    }

    ///////////
    // 北向きコンパス表示
    ///////////
    public static boolean isEnableNorthCompass() {
        // Two targets get true: Kamomen and Yamashina.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kamomen) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;
        return false;
    }

    // バックグランドでの位置情報取得を利用しないアプリ
    public static boolean notAccessBackgroundLocation() {
        // Inverted sense: true means the target is one that does not access background location.
        // Five targets get true. All others, General included, get false.
        if (BUILD_TARGET == BuildTarget.NagoyaKotsu) return true;
        if (BUILD_TARGET == BuildTarget.Sonae) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (BUILD_TARGET == BuildTarget.KOBENoritsugi) return true;

        return false;
    }

    public static boolean isEnableInfoPlace() {
        // Only Yamaman gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamaman) return true;
        return false;
    }

    // 公式の行先地図対応APP
    public static boolean isEnableLinkData() {
        // Five targets get true, the same five as isEnableNorikaeUserLocationReal and
        // isEnableNorikaeMarkerAll, kept as a separate list.
        if (BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (BUILD_TARGET == BuildTarget.EKG) return true;
        if (BUILD_TARGET == BuildTarget.Takacho) return true;
        if (BUILD_TARGET == BuildTarget.Nagano) return true;

        return false;
    }

    // プッシュ通知履歴を参照する機能
    public static boolean isEnablePushNews() {
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Yamashina) return true;
        return false;
    }

    // エリアボード利用
    public static boolean isEnableGeneralAreaChange() {
        // Six targets get true: Akita plus the five of isEnableLinkData.
        if (BUILD_TARGET == BuildTarget.Akita) return true;

        if (BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (BUILD_TARGET == BuildTarget.EKG) return true;
        if (BUILD_TARGET == BuildTarget.Takacho) return true;
        if (BUILD_TARGET == BuildTarget.Nagano) return true;

        return false;
    }

    // 共有機能（シェア機能）
    public static boolean isEnableShare() {
        // Only Kishiwada gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Kishiwada) return true;
        return false;
    }

    // 詳細経路の画像表示機能
    public static boolean isEnableDetailImageViewer() {
        // Deny-list written as a single comparison: only Sonae gets false, and every other target,
        // General included, gets true.
        return (BUILD_TARGET != BuildTarget.Sonae);
    }

    // WiFi アクセスポイントリンク
    public static boolean isEnableWiFi() {
        // Four targets get true. The blank lines group entries but do not affect the result.
        if (BUILD_TARGET == BuildTarget.Ikube) return true;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Hakodate) return true;
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Nanae) return true;

        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Akita) return true;
        return false;
    }
    //////////////
    // ログイン時のユーザ情報取得機能
    //////////////
    public static boolean isEnableLogin() {
        // Eight targets get true. KyotoUnivResearch is among them, although it is false in
        // isEnableGlobalMenu.
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;

        if (BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (BUILD_TARGET == BuildTarget.Takacho) return true;
        if (BUILD_TARGET == BuildTarget.EKG) return true;
        if (BUILD_TARGET == BuildTarget.KTP) return true;
        if (BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (BUILD_TARGET == BuildTarget.KyotoUnivResearch) return true;
        return false;
    }

    // TOP画面で宝探し機能追加
    public static boolean isEnableTreasureTOP2() {
        // Only Tsugaru gets true.
        if (JDSBuildConfig.BUILD_TARGET == BuildTarget.Tsugaru) return true;

        return false;
    }

    //////////////
    // 詳細画面に利用しているWEBサイトrevive機能
    //////////////
    public static boolean isEnableWebSiteArchive() {
        // Only Gunma gets true.
        if (BUILD_TARGET == BuildTarget.Gunma) return true;
        return false;
    }

    ////////////////
    ///　Topキャラクターブラウザ機能
    ////////////////
    public static boolean isEnableTopCharaExternalLinkMultiLang() {
        // Only Ikube gets true, written as a direct comparison.
        return JDSBuildConfig.BUILD_TARGET == BuildTarget.Ikube;
    }

    //////////////
    //  プッシュ通知（Push2API）利用
    //////////////
    public static boolean isEnablePush2() {
        // Eleven targets get true. YukariPass answers true here, whereas every other method that
        // names YukariPass returns false for it.
        if (BUILD_TARGET == BuildTarget.KOBEKankyo) return true;
        if (BUILD_TARGET == BuildTarget.HyogoEKenmin) return true;
        if (BUILD_TARGET == BuildTarget.HimejiCity) return true;
        if (BUILD_TARGET == BuildTarget.KTP) return true;
        if (BUILD_TARGET == BuildTarget.KTPforCN) return true;
        if (BUILD_TARGET == BuildTarget.EKG) return true;
        if (BUILD_TARGET == BuildTarget.Takacho) return true;
        if (BUILD_TARGET == BuildTarget.Nagano) return true;
        if (BUILD_TARGET == BuildTarget.KUC) return true;
        if (BUILD_TARGET == BuildTarget.YukariPass) return true;
        if (BUILD_TARGET == BuildTarget.WMG2021) return true;

        return false;
    }

    ///////////
    ///  ビルドタイプ
    ///////////
    public static String getBuildConfigName() {
        // Same string for every target; BUILD_TARGET is not read.
        return "RELEASE";
    }

    ///////////
    ///  DetailImageButton に利用
    ///////////
    public static boolean isEnableDetailButton2() {
        // Constant true for every target; BUILD_TARGET is not read.
        return true;
    }

    public static boolean isEnableNorikaeOuterApp() {
        // Constant false for every target; BUILD_TARGET is not read.
        return false;
    }
}
