/*
 * Sets up process-wide services when the app process starts. onCreate initialises the application
 * manager, then the build configuration, then analytics and, if enabled, the general area-change
 * data. The build configuration comes before the later steps because AreaChangeInit and the
 * process-lifecycle check both read it. For one build target only, a process-wide lifecycle
 * observer is registered.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.arch.lifecycle.ProcessLifecycleOwner;

import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.processlifecycle.JDSProcessLifecycleManager;

public class Application extends android.app.Application {

    @Override

    public void onCreate() {

        super.onCreate();

        LogManager.d("");

        // Application Manager
        JDSApplicationManager.getInstance().init(this);

        // BuildConfig
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(getApplicationContext()));

        // Analytics
        JDSTrackingManager.getInstance().init();

        // 一般的エリアチェンジ
        AreaChangeInit();

        // ProcessLifecycle （現在は神戸のみ）
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBEKankyo) {
            // ProcessLifecycleOwner reports app-wide foreground and background changes to the
            // observer, and it is registered only for the KOBEKankyo target.
            ProcessLifecycleOwner _owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            _owner.getLifecycle().addObserver(JDSProcessLifecycleManager.getInstance());
        }
    }

    @Override
    public void onTerminate() {

        // Android does not call onTerminate on production devices, so this log is not a shutdown
        // hook that can be relied on.
        super.onTerminate();

        LogManager.d("");
    }

    /**
     * Does nothing unless the build configuration enables general area change. Otherwise it
     * initialises the shared manager and then loads its data with the application context.
     */
    private void AreaChangeInit() {

        if(!JDSBuildConfig.isEnableGeneralAreaChange()) {

            return;
        }

        LogManager.i("");

        JDSAreaChangeDataManager _manager = JDSAreaChangeDataManager.getInstance();
        _manager.init();
        _manager.load(getApplicationContext());
    }
}
