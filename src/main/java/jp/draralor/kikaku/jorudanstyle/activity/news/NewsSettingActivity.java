/*
 * Lets the user pick news categories and a keyword. UIInit reads the category list held by
 * NewsSettingManager and the saved codes, shows one row per category in fixed slots, ticks the
 * toggles whose codes are saved and fills the keyword box. Pressing OK runs SettingUpdate, which
 * saves the ticked codes and the keyword back through the manager. The screen then closes only if
 * hasSetting reports that something is set; otherwise a toast keeps the user here.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class NewsSettingActivity extends CommonActivity {

    /**
     * The same list that NewsSettingManager.categoryList returns, so screen slot i always matches
     * element i here; null when the categories have not been loaded.
     */
    private ArrayList<NewsCategoryData> mCategoryList;

    // ----------------------------------------------------------------------------------------------------
    // Activity Life Cycle

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Load Common Layout
        super.onCreate(savedInstanceState, R.layout.activity_news_setting);

        // The OK button is wired even when UIInit returns early on a missing category list;
        // SettingUpdate then saves nothing.
        ButtonInit();
        UIInit();
    }

    /**
     * Called when the activity is start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // トラッキング
        JDSTrackingManager.getInstance().sendScreenName("ニュース設定");
    }

    // ----------------------------------------------------------------------------------------------------
    // Utility

    private void ButtonInit() {
        // OKボタン
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Settings are saved before hasSetting checks them, so the check sees what the
                // user just entered, and an empty selection is still saved even though the screen
                // stays open.
                SettingUpdate();

                NewsSettingManager manager = NewsSettingManager.getInstance();
                if (!manager.hasSetting(NewsSettingActivity.this)) {
                    Toast.makeText(NewsSettingActivity.this, getString(R.string.mynews_msg4), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewsSettingActivity.this, getString(R.string.mynews_msg5), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private LinearLayout UILinearLayout(int index) {
        // The layout has 16 fixed category slots, so index must be 0 to 15; the three slot lookups
        // use the same index for one row.
        int rid[] = new int[] {
                R.id.layout_category1, R.id.layout_category2, R.id.layout_category3, R.id.layout_category4,
                R.id.layout_category5, R.id.layout_category6, R.id.layout_category7, R.id.layout_category8,
                R.id.layout_category9, R.id.layout_category10, R.id.layout_category11, R.id.layout_category12,
                R.id.layout_category13, R.id.layout_category14, R.id.layout_category15, R.id.layout_category16
        };

        return (LinearLayout) findViewById(rid[index]);
    }
    private TextView UITextView(int index) {
        int rid[] = new int[] {
                R.id.textview_category1, R.id.textview_category2, R.id.textview_category3, R.id.textview_category4,
                R.id.textview_category5, R.id.textview_category6, R.id.textview_category7, R.id.textview_category8,
                R.id.textview_category9, R.id.textview_category10, R.id.textview_category11, R.id.textview_category12,
                R.id.textview_category13, R.id.textview_category14, R.id.textview_category15, R.id.textview_category16
        };

        return (TextView) findViewById(rid[index]);
    }
    private ToggleButton UIToggleButton(int index) {
        int rid[] = new int[] {
                R.id.button_category1, R.id.button_category2, R.id.button_category3, R.id.button_category4,
                R.id.button_category5, R.id.button_category6, R.id.button_category7, R.id.button_category8,
                R.id.button_category9, R.id.button_category10, R.id.button_category11, R.id.button_category12,
                R.id.button_category13, R.id.button_category14, R.id.button_category15, R.id.button_category16
        };

        return (ToggleButton) findViewById(rid[index]);
    }
    private EditText UIEditText() {
        return (EditText) findViewById(R.id.edittext_keyword);
    }

    private void UIInit() {
        //ソフトキーボードを表示しない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // categoryList does no loading itself and only returns what NewsSettingManager.load has
        // already fetched, so it is null until that load completes.
        mCategoryList = NewsSettingManager.getInstance().categoryList();
        ArrayList<String> list = NewsSettingManager.getInstance().codeList(this);

        // Returning here also skips the keyword, so the keyword box stays empty.
        if (mCategoryList == null) {
            LogManager.e("category list is null.");
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        for (int i = 0; i < mCategoryList.size(); i++) {
            NewsCategoryData data = mCategoryList.get(i);

            UILinearLayout(i).setVisibility(View.VISIBLE);
            UITextView(i).setText(data.mTitle);
            ToggleButton tb = UIToggleButton(i);
            // Each toggle starts unchecked and is checked only if its category code is among the
            // saved codes; for example, saved codes [b] with categories [a, b] tick only the
            // second row.
            tb.setChecked(false);

            for (String s : list) {
                if (StringUtil.isEqual(data.mCode, s)) {
                    tb.setChecked(true);
                    break;
                }
            }
        }

        String keyword = NewsSettingManager.getInstance().keyword(this);
        UIEditText().setText(keyword);
    }

    private void SettingUpdate() {

        // カテゴリーリストが無ければ終わり
        if (mCategoryList == null) {
            return;
        }

        ArrayList<String> list = new ArrayList<>();

        // Walks the same indices as UIInit, so toggle i is read against category i's code.
        for (int i = 0; i < mCategoryList.size(); i++) {
            NewsCategoryData data = mCategoryList.get(i);

            ToggleButton tb = UIToggleButton(i);
            if (tb.isChecked()) {
                list.add(data.mCode);
            }
        }

        // The previous selection is replaced entirely, and the keyword is saved as typed, an empty
        // string included.
        NewsSettingManager.getInstance().setCodeList(this, list);
        NewsSettingManager.getInstance().setKeyword(this, UIEditText().getText().toString());
    }
}
