/*
 * Holds one observer for the route-detail and map buttons, created eagerly when the class loads.
 * Construction reads a class name from the string resource class_detailbutton_observer through the
 * application context, instantiates that class by reflection and keeps it, so observer() returns
 * the same instance on every call.
 */
package jp.draralor.kikaku.jorudanstyle.common.detailbutton;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * 現在地用詳細情報ビュー用 路線図明細ボタン・マップボタン共通オブザーバークラスマネージャー
 */
public class JDSDetailButtonObserverManager {


    /**
     * Built during class initialization, so the application context must already be available from
     * JDSApplicationManager the first time this class is used.
     */
    private static final JDSDetailButtonObserverManager ourInstance = new JDSDetailButtonObserverManager();


    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public static JDSDetailButtonObserverManager getInstance() {
        return ourInstance;
    }


    private JDSDetailButtonInterface mDetailButtonObserver;


    /**
     * コンストラクタ
     */
    private JDSDetailButtonObserverManager() {
        init();
    }


    /**
     * 初期化
     */
    private void init() {

        String className = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.class_detailbutton_observer);

        // An empty resource leaves the observer null, and so does a caught instantiation failure,
        // so callers of observer() must check for null.
        if( ! StringUtil.isEmpty(className) ) {

            // クラス取得・インスタンス化
            Class<?> clazz = CommonUtil.getClassFromName(className);

            try {
                mDetailButtonObserver = (JDSDetailButtonInterface) clazz.newInstance();

            } catch (IllegalAccessException e) {
                e.printStackTrace();

            } catch (InstantiationException e) {
                e.printStackTrace();

            } catch ( NullPointerException e ) {
                e.getLocalizedMessage();
            }
        }
    }


    /**
     * オブザーバー取得
     */
    public JDSDetailButtonInterface observer() {
        return mDetailButtonObserver;
    }
}
