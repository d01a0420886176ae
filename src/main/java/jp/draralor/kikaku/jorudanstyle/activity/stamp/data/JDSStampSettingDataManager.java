/*
 * A single, eagerly created holder of every group's JDSStampSettingData, kept in memory and
 * mirrored as a Gson JSON string in AppSetting under the key from R.string.stamp_setting_key. The
 * list starts empty, so load must run before get or getGroupState can see stored data. set and
 * remove write the whole list back immediately through save, and clear empties both storage and
 * memory. When the key resource is empty, load, save and clear do nothing and still return true.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSStampSettingDataManager {

    public static JDSStampSettingDataManager getInstance() {
        return ourInstance;
    }

    private static JDSStampSettingDataManager ourInstance = new JDSStampSettingDataManager();
    private ArrayList<JDSStampSettingData> mList;

    private JDSStampSettingDataManager() {
        mList = new ArrayList<>();
    }

    /**
     * Always returns true. An empty stored string gives an empty list; otherwise the list is
     * replaced by whatever Gson parses from the stored JSON.
     */
    public boolean load(Context context) {
        LogManager.d("");
        final AppSetting setting = new AppSetting(context);
        final String key = context.getString(R.string.stamp_setting_key);
        if (StringUtil.isEmpty(key)) {
            return true;
        }

        final String str = setting.GetString(key);
        if (StringUtil.isEmpty(str)) {
            mList = new ArrayList<>();
            log();
            return true;
        }

        mList = new ArrayList<>();
        Gson gson = new Gson();
        mList = gson.fromJson(str, new TypeToken<List<JDSStampSettingData>>() {
        }.getType());
        log();

        return true;
    }

    public boolean save(Context context) {
        String key = context.getString(R.string.stamp_setting_key);
        if (StringUtil.isEmpty(key)) {
            return true;
        }

        Gson gson = new Gson();
        String str = gson.toJson(mList);

        final AppSetting setting = new AppSetting(context);
        setting.SetString(key, str);
        log();

        return true;
    }

    public boolean clear(Context context) {
        LogManager.d("");
        String key = context.getString(R.string.stamp_setting_key);
        if (StringUtil.isEmpty(key)) {
            return true;
        }

        final AppSetting setting = new AppSetting(context);
        setting.SetString(key, "");
        mList = new ArrayList<>();
        return true;
    }

    private void log() {
        if (mList == null) {
            return;
        }

        int no = 0;
        LogManager.d(" - - -  LIST - - - ");
        for (JDSStampSettingData data : mList) {
            LogManager.d("NO:" + no);
            data.log();
            LogManager.d("");
            no++;
        }
        LogManager.d(" - - -  - - - - - ");
    }

    /**
     * Returns the first entry whose mGroupID equals groupID, or null when there is none.
     */
    public JDSStampSettingData get(String groupID) {
        JDSStampSettingData data = null;
        for (JDSStampSettingData s : mList) {
            if (s.mGroupID.equals(groupID)) {
                data = s;
                break;
            }
        }
        return data;
    }

    /**
     * Replaces at most one existing entry for the same group. The break is needed because going on
     * iterating after a removal would make the iterator throw ConcurrentModificationException. The
     * new entry is appended at the end and the whole list is saved at once.
     */
    public void set(Context context, JDSStampSettingData data) {
        for (JDSStampSettingData s : mList) {
            if (s.mGroupID.equals(data.mGroupID)) {
                // 既にある場合、削除
                mList.remove(s);
                break;
            }
        }

        // 足す
        mList.add(data);

        // すぐに保存
        save(context);
    }

    /**
     * ArrayList.remove relies on equals, which JDSStampSettingData does not override, so only this
     * same instance is removed; the list is saved either way.
     */
    public void remove(Context context, JDSStampSettingData data) {
        mList.remove(data);
        save(context);
    }

    /**
     * A group with no stored entry counts as UNREGISTERD.
     */
    public JDSStampSettingData.GROUPSTATE getGroupState(String groupID) {
        JDSStampSettingData data = get(groupID);
        if (data == null) {
            return JDSStampSettingData.GROUPSTATE.UNREGISTERD;
        }
        return data.getState();
    }

    /**
     * A stored group can still be unregistered when its required registration fields are unset.
     */
    public boolean isRegisterd(String groupID) {
        JDSStampSettingData data = get(groupID);
        if (data == null) {
            return false;
        }
        return data.isStateRegistered();
    }
}
