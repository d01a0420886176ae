/*
 * Spinner-style progress dialog with a default or a given title and message, plus helpers that
 * dismiss it only while it is showing. The constructors that take an objectID also get an ID from
 * JDSIDManager for the ProgressDialog type. These two values tag the dialog, so
 * JDSProgressDialogManager can find every dialog belonging to one object, and toString reports
 * them in logs. Constructors without objectID leave both values at zero.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.app.ProgressDialog;
import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.common.JDSIDManager;

public class JDSProgressDialog extends ProgressDialog {
    // タイトルのデフォルト設定
    private final static String TITLE_DEFAULT     = "Loading";
    // メッセージのデフォルト設定
    private final static String MESSAGE_DEFAULT   = "Now Loading...";

    // ID
    private int mID;
    // OBJECT_ID
    private int mObjectID;

    /*
    @param context インスタンスに関連付けるコンテキスト
    @param title プログレスダイアログに設定するタイトル
    @param message プログレスダイアログに設定するメッセージ
    @param cancelable true - Backボタンによるキャンセルが可能
*/

    // コンストラクタ
    public JDSProgressDialog(Context context, boolean cancelable) {
        super(context);
        this.setTitle(TITLE_DEFAULT);
        this.setMessage(MESSAGE_DEFAULT);
        this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.setCancelable(cancelable);
    }

    // コンストラクタ
    public JDSProgressDialog(Context context, int objectID, boolean cancelable) {
        super(context);
        this.setTitle(TITLE_DEFAULT);
        this.setMessage(MESSAGE_DEFAULT);
        this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.setCancelable(cancelable);

        mObjectID = objectID;
        // Each tagged dialog calls increment on the shared JDSIDManager for the ProgressDialog
        // type and keeps the returned value as its own ID.
        mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.ProgressDialog);
    }

    // コンストラクタ
    public JDSProgressDialog(Context context, boolean cancelable, String title, String message) {
        // Same as the two-argument constructor but with the caller's title and message; no ID is
        // taken, so objectID() returns 0.
        super(context);
        this.setTitle(title);
        this.setMessage(message);
        this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.setCancelable(cancelable);
    }

    // コンストラクタ
    public JDSProgressDialog(Context context, int objectID, boolean cancelable, String title, String message) {
        super(context);
        this.setTitle(title);
        this.setMessage(message);
        this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.setCancelable(cancelable);

        mObjectID = objectID;
        mID = JDSIDManager.getInstance().increment(JDSIDManager.Type.ProgressDialog);
    }

    @Override
    public String toString() {
        // Produces e.g. "ID[3] OBJECT-ID[7]"; untagged dialogs print zeros for both.
        return String.format("ID[%d] OBJECT-ID[%d]", mID, mObjectID);
    }

    // *************************** public関数 ***************************** //
    public int objectID() {
        return mObjectID;
    }

    // ダイアログを消すメソッド
    public void dismissIfNeed() {
        // Returns early when not showing, so calling this on a dialog that is already dismissed
        // has no effect.
        if (false == this.isShowing()) {
            return;
        }
        // An IllegalArgumentException thrown by dismiss is printed and swallowed instead of being
        // passed on to the caller.
        try {
            this.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // ダイアログを消すメソッドの関数バージョン
    public static void dismissIfNeed(JDSProgressDialog dialog) {
        // isShowing(null) returns false, so a null dialog is ignored here instead of throwing.
        if (false == JDSProgressDialog.isShowing(dialog)) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static boolean isShowing(JDSProgressDialog dialog) {
        // Null counts as not showing.
        if (null == dialog) {
            return false;
        }
        return dialog.isShowing();
    }
}
