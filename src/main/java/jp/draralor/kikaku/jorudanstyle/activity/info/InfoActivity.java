/*
 * Configures the shared list screen to show notices. It points the base class's data loader at the
 * notice URL, picks the JSON root key for the current build target, and sets the image URL and the
 * detail screen. It then hands off to the base list update, and reports the screen name to
 * tracking on each start.
 */
package jp.draralor.kikaku.jorudanstyle.activity.info;

import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseActivity;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseData;

/**
 * お知らせ一覧画面
 */
public class InfoActivity extends InfoBaseActivity {
    @Override
    public void UpdateList() {
        ((TextView)findViewById(R.id.TextView01)).setText(getString(R.string.info_title));
        dataLoader.APIURL = getString(R.string.url_info);
        dataLoader.JSONRoot = "InformationItemDataJSONResult";
        // The default root is replaced only for the Kamomen and KOBENoritsugi targets;
        // BUILD_TARGET holds one value, so at most one of these two branches runs.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Kamomen) {
            dataLoader.JSONRoot = "ChuoInfoItemDataJSONResult";
        }
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBENoritsugi) {
            dataLoader.JSONRoot = "ChuoTransportItemDataJSONResult";
        }
        // imageAPIURL is a static field, so the value set here is shared by every InfoBaseData
        // user; the detail screen sets the same value again.
        InfoBaseData.imageAPIURL = getString(R.string.url_info_image);
        detailClass = InfoDetailActivity.class;
        super.UpdateList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("お知らせ一覧");
    }

}
