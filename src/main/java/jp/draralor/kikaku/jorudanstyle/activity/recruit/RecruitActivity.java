/*
 * Sets up the shared info-list screen for recruit listings. UpdateList sets the header text, the
 * list API URL, the JSON root key, the image URL and the detail screen class, then hands over to
 * the base class, and onStart reports the screen name.
 */
package jp.draralor.kikaku.jorudanstyle.activity.recruit;

import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseActivity;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseData;

public class RecruitActivity extends InfoBaseActivity {
    @Override
    public void UpdateList() {
        ((TextView)findViewById(R.id.TextView01)).setText(getString(R.string.recruit_title));
        dataLoader.APIURL = getString(R.string.url_recruit);
        dataLoader.JSONRoot = "AvailableRecruitTemplateItemDataJSONResult";
        // This is a static field, so the recruit image URL applies to every InfoBaseData user
        // until another screen assigns its own.
        InfoBaseData.imageAPIURL = getString(R.string.url_recruit_image);
        detailClass = RecruitDetailActivity.class;
        super.UpdateList();
    }

    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("求人一覧");
    }
}
