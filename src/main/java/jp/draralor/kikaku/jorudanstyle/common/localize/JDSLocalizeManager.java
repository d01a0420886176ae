/*
 * Singleton giving Resources for a chosen locale without changing the app's own locale, so text
 * can be read in Japanese whatever the device language is.
 */
package jp.draralor.kikaku.jorudanstyle.common.localize;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;

public class JDSLocalizeManager {


    private static final JDSLocalizeManager ourInstance = new JDSLocalizeManager();

    public static JDSLocalizeManager getInstance() {
        return ourInstance;
    }

    private JDSLocalizeManager() {

    }

    public Resources Resources(Locale locale)
    {
        // A null locale yields the application's current Resources unchanged.
        if(locale == null) {
            return JDSApplicationManager.getInstance().getApplicationContext().getResources();
        }

        Configuration config = JDSApplicationManager.getInstance().getApplicationContext().getResources().getConfiguration();
        // The configuration is copied before setLocale so the application's shared configuration
        // is not modified; a new configuration context is created on every call.
        Configuration configLoc = new Configuration(config);
        configLoc.setLocale(locale);

        Context contextLoc = JDSApplicationManager.getInstance().getApplicationContext().createConfigurationContext(configLoc);
        return contextLoc.getResources();
    }

    public Resources ResourcesJapan()
    {
        return Resources(LocaleJapan());
    }

    private Locale LocaleJapan()
    {
        return Locale.JAPAN;
    }
}
