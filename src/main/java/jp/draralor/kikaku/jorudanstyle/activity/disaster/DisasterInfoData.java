/*
 * Holds one disaster information item parsed by DisasterInfoDataLoader, with its level reduced to
 * a two-value enum and its image URL built from an image hash.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.content.Context;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;

public class DisasterInfoData extends APIData {
    public interface DisasterInfoDataAction{
        void OnSelectedItem();
    }
    enum Level{
        None,
        LEVEL001,
    }
    /**
     * Only the exact string LEVEL001 maps to LEVEL001; null, a different case or any other value
     * gives None.
     */
    static public Level levelString2Enum(String str){
        if(str == null){
            return Level.None;
        }
        if(str.equals("LEVEL001")){
            return Level.LEVEL001;
        }
        return Level.None;
    }

    public String ItemId;
    public String itemName;
    public String explanation;
    public String[] AreaIds;
    public String[] LandmarkIds;
    public Level level;
    public CustomDataAction Action;
    public Calendar updateDate;

    public DisasterInfoData() {
        // Registers item_img as the logo image key with APIData.
        setLogoImageUrlKey("item_img");
    }
    @Override
    public String hash2Url(Context context, String hash) {
        // A null or empty hash gives null; otherwise the image base URL resource gets "hash=" and
        // the hash appended, so hash abc gives the base followed by hash=abc.
        if (hash == null || hash.isEmpty()) {
            return null;
        }
        return context.getString(R.string.url_disasterinfo_image) + "hash=" + hash;
    }
}
