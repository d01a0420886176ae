/*
 * Holds one app-wide list of callbacks and relays process lifecycle events to them once this
 * object is registered as an observer of a Lifecycle. Callers add and remove
 * JDSProcessLifecycleManagerInterface implementations through the single instance. Of the six
 * annotated handlers, only the ON_STOP one forwards anything: it calls each registered callback in
 * the order it was added.
 */
package jp.draralor.kikaku.jorudanstyle.common.processlifecycle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;

/**
 * プロセス（アプリ）全体のライフサイクル管理.
 */
public class JDSProcessLifecycleManager implements LifecycleObserver
{

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same observer list.
     */
    private static final JDSProcessLifecycleManager ourInstance = new JDSProcessLifecycleManager();
    private ArrayList<JDSProcessLifecycleManagerInterface> mObserverArray;

    /**
     * getInstance.
     *
     * @return JDSProcessLifecycleManager
     */
    public static JDSProcessLifecycleManager getInstance()
    {
        return ourInstance;
    }

    private JDSProcessLifecycleManager()
    {

        ObserverInit();
    }

    private void ObserverInit()
    {
        mObserverArray = new ArrayList<JDSProcessLifecycleManagerInterface>();
    }

    /**
     * ProcessLifecycleの監視したい時に呼び出しする.
     */
    public void ObserverAdd(JDSProcessLifecycleManagerInterface jdsplmi)
    {

        // Duplicates are kept, so an object added twice is called twice on each stop.
        mObserverArray.add(jdsplmi);
    }

    /**
     * Observeをremoveする.
     */
    public void ObserverRemove(JDSProcessLifecycleManagerInterface jdsplmi)
    {
        // Removes only the first matching entry by equals, so a callback added twice needs two
        // removals; removing one that was never added does nothing.
        mObserverArray.remove(jdsplmi);
    }

    /**
     * ProcessLifecycle.ON_CREATEの通知.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void ProcessLifecycleOnCreate()
    {
    }

    /**
     * ProcessLifecycle.ON_DESTROYの通知.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void ProcessLifecycleOnDestroy()
    {
    }

    /**
     * ProcessLifecycle.ON_PAUSEの通知.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void ProcessLifecycleOnPause()
    {
    }

    /**
     * ProcessLifecycle.ON_RESUMEの通知.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void ProcessLifecycleOnResume()
    {
    }

    /**
     * ProcessLifecycle.ON_STARTの通知.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void ProcessLifecycleOnStart()
    {
    }




    /**
     * ProcessLifecycle.ON_STOPの通知.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void ProcessLifecycleOnStop()
    {
        // Callbacks run in registration order on whatever thread dispatches the lifecycle event.
        for(JDSProcessLifecycleManagerInterface jdsplmi : mObserverArray)
        {
            jdsplmi.JDSProcessLifecycleManagerOnStop();
        }
    }
}
