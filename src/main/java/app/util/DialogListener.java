/*
 * Listener attached to each dialog that DialogUtils builds. A button click or a cancel both notify
 * the optional Callback, and a click also clears DialogUtils.currentDialog.
 */
package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class DialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

 AlertDialog dialog;
 private Callback callback;

 public DialogListener(Callback callback) {
  this.callback = callback;
 }

 private void disableButton(int what) {

  // getButton gives null for a button the dialog lacks, hence the check; dialog must be assigned
  // before any click arrives.
  View button = dialog.getButton(what);

  if(button != null) {
   button.setEnabled(false);
  }

 }

 @Override
 public void onCancel(DialogInterface v) {
  if(callback != null) callback.onDismissed();
 }

 @Override
 public void onClick(DialogInterface d, int i) {

  // Disabling every button first keeps further taps from reaching this listener while the dialog
  // closes.
  disableButton(DialogInterface.BUTTON_POSITIVE);
  disableButton(DialogInterface.BUTTON_NEGATIVE);
  disableButton(DialogInterface.BUTTON_NEUTRAL);

  if(callback != null) callback.onDismissed();

  DialogUtils.currentDialog = null;

 }

}
