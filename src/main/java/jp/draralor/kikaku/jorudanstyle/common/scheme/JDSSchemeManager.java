/*
 * Turns an incoming launch intent into an explicit intent for NorikaeTouchActivity when its data
 * URI uses the "norikae" scheme, and returns null when there is nothing to route. getIntent runs
 * its checks in order, and only a matching scheme reaches getSchemeIntentNorikae, which rebuilds
 * the extras under fixed keys.
 */
package jp.draralor.kikaku.jorudanstyle.common.scheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;

public class JDSSchemeManager {

    private static final JDSSchemeManager ourInstance = new JDSSchemeManager();

    public static JDSSchemeManager getInstance() {
        return ourInstance;
    }

    private JDSSchemeManager() {
    }

    public static final String SCHEME_NAME_NORIKAE = "norikae";

    /**
     * Returns null for a null activity or intent, when ConfirmKiyaku() is false, when there is no
     * data URI, or when the scheme is anything other than SCHEME_NAME_NORIKAE; a caller can treat
     * null as "no redirect". The settings check comes before the URI is read, so nothing is routed
     * until it passes.
     */
    public static Intent getIntent(Activity activity, final Intent intent) {
        if(activity == null) return null;
        if(intent == null) return null;

        AppSetting appSetting = new AppSetting(activity);
        if(appSetting.ConfirmKiyaku() == false) {
            return null;
        }

        Uri uri = intent.getData();
        if(uri == null) return null;

        LogManager.d(String.format("scheme[%s]", uri.getScheme()));
        if(StringUtil.isEqual(uri.getScheme(), SCHEME_NAME_NORIKAE) == true) {
            return getSchemeIntentNorikae(activity, intent);
        }

        return null;
    }

    /**
     * The route values come from the intent's extras, not from the URI's path or query. Six string
     * keys and seven integer keys are copied under the same names, so the target activity reads
     * exactly these keys, and extras under any other key are dropped.
     */
    private static Intent getSchemeIntentNorikae(Activity activity, final Intent intent) {
        Intent schemeIntent = new Intent(activity, NorikaeTouchActivity.class);
        Bundle bundle = intent.getExtras();
        // A URI launch that carries no extras yields null rather than an intent.
        if(bundle == null) return null;
        LogManager.d(bundle.toString());
        schemeIntent.putExtra("FROM_NAME", JDSBundleUtil.getString(bundle, "FROM_NAME"));
        schemeIntent.putExtra("FROM_LATLON", JDSBundleUtil.getString(bundle, "FROM_LATLON"));
        schemeIntent.putExtra("FROM_NR", JDSBundleUtil.getString(bundle, "FROM_NR"));
        schemeIntent.putExtra("TO_NAME", JDSBundleUtil.getString(bundle, "TO_NAME"));
        schemeIntent.putExtra("TO_LATLON", JDSBundleUtil.getString(bundle, "TO_LATLON"));
        schemeIntent.putExtra("TO_NR", JDSBundleUtil.getString(bundle, "TO_NR"));
        schemeIntent.putExtra("YEAR", JDSBundleUtil.getInteger(bundle, "YEAR"));
        schemeIntent.putExtra("MONTH", JDSBundleUtil.getInteger(bundle, "MONTH"));
        schemeIntent.putExtra("DAY", JDSBundleUtil.getInteger(bundle, "DAY"));
        schemeIntent.putExtra("HOUR", JDSBundleUtil.getInteger(bundle, "HOUR"));
        schemeIntent.putExtra("MIN", JDSBundleUtil.getInteger(bundle, "MIN"));
        schemeIntent.putExtra("TIME_TYPE", JDSBundleUtil.getInteger(bundle, "TIME_TYPE"));
        schemeIntent.putExtra("NORIKAE_RUN_MODE", JDSBundleUtil.getInteger(bundle, "NORIKAE_RUN_MODE"));
        return schemeIntent;
    }
}
