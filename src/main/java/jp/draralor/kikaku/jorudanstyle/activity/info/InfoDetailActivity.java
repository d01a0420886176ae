/*
 * Configures the shared detail screen for a single notice, using the same URL, build-target JSON
 * root and image URL as the list screen, then delegates loading to the base class. The screen name
 * is sent to tracking with the item's id, title, shop id and shop name. It is sent from onStart
 * when an item is already present, and again from UpdateDataComplete.
 */
package jp.draralor.kikaku.jorudanstyle.activity.info;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseData;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseDetailActivity;

/**
 * お知らせ詳細画面
 */
public class InfoDetailActivity extends InfoBaseDetailActivity {

    @Override
    public void UpdateData() {
        ((TextView)findViewById(R.id.TextView01)).setText(getString(R.string.info_title));
        dataLoader.APIURL = getString(R.string.url_info);
        dataLoader.JSONRoot = "InformationItemDataJSONResult";
        // Only the Kamomen and KOBENoritsugi targets override the default root key, and at most
        // one of the two branches can match.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Kamomen) {
            dataLoader.JSONRoot = "ChuoInfoItemDataJSONResult";
        }
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBENoritsugi) {
            dataLoader.JSONRoot = "ChuoTransportItemDataJSONResult";
        }
        InfoBaseData.imageAPIURL = getString(R.string.url_info_image);
        super.UpdateData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while item is null; UpdateDataComplete sends the same event without this check.
        if (item != null) {
            JDSTrackingManager.getInstance().sendScreenName("お知らせ詳細", new ArrayList<String>(Arrays.asList(item.ItemId, item.Title, item.ShopId, item.ShopName)));
        }
    }

    @Override
    public void UpdateDataComplete() {
        JDSTrackingManager.getInstance().sendScreenName("お知らせ詳細", new ArrayList<String>(Arrays.asList(item.ItemId, item.Title, item.ShopId, item.ShopName)));
    }
}
