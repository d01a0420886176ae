/*
 * Asks the default survey check URL whether a survey applies to mUserID, which callers must set
 * before doLoad. The URL gets a language parameter unless the request language is Japanese, then
 * the user id. The response body is parsed as JSON and its status flag is returned.
 */
package jp.draralor.kikaku.jorudanstyle.activity.question;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アンケートデータ読み取りクラス
 */
public class QuestionDataLoader {
    public String mUserID;

    public boolean doLoad(Context context) {
        String url = context.getString(R.string.url_question_check);

        // 言語IDの設定
        String langId = CommonUtil.getRequestLanguageId();
        if (!(CommonUtil.LANGID_JP.equals(langId))) {
            url += "&language_id=" + langId;
        }

        // ユーザーID
        if (StringUtil.isEmpty(mUserID)) {
            LogManager.e("UserID is empty.");
            // Returns before any request is made when no user id was set.
            return false;
        }
        url += "&user_id=" + mUserID;

        LogManager.d("[URL]" + url);

        String serverResponse = JDSNetworkUtil.getStringFromURL(url);
        // No response, or a body that is not valid JSON, yields false; a body such as
        // {"status":true} returns true.
        if (serverResponse == null) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            boolean res = JSONUtil.getBool(jsonObject, "status");
            LogManager.d("res:" + res);
            return res;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
