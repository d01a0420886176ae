/*
 * Hosts the stamp-registration fragment and keeps the group ID and stamp count it was started
 * with, which the fragment reads through the two getters when it builds the data it sends.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.regist;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

@SuppressWarnings("deprecation")
public class JDSStampRegistPreferenceActivity extends PreferenceActivity {
	
	private String mGroupID;
	private int    mSettingStampNum;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Comes before setContentView because a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		final Bundle extra = getIntent().getExtras();
		// Without a GROUP_ID extra the screen closes at once; NUM is optional and reads as 0 when
		// absent.
		if ( extra == null || ( extra != null && !extra.containsKey("GROUP_ID") ) ) {
			finish();
			return;
		}
		
		mGroupID = extra.getString("GROUP_ID");
		mSettingStampNum = extra.getInt("NUM");
		
		setContentView(R.layout.activity_stamp_regist);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(android.R.id.content, new JDSStampRegistFragment());
		ft.commit();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		JDSTrackingManager.getInstance().sendScreenName("スタンプ利用登録");
	}

	public String getGroupID() {
		return mGroupID;
	}
	
	public int getSettingStampNum() {
		return mSettingStampNum;
	}
}
