package jp.selravo.thru.kansai;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.Application;
import jp.selravo.thru.kansai.activity.root.APPRootActivityParameterManager;

/**
 * The app's Application as each test starts it (robolectric.properties). Robolectric makes a new
 * Application per test but keeps the classes, so the app's singletons outlive a test: one that
 * ended while a manager was loading left it Processing (its main-looper callback never ran), and
 * the next screen would wait for it. A new process starts with none loading and no map request
 * waiting for the root.
 */
public class FreshProcessApplication extends Application {

    @Override
    public void onCreate() {
        // Every State field of each listed manager is set back to None, whatever its name. A
        // manager added here needs a public static getInstance().
        for (Class<?> c : new Class<?>[] {jp.draralor.kikaku.jorudanstyle.common.code.CodeManager.class,
                jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkDataManager.class,
                jp.draralor.kikaku.jorudanstyle.common.link.JDSLinkDataManager.class,
                jp.draralor.kikaku.jorudanstyle.activity.top.TopImageManager.class,
                jp.draralor.kikaku.jorudanstyle.common.website_archive.JDSWebSiteArchiveManager.class,
                jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIDataManager.class}) {
            try {
                Object manager = c.getMethod("getInstance").invoke(null);
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (f.getType() == CommonUtil.State.class) {
                        f.setAccessible(true);
                        f.set(manager, CommonUtil.State.None);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A class without getInstance() stops the test run here rather than leaving a
                // stale state.
                throw new IllegalStateException(e);
            }
        }
        // Drops what the root's parameter manager still holds, such as a waiting map request.
        APPRootActivityParameterManager.getInstance().Clear();
        // The resets come before super.onCreate(), so whatever the app starts there sees a fresh
        // state.
        super.onCreate();
    }
}
