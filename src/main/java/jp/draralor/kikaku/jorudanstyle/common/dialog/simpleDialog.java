/*
 * A dialog fragment with a fixed communication-error title and an OK button whose handler does
 * nothing, so tapping it only closes the dialog.
 */
package jp.draralor.kikaku.jorudanstyle.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * ダイアログ
 * 
 *
 */
public class simpleDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
    .setTitle("通信エラー")
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // 何もしない
      }
    });
    AlertDialog dialog = builder.create();

    return dialog;
  }

 @Override
  public void onPause() {
    super.onPause();
    // Dismissing on pause removes the dialog, so it is not shown again when the screen returns.
    this.dismiss();
  }
}
