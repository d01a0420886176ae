/*
 * Downloads a JSON object from the url_phone_number64 resource and flattens it into a list of
 * strings. Each string is a key followed by one number from that key's array, written as four
 * digits.
 */
package jp.draralor.kikaku.jorudanstyle.common.phonenumber;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 64電話番号リストの読み込み
 */
public class JDSPhoneNumber64DataLoader {

    /**
     * load
     * @param context
     */
    public ArrayList<String> load(Context context){
        ArrayList<String> array = new ArrayList<>();

        String url = context.getString(R.string.url_phone_number64);
        // A missing URL, an empty response or unparseable JSON all yield an empty list, never
        // null.
        if (StringUtil.isEmpty(url)) {
            LogManager.e("URL is empty.");
            return array;
        }
        LogManager.d(url);
        String jsonStr = JDSNetworkUtil.getStringFromURL(url);
        if (StringUtil.isEmpty(jsonStr)) {
            LogManager.e("jsonStr is empty.");
            return array;
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return array;
        }

        // キーごとの数値を4桁にしてキーの後ろに付ける
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()){
            String key = keys.next();
            JSONArray subArray = JSONUtil.getArray(jsonObj, key);
            for (int i = 0; i < JSONUtil.getArrayLength(subArray); i++) {
                // optInt yields 0 for entries that are not numbers, so those entries become 0000.
                int value = subArray.optInt(i);
                // %04d pads but never truncates: key ab with 7 gives ab0007, with 12345 gives
                // ab12345, and with -5 gives ab-005.
                String str = key + String.format("%04d", value);

                array.add(str);
            }
        }

        return array;
    }


}
