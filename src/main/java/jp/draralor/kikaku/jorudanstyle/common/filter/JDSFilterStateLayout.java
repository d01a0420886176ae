/*
 * A strip that sums up the current filter selection in at most two labels and offers a clear
 * button. The caller supplies a CategoryManager and a list of category ids. update() reads the
 * selections for ids 1, 2 and 3, turns them into display names, and shows or hides the strip.
 * clear() empties each listed category's selection and redraws. setCategoryManager and
 * setCategorys must both be called before update() or clear(), which use the fields without null
 * checks.
 */
package jp.draralor.kikaku.jorudanstyle.common.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeData;

/**
 * フィルター状態表示ビュー
 *
 *
 */
public class JDSFilterStateLayout extends LinearLayout {


    /**
     * Optional; when it is null the clear button still clears and redraws but notifies nobody.
     */
    private JDSFilterStateLayoutInterface mObserver;


    private CategoryManager mCategoryManager;
    /**
     * Category ids to show; update() reads only ids 1, 2 and 3, but clear() clears every id in the
     * list.
     */
    private ArrayList<Integer> mCategorys;


    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public JDSFilterStateLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public JDSFilterStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle デフォルトスタイル
     */
    public JDSFilterStateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * オブザーバーセット
     *
     * @param observer JDSFilterStateLayoutInterface
     */
    public void setObserver(JDSFilterStateLayoutInterface observer) {
        mObserver = observer;
    }

    public void setCategoryManager(CategoryManager categoryManager) {
        mCategoryManager = categoryManager;
    }

    public void setCategorys(ArrayList<Integer> categorys) {
        mCategorys = categorys;
    }


    // インスタンス初期化
    private void init(Context context) {

        // 画面描画設定
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view makes the labels and clear button its
        // children, so the findViewById calls below resolve.
        inflater.inflate(R.layout.layout_filter_state, this, true);

        // 非表示
        setVisibility(View.GONE);

        // ラベル非表示
        findViewById(R.id.textview_filter_state_1).setVisibility(View.INVISIBLE);
        findViewById(R.id.textview_filter_state_2).setVisibility(View.INVISIBLE);

        // clear() runs first, so the strip has already been redrawn when the observer's onClear is
        // called.
        findViewById(R.id.textview_filter_state_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                if (mObserver != null) {
                    mObserver.onClear(JDSFilterStateLayout.this);
                }
            }
        });


        // 枠線・背景色・テキスト色を設定
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_filter_state_1),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.color_white),
                UIUtil.CournerRadius(),
                0,
                0);

        // 枠線・背景色・テキスト色を設定
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_filter_state_2),
                getResources().getColor(R.color.color_white),
                getResources().getColor(R.color.color_white),
                UIUtil.CournerRadius(),
                0,
                0);

        // 枠線・背景色・テキスト色を設定
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.textview_filter_state_clear),
                getResources().getColor(R.color.color_button),
                getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(),
                3,
                getResources().getColor(R.color.color_white));
    }


    // ユーザー選択情報を画面に描画
    public void update() {


        //選択カテゴリ取得

        // 都道府県・市区町村
        String areaName = "";

        // Id 1 is treated as an area: the selected codes are joined with commas, and that string
        // is passed to getArea, whose Name becomes the first candidate label.
        if( mCategorys.indexOf(new Integer(1)) >= 0 ) {

            String areaCode = mCategoryManager.SelectedMapJoinedString(1, ",");

            if(!StringUtil.isEmpty(areaCode)) {
                areaName = mCategoryManager.getArea(areaCode).Name;
            }
        }

        // 地物
        String landmarkName = "";

        if( mCategorys.indexOf(new Integer(2)) >= 0 ) {

            // The landmark list is scanned for a code equal to the whole joined string, so a name
            // is found only when it matches one landmark code exactly; with no match the name
            // stays empty and is left out.
            String landmarkCode = mCategoryManager.SelectedMapJoinedString(2, ",");

            if(! StringUtil.isEmpty(landmarkCode)) {
                for (CodeData landmark : CategoryManager.LandmarksMapFromNetworkGet(CommonUtil.getRequestLanguageId())) {
                    if (!StringUtil.isEqual(landmark.mCode, landmarkCode)) {
                        continue;
                    }
                    landmarkName = landmark.mName;
                    break;
                }
            }
        }

        // 種別
        String thirdName = "";

        if( mCategorys.indexOf(new Integer(3)) >= 0 ) {
            // For id 3 the joined selected values are shown as they are, with no lookup.
            thirdName = mCategoryManager.SelectedMapJoinedString(3, ",");
        }

        // Names keep the order area, landmark, third, and empty ones are skipped, so the first
        // label always shows the first non-empty name.
        ArrayList<String> categoryNameList = new ArrayList<>();

        if(! StringUtil.isEmpty(areaName)) {
            categoryNameList.add(areaName);
        }

        if(! StringUtil.isEmpty(landmarkName)) {
            categoryNameList.add(landmarkName);
        }

        if(! StringUtil.isEmpty(thirdName)) {
            categoryNameList.add(thirdName);
        }

        // 選択カテゴリーがなければ非表示
        if(categoryNameList.size() == 0) {
            // With nothing selected the whole strip is hidden, clear button included.
            setVisibility(View.GONE);
            return;
        }


        // 表示
        setVisibility(View.VISIBLE);

        // ラベル非表示
        findViewById(R.id.textview_filter_state_1).setVisibility(View.INVISIBLE);
        // Both labels are reset before choosing which to show, so a second label left visible by
        // an earlier update disappears when only one name remains.
        findViewById(R.id.textview_filter_state_2).setVisibility(View.INVISIBLE);

        // Only two labels exist, so when all three names are present the second label shows the
        // remaining names joined.
        if( categoryNameList.size() == 1 ) {

            findViewById(R.id.textview_filter_state_1).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textview_filter_state_1)).setText(categoryNameList.get(0));

        } else {

            // Example: names [A, B, C] give label 1 "A" and label 2 "B,C"; names [A, B] give "A"
            // and "B".
            findViewById(R.id.textview_filter_state_1).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textview_filter_state_1)).setText(categoryNameList.get(0));

            findViewById(R.id.textview_filter_state_2).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textview_filter_state_2)).setText(TextUtils.join(",", categoryNameList.subList(1, categoryNameList.size())));
        }
    }


    public void clear() {

        // 選択情報を破棄
        for( Integer category : mCategorys ) {
            // The selection is cleared in the CategoryManager itself, not only in this view, and
            // update() then redraws from the manager's new state.
            mCategoryManager.SelectedMapClear(category);
        }

        // 表示を更新
        update();
    }
}
