/*
 * Callbacks a TextField owner receives for done actions, text edits and touches.
 */
package com.valvirio.config.dialog;

import android.text.Editable;

public interface TextFieldDelegate {
	boolean onDoneAction(TextField textField);
	void onTextEdited(TextField textField, Editable text);
	void onTouched(TextField textField);
}
