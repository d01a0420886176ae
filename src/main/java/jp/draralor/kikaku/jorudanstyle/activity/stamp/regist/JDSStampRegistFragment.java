/*
 * Shows a stamp-registration form built from preferences, choosing its layout and field set by
 * build target, and sends the user's choices when the register button is tapped. The chosen values
 * are read back from the default SharedPreferences and packed into a JDSStampSettingData with the
 * host activity's group ID, its stamp count and a timestamp. That data is then pre-registered on a
 * worker thread. On the main thread, a non-empty ID is stored in the data, saved through the
 * settings manager singleton, and the screen closes; an empty one shows an error toast instead.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.regist;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.preference.JDSFPDialogPreference;
import jp.draralor.kikaku.jorudanstyle.common.preference.JDSPreferenceButton;

@SuppressWarnings("deprecation")
public class JDSStampRegistFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same build-target test is repeated in initPreference and doRegist, so the XML loaded
		// here must hold the keys those branches read: area for the general layout, place and fp
		// for the Yamaman one.
		if( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman ) {
			addPreferencesFromResource(R.xml.preference_stamp_regist_yam);
		} else {
			addPreferencesFromResource(R.xml.preference_stamp_regist);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initPreference();
	}

	// 初期化処理
	private void initPreference() {
		if( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman ) {
			initPreferenceYamaman();
		} else {
			initPreferenceGeneral();
		}

		// Both XML layouts must define "button_ok" as a JDSPreferenceButton, since this cast runs
		// for either target.
		final JDSPreferenceButton okButton = (JDSPreferenceButton) findPreference("button_ok");
		okButton.setText(getActivity().getString(R.string.regist));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRegist();
			}
		});
	}

	private void initPreferenceGeneral() {
		CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_gender, true);
		CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_area, true);
	}
	
	private void initPreferenceYamaman() {
		CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_gender, true);		
		CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_place, true);		
		
        JDSFPDialogPreference preference = (JDSFPDialogPreference)findPreference(getString(R.string.pref_key_stamp_fp));	
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String fpValue = pref.getString(getString(R.string.pref_key_stamp_fp), "");	
        // The summary is first reset to the unset text and is replaced by "FP" plus the stored
        // value only when one is saved.
        preference.setSummary(getString(R.string.unset));
		if( !StringUtil.isEmpty(fpValue)) {
			preference.setSummary("FP" + fpValue);	
		}
	}

	// 登録処理
	private boolean doRegist() {
		if( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman ) {
			doRegistYamaman();			
		} else {
			doRegistGeneral();
		}
		return true;
	}
	
	private boolean doRegistGeneral() {
		// The cast requires the fragment to be hosted by JDSStampRegistPreferenceActivity, which
		// supplies the group ID and stamp count.
		JDSStampRegistPreferenceActivity activity = (JDSStampRegistPreferenceActivity)getActivity();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		
		String sex     = pref.getString(getString(R.string.pref_key_stamp_gender), "0");
		String address = pref.getString(getString(R.string.pref_key_stamp_area), "0");
		String region  = pref.getString(getString(R.string.pref_key_stamp_foreign), "");
		
		String nowTime = JDSStampSettingData.getDateStringForRegist(Calendar.getInstance());
		
		// Gender or area never chosen counts as the first entry, which the form shows for them.
		JDSStampSettingData data = 
			JDSStampSettingData.create(activity.getGroupID(), Integer.parseInt(sex), Integer.parseInt(address), region, nowTime, activity.getSettingStampNum());

		sendRegistAPIOnBackgroud(data);
		
		return true;
	}
	
	private boolean doRegistYamaman() {		
		JDSStampRegistPreferenceActivity activity = (JDSStampRegistPreferenceActivity)getActivity();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		
		String sex     = pref.getString(getString(R.string.pref_key_stamp_gender), "");
		String address = pref.getString(getString(R.string.pref_key_stamp_place),  "");
		String region  = pref.getString(getString(R.string.pref_key_stamp_foreign), "");
		String fp      = pref.getString(getString(R.string.pref_key_stamp_fp), "");
		
		String nowTime = JDSStampSettingData.getDateStringForRegist(Calendar.getInstance());
		
		JDSStampSettingData data = 
			JDSStampSettingData.createYamaman(activity.getGroupID(), Integer.parseInt(sex), Integer.parseInt(address), region, fp, nowTime, activity.getSettingStampNum());
				
		sendRegistAPIOnBackgroud(data);
		
		return true;
	}
	
	@SuppressLint("NewApi")
	private void sendRegistAPIOnBackgroud(final JDSStampSettingData data) {
		// スレッド実行
		new AsyncTask<Void, Void, String>() {
			
			// Kept as a field so onPostExecute can check and dismiss the same dialog that
			// onPreExecute showed.
			JDSProgressDialog dialog;
			
			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(getActivity(), true);
				dialog.show();
			}

			@Override
			protected String doInBackground(final Void... args) {
				JDSStampDataLoader loader = new JDSStampDataLoader();
				// Runs off the main thread; an empty result is reported as a registration error by
				// the finish handler.
				String preRegistID = loader.doPreRegist(getActivity(), data);
				return preRegistID;
			}

			@Override
			protected void onPostExecute(final String preRegistID) {
				try {
					// If the dialog is no longer showing, the result is dropped and nothing is
					// saved; any exception while handling or dismissing is caught and ignored.
					if( dialog.isShowing() ) {
						sendRegistAPIFinishOnMainThread(data, preRegistID);					
					}
					dialog.dismiss();
					
				} catch ( Exception e ) {}
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	// 登録通信完了時
	private void sendRegistAPIFinishOnMainThread(JDSStampSettingData data, String preRegistID) {
		// 通信エラーチェック
		if( StringUtil.isEmpty(preRegistID) ) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.regist_error), Toast.LENGTH_LONG).show();
			// Returning here keeps the form open and stores nothing.
			return;
		}
		
		// 設定情報更新
		data.mPreID = preRegistID;
		// The new ID is put on the data before it is handed to the manager, and set must come
		// before save so that the saved settings include it.
		JDSStampSettingDataManager.getInstance().set(getActivity(), data);

		JDSStampSettingDataManager.getInstance().save(getActivity());

		// finish only requests closing, so the activity is still available to the success toast
		// below.
		getActivity().finish();			
		
		// 完了メッセージ
		Toast.makeText(getActivity(), getActivity().getString(R.string.regist_success), Toast.LENGTH_LONG).show();		
	}
}
