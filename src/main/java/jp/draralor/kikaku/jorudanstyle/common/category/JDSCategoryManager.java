/*
 * Shows a filter-detail panel for one category, with up to eighteen toggle buttons laid out in
 * nine two-button rows. The panel can be hosted by an activity or a fragment, and results go to
 * whichever host implements JDSCategoryManagerInterface. open stores the host, copies the
 * category's current selection into mTemp, then fills and wires the buttons, and each click
 * updates the inherited selection map at once. close compares the live selection with that copy
 * and calls onDecide with whether it changed, while cancel writes the copy back and calls
 * onCancel. A non-null mTemp marks a panel that was opened but not yet decided or cancelled.
 */
package jp.draralor.kikaku.jorudanstyle.common.category;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

public class JDSCategoryManager extends CategoryManager {
    private CommonActivity mActivity;
    private Fragment mFragment;
    /**
     * Selection as it stood when the panel opened; it is null after close or cancel, and cancel
     * uses that to return early.
     */
    private ArrayList<CodeAndName> mTemp;
    /**
     * Category passed to the most recent open, read later by close and cancel.
     */
    private int mCategory;
    public JDSCategoryManager(Context context) {
        super(context);

    }

    /**
     * Both mActivity and mFragment are passed to every UIUtil.ViewFindViewByID call, so the stored
     * host decides where views are looked up.
     */
    public void open(Fragment fragment, final int category) {
        mFragment = fragment;
        open(category);
    }

    public void open(CommonActivity activity, int category) {
        mActivity = activity;
        open(category);
    }

    /**
     * Every row is hidden and every button made invisible before the needed ones are shown, so
     * rows left from a previous category with more entries do not stay on screen.
     */
    private void open(final int category){
        UIUtil.ViewFindViewByID(mActivity, mFragment, R.id.view_filterdetail_bg).setVisibility(View.VISIBLE);
        UIUtil.ViewFindViewByID(mActivity, mFragment, R.id.layout_filterdetail).setVisibility(View.VISIBLE);

        // The button and text view lists run in parallel: entry i uses button i and text view i,
        // and row r holds buttons 2r and 2r+1.
        final ArrayList<Integer> rowLayoutIds       = RowLayoutIDs();
        final ArrayList<Integer> buttonLayoutIds    = ButtonLayoutIDs();
        final ArrayList<Integer> textViewLayoutIds  = TextViewLayoutIDs();

        // init
        for(int it: rowLayoutIds){
            UIUtil.ViewFindViewByID(mActivity, mFragment, it).setVisibility(View.GONE);
        }
        for(int it: buttonLayoutIds){
            UIUtil.ViewFindViewByID(mActivity, mFragment, it).setVisibility(View.INVISIBLE);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(UIUtil.ViewFindViewByID(mActivity, mFragment, it),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_button),
                0, 0, 0);
        }

        CodeAndName[] array     = Category2Array(category);
        mCategory = category;
        // The copy is made before any button can be clicked, so later clicks that change the live
        // selection do not change this list, which close and cancel compare against or restore.
        mTemp = new ArrayList<>(SelectedMap(category));

        // The category must be 1, 2 or 3, and it can have at most eighteen entries, since the ID
        // lists hold eighteen buttons in nine rows.
        for (int i = 0; i < array.length; i++) {
            final CodeAndName elm = array[i];

            // For example, i=4 shows row index 2 and fills its first button, and i=5 fills the
            // second button of that same row.
            int idx = (int) (i / 2);
            if(i % 2 == 0){
                UIUtil.ViewFindViewByID(mActivity, mFragment, rowLayoutIds.get(idx)).setVisibility(View.VISIBLE);
            }
            JDSTextView textView = ((JDSTextView) UIUtil.ViewFindViewByID(mActivity, mFragment, textViewLayoutIds.get(i)));
            textView.setTextSize(0, JDSApplicationManager.getInstance().getApplicationContext().getResources().getDimension(R.dimen.textsize_small));
            textView.setText(elm.Name);

            final View button = UIUtil.ViewFindViewByID(mActivity, mFragment, buttonLayoutIds.get(i));
            button.setVisibility(View.VISIBLE);

            // A negative result from SelectedMapIsSet means the entry is not selected, and the
            // click handler below relies on the same convention.
            boolean isSelected = SelectedMapIsSet(category, elm) < 0 ? false: true;
            ButtonSetSelect(button, isSelected);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // toggle: select when not yet selected
                    SelectedMapSet(category, elm, SelectedMapIsSet(category, elm) < 0);
                    // In single-select mode every button is first drawn unselected, so after the
                    // next line only the clicked one can appear selected.
                    if(SelectedMapMode() == SelectMode.Single){
                        for(int id: ButtonLayoutIDs()){
                            ButtonSetSelect(UIUtil.ViewFindViewByID(mActivity, mFragment, id), false);
                        }
                    }
                    // The state is read back from the selection map rather than flipped on the
                    // view, so the button shows whatever SelectedMapSet recorded.
                    ButtonSetSelect(button, !(SelectedMapIsSet(category, elm) < 0));
                }
            });
        }

        UIUtil.ViewSetBackgroundDrawableCornerRadius(UIUtil.ViewFindViewByID(mActivity, mFragment, R.id.textview_decide),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_key ),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(), 0, 0);

        // Deciding only closes the panel when a host implements the callback interface; otherwise
        // the click has no effect.
        UIUtil.ViewFindViewByID(mActivity, mFragment, R.id.textview_decide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActivity instanceof JDSCategoryManagerInterface){
                    close();
                }
                if(mFragment instanceof JDSCategoryManagerInterface){
                    close();
                }
            }
        });
    }
    /**
     * Reports whether the selection differs from the copy taken in open, comparing first the sizes
     * and then each element in order.
     */
    public void close(){
        boolean isChange = false;
        {
            ArrayList<CodeAndName> selecteds = SelectedMap(mCategory);

            int s0 = CommonUtil.getListSize(selecteds);
            int s1 = CommonUtil.getListSize(mTemp);
            // For example, a copy of [A,B] against a live selection of [A,C] has equal sizes, so
            // the loop finds B differs from C at index 1 and reports a change; [B,A] also counts
            // as a change because order matters.
            isChange = s0 != s1;

            if(s0 == s1) {
                int idx = 0;
                for(CodeAndName it: selecteds) {
                    if(!it.isEqual(mTemp.get(idx))){
                        isChange = true;
                        break;
                    }
                    idx++;
                }
            }
        }

        // Clearing the copy makes a later cancel return at once instead of restoring an older
        // selection.
        mTemp = null;

        if(mActivity instanceof JDSCategoryManagerInterface){
            ((JDSCategoryManagerInterface) mActivity).onDecide(mCategory, isChange);
        }
        if(mFragment instanceof JDSCategoryManagerInterface){
            ((JDSCategoryManagerInterface) mFragment).onDecide(mCategory, isChange);
        }

        UIUtil.ViewFindViewByID(mActivity, mFragment, R.id.view_filterdetail_bg).setVisibility(View.GONE);
        UIUtil.ViewFindViewByID(mActivity, mFragment, R.id.layout_filterdetail).setVisibility(View.GONE);
    }
    /**
     * Undoes every click made since open by writing the saved copy back into the selection map.
     */
    public void cancel(){
        if(mTemp == null){
            return;
        }
        // The selection is restored before hosts are notified, so onCancel already sees the
        // original selection.
        SelectedMapSet(mCategory, mTemp);
        mTemp = null;

        // Only a host that implements the callback interface is notified here; otherwise the
        // selection is restored but the panel stays visible and no callback fires.
        if(!(mActivity instanceof JDSCategoryManagerInterface) && !(mFragment instanceof JDSCategoryManagerInterface)){
            return;
        }

        UIUtil.ViewFindViewByID(mActivity, mFragment, R.id.view_filterdetail_bg).setVisibility(View.GONE);
        UIUtil.ViewFindViewByID(mActivity, mFragment, R.id.layout_filterdetail).setVisibility(View.GONE);

        if(mActivity instanceof JDSCategoryManagerInterface){
            ((JDSCategoryManagerInterface) mActivity).onCancel(mCategory);
        }
        if(mFragment instanceof JDSCategoryManagerInterface){
            ((JDSCategoryManagerInterface) mFragment).onCancel(mCategory);
        }
    }

    // 1: areas, 2: landmarks, 3: hazard codes
    private CodeAndName[] Category2Array(int category) {
        CodeAndName[] array = null;
        switch (category) {
            case 1:
                array = getAreas();
                break;
            case 2:
                array = getLandmarks();
                break;
            case 3:
                array = getHazardCodes();
                // Each hazard entry's Code is replaced by its Name, so ButtonView finds hazard
                // buttons by their name.
                for(CodeAndName it: array){
                    it.Code = it.Name;
                }
                break;
        }
        // Any category other than 1, 2 or 3 returns null.
        return array;
    }

    /**
     * There are nine row containers, each holding the pair of buttons listed in ButtonLayoutIDs.
     */
    private ArrayList<Integer> RowLayoutIDs(){
        return new ArrayList<Integer>(){{
            add(R.id.layout_filterdetail_button_1);
            add(R.id.layout_filterdetail_button_2);
            add(R.id.layout_filterdetail_button_3);
            add(R.id.layout_filterdetail_button_4);
            add(R.id.layout_filterdetail_button_5);
            add(R.id.layout_filterdetail_button_6);
            add(R.id.layout_filterdetail_button_7);
            add(R.id.layout_filterdetail_button_8);
            add(R.id.layout_filterdetail_button_9);
        }};
    }
    private ArrayList<Integer> ButtonLayoutIDs(){
        return new ArrayList<Integer>(){{
            add(R.id.layout_filterdetail_button_1_1);
            add(R.id.layout_filterdetail_button_1_2);
            add(R.id.layout_filterdetail_button_2_1);
            add(R.id.layout_filterdetail_button_2_2);
            add(R.id.layout_filterdetail_button_3_1);
            add(R.id.layout_filterdetail_button_3_2);
            add(R.id.layout_filterdetail_button_4_1);
            add(R.id.layout_filterdetail_button_4_2);
            add(R.id.layout_filterdetail_button_5_1);
            add(R.id.layout_filterdetail_button_5_2);
            add(R.id.layout_filterdetail_button_6_1);
            add(R.id.layout_filterdetail_button_6_2);
            add(R.id.layout_filterdetail_button_7_1);
            add(R.id.layout_filterdetail_button_7_2);
            add(R.id.layout_filterdetail_button_8_1);
            add(R.id.layout_filterdetail_button_8_2);
            add(R.id.layout_filterdetail_button_9_1);
            add(R.id.layout_filterdetail_button_9_2);
        }};
    }

    /**
     * Finds the button for a code by its position in the category's array, matching the code
     * case-insensitively. This works because open fills buttons in the same order. It returns null
     * for an unknown or empty category, or when no entry matches.
     */
    public View ButtonView(int category, String code){
        CodeAndName[] array     = Category2Array(category);

        if(array == null){
            return null;
        }
        if(array.length == 0){
            return null;
        }
        int idx = -1;
        for(int i = 0; i < array.length; i++){
            if(StringUtil.isEqualIgnoreCase(code, array[i].Code)){
                idx = i;
                break;
            }
        }
        if(idx < 0){
            return null;
        }
        final ArrayList<Integer> buttonLayoutIds    = ButtonLayoutIDs();

        return UIUtil.ViewFindViewByID(mActivity, mFragment, buttonLayoutIds.get(idx));
    }

    private ArrayList<Integer> TextViewLayoutIDs(){
        return new ArrayList<Integer>(){{
            add(R.id.textview_filterdetail_button_1_1);
            add(R.id.textview_filterdetail_button_1_2);
            add(R.id.textview_filterdetail_button_2_1);
            add(R.id.textview_filterdetail_button_2_2);
            add(R.id.textview_filterdetail_button_3_1);
            add(R.id.textview_filterdetail_button_3_2);
            add(R.id.textview_filterdetail_button_4_1);
            add(R.id.textview_filterdetail_button_4_2);
            add(R.id.textview_filterdetail_button_5_1);
            add(R.id.textview_filterdetail_button_5_2);
            add(R.id.textview_filterdetail_button_6_1);
            add(R.id.textview_filterdetail_button_6_2);
            add(R.id.textview_filterdetail_button_7_1);
            add(R.id.textview_filterdetail_button_7_2);
            add(R.id.textview_filterdetail_button_8_1);
            add(R.id.textview_filterdetail_button_8_2);
            add(R.id.textview_filterdetail_button_9_1);
            add(R.id.textview_filterdetail_button_9_2);
        }};
    }
    /**
     * Finds the button's text view through the button's index in ButtonLayoutIDs; a view whose ID
     * is not in that list is left unchanged.
     */
    private void ButtonSetSelect(View buttonview, boolean isSelect){
        final ArrayList<Integer> buttonLayoutIds    = ButtonLayoutIDs();
        int idx = buttonLayoutIds.indexOf(buttonview.getId());
        if(idx < 0){
            return;
        }
        final ArrayList<Integer> textViewLayoutIds  = TextViewLayoutIDs();
        TextView textview = (TextView) UIUtil.ViewFindViewByID(mActivity, mFragment, textViewLayoutIds.get(idx));

        buttonview.setSelected(isSelect);
        TextViewSetSelect(textview, isSelect);
    }

    /**
     * Selected text is drawn white and unselected text in the normal text colour.
     */
    private void TextViewSetSelect(TextView textview, boolean isSelect){
        if(isSelect) {
            textview.setTextColor(JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white));
        }else{
            textview.setTextColor(JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_text));
        }
    }
}
