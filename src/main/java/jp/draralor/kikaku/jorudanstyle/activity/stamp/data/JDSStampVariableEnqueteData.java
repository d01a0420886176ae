/*
 * Describes one question of the variable questionnaire, built from a JSON object by create, which
 * returns null whenever the object fails validation. A question is either a list question, whose
 * displayed choices in mSelect pair by index with the values in mSelectForSend, or a text question
 * whose answer is limited to mLimit characters. The copy constructor makes new choice lists, so
 * changing a copy's lists leaves the source's lists untouched.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.data;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.json.JSONObject;

/**
 * 可変アンケートの設問データ
 */
public class JDSStampVariableEnqueteData {
    public enum Type {
        List, // リスト型
        Text, // テキスト型
        Unknown,
    }

    public String mTitle; // 設問文
    public Type mType; // 設問タイプ
    public String mID; // 設問ID
    public ArrayList<String> mSelect; // 選択肢
    /**
     * Always the same length as mSelect; index i holds the value sent for the choice shown at
     * index i of mSelect.
     */
    public ArrayList<String> mSelectForSend; // 選択肢（登録時に送付する値）
    public int mLimit; // 制限文字数

    public JDSStampVariableEnqueteData() {
        mSelect = new ArrayList<>();
        mSelectForSend = new ArrayList<>();
    }

    /**
     * A null source leaves every field at its default, including null choice lists.
     */
    public JDSStampVariableEnqueteData(JDSStampVariableEnqueteData enquete) {
        if (enquete == null) {
            return;
        }

        mTitle = enquete.mTitle;
        mType = enquete.mType;
        mID = enquete.mID;
        mSelect = new ArrayList<>(enquete.mSelect);
        mSelectForSend = new ArrayList<>(enquete.mSelectForSend);
        mLimit = enquete.mLimit;
    }

    public void log() {
        LogManager.d("TITLE:" + mTitle);
        LogManager.d("TYPE:" + mType);
        LogManager.d("ID:" + mID);
        for (int i = 0; i < mSelect.size(); i++) {
            LogManager.d("SELECT " + i + ":" + mSelect.get(i));
        }
        for (int i = 0; i < mSelectForSend.size(); i++) {
            LogManager.d("SELECT_SEND " + i + ":" + mSelectForSend.get(i));
        }
        LogManager.d("LIMIT:" + mLimit);
    }

    /**
     * Returns null for a null object, a TYPE other than LIST or TEXT, or an empty TITLE or ID. It
     * also returns null for a list question missing SELECT or SELECT_SEND or whose two arrays
     * differ in length, and for a text question whose LIMIT reads as 0. The Unknown type is never
     * assigned here.
     */
    public static JDSStampVariableEnqueteData create(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        JDSStampVariableEnqueteData enquete = new JDSStampVariableEnqueteData();

        // 設問タイプ
        String type = JSONUtil.getString(obj, "TYPE");
        if (StringUtil.isEqual(type, "LIST")) {
            enquete.mType = JDSStampVariableEnqueteData.Type.List;
        } else if (StringUtil.isEqual(type, "TEXT")) {
            enquete.mType = JDSStampVariableEnqueteData.Type.Text;
        } else {
            return null;
        }

        // タイトル
        enquete.mTitle = JSONUtil.getString(obj, "TITLE");
        if (StringUtil.isEmpty(enquete.mTitle)) {
            return null;
        }

        // ID
        enquete.mID = JSONUtil.getString(obj, "ID");
        if (StringUtil.isEmpty(enquete.mID)) {
            return null;
        }

        // 選択肢
        if (enquete.mType == Type.List) {
            String[] select = JSONUtil.getStringArray(obj, "SELECT");
            String[] select_send = JSONUtil.getStringArray(obj, "SELECT_SEND");
            if (select == null) {
                return null;
            }
            if (select_send == null) {
                return null;
            }
            if (select.length != select_send.length) {
                return null;
            }

            // Copies both arrays index by index so that each shown choice stays aligned with its
            // send value.
            for (int i = 0; i < select.length; i++) {
                enquete.mSelect.add(select[i]);
                enquete.mSelectForSend.add(select_send[i]);
            }
        } else if (enquete.mType == Type.Text) {
            int length = JSONUtil.getInt(obj, "LIMIT");
            if (length == 0) {
                return null;
            }
            enquete.mLimit = length;
        }

        return enquete;
    }
}
