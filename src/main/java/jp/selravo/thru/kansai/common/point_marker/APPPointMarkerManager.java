/*
 * Keeps one suggest record for each route point (Start, Pass, Goal) in a map held by a single
 * shared instance, which is created when the class loads and filled with empty records. Callers
 * read an entry with Point, replace it with PointSet, swap start and goal with PointExchange, and
 * can reach the map itself through PointMap.
 */
package jp.selravo.thru.kansai.common.point_marker;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.selravo.thru.kansai.common.APPCommonUtil;

public class APPPointMarkerManager {

    private final static APPPointMarkerManager ourInstance = new APPPointMarkerManager();

    private HashMap<APPCommonUtil.PointType, JDSSuggestAPIData> mPointMap;

    public static APPPointMarkerManager getInstance() {
        return ourInstance;
    }

    private APPPointMarkerManager() {
        init();
    }

    private void init() {
        mPointMap = new HashMap<APPCommonUtil.PointType, JDSSuggestAPIData>() {{
            put(APPCommonUtil.PointType.Start, new JDSSuggestAPIData());
            put(APPCommonUtil.PointType.Pass, new JDSSuggestAPIData());
            put(APPCommonUtil.PointType.Goal, new JDSSuggestAPIData());
        }};
    }

    public JDSSuggestAPIData Point(APPCommonUtil.PointType _type) {
        return mPointMap.get(_type);
    }

    /**
     * The key is first reset to a fresh empty record. An empty input therefore leaves that blank
     * record in place, not the object passed in, and only non-empty data is stored as given.
     */
    public void PointSet(APPCommonUtil.PointType _type, JDSSuggestAPIData _data) {
        mPointMap.remove(_type);
        mPointMap.put(_type, new JDSSuggestAPIData());
        if (_data.isEmpty()) return;
        mPointMap.put(_type, _data);
    }

    /**
     * Both values are read before either write, so the start is not lost. An empty side becomes a
     * new empty record on the other side.
     */
    public void PointExchange() {
        JDSSuggestAPIData dataStart = Point(APPCommonUtil.PointType.Start);
        JDSSuggestAPIData dataGoal = Point(APPCommonUtil.PointType.Goal);
        PointSet(APPCommonUtil.PointType.Start, dataGoal);
        PointSet(APPCommonUtil.PointType.Goal, dataStart);
    }

    /**
     * Returns the live map, so changes made by callers act on the shared instance.
     */
    public HashMap<APPCommonUtil.PointType, JDSSuggestAPIData> PointMap() {
        return mPointMap;
    }

}
