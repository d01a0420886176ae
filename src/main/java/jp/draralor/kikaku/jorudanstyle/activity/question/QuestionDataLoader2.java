/*
 * Checks the survey state for one connection type, using the device UUID instead of a user id. The
 * type's check URL gets an optional language parameter and the uuid, and is then fetched. The call
 * reports true only when the body reads null, ignoring case.
 */
package jp.draralor.kikaku.jorudanstyle.activity.question;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * アンケートデータ読み取りクラス
 */
public class QuestionDataLoader2 {

    public boolean load(JDSQuestionUtil.Type nType) {

        String url = JDSQuestionUtil.URLMapCheck().get(nType);

        // 言語IDの設定
        String langId = CommonUtil.getRequestLanguageId();
        if (!(CommonUtil.LANGID_JP.equals(langId))) {
            url += "&language_id=" + langId;
        }

        // UUID
        String uuid = (new AppSetting(JDSApplicationManager.getInstance().getApplicationContext())).UUID();
        // No request is sent without a stored UUID.
        if (StringUtil.isEmpty(uuid)) {
            LogManager.e("UUID is empty.");
            return false;
        }

        // UUIDを設定
        url += "&uuid=" + uuid;

        LogManager.d("[URL]" + url);

        // A body of NULL or null gives true; any other text, such as a JSON object, gives false.
        String serverResponse = JDSNetworkUtil.getStringFromURL(url);

        // レスポンスが「null」という文字列と等価かどうかを比較
        return StringUtil.isEqualIgnoreCase(serverResponse, "null");
    }

}
