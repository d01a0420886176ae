/*
 * Builds stamp-service request URLs from the filter fields set through the setters, fetches the
 * stamp item list and parses each JSON item into a JDSStampAPIData. It also posts a
 * pre-registration form that yields a pre_id string and an app-registration form that sends
 * data.mPreID with the same profile fields. Which form fields are sent depends on
 * JDSBuildConfig.BUILD_TARGET, and the app form also depends on JDSStampUtil.enqueteType(). Each
 * network call returns its response string directly, so every method runs on the caller's thread.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampVariableEnqueteData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSJSONObject;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDSStampDataLoader {
    public enum CONTENTS_TYPE {
        TYPE_GROUP_HEADER,
        TYPE_CONTENTS
    }

    /**
     * Only TYPE_GROUP_HEADER changes the list query; null or TYPE_CONTENTS adds no scon_type
     * parameter.
     */
    CONTENTS_TYPE mContentsType;

    public enum SORTTYPE {
        UPDATE_DATE_SORT,
        JP_SORT,
        WGS_SORT
    }

    public String mItemId;
    public String mGroupId;
    public String mKeyword;
    /**
     * Sent as the Limit parameter of every doLoad request.
     */
    int Limit = 100;
    private SORTTYPE SortType = SORTTYPE.UPDATE_DATE_SORT;

    public JDSStampDataLoader() {
        //何もしない
    }

    public void setItemId (String item_id) {
        mItemId = item_id;
    }

    public void setGroupId (String group_id) {
        mGroupId = group_id;
    }

    public void setKeyword (String keyword) {
        mKeyword = keyword;
    }

    public void setSortType (SORTTYPE sorttype) {
        SortType = sorttype;
    }

    public void setContentsType (CONTENTS_TYPE contents_type) {
        mContentsType = contents_type;
    }

    /**
     * Returns null when there is no response or when any JSONException escapes the item loop,
     * otherwise a list that may be empty; a single item missing item_id, contents_img, item_name
     * or explanation makes the whole load return null.
     */
    public List<JDSStampAPIData> doLoad(Context context) {
        String url = context.getString(R.string.url_stamp_list);
        // Null filters are left out of the query. Values are appended as given, except the keyword, which is encoded.
        if (mItemId != null)
            url += "&item_id=" + mItemId;
        if (mGroupId != null)
            url += "&scon_group_id=" + mGroupId;
        if (mContentsType == CONTENTS_TYPE.TYPE_GROUP_HEADER)
            url += "&scon_type=" + "HEDER";
        if (mKeyword != null)
            url += "&keyword=" + JDSNetworkUtil.encodeURL(mKeyword);

        // The language_id parameter is added only for languages other than CommonUtil.LANGID_JP.
        String languageId = CommonUtil.getRequestLanguageId();
        if (!CommonUtil.LANGID_JP.equals(languageId))
            url += "&language_id=" + languageId;

        url += "&Limit=" + Limit;

        String res = JDSNetworkUtil.getStringFromURL(url);
        if (res == null)
            return null;

        try {
            List<JDSStampAPIData> data_list = new ArrayList<>();

            JSONObject json = new JSONObject(res);
            JSONArray array = json.getJSONArray("StampItemDataJSONResult");
            for (int i=0; i<array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                JDSStampAPIData data = new JDSStampAPIData();
                data.ItemId = item.getString("item_id");
                // Image URLs are read from a JDSJSONObject rebuilt from the item's serialized
                // text, while contents_img goes through hash2Url separately.
                data.setImageURLFromHashJSON(context, new JDSJSONObject(item.toString()));
                data.AttachFileUrl = data.hash2Url(context, item.getString("contents_img"));
                data.Title = item.getString("item_name");
                data.LandmarkIds = JSONUtil.getStringArray(item, "landmarks");
                data.ShopIds = JSONUtil.getStringArray(item, "shops");
                data.EventIds = JSONUtil.getStringArray(item, "events");
                data.MainText = item.getString("explanation");

                // These defaults stay for items whose id starts with SCA, and for items whose
                // explanation is not a JSON object.
                data.SettingStampNum = 999;
                data.enquets = new ArrayList<>();

                //通常のスタンプ帳/ショップデータ
                if (!data.ItemId.startsWith("SCA")) {
                    // The explanation text is read as JSON holding MESSAGE, SETTING-STAMP-NUM and
                    // ENQUETES; plain text makes new JSONObject throw first, so MainText keeps the
                    // raw text, SettingStampNum stays 999 and enquets stays empty, while a later
                    // failure keeps whatever fields were already overwritten.
                    try {
                        JSONObject mainTextJson = new JSONObject(data.MainText);
                        data.MainText = JSONUtil.getString(mainTextJson, "MESSAGE");
                        data.SettingStampNum = JSONUtil.getInt(mainTextJson, "SETTING-STAMP-NUM");
                        JSONArray arrays = JSONUtil.getArray(mainTextJson, "ENQUETES");
                        if (arrays != null) {
                            for (int index = 0; index < arrays.length(); ++index) {
                                JDSStampVariableEnqueteData enquet = JDSStampVariableEnqueteData.create(arrays.getJSONObject(index));
                                // Entries for which create returns null are dropped, so enquets
                                // can be shorter than ENQUETES.
                                if (enquet != null) {
                                    data.enquets.add(enquet);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        //解説等のフォーマットが不正なものは、テキストをそのままメッセージとして登録する
                        LogManager.e(e.toString());
                    }
                }

                data_list.add(data);
            }

            return data_list;
        } catch (JSONException e) {
            // A failure in any item discards the items already parsed, and the method falls
            // through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends pre_id and code unencoded in the query string; the response is only logged and nothing
     * is reported to the caller.
     */
    public void doStampAccess (Context context, String pre_id, String code) {
        String url = context.getString(R.string.url_stamp_access);
        url += "&pre_id=" + pre_id;
        url += "&code=" + code;
        String res = JDSNetworkUtil.getStringFromURL(url);
        if (res == null)
            return;

        LogManager.d("res: " + res);
    }

    /**
     * Returns an empty string for null data, no response, a false result or a parse failure, and
     * the pre_id otherwise.
     */
    public String doPreRegist (Context context, JDSStampSettingData data) {
        if (data == null)
            return "";

        String url = context.getString(R.string.url_stamp_preregist);

        HashMap<String, String> params = getPreRegistMap(context, data);
        LogManager.d("params : " + params.toString());

        String res = JDSNetworkUtil.postFormData(url, params);

        if (res == null) {
            return "";
        }

        String pre_id = "";
        try {
            JSONObject json = new JSONObject(res);
            boolean result = JSONUtil.getBool(json, "result");
            pre_id = JSONUtil.getString(json, "pre_id");
            // A pre_id sent together with a false result is discarded.
            if (!result) pre_id = "";
            LogManager.d("pre_id : " + pre_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pre_id;
    }

    private HashMap<String, String> getPreRegistMap(Context context, JDSStampSettingData data) {
        // The Yamaman target sends a place choice and text05 instead of the area choice.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            return getPreRegistMapYamaman(context, data);
        } else {
            return getPreRegistMapGeneral(context, data);
        }
    }

    private HashMap<String, String> getPreRegistMapGeneral(Context context, JDSStampSettingData data) {
        String[] genders = context.getResources().getStringArray(R.array.send_stamp_genders);
        // mRegistGender must be a valid index into the resource array, or this throws
        // ArrayIndexOutOfBoundsException; the same holds for mRegistArea and mRegistPlace below.
        String gender = genders[data.mRegistGender];

        String[] areas = context.getResources().getStringArray(R.array.send_stamp_areas);
        String area = areas[data.mRegistArea];

        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", data.mGroupID);
        params.put("text01", gender);
        params.put("text02", area);
        params.put("text03", data.mRegistForeign);
        params.put("text04", data.mRegistStartDate);
        return params;
    }

    private HashMap<String, String> getPreRegistMapYamaman(Context context, JDSStampSettingData data) {
        String[] genders = context.getResources().getStringArray(R.array.send_stamp_genders);
        String gender = genders[data.mRegistGender];

        String[] places = context.getResources().getStringArray(R.array.send_stamp_place);
        String place = places[data.mRegistPlace];

        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", data.mGroupID);
        params.put("text01", gender);
        params.put("text02", place);
        params.put("text03", data.mRegistForeign);
        params.put("text04", data.mRegistStartDate);
        params.put("text05", data.mRegistFP);
        return params;
    }

    /**
     * Returns true only when the posted form gets a response whose result field is true; a null
     * response or unparsable JSON gives false.
     */
    public boolean doAppRegist (Context context, JDSStampSettingData data) {
        if (data == null)
            return false;

        String url = context.getString(R.string.url_stamp_appregist);

        String[] genders = context.getResources().getStringArray(R.array.send_stamp_genders);
        String gender = genders[data.mRegistGender];

        String[] areas = context.getResources().getStringArray(R.array.send_stamp_areas);
        String area = areas[data.mRegistArea];


        String enquete1_category = "";
        // A negative mEnquete or mEnquete2 means no choice, and an empty category is sent in the
        // fixed enquete mode.
        if (data.mEnquete >= 0) {
            String[] enquete1_info = context.getResources().getStringArray(R.array.send_stamp_enquete1);
            enquete1_category = enquete1_info[data.mEnquete];
        }
        String enquete2_category = "";
        if (data.mEnquete2 >= 0) {
            String[] enquete2_info = context.getResources().getStringArray(R.array.send_stamp_enquete2);
            enquete2_category = enquete2_info[data.mEnquete2];
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("pre_id", data.mPreID);
        params.put("group_id", data.mGroupID);
        params.put("text01", gender);
        params.put("text02", area);
        params.put("text03", data.mRegistForeign);
        params.put("text04", data.mRegistStartDate);
        params.put("text05", data.mRegistName);
        params.put("text06", data.mZipCode);
        params.put("text07", data.mHome);
        params.put("text08", data.mTel);
        // keyNumber is the next free text key after the fixed fields: 10 normally, because text01
        // to text09 are used, and 11 for Yamaman, which also fills text10.
        int keyNumber = 10;
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            params.put("text09", data.mBirth);
            params.put("text10", data.mRegistFP);
            keyNumber = 11;
        } else {
            params.put("text09", data.mAge);
        }
        // With keyNumber starting at 10, answers go to keys 10 through 14, so at most five are
        // sent; for Yamaman, starting at 11, at most four are sent, and any further answers are
        // dropped.
        if (JDSStampUtil.enqueteType() != JDSStampUtil.EnqueteType.Fixed) {
            // 可変アンケートの回答は送信キー番号15未満まで
            for (String s : data.mEnquetes) {
                params.put(JDSStampUtil.getSendTextKey(keyNumber), s);
                ++keyNumber;
                if (keyNumber >= 15)
                {
                    break;
                }
            }
        } else {
            // Fixed mode always fills three consecutive keys, e.g. 10, 11 and 12 normally, with
            // mEnquete3 and then the two category strings.
            params.put(JDSStampUtil.getSendTextKey(keyNumber), data.mEnquete3);
            keyNumber++;
            params.put(JDSStampUtil.getSendTextKey(keyNumber), enquete1_category);
            keyNumber++;
            params.put(JDSStampUtil.getSendTextKey(keyNumber), enquete2_category);
        }

        // The stamps field is always sent, whichever enquete mode is in use.
        params.put("stamps", data.getAPIParamStamps());

        LogManager.d("params : " + params.toString());

        String res = JDSNetworkUtil.postFormData(url, params);

        if (res == null) {
            return false;
        }

        boolean result = false;
        try {
            JSONObject json = new JSONObject(res);
            result = JSONUtil.getBool(json, "result");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogManager.d("res: " + result);
        return result;
    }
}
