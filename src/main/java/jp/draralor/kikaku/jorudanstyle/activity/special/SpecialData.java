/*
 * Holds one special-content item parsed from the API, with its image URL built from a hash.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;

public class SpecialData extends APIData {

    public String Title; //タイトル

    public String MainText; //説明

    public String AttachFileUrl; //補助画像

    public String ItemId;

    public String[] EventIds; //イベント情報

    public CustomDataAction Action;

    public String[] LandmarkIds; //スポットのID一覧

    public interface SpecialDataAction {
        public void OnSelectedItem();
    }

    /**
     * A null or empty hash yields null; otherwise the url_special_image resource is followed
     * directly by "hash=" and the hash, so hash "abc" gives resource + "hash=abc" with no
     * separator added.
     */
    @Override
    public String hash2Url(Context context, String hash) {
        if (hash == null || hash.isEmpty()) {
            return null;
        }
        String url = context.getString(R.string.url_special_image);

        return url
                + "hash=" + hash;
    }
}
