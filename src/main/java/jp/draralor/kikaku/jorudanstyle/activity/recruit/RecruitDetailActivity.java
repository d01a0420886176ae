/*
 * Sets up the shared info-detail screen for one recruit item, using the same API URL, JSON root
 * key and image URL as the recruit list, then lets the base class load the data. The screen-view
 * event carries the item's ID, title, shop ID and shop name in that order.
 */
package jp.draralor.kikaku.jorudanstyle.activity.recruit;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseData;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseDetailActivity;

public class RecruitDetailActivity extends InfoBaseDetailActivity {
    @Override
    public void UpdateData(){
        ((TextView)findViewById(R.id.TextView01)).setText(getString(R.string.recruit_title));
        dataLoader.APIURL = getString(R.string.url_recruit);
        dataLoader.JSONRoot = "AvailableRecruitTemplateItemDataJSONResult";
        InfoBaseData.imageAPIURL = getString(R.string.url_recruit_image);
        super.UpdateData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The event is skipped while item is still null; UpdateDataComplete sends the same event
        // with the same four fields.
        if (item != null) {
            JDSTrackingManager.getInstance().sendScreenName("求人詳細", new ArrayList<String>(Arrays.asList(item.ItemId, item.Title, item.ShopId, item.ShopName)));
        }
    }

    @Override
    public void UpdateDataComplete() {
        JDSTrackingManager.getInstance().sendScreenName("求人詳細", new ArrayList<String>(Arrays.asList(item.ItemId, item.Title, item.ShopId, item.ShopName)));
    }
}
