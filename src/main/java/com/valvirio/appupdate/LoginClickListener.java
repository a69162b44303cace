/*
 * Handles taps on LoginView's back, start and transfer buttons, choosing an action by which button
 * fired and by the view's mode. An action either tells the view's FormCallbacks and releases the
 * view, or hands the form data to the view's GameConnection, whose reply goes to
 * LoginResponseListener.
 */
package com.valvirio.appupdate;

import android.view.View;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.battle.StoragePaths;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.SessionStore;
import com.valvirio.config.dialog.TextFilter;

class LoginClickListener implements ButtonDelegate {
	final LoginView view;

	LoginClickListener(final LoginView v) {
		this.view = v;
	}

	@Override
	public void onTouched(final View v) {

		// The password page creates no name field, so there the keyboard is hidden on the code
		// field instead.
		if (view.backButton == v) {
			if (null != view.nameField) {
				view.nameField.hideKeyboard(true);
			}
			if (null == view.nameField) {
				view.codeField.hideKeyboard(true);
			}

			if (null != view.titleDelegate) {
				view.titleDelegate.onFormReset(view);
			}

			view.release();

		} else if (view.startButton == v) {// 決定
			if (view.mode == 0)
			{
				if (TextFilter.isNgName(this.view.nameField.getTextString())) {
					//不適切なキーワードが含まれていれば処理をとめる
					final ModalView modal = ModalView.showOk(
							LocalizedStrings.get("input_ngname"));
					view.addView(modal);
				} else {
					final String code;
					// A code is sent only when the device has no saved files; otherwise
					// registration gets an empty code.
					if (null != view.codeField
							&& !StoragePaths.hasSavedFiles(view.getContext())) {
						code = view.codeField.getTextString();
					} else {
						code = "";
					}
					
					// Local new-game data is set up with the name before the register request is
					// issued.
					SaveDataManager.getInstance().initNewGame(view.nameField.getTextString());
					
					// 実行
					view.request.requestRegister(view.nameField.getTextString(), code);
					view.request.retryOrSave();
				}
			} else if (view.mode == 1) {
				// Mode 1 restores an account from the entered name and code.
				view.request.requestRestoreAccount(view.nameField.getTextString(), view.codeField.getTextString());
				view.request.retryOrSave();
			} else if (view.mode == 2) {
				// 実行　メール
				view.showInheritDialog(SessionStore.INSTANCE.getSid());
			}

		} else if (view.transferButton == v) {
			if (null != view.titleDelegate) {
				// Mode 0 ends in onFormCleared, and modes 1 and 2 end in onFormSubmitted; the
				// second test is always true when reached.
				if (view.mode != 0) {
					view.titleDelegate.onFormSubmitted(view);
				} else if (view.mode != 1) {
					view.titleDelegate.onFormCleared(view);
				}
			}

			view.release();
		}
	}
}
