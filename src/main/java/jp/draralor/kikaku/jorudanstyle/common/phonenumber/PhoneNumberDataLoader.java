/*
 * Looks up places for the number in mNumber. It builds a query URL, fetches it through
 * JDSNetworkUtil and parses the JSON reply into PhoneNumberData items. mNumber must be set before
 * doLoad. The result is null when the URL or number is empty, or when the reply is missing,
 * unparseable, has a false status or lacks values. Otherwise it is a list that may be empty.
 */
package jp.draralor.kikaku.jorudanstyle.common.phonenumber;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberDataLoader {

    public String mNumber;  // 電話番号

    /**
     * status, values and phone_number are read from the top level of the reply; the other keys are
     * read inside each values entry.
     */
    private static final String _JSONKEY_STATUS       = "status";
    private static final String _JSONKEY_VALUES       = "values";
    private static final String _JSONKEY_PHONENUMBER  = "phone_number";
    private static final String _JSONKEY_POSTAL_CODE  = "postal_code";
    private static final String _JSONKEY_NAME_KANA    = "name_kana";
    private static final String _JSONKEY_NAME         = "name";
    private static final String _JSONKEY_ADDRESS      = "address";
    private static final String _JSONKEY_LAT          = "lat";
    private static final String _JSONKEY_LON          = "lng";


    /**
     * load
     * @param context
     * @return
     */
    public List<PhoneNumberData> doLoad(Context context){
        List<PhoneNumberData> array = null;

        String url = context.getString(R.string.url_phone_number);
        if (StringUtil.isEmpty(url)) {
            LogManager.e("url is empty.");
            return array;
        }

        if (StringUtil.isEmpty(mNumber)) {
            LogManager.e("number is empty.");
            return array;
        }
        // The number is appended with no separator, so the url_phone_number resource must already
        // end in ? or &; for example, a base ending in ? and number 123 gives ?phone_number=123.
        url += "phone_number="+mNumber;

        // 言語ID
        String lang = CommonUtil.getRequestLanguageId();
        // language_id is added only when the request language differs from LANGID_JP; for example,
        // id X appends &language_id=X.
        if (!CommonUtil.LANGID_JP.equals(lang)) {
            url += "&language_id="+lang;
        }

        String jsonStr = JDSNetworkUtil.getStringFromURL(url);
        // Only null is checked here; an empty reply fails in the JSONObject constructor and
        // returns null from the catch.
        if (jsonStr == null) {
            LogManager.e("result is null.");
            return array;
        }

        // parse
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            boolean status = JSONUtil.getBool(jsonObj, _JSONKEY_STATUS);
            if (!status) {
                LogManager.d("status is false.");
                return array;
            }

            JSONArray valuesArray = JSONUtil.getArray(jsonObj, _JSONKEY_VALUES);
            if (valuesArray == null) {
                LogManager.d("values is null.");
                return array;
            }

            // From here on the result is a list, which is empty if values is empty or if every
            // entry is skipped.
            array = new ArrayList<>();
            for (int i = 0; i < valuesArray.length(); i++) {
                JSONObject valueObj = JSONUtil.getArrayElement(valuesArray, i);
                // A null element is logged and skipped instead of aborting the load.
                if (valueObj == null) {
                    LogManager.e("NO["+i+"] value is null.");
                    continue;
                }

                PhoneNumberData phoneNumber = new PhoneNumberData();
                phoneNumber.mPhoneNumber = JSONUtil.getString(jsonObj, _JSONKEY_PHONENUMBER);
                phoneNumber.mPostalCode = JSONUtil.getString(valueObj, _JSONKEY_POSTAL_CODE);
                phoneNumber.mNameKana = JSONUtil.getString(valueObj, _JSONKEY_NAME_KANA);
                phoneNumber.mName = JSONUtil.getString(valueObj, _JSONKEY_NAME);
                // Entries without a name are dropped, so every returned item has a non-empty name.
                if (StringUtil.isEmpty(phoneNumber.mName)) {
                    LogManager.e("NO["+i+"] name is empty.");
                    continue;
                }
                phoneNumber.mAddress = JSONUtil.getString(valueObj, _JSONKEY_ADDRESS);

                double lat = JSONUtil.getDouble(valueObj, _JSONKEY_LAT);
                double lon = JSONUtil.getDouble(valueObj, _JSONKEY_LON);
                phoneNumber.mLatLon = new WGSLatLon(lat, lon);

                array.add(phoneNumber);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure discards any entries gathered so far and returns null.
            return null;
        }

        return array;
    }


}
