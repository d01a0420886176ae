/*
 * Reuses the inherited info-list screen for flyer items: it sets the title, API endpoint, JSON
 * root key, image endpoint and detail class, then delegates to the inherited UpdateList.
 */
package jp.draralor.kikaku.jorudanstyle.activity.flayer;

import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseActivity;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseData;

public class FlayerActivity extends InfoBaseActivity {
    @Override
    public void UpdateList() {
        ((TextView)findViewById(R.id.TextView01)).setText(getString(R.string.flayer_title));

        dataLoader.APIURL = getString(R.string.url_flayer);
        dataLoader.JSONRoot = "LiteratureItemDataJSONResult";

        // Static field, so the image endpoint set here applies to every user of InfoBaseData in
        // the process, not only this screen.
        InfoBaseData.imageAPIURL = getString(R.string.url_flayer_image);

        detailClass = FlayerDetailActivity.class;

        super.UpdateList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("\u96fb\u5b50\u30c1\u30e9\u30b7\u4e00\u89a7");
    }
}
