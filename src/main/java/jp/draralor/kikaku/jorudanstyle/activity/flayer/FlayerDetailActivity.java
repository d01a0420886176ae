/*
 * Detail counterpart of FlayerActivity: UpdateData points the inherited loader at the same flyer
 * endpoint and JSON root before delegating. Tracking sends a fixed screen name along with the
 * item's id, title, shop id and shop name.
 */
package jp.draralor.kikaku.jorudanstyle.activity.flayer;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseData;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseDetailActivity;

public class FlayerDetailActivity extends InfoBaseDetailActivity {

    @Override
    public void UpdateData() {

        ((TextView)findViewById(R.id.TextView01)).setText(getString(R.string.flayer_title));

        dataLoader.APIURL = getString(R.string.url_flayer);
        dataLoader.JSONRoot = "LiteratureItemDataJSONResult";

        // The same static image endpoint that the list screen sets, shared across the process.
        InfoBaseData.imageAPIURL = getString(R.string.url_flayer_image);

        super.UpdateData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // item may not be loaded yet when the screen starts; in that case only UpdateDataComplete
        // reports the screen.
        if (item != null) {
            JDSTrackingManager.getInstance().sendScreenName("\u96fb\u5b50\u30c1\u30e9\u30b7\u8a73\u7d30",
                                                            new ArrayList<String>(Arrays.asList(item.ItemId, item.Title, item.ShopId, item.ShopName)));
        }
    }

    @Override
    public void UpdateDataComplete() {
        JDSTrackingManager.getInstance().sendScreenName("\u96fb\u5b50\u30c1\u30e9\u30b7\u8a73\u7d30",
                                                        new ArrayList<String>(Arrays.asList(item.ItemId, item.Title, item.ShopId, item.ShopName)));
    }
}
