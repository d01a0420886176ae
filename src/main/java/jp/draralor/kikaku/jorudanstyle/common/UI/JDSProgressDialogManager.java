/*
 * Holds one shared list of the progress dialogs created through it, each carrying an object ID.
 * Callers create dialogs with dialog(...) and dismiss single ones with dismissIfNeed. When an
 * object pauses or is destroyed, they call onObjectPause or onObjectDestroy, which dismiss and
 * drop every listed dialog with that ID. Each add and remove logs the new list size.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSProgressDialogManager {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final JDSProgressDialogManager ourInstance = new JDSProgressDialogManager();

    /**
     * Only dialogs made by the dialog methods here are added; dialogs built directly with the
     * constructors are not tracked.
     */
    ArrayList<JDSProgressDialog> mDialogs;

    public static JDSProgressDialogManager getInstance() {
        return ourInstance;
    }

    private JDSProgressDialogManager() {
        mDialogs = new ArrayList<>(0);
    }

    private void add(JDSProgressDialog dialog) {
        mDialogs.add(dialog);
        LogManager.d(String.format("SIZE[%d] %s", CommonUtil.getListSize(mDialogs), dialog.toString()));
    }

    private void remove(JDSProgressDialog dialog) {
        mDialogs.remove(dialog);
        // String.valueOf lets a null dialog log as "null" instead of throwing.
        LogManager.d(String.format("SIZE[%d] %s", CommonUtil.getListSize(mDialogs), String.valueOf(dialog)));
    }

    private void cancel(int objectID) {
        if (true == CommonUtil.isListEmpty(mDialogs)) {
            return;
        }

        // Matches are gathered and removed after the loop, since removing from mDialogs while
        // iterating over it would throw ConcurrentModificationException.
        ArrayList<JDSProgressDialog> removes = new ArrayList<>(0);
        for (JDSProgressDialog dialog : this.mDialogs) {
            // Every dialog with the given ID is handled, not just the first; e.g. two dialogs for
            // object 7 are both dismissed and removed.
            if (dialog.objectID() != objectID) {
                continue;
            }

            // ダイアログを消す
            JDSProgressDialog.dismissIfNeed(dialog);

            removes.add(dialog);

            LogManager.d(dialog.toString());
        }
        mDialogs.removeAll(removes);
    }

    // ProgressDialog作成.
    public JDSProgressDialog dialog(Context context, int objectID, boolean cancelable) {
        // ダイアログの作成
        JDSProgressDialog dialog = new JDSProgressDialog(context, objectID, cancelable);
        this.add(dialog);
        return dialog;
    }

    // ProgressDialog作成.
    public JDSProgressDialog dialog(Context context, int objectID, boolean cancelable, String title, String message) {
        // ダイアログの作成
        JDSProgressDialog dialog = new JDSProgressDialog(context, objectID, cancelable, title, message);
        this.add(dialog);
        return dialog;
    }

    public boolean isShowing(JDSProgressDialog dialog) {
        return JDSProgressDialog.isShowing(dialog);
    }

    public void dismissIfNeed(JDSProgressDialog dialog){
        JDSProgressDialog.dismissIfNeed(dialog);
        // The dialog leaves the list even if it was not showing, so a later pause or destroy does
        // not touch it again.
        this.remove(dialog);
    }

    // DESTROY
    public void onObjectDestroy(int objectID) {
        this.cancel(objectID);
    }

    // PAUSE
    public void onObjectPause(int objectID) {
        // Pausing does the same as destroying: every matching dialog is dismissed and dropped from
        // the list.
        this.cancel(objectID);
    }
}
