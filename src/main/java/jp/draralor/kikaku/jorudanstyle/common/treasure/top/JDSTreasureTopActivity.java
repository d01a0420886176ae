/*
 * Runs the treasure-hunt top screen, whose tiles open the usage, map, collected-list, bingo and
 * present screens. onCreate checks for Bluetooth LE support and, if it is missing, shows a
 * blocking dialog that closes the activity. Each onStart then runs DataLoad unless a dialog is up.
 * DataLoad fetches the treasure list, the user-registration state and a top message on a
 * background task. It then gives the first treasure's proximity UUID to the BLE manager, may open
 * the question screen once, and shows the message. The mAlertDialog field is the shared state:
 * while it is non-null, no reload starts.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.top;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.ble.JDSBLEManager;
import jp.draralor.kikaku.jorudanstyle.common.hardware.JDSHardwareUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.JDSTreasureUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.bingo.JDSTreasureBingoActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.list.JDSTreasureListActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.map.JDSTreasureMapActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.present.JDSTreasurePresentActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.question.JDSTreasureQuestionActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarActivity;
import jp.draralor.kikaku.jorudanstyle.common.treasure.usage.JDSTreasureUsageActivity;

/**
 * S-FIND トップ画面
 * 
 */
public class JDSTreasureTopActivity extends CommonActivity {

	/**
	 * Request code passed with the intent that opens the question screen from DataLoad.
	 */
	private static final int QUESTION_REQUEST = 9004;
	/**
	 * Holds the load-error or unsupported-device dialog while it is showing. Each OK handler sets
	 * it back to null, and onStart starts no load while it is set.
	 */
	private AlertDialog mAlertDialog;
	private boolean clickEvent = false;

	// debug
	final static boolean _DEBUG_USE = false;

	// ----------------------------
	// Override
	// ----------------------------
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set here, before UIInit, because UIInit looks up every tile and
		// button by id.
		super.onCreate(savedInstanceState, R.layout.activity_treasure_top, false);
		UIInit();
		// このデバイスがBLEに対応しているか判定.
		if (!JDSHardwareUtil.hasFeatureBluetoothLE(JDSTreasureTopActivity.this)) {
			// This sets mAlertDialog, so the onStart that follows onCreate skips DataLoad on a
			// device without BLE.
			NotSupportedMessageShow();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Skipping the load while a dialog is showing keeps loads from stacking. The error
		// dialog's OK button starts the retry itself.
		if (mAlertDialog == null) {
			DataLoad();
		}
	}

	// ----------------------------
	// Private method
	// ----------------------------
	private boolean mIsConfirmed = false;

	private void UIInit() {

		findViewById(R.id.frame_usage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasureUsageActivity.class, true);
			}
		});

		final FrameLayout button_find_treasure = (FrameLayout) findViewById(R.id.frame_find_treasure);
		button_find_treasure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled for 1000 ms so that a quick double tap cannot open the
				// map screen twice. The Handler is created on the UI thread, so the re-enable runs
				// there.
				button_find_treasure.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						button_find_treasure.setEnabled(true);
					}
				}, 1000);

				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasureMapActivity.class, true);
			}
		});

		findViewById(R.id.frame_collected_treasure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasureListActivity.class, true);
			}
		});
		// The bingo and present sections show only when this build flag is on. Their click
		// listeners are attached either way.
		if(JDSBuildConfig.isEnableTreasureTOP2()) { 		
			findViewById(R.id.layout_bingo).setVisibility(View.VISIBLE);
		}	
		
		findViewById(R.id.frame_bingo_treasure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasureBingoActivity.class, true);
			}
		});
		
		if(JDSBuildConfig.isEnableTreasureTOP2()) { 		
			findViewById(R.id.layout_present).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.frame_present_treasure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogManager.d("");
				startActivity(JDSTreasureTopActivity.this, JDSTreasurePresentActivity.class, true);
			}
		});

		findViewById(R.id.button_radartest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("");
				Intent intent = new Intent(JDSTreasureTopActivity.this, JDSTreasureRadarActivity.class);
				intent.putExtra("DEBUG", true);
				startIntent(intent, true);
			}
		});

		findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogManager.d("");
				DataClear();
			}
		});

		// The radar-test and clear buttons are always hidden here, whatever the build flags.
		findViewById(R.id.button_radartest).setVisibility(View.GONE);
		findViewById(R.id.button_clear).setVisibility(View.GONE);
		
		// The message area stays hidden until DataLoad receives a non-empty message.
		findViewById(R.id.layout_message).setVisibility(View.GONE);
	}

	private void DataLoad() {

		// These fields are written in doInBackground and read in onPostExecute, so they carry the
		// loaded data back to the UI thread.
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			JDSProgressDialog dialog;
			ArrayList<JDSTreasureData> array;
			Boolean regist;	
			String message;
			@Override
			protected void onPreExecute() {
				dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureTopActivity.this, JDSTreasureTopActivity.this.ID(), false);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// 宝一覧を取得
				JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
				// A null or empty list here makes onPostExecute show the retry dialog.
				array = loader.load(JDSTreasureTopActivity.this, JDSTreasureDataLoader.Type.All, null);
				
				//ユーザ情報取得
				regist = true;
				// regist starts as true, so it becomes false only when registration is needed and
				// the check reports the user as not registered.
				if (JDSTreasureUtil.UserRegistrationIsNeed()) {
					regist = JDSTreasureUtil.ConfirmUserRegistration(JDSTreasureTopActivity.this);
				}

				message = new JDSTreasureTopMessageDataLoader().load(JDSTreasureTopActivity.this);
				
				// The return value is not used. onPostExecute decides everything from the fields
				// set above.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
				// On an empty list, tapping OK clears mAlertDialog and calls DataLoad again, so
				// loading repeats until data arrives.
				if (CommonUtil.isListEmpty(array)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(JDSTreasureTopActivity.this);
					builder.setTitle("");
					builder.setMessage(R.string.treasure_message_error_loaddata);
					builder.setPositiveButton(getString(R.string.common_comfirm_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mAlertDialog = null;
							DataLoad(); // リトライ
						}
					});

					// Storing the dialog makes onStart skip loading while it is on screen.
					mAlertDialog = builder.show();
					
				} else {
					// BLEのプロキシミティUUIDを設定
					JDSTreasureData treasureData = array.get(0);
					// Only the first entry's proximity UUID is given to the BLE manager.
					JDSBLEManager.getInstance().setProximityUUID(treasureData.mBLEProximityUUID);

					// For example, the first load with regist false opens the question screen and
					// sets mIsConfirmed. The reload on return does not reopen it, even if regist
					// is still false.
					if (!mIsConfirmed && !regist) {
						// 初回のみユーザ登録を行う
		    			Intent intent = new Intent(JDSTreasureTopActivity.this, JDSTreasureQuestionActivity.class);
		    			JDSTreasureTopActivity.this.startActivityForResult(intent, QUESTION_REQUEST);
		    			mIsConfirmed = true;
					}

					// Hiding first removes a message left from an earlier load when the new
					// message is empty.
					findViewById(R.id.layout_message).setVisibility(View.GONE);
					if (!StringUtil.isEmpty(message)) {
						findViewById(R.id.layout_message).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.textview_message)).setText(message);
					}
					
				}

			}
		};

		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}

	@SuppressLint("NewApi")
	private void DataClear() {

		// Clears the stored treasure data on a background task behind a progress dialog. The
		// result is ignored.
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			JDSProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureTopActivity.this, JDSTreasureTopActivity.this.ID(), false);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// 宝データをクリア
				JDSTreasureDataLoader loader = new JDSTreasureDataLoader();
				loader.clear(JDSTreasureTopActivity.this);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
			}
		};

		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}

	/**
	 * 対応端末メッセージ表示.
	 */
	private void NotSupportedMessageShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(JDSTreasureTopActivity.this);
		// The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
		builder.setCancelable(false);
		builder.setTitle("");
		builder.setMessage(R.string.not_support_device_message);
		builder.setPositiveButton(getString(R.string.common_comfirm_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cleared before finish so the field holds no dialog that is already closed.
				mAlertDialog = null;
				finish();
			}
		});
		mAlertDialog = builder.show();
	}
}
