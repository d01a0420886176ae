/*
 * Title bar view that inflates its own layout and starts hidden; after start it is bound to a
 * CommonActivity whose title views it drives. Each setter looks up the layout_title view through
 * the activity rather than through this view, and returns quietly when the activity has none. The
 * back button and the right button pass clicks to the activity through APPTitleInterface. The
 * right button's action and icon follow the type stored by RightButtonSetType, which start resets
 * to None.
 */
package jp.selravo.thru.kansai.common.title;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.selravo.thru.kansai.R;

public class APPTitle extends LinearLayout {

    /**
     * Chooses what the right-hand button shows and does: None hides it, while Home and Record each
     * pick an icon and an APPTitleInterface callback.
     */
    public enum RightButtonType {
        None, Home, Record,
    }

    private CommonActivity mActivity;
    private RightButtonType mRightButtonType;

    public APPTitle(Context context) {
        super(context);
        init(context);
    }

    public APPTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APPTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors; the inflated layout is attached as this view's child and
     * the whole bar starts GONE.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_layout_title, this, true);
        setVisibility(GONE);
    }

    /**
     * Must run before NameSet, ButtonSetVisibilityBack or RightButtonSetType, since they all read
     * mActivity; a null activity leaves the bar unbound.
     */
    public void start(CommonActivity activity) {
        if (null == activity) {
            return;
        }
        mActivity = activity;
        ButtonInit();
    }

    public void NameSet(String title) {
        View view = mActivity.findViewById(R.id.layout_title);
        if (null == view) {
            return;
        }

        TextView tv = (TextView) view.findViewById(R.id.textview_title);
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_large));
        tv.setText(title);
    }

    private void ButtonInit() {
        View view = mActivity.findViewById(R.id.layout_title);
        if (null == view) {
            return;
        }

        view.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonActionBack();
            }
        });
        // right
        mRightButtonType = RightButtonType.None;
        view.findViewById(R.id.layout_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightButtonAction();
            }
        });
    }

    /**
     * Clicks are ignored unless the bound activity implements APPTitleInterface.
     */
    private void ButtonActionBack() {
        if (!(mActivity instanceof APPTitleInterface)) {
            return;
        }
        ((APPTitleInterface) mActivity).onBack();
    }

    public void ButtonSetVisibilityBack(int visibility) {
        View view = mActivity.findViewById(R.id.layout_title);
        if (null == view) {
            return;
        }

        view.findViewById(R.id.layout_back).setVisibility(visibility);
    }

    public void RightButtonSetType(RightButtonType type) {
        View view = mActivity.findViewById(R.id.layout_title);
        if (null == view) {
            return;
        }

        mRightButtonType = type;
        // None uses INVISIBLE rather than GONE, so the button still takes up its space in the
        // layout.
        if (mRightButtonType == RightButtonType.None) {
            view.findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        }
        if (mRightButtonType == RightButtonType.Home) {
            view.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
            ImageView right = (ImageView) view.findViewById(R.id.imageview_icon_right);
            right.setImageResource(R.drawable.ico_menu_home);
        }
        if (mRightButtonType == RightButtonType.Record) {
            view.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
            ImageView right = (ImageView) view.findViewById(R.id.imageview_icon_right);
            right.setImageResource(R.drawable.ico_record);
        }
    }

    /**
     * Checks run in order: a None type or an activity without APPTitleInterface ends the click;
     * otherwise Home calls onHome and Record calls onRecord.
     */
    private void RightButtonAction() {
        if (mRightButtonType == RightButtonType.None) {
            return;
        }
        if (!(mActivity instanceof APPTitleInterface)) {
            return;
        }
        if (mRightButtonType == RightButtonType.Home) {
            ((APPTitleInterface) mActivity).onHome();
        } else if(mRightButtonType == RightButtonType.Record) {
            ((APPTitleInterface) mActivity).onRecord();
        }
    }

}
