/*
 * Hosts the timetable-and-floor screen: on creation it opens the suggest panel in timetable mode
 * over the content layout, and when the user taps an entry's accessory it opens the timetable web
 * view for that entry's name. The suggest panel reports back through the APPSuggestLayoutInterface
 * callbacks. Only onClickAccessory acts; the two selection callbacks do nothing here.
 */
package jp.draralor.kikaku.jorudanstyle.activity.timetable_and_floor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPCommonUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebUtil;
import jp.draralor.kikaku.jorudanstyle.activity.Web.APPWebViewTimetableActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.suggest.APPSuggestLayout;
import jp.draralor.kikaku.jorudanstyle.common.suggest.APPSuggestLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;

public class TimetableAndFloorActivity extends CommonActivity implements APPSuggestLayoutInterface {

    /**
     * Lint's missing-super check is silenced because the base call goes through CommonActivity's
     * two-argument onCreate, which also receives the layout id.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_fragment_timetable_and_floor);

        SuggestOpen();
    }

    @Override
    public void onStart() {
        super.onStart();

        LogManager.d("");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Set by the first SuggestOpen, so the panel is opened with openTimetable only once per
     * activity instance and later calls just make it visible again.
     */
    private boolean mSuggestIsOpened;
    public void SuggestOpen() {
        if (mSuggestIsOpened) {
            findViewById(R.id.layout_suggest).setVisibility(View.VISIBLE);
            return;
        }
        mSuggestIsOpened = true;

        ((APPSuggestLayout)findViewById(R.id.layout_suggest)).openTimetable(this, findViewById(R.id.layout_content));
    }

    @Override
    public void onSelectCurrentLocation(APPCommonUtil.PointType pointId) {
    }

    @Override
    public void onSelect(APPCommonUtil.PointType pointId, JDSSuggestAPIData new_data) {
    }

    @Override
    public void onClickAccessory(final JDSSuggestAPIData data) {
        final Intent intent = new Intent(this, APPWebViewTimetableActivity.class);
        // URL_BASE carries the bare resource URL and URL the full request, which is APPWebUtil's
        // query built with no action and null arguments followed by params. With language id en
        // and a name X, URL ends in &lang=en&name= followed by the encoded X.
        intent.putExtra("URL_BASE", getString(R.string.url_timetable_and_floor));

        // The name is URL-encoded and appended, after a leading '&', to the query APPWebUtil builds.
        String params = String.format("&lang=%s&name=%s", CommonUtil.getRequestLanguageId(), JDSNetworkUtil.encodeURL(data.mNameRouteSearch));
        intent.putExtra("URL", APPWebUtil.URL(getString(R.string.url_timetable_and_floor)
                , APPWebUtil.ActionType.None, null, null, null, null) + params);

        intent.putExtra("ENABLE_GPS", "1");
        intent.putExtra("TITLE", getString(R.string.timetable));
        intent.putExtra("ENABLE_PROGRESS_HORIZON_BAR", "1");
        intent.putExtra("CLOSE", false);
        intent.putExtra("LOGIN", false);

        // back_intent points at this same activity and is handed, together with the web intent, to
        // startIntentOnTop.
        final Intent back_intent = new Intent(this, TimetableAndFloorActivity.class);
        startIntentOnTop(back_intent, intent);
    }

}
