/*
 * Hides the soft keyboard each time the owning TextField gains focus. It passes flag 2 with the
 * focused view's window token. Losing focus does nothing.
 */
package com.valvirio.config.dialog;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TextFieldFocusListener implements View.OnFocusChangeListener {
    final TextField textField;

    TextFieldFocusListener(TextField textField) {
		super();
		this.textField = textField;
	}

	@Override
    public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager inputMethodManager = (InputMethodManager)this.textField.getContext().getSystemService("input_method");
			IBinder windowToken = view.getWindowToken();
			inputMethodManager.hideSoftInputFromWindow(windowToken, 2);
		}
	}

}
