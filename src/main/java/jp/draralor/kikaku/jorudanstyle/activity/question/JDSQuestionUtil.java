/*
 * Supplies the survey's check and view URLs for each connection type, read from string resources.
 * Each call reads the resources again and builds a new map, with every value passed through
 * StringNoNull before it is stored.
 */
package jp.draralor.kikaku.jorudanstyle.activity.question;

import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

// TOP画面アンケート関係
public class JDSQuestionUtil {

	// タイプ
	public enum Type {
		/**
		 * Ordinals are used as the integer TYPE extra read by QuestionActivity: 0 is Default, 1 is
		 * WiFi.
		 */
		Default,	// 通常
		WiFi,		// WiFi
	}

	// URL CHECK
	public static HashMap<Type, String> URLMapCheck() {
		HashMap<Type, String> mCheckURL = new HashMap<Type, String>() {{
			put(Type.Default, StringUtil.StringNoNull(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_question_check)));
			put(Type.WiFi, StringUtil.StringNoNull(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_question_check_wifi)));
		}};
		return mCheckURL;
	}

	// URL VIEW
	public static HashMap<Type, String> URLMapView() {
		HashMap<Type, String> mViewURL = new HashMap<Type, String>() {{
			put(Type.Default, StringUtil.StringNoNull(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_question_view)));
			put(Type.WiFi, StringUtil.StringNoNull(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_question_view_wifi)));
		}};
		return mViewURL;
	}

}
