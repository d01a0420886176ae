package jp.draralor.kikaku.jorudanstyle.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;

/**
 * ダイアログフラグメント共通クラス
 *
 * Like CommonActivity, each instance has an object ID under which its async tasks and progress
 * dialogs are registered; they are cancelled and closed when the fragment pauses or is destroyed.
 */
public class JDSDialogFragment extends DialogFragment {

	private static final int ID_NONE = -1;

	private int mID = ID_NONE;

	/**
	 * 初期化 (onCreateDialog / onCreateView の最初に呼ぶ)
	 *
	 * Gives the fragment a new object ID, as CommonActivity does in onCreate.
	 */
	protected void init() {
		// Each call takes a new ID. Tasks and dialogs registered under an earlier ID are no longer
		// closed by onPause/onDestroy.
		mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.Fragment);
		LogManager.d("ID[" + mID + "]");
	}

	/**
	 * オブジェクトID (JDSAsyncTask・JDSProgressDialog 用)
	 *
	 * A subclass that never calls init still gets an ID of its own on first use.
	 */
	public int ID() {
		// Assigned on first use, so the ID stays stable from then on.
		if (mID == ID_NONE) {
			mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.Fragment);
		}
		return mID;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Uses ID(), so even a fragment that never registered anything takes an ID here.
		JDSProgressDialogManager.getInstance().onObjectPause(ID());
		JDSAsyncTaskManager.getInstance().onObjectPause(ID());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		JDSProgressDialogManager.getInstance().onObjectDestroy(ID());
		JDSAsyncTaskManager.getInstance().onObjectDestroy(ID());
	}

	/**
	 * ダイアログが表示中か (非同期処理の結果を反映してよいか)
	 *
	 * False once the fragment is detached or the dialog is dismissed or destroyed.
	 */
	public boolean isDialogEnable() {
		// The activity is checked first; after detach the dialog state no longer matters.
		if (getActivity() == null) return false;

		Dialog dialog = getDialog();
		return dialog != null && dialog.isShowing();
	}

	/**
	 * このダイアログの上に出すダイアログ(プログレス等)用の Context
	 */
	public Context getDialogContext() {
		// The host activity, which is null once the fragment is detached.
		return getActivity();
	}

	// ブラウザ起動
	public void launchWebBrowser(String url) {
		// As CommonActivity: a null or empty URL is ignored.
		if (url == null) return;
		if (url.length() == 0) return;

		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
