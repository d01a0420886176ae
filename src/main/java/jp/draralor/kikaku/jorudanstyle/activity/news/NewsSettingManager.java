/*
 * Holds the news category list for the whole process and stands in front of the news settings kept
 * in AppSetting. load fetches the categories on a worker thread, then update, on the main thread,
 * drops any saved category codes that are missing from the fetched list. The keyword and code-list
 * accessors build a new AppSetting on each call, so they need only a Context and keep no state
 * here.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class NewsSettingManager {

    // ----------------------------------------------------------------------------------------------------
    // Singleton pattern
    private static NewsSettingManager ourInstance = new NewsSettingManager();

    public static NewsSettingManager getInstance() {
        return ourInstance;
    }

    private NewsSettingManager() {
    }

    /**
     * Written by load's background task and read through categoryList; null until the first load
     * finishes, and set back to null if the loader returns null.
     */
    private ArrayList<NewsCategoryData> mNewsCategoryList;

    public void load(final Context context) {
        LogManager.i("");

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                NewsCategoryDataLoader loader = new NewsCategoryDataLoader();
                mNewsCategoryList = loader.load(context);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the main thread after the fetch, so the pruning works on the newly
                // loaded list.
                update(context);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void update(Context context) {
        LogManager.i("");

        // With no category list, saved codes are left as they are rather than all being dropped.
        if (mNewsCategoryList == null) {
            LogManager.e("category list is null.");
            return;
        }

        // 存在するカテゴリーのコードだけを残す
        AppSetting as = new AppSetting(context);
        // removeList ends up holding each saved code that matches some category code, and that
        // list is written back; for example, saved [a, x] with categories [a, b] leaves [a].
        ArrayList<String> removeCategoryList = as.MyNewsCodeList();
        ArrayList<String> removeList = new ArrayList<>();
        for (String s : removeCategoryList) {
            for (NewsCategoryData l : mNewsCategoryList) {

                if (!StringUtil.isEqual(s, l.mCode)) {
                    continue;
                }

                removeList.add(s);
                break;
            }
        }

        as.setMyNewsCodeList(removeList);
    }

    public ArrayList<NewsCategoryData> categoryList() {
        return mNewsCategoryList;
    }

    public boolean hasSetting(Context context) {
        AppSetting as = new AppSetting(context);
        ArrayList<String> list = as.MyNewsCodeList();
        // A non-empty keyword alone counts as a setting, even with no categories chosen.
        if (!StringUtil.isEmpty(as.MyNewsKeyword())) {
            return true;
        }

        // リストが設定されていれば真、していなければ偽
        return !CommonUtil.isListEmpty(list);
    }

    public String keyword(Context context) {
        AppSetting as = new AppSetting(context);
        return as.MyNewsKeyword();
    }

    public void setKeyword(Context context, String keyword) {
        AppSetting as = new AppSetting(context);
        as.setMyNewsKeyword(keyword);
    }

    public ArrayList<String> codeList(Context context) {
        AppSetting as = new AppSetting(context);
        return as.MyNewsCodeList();
    }

    public void setCodeList(Context context, ArrayList<String> list) {
        AppSetting as = new AppSetting(context);
        as.setMyNewsCodeList(list);
    }
}
