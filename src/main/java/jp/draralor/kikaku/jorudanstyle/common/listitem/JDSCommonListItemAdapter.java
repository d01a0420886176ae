/*
 * Turns each JDSCommonListItemData into a row built from the list_item_common layout, in one of
 * three styles fixed at construction by Type. getView reuses the recycled row or inflates a new
 * one, repaints its background and both text colors, then hands the row to the update method for
 * the chosen style, which sets icon visibility, name and subname. Text color starts as
 * R.color.color_text read through the application context, and a TextColorSet call applies to rows
 * drawn after it.
 */
package jp.draralor.kikaku.jorudanstyle.common.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

public class JDSCommonListItemAdapter extends ArrayAdapter<JDSCommonListItemData> {

    private LayoutInflater mLayoutInflater;
    /**
     * Chosen once in the constructor; getView compares it against each Type value, and a null
     * value matches no branch, leaving text and icon as the recycled row had them.
     */
    private Type mType;
    private int mTextColor;

    public enum Type
    {
        Default,
        CheckBox,
        ImageIcon,

    }

    public  JDSCommonListItemAdapter(Context context, int textViewResourceId, Type type, List<JDSCommonListItemData> objects)
    {
        super(context, textViewResourceId, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mType = type;
        TextColorSet(JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_text));
    }

    public void TextColorSet(int color)
    {
        mTextColor = color;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        final JDSCommonListItemData listViewItem = this.getItem(position);
        if (view == null) {
            // Always inflates list_item_common; the textViewResourceId given to the constructor is
            // only passed on to ArrayAdapter.
            view = mLayoutInflater.inflate(R.layout.list_item_common, null);
        }

        // The background is reset on every call because a recycled row keeps whatever was set for
        // its previous position.
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view, view.getResources().getColor(R.color.color_white), view.getResources().getColor(R.color.color_select), 0, 0, 0);

        ((TextView)view.findViewById(R.id.textview_name)).setTextColor(mTextColor);
        ((TextView)view.findViewById(R.id.textview_subname)).setTextColor(mTextColor);
        if (mType == Type.Default)
        {
            TypeDefaultUpdate(view, listViewItem);
        }
        else if (mType == Type.CheckBox)
        {
            TypeCheckBoxUpdate(view, listViewItem);
        }
        else if (mType == Type.ImageIcon)
        {
            TypeImageIconUpdate(view, listViewItem);
        }



        return view;
    }

    private void TypeDefaultUpdate(View view, JDSCommonListItemData listViewItem)
    {
        // Default rows have no icon area at all, so the whole icon layout is hidden rather than
        // its parts.
        view.findViewById(R.id.layout_icon).setVisibility(View.GONE);

        ((TextView)view.findViewById(R.id.textview_name)).setText(listViewItem.mName);
        // Hidden first and shown only for non-empty text, so a recycled row that showed subname
        // "x" for one item hides it when the next item's subname counts as empty.
        view.findViewById(R.id.textview_subname).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.textview_subname)).setText(listViewItem.mSubName);
        if (!StringUtil.isEmpty(listViewItem.mSubName)) {
            view.findViewById(R.id.textview_subname).setVisibility(View.VISIBLE);
        }

    }

    private void TypeCheckBoxUpdate(View view, JDSCommonListItemData listViewItem)
    {
        view.findViewById(R.id.layout_icon).setVisibility(View.VISIBLE);
        // The unchecked look, a light gray rounded box with no check image, is applied first so a
        // recycled checked row does not stay checked.
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.view_icon_bg), view.getResources().getColor(R.color.color_lightgray3), view.getResources().getColor(R.color.color_lightgray3), UIUtil.CournerRadius(), 0, 0);
        view.findViewById(R.id.imageview_icon).setVisibility(View.GONE);

        // Checked rows repaint the same box in color0 and show ico_check over it.
        if (listViewItem.mIsChecked == true) {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.view_icon_bg), view.getResources().getColor(R.color.color0), view.getResources().getColor(R.color.color0), UIUtil.CournerRadius(), 0, 0);
            view.findViewById(R.id.imageview_icon).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.imageview_icon)).setImageResource(R.drawable.ico_check);
        }

        ((TextView)view.findViewById(R.id.textview_name)).setText(listViewItem.mName);
        view.findViewById(R.id.textview_subname).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.textview_subname)).setText(listViewItem.mSubName);
        if (!StringUtil.isEmpty(listViewItem.mSubName)) {
            view.findViewById(R.id.textview_subname).setVisibility(View.VISIBLE);
        }

    }

    private void TypeImageIconUpdate(View view, JDSCommonListItemData listViewItem)
    {
        view.findViewById(R.id.layout_icon).setVisibility(View.VISIBLE);
        // Icon rows show mImageID as the image and hide the rounded box used by CheckBox rows.
        view.findViewById(R.id.view_icon_bg).setVisibility(View.GONE);
        view.findViewById(R.id.imageview_icon).setVisibility(View.VISIBLE);
        ((ImageView)view.findViewById(R.id.imageview_icon)).setImageResource(listViewItem.mImageID);

        ((TextView)view.findViewById(R.id.textview_name)).setText(listViewItem.mName);
        view.findViewById(R.id.textview_subname).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.textview_subname)).setText(listViewItem.mSubName);
        if (!StringUtil.isEmpty(listViewItem.mSubName)) {
            view.findViewById(R.id.textview_subname).setVisibility(View.VISIBLE);
        }

    }


}
