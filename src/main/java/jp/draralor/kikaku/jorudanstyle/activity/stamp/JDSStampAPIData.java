/*
 * Holds one stamp entry's values as filled from API data, including linked ids, stamped state and
 * enquete data. hash2Url turns an attached-file image hash into a request URL.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampVariableEnqueteData;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;

public class JDSStampAPIData extends APIData {

    public CustomDataAction Action;

    public String ItemId;
    public String Title;
    public String MainText;
    public String AttachFileUrl;

    public String[] EventIds;
    public String[] LandmarkIds;
    public String[] ShopIds;
    public String[] ShopNames;

    public boolean IsStamped;

    public int SettingStampNum;

    public ArrayList<JDSStampVariableEnqueteData> enquets;


    public interface JDStampDataAction {
        public void OnSelectedItem();
    }

    @Override
    public String hash2Url(Context context, String attachFileImageHash) {

        if(attachFileImageHash == null || attachFileImageHash.isEmpty()){
            return null;
        }
        String url = context.getString(R.string.url_stamp_image ) + "hash=" + attachFileImageHash;
        return url;    }
}
