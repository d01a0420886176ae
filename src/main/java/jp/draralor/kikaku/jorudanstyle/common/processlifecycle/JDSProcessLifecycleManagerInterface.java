package jp.draralor.kikaku.jorudanstyle.common.processlifecycle;

/**
 * プロセス（アプリ）全体のライフサイクル管理（インターフェース）.
 */
public interface JDSProcessLifecycleManagerInterface
{

    /**
     * Callback Process Stop.
     */
    void JDSProcessLifecycleManagerOnStop();
}
