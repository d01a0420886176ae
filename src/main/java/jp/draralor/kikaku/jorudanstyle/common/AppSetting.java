/*
 * Stores the app's settings and saved lists in the default SharedPreferences of the given context.
 * Each value has a getter and a setter that share one preference key and one encoding, and the two
 * must stay matched. Plain values are stored directly. Structured values are stored as strings:
 * JSON objects or arrays for lists and per-language maps, and a comma-joined "lat,lon,zoom" string
 * for the map center. History and MySpot lists get one key per language id, built by the private
 * key helpers. Each setter replaces the stored value with commit, so the write has finished when
 * the call returns.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.common.step.JDSStepDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class AppSetting {

    /**
     * Values for the SendGPSState key; SENDGPS_STATE_NONE is what sendGPSState returns when
     * nothing has been stored yet.
     */
    public static final int SENDGPS_STATE_NONE = 0;
    public static final int SENDGPS_STATE_ENABLE = 1;
    public static final int SENDGPS_STATE_DISABLE = 2;

    public static final int _STATE_CONFIRM = 0;
    public static final int _STATE_ENABLE = 1;
    public static final int _STATE_DISABLE = 2;

    /**
     * Roots of the per-language history keys. For example, language id "ja" gives
     * "NorikaeHistory_ja" and "TimetableHistory_ja".
     */
    private static final String _NORIKAE_HISTORY_KEY_ROOT = "NorikaeHistory";
    private static final String _TIMETABLE_HISTORY_KEY_ROOT = "TimetableHistory";

    /**
     * mCt is used only for the package version lookup, while mSp backs every stored value.
     */
    Context mCt;
    SharedPreferences mSp;

    public AppSetting(Context ct) {
        mCt = ct;
        mSp = PreferenceManager.getDefaultSharedPreferences(ct);
    }

    // ----------------------------------------------------------------
    // AppSetting
    // ----------------------------------------------------------------
    public void SetString(String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        mSp.edit().putString(key, value).commit();
    }

    public String GetString(String key) {
        // Returns null when the key has never been set, unlike most typed getters here, which
        // default to "" or false.
        return mSp.getString(key, null);
    }

    public boolean ConfirmPush() {
        return mSp.getBoolean("ConfirmPush", false);
    }

    public void SetConfirmPush(boolean state) {
        mSp.edit().putBoolean("ConfirmPush", state).commit();
    }

    /**
     * Reads versionCode of the app's own installed package and returns 0 if the package lookup
     * throws.
     */
    public int GetAppVerInt() {
        int ver = 0;
        try {
            PackageInfo packageInfo;
            packageInfo = mCt.getPackageManager().getPackageInfo(mCt.getPackageName(), 0);
            ver = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    public String GetPushFCMId() {

        String str;

        str = mSp.getString("PushFCMId", null);

        return str;
    }

    public void SetPushFCMId(String uid) {

        mSp.edit().putString("PushFCMId", uid).commit();
    }

    public boolean IsPush() {

        return mSp.getBoolean("IsPush", false);
    }

    public void SetPush(boolean yes) {

        mSp.edit().putBoolean("IsPush", yes).commit();
    }

    public boolean ConfirmKiyaku() {
        return mSp.getBoolean("ConfirmKiyaku", false);
    }

    public void SetConfirmKiyaku(boolean state) {
        mSp.edit().putBoolean("ConfirmKiyaku", state).commit();
    }

    public String DefaultAreaCode() {

        return mSp.getString("DefaultAreaCode", "");
    }

    public void SetDefaultAreaCode(String value) {

        mSp.edit().putString("DefaultAreaCode", value).commit();
    }

    public String PriorityURLWeatherAPI() {

        return mSp.getString("PriorityURLWeatherAPI", "");
    }

    public void SetPriorityURLWeatherAPI(String value) {

        mSp.edit().putString("PriorityURLWeatherAPI", value).commit();
    }

    public String PriorityHourWeatherEki() {

        return mSp.getString("PriorityHourWeatherEki", "");
    }

    public void SetPriorityHourWeatherEki(String value) {

        mSp.edit().putString("PriorityHourWeatherEki", value).commit();
    }

    public String FileCleanupAppVersion() {

        return mSp.getString("FileCleanupAppVersion", "");
    }

    public void SetFileCleanupAppVersion(String value) {

        mSp.edit().putString("FileCleanupAppVersion", value).commit();
    }

    public int PriorityWeatherPointNameResId() {

        return mSp.getInt("PriorityWeatherPointNameResId", 0);
    }

    public void SetPriorityWeatherPointNameResId(int value) {

        mSp.edit().putInt("PriorityWeatherPointNameResId", value).commit();
    }

    public String PriorityWeatherPointName() {

        return mSp.getString("PriorityWeatherPointName", "");
    }

    public void SetPriorityWeatherPointName(String value) {

        mSp.edit().putString("PriorityWeatherPointName", value).commit();
    }

    /**
     * Reads the per-language JSON object written by SetPriorityWeatherPointName2 and picks the
     * entry for langid. Returns "" when nothing is stored or when the JSON does not parse.
     */
    public String PriorityWeatherPointName2(String langid) {

        String _json = mSp.getString("PriorityWeatherPointName2", "");
        if(StringUtil.isEmpty(_json)) {
            return "";
        }

        String _value = "";
        try {
            JSONObject _jsonobject = new JSONObject(_json);
            _value = JSONUtil.getString(_jsonobject, langid);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return _value;
    }

    /**
     * Returns null when nothing is stored, whereas the single-language overload returns "". If
     * parsing throws part-way, the map holds only the entries copied before the exception.
     */
    public HashMap<String, String> PriorityWeatherPointName2() {

        String _json = mSp.getString("PriorityWeatherPointName2", "");
        if(StringUtil.isEmpty(_json)) {
            return null;
        }

        HashMap<String, String> _hashmap = new HashMap<>();
        try {
            JSONObject _jsonobject = new JSONObject(_json);
            Iterator<String> _iterator = _jsonobject.keys();
            while(_iterator.hasNext()) {
                String _key = _iterator.next();
                String _value = JSONUtil.getString(_jsonobject, _key);

                _hashmap.put(_key, _value);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return _hashmap;
    }

    /**
     * Only ids from CommonUtil.LangIDs are written, so map keys outside that list are dropped.
     * Android's JSONObject.put removes the key for a null value, so a language missing from the
     * map is absent from the stored JSON.
     */
    public void SetPriorityWeatherPointName2(HashMap<String, String> hashmap) {

        List<String> list = CommonUtil.LangIDs();

        JSONObject _jsonobject = new JSONObject();
        for(String langid : list) {

            try {
                _jsonobject.put(langid, hashmap.get(langid));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        LogManager.d(_jsonobject.toString());

        mSp.edit().putString("PriorityWeatherPointName2", _jsonobject.toString()).commit();
    }

    /**
     * Parses the "lat,lon,zoom" string written by the setter. For example, "35.6,139.7,15.0" gives
     * WGSLatLon(35.6, 139.7, 15.0f). Fewer than three parts gives null, and a non-numeric part
     * makes parseDouble throw NumberFormatException to the caller.
     */
    public WGSLatLon PriorityDefaultMapCenter() {

        String _latlon = mSp.getString("PriorityDefaultMapCenter", "");
        if(StringUtil.isEmpty(_latlon)) {
            return null;
        }

        String[] _latlons = _latlon.split(",");
        if(_latlons.length < 3) {
            return null;
        }

        return new WGSLatLon(Double.parseDouble(_latlons[0]), Double.parseDouble(_latlons[1]), (float) (Double.parseDouble(_latlons[2])));
    }

    public void SetPriorityDefaultMapCenter(WGSLatLon wgs) {

        // A null argument leaves the previously stored center unchanged.
        if(wgs == null) return;
        // The comma join must keep the lat, lon, zoom order that PriorityDefaultMapCenter splits
        // on.
        String _latlon = String.valueOf(wgs.Lat) + "," + String.valueOf(wgs.Lon) + "," + String.valueOf(wgs.zoom);
        mSp.edit().putString("PriorityDefaultMapCenter", _latlon).commit();
    }

    /**
     * Creates the identifier on first use and returns the stored one after that. A random UUID has
     * 36 characters including 4 hyphens, so the stored value is 32 hex characters.
     */
    public String UUID() {

        String uuid = mSp.getString("UUID", "");

        if(StringUtil.isEmpty(uuid)) {

            uuid = java.util.UUID.randomUUID().toString().replace("-", "");

            mSp.edit().putString("UUID", uuid).commit();
        }

        return uuid;
    }

    public int sendGPSState() {

        return mSp.getInt("SendGPSState", SENDGPS_STATE_NONE);
    }

    public void setSendGPSState(int state) {

        mSp.edit().putInt("SendGPSState", state).commit();
    }

    public boolean GoogleFitAlways() {

        return mSp.getBoolean("GoogleFitAlways", false);
    }

    public void GoogleFitAlwaysSet(boolean always) {

        mSp.edit().putBoolean("GoogleFitAlways", always).commit();
    }

    /**
     * When nothing is stored, the default list from JDSStepDataManager is returned. A stored empty
     * array "[]" gives an empty list instead. Values are copied with JSONObject.get through a raw
     * HashMap, so they keep whatever JSON type they were stored with. A parse error returns only
     * the entries read before it.
     */
    public ArrayList<HashMap<String, String>> stepData() {
        String _stepDataString = mSp.getString("stepData", "");
        ArrayList<HashMap<String, String>> _stepData = new ArrayList<HashMap<String, String>>();
        if(StringUtil.isEmpty(_stepDataString)) {
            return JDSStepDataManager.DefaultList();
        }

        try {
            JSONArray _jsonarray = new JSONArray(_stepDataString);

            for(int i = 0; i < _jsonarray.length(); i++) {
                JSONObject _obj = JSONUtil.getArrayElement(_jsonarray, i);

                HashMap _item = new HashMap<String, String>();
                _item.put("date", _obj.get("date"));
                _item.put("count", _obj.get("count"));

                _stepData.add(_item);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return _stepData;
    }

    /**
     * Each entry is stored as an object with only date and count; any other keys in the maps are
     * not saved. Android's JSONObject.put drops a key whose value is null.
     */
    public void setStepData(ArrayList<HashMap<String, String>> stepData) {

        JSONArray _data = new JSONArray();
        for(int i = 0; i < stepData.size(); i++) {
            JSONObject _json = new JSONObject();
            HashMap<String, String> item = stepData.get(i);
            try {
                _json.put("date", item.get("date"));
                _json.put("count", item.get("count"));
            } catch(JSONException e) {
                e.printStackTrace();
            }
            _data.put(_json);
        }

        mSp.edit().putString("stepData", _data.toString()).commit();
    }

    /**
     * The key helpers give each language its own history list, so lists in different languages
     * never mix.
     */
    private String NorikaeHistoryKey(String langid) {

        return _NORIKAE_HISTORY_KEY_ROOT + "_" + langid;
    }

    private String TimetableHistoryKey(String langid) {

        return _TIMETABLE_HISTORY_KEY_ROOT + "_" + langid;
    }

    /**
     * Rebuilds each entry from the same six keys that NorikaeHistorySet writes, keeping the stored
     * order. Returns an empty list when nothing is stored, and the entries read so far if parsing
     * throws.
     */
    public ArrayList<HashMap<String, String>> NorikaeHistory(String langid) {

        ArrayList<HashMap<String, String>> items = new ArrayList<>();

        String _json = mSp.getString(NorikaeHistoryKey(langid), "");
        if(StringUtil.isEmpty(_json)) {
            return items;
        }

        try {
            JSONArray _jsonarray = new JSONArray(_json);

            int _len = JSONUtil.getArrayLength(_jsonarray);
            for(int i = 0; i < _len; i++) {
                JSONObject _jsonobject = JSONUtil.getArrayElement(_jsonarray, i);

                HashMap<String, String> _item = new HashMap<>();
                _item.put("name", JSONUtil.getString(_jsonobject, "name"));
                _item.put("nr", JSONUtil.getString(_jsonobject, "nr"));
                _item.put("yomi", JSONUtil.getString(_jsonobject, "yomi"));
                _item.put("latlng", JSONUtil.getString(_jsonobject, "latlng"));
                _item.put("type", JSONUtil.getString(_jsonobject, "type"));
                _item.put("date", JSONUtil.getString(_jsonobject, "date"));

                items.add(_item);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Replaces the whole stored list for this language, so the caller passes the complete list and
     * not just new entries.
     */
    public void NorikaeHistorySet(String langid, ArrayList<HashMap<String, String>> items) {

        JSONArray _jsonarray = new JSONArray();
        for(int i = 0; i < items.size(); i++) {
            JSONObject _jsonobject = new JSONObject();

            HashMap<String, String> item = items.get(i);
            try {
                _jsonobject.put("name", item.get("name"));
                _jsonobject.put("nr", item.get("nr"));
                _jsonobject.put("yomi", item.get("yomi"));
                _jsonobject.put("latlng", item.get("latlng"));
                _jsonobject.put("type", item.get("type"));
                _jsonobject.put("date", item.get("date"));
            } catch(JSONException e) {
                e.printStackTrace();
            }
            _jsonarray.put(_jsonobject);
        }

        mSp.edit().putString(NorikaeHistoryKey(langid), _jsonarray.toString()).commit();
    }

    /**
     * Same six-key format as NorikaeHistory, but kept under the timetable key root, so the two
     * histories are separate.
     */
    public ArrayList<HashMap<String, String>> TimetableHistory(String langid) {

        ArrayList<HashMap<String, String>> items = new ArrayList<>();

        String _json = mSp.getString(TimetableHistoryKey(langid), "");
        if(StringUtil.isEmpty(_json)) {
            return items;
        }

        try {
            JSONArray _jsonarray = new JSONArray(_json);

            int _len = JSONUtil.getArrayLength(_jsonarray);
            for(int i = 0; i < _len; i++) {
                JSONObject _jsonobject = JSONUtil.getArrayElement(_jsonarray, i);

                HashMap<String, String> _item = new HashMap<>();
                _item.put("name", JSONUtil.getString(_jsonobject, "name"));
                _item.put("nr", JSONUtil.getString(_jsonobject, "nr"));
                _item.put("yomi", JSONUtil.getString(_jsonobject, "yomi"));
                _item.put("latlng", JSONUtil.getString(_jsonobject, "latlng"));
                _item.put("type", JSONUtil.getString(_jsonobject, "type"));
                _item.put("date", JSONUtil.getString(_jsonobject, "date"));

                items.add(_item);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Replaces the whole timetable list for this language, in the format that TimetableHistory
     * reads.
     */
    public void TimetableHistorySet(String langid, ArrayList<HashMap<String, String>> items) {

        JSONArray _jsonarray = new JSONArray();
        for(int i = 0; i < items.size(); i++) {
            JSONObject _jsonobject = new JSONObject();

            HashMap<String, String> item = items.get(i);
            try {
                _jsonobject.put("name", item.get("name"));
                _jsonobject.put("nr", item.get("nr"));
                _jsonobject.put("yomi", item.get("yomi"));
                _jsonobject.put("latlng", item.get("latlng"));
                _jsonobject.put("type", item.get("type"));
                _jsonobject.put("date", item.get("date"));
            } catch(JSONException e) {
                e.printStackTrace();
            }
            _jsonarray.put(_jsonobject);
        }

        mSp.edit().putString(TimetableHistoryKey(langid), _jsonarray.toString()).commit();
    }

    /**
     * Elements are read with optString, so a non-string element comes back in string form rather
     * than stopping the read.
     */
    public ArrayList<String> MyNewsCodeList() {

        ArrayList<String> _ret = new ArrayList<>();

        String _json = mSp.getString("MyNewsCodeList", "");
        if(StringUtil.isEmpty(_json)) {
            return _ret;
        }

        try {
            JSONArray _jsonarray = new JSONArray(_json);

            for(int i = 0; i < _jsonarray.length(); i++) {

                _ret.add(_jsonarray.optString(i));
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return _ret;
    }

    /**
     * Overwrites the stored code list with these codes in their given order.
     */
    public void setMyNewsCodeList(ArrayList<String> codes) {

        JSONArray _jsonarray = new JSONArray();
        for(int i = 0; i < codes.size(); i++) {

            _jsonarray.put(codes.get(i));
        }

        LogManager.d(_jsonarray.toString());

        mSp.edit().putString("MyNewsCodeList", _jsonarray.toString()).commit();
    }

    public String MyNewsKeyword() {

        String _ret = mSp.getString("MyNewsKeyword", "");

        return _ret;
    }

    public void setMyNewsKeyword(String keyword) {

        LogManager.d(keyword);

        mSp.edit().putString("MyNewsKeyword", keyword).commit();
    }

    /**
     * Returns "" for any type other than landmark or place. MySpot2 and MySpot2Set then return
     * without reading or writing.
     */
    private String MySpot2Key(String langid,MYSPOT_TYPE type) {

        String _key = "";

        if(type == MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK) {
            _key = "MySpot2Landmark" + "_" + langid;
        } else if(type == MYSPOT_TYPE.MYSPOT_TYPE_PLACE) {
            _key = "MySpot2Place" + "_" + langid;
        }

        return _key;
    }

    /**
     * Each field is decoded with the counterpart of the encoder used in MySpot2Set. LatLon goes
     * through WGSLatLon's String constructor and toString, Type through String2Type and
     * Type2String, and AreaIds through getStringArray and StringArray2JSONArray. A change to one
     * side of a pair must be matched on the other.
     */
    public ArrayList<JDSMySpotData> MySpot2(String langid, @NonNull MYSPOT_TYPE type) {

        ArrayList<JDSMySpotData> _items = new ArrayList<>();

        String _key = MySpot2Key(langid, type);
        if(StringUtil.isEmpty(_key)) {
            return _items;
        }

        String _json = mSp.getString(_key, "");
        if(StringUtil.isEmpty(_json)) {
            return _items;
        }

        try {
            JSONArray _jsonarray = new JSONArray(_json);

            int _len = JSONUtil.getArrayLength(_jsonarray);
            for(int i = 0; i < _len; i++) {

                JSONObject _jsonobject = JSONUtil.getArrayElement(_jsonarray, i);

                JDSMySpotData _item = new JDSMySpotData();
                _item.mName = JSONUtil.getString(_jsonobject, "Name");
                _item.mNameForRouteSearch = JSONUtil.getString(_jsonobject, "NameForRouteSearch");
                _item.mLatLng = new WGSLatLon(JSONUtil.getString(_jsonobject, "LatLon"));
                _item.mItemType = JDSMySpotData.String2Type(JSONUtil.getString(_jsonobject, "Type"));
                _item.mItemID = JSONUtil.getString(_jsonobject, "ItemID");
                _item.mDetailText = JSONUtil.getString(_jsonobject, "DetailText");
                _item.mThumbnailURL = JSONUtil.getString(_jsonobject, "ThumbnailURL");
                _item.mAreaIDs = JSONUtil.getStringArray(_jsonobject, "AreaIds");

                _items.add(_item);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return _items;
    }

    /**
     * Replaces the whole stored list for this language and type. The list length is taken from
     * CommonUtil.getListSize, while elements are read with items.get.
     */
    public void MySpot2Set(String langid, @NonNull MYSPOT_TYPE type, ArrayList<JDSMySpotData> items) {

        String _key = MySpot2Key(langid, type);
        if(StringUtil.isEmpty(_key)) {
            return;
        }

        JSONArray _jsonarray = new JSONArray();
        for(int i = 0; i < CommonUtil.getListSize(items); i++) {

            JSONObject _jsonobject = new JSONObject();

            JDSMySpotData _item = items.get(i);
            try {
                _jsonobject.put("Name", _item.mName);
                _jsonobject.put("NameForRouteSearch", _item.mNameForRouteSearch);
                _jsonobject.put("LatLon", _item.mLatLng.toString());
                _jsonobject.put("Type", JDSMySpotData.Type2String(_item.mItemType));
                _jsonobject.put("ItemID", _item.mItemID);
                _jsonobject.put("DetailText", _item.mDetailText);
                _jsonobject.put("ThumbnailURL", _item.mThumbnailURL);
                _jsonobject.put("AreaIds", JSONUtil.StringArray2JSONArray(_item.mAreaIDs));
            } catch(JSONException e) {
                e.printStackTrace();
            }

            _jsonarray.put(_jsonobject);
        }

        mSp.edit().putString(_key, _jsonarray.toString()).commit();
    }
}
