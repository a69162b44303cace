/*
 * Builds and shows an alert dialog with a single close button. The newest dialog is kept in
 * currentDialog, so showing another one hides the previous one. The three-argument form supplies
 * the error title from Messages.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;

import app.api.strings.Messages;

public class DialogUtils {

 static AlertDialog currentDialog = null;

 public static void showDialog(Context context, String message, Callback callback) {
  showDialog(context, Messages.getErrorTitle(), message, callback);
 }

 public static void showDialog(Context context, String title, String message, Callback callback) {

  DialogListener listener = new DialogListener(callback);

  //--

  AlertDialog.Builder builder = new AlertDialog.Builder(context);

  builder.setTitle(title);
  builder.setMessage(message);

  builder.setNegativeButton(Messages.getCloseLabel(), listener);

  AlertDialog dialog = builder.create();
  // The listener needs the dialog to disable its buttons on click, so the two are linked before
  // showing.
  listener.dialog = dialog;

  // Failures while hiding or showing are swallowed; then no dialog appears and the callback never
  // fires.
  try {

   if(currentDialog != null) {
    currentDialog.hide();
   }

   currentDialog = dialog;

   dialog.setOnCancelListener(listener);
   // Touching outside does not cancel, but the back key still cancels and reaches onCancel.
   dialog.setCanceledOnTouchOutside(false);

   dialog.show();
  }

  catch(Exception e) {}

 }

}
