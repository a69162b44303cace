/*
 * Cancel handler attached to every dialog built by PurchaseDialogs.showAlertDialog. It dismisses
 * the tracked currentDialog if that dialog is still showing, then clears the field so
 * isDialogShowing no longer counts it.
 */
package com.valvirio.config.dialog;

import android.content.DialogInterface;

/**
 * ダイアログ表示状態の解除
 */
class DialogDismissListener implements DialogInterface.OnCancelListener {
	DialogDismissListener() {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		//AlertDialogが表示されていたら閉じる
		if( PurchaseDialogs.currentDialog != null ) {
			if( PurchaseDialogs.currentDialog.isShowing() ) {
				PurchaseDialogs.currentDialog.dismiss();
			}
			PurchaseDialogs.currentDialog = null;
		}
	}
}
