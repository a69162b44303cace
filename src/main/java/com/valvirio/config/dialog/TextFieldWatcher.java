/*
 * Logs every stage of a text change. After each change it forwards the resulting Editable to the
 * field's delegate, if one is set. TextField registers this watcher in its constructor, so text
 * set in code also reaches the delegate.
 */
package com.valvirio.config.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import jp.co.bellatix.view.GlUtils;

class TextFieldWatcher implements TextWatcher {
    final TextField textField;

    TextFieldWatcher(TextField text) {
		super();
		this.textField = text;
	}

	@Override
	public void afterTextChanged(Editable s) {
		GlUtils.logInfo("TextField", String.format("afterTextChanged S = %s", s.toString()));
		GlUtils.logInfo("TextField", "afterTextChanged slength = " + s.length());
		// The delegate is read at event time, so one set or cleared later still takes effect on
		// the next change.
		if (this.textField.delegate != null)
		{
			this.textField.delegate.onTextEdited(this.textField, s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		GlUtils.logInfo("TextField", String.format("beforeTextChanged S = %s, start = %d, count = %d, after = %d", s, start, count, after));
	}

	@Override
	public void onTextChanged(CharSequence str, int start, int before, int count) {
		GlUtils.logInfo("TextField", "onTextChanged str = " + str + ", start = " + start + ", before = " + before + ", count = " + count);
	}

}
