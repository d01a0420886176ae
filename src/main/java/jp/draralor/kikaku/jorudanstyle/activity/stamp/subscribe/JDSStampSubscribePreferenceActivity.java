/*
 * Hosts the stamp subscribe fragment as the whole window content and gives it the group ID from
 * the intent extra "GROUP_ID". Without that extra, onCreate returns before adding the fragment,
 * leaving an empty screen. onStart reports the screen name to tracking.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.subscribe;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class JDSStampSubscribePreferenceActivity extends PreferenceActivity
{
    // インテントの"GROUP_ID"で渡されたグループID
    private String mGroupID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must run before any content is added, so it comes ahead of super.onCreate and the
        // fragment transaction.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        Bundle oBundle = this.getIntent().getExtras();
        if (oBundle == null || !oBundle.containsKey("GROUP_ID"))
        {
            return;
        }
        this.mGroupID = oBundle.getString("GROUP_ID");


        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, new JDSStampSubscribeFragment());
        transaction.commit();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        JDSTrackingManager.getInstance().sendScreenName("スタンプ応募");
    }

    public String getGroupID()
    {
        return this.mGroupID;
    }
}
