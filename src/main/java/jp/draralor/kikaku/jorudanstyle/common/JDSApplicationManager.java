package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;

/**
 * Applicationコンテキスト保持マネージャー
 */
public class JDSApplicationManager {

	// シングルトン
	private static final JDSApplicationManager ourInstance = new JDSApplicationManager();
	/**
	 * Created when the class loads, so getInstance never returns null. Its context stays null
	 * until init.
	 */
	public static JDSApplicationManager getInstance() {
		return ourInstance;
	}

	private JDSApplicationManager() {}

	private Context mApplicationContext;

	/**
	 * 初期化 (Application.onCreate から最初に呼ばれる)
	 *
	 * Each call replaces the stored context.
	 *
	 * @param application Application
	 */
	public void init(android.app.Application application) {

		LogManager.d("");

		Context context = application.getApplicationContext();
		// Falls back to the Application itself, so the stored context is never null after init.
		mApplicationContext = (context != null) ? context : application;
	}

	/**
	 * Applicationコンテキスト取得
	 *
	 * @return Context (init 前は null)
	 */
	public Context getApplicationContext() {
		return mApplicationContext;
	}
}
