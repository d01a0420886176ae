/*
 * Public-field row model for JDSCommonListItemAdapter: name and subname text, a checked flag read
 * by CheckBox rows, and a drawable id read by ImageIcon rows.
 */
package jp.draralor.kikaku.jorudanstyle.common.listitem;

public class JDSCommonListItemData {

    public String mName;
    public String mSubName;

    public boolean mIsChecked;

    public int mImageID;

    public JDSCommonListItemData(){}

    public JDSCommonListItemData(String mName, String mSubName, boolean checked, int imgeID)
    {
        this.mName = mName;
        this.mSubName = mSubName;
        this.mIsChecked = checked;
        this.mImageID = imgeID;
    }

}
