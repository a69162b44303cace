/*
 * Logs each editor action and, when the action id is 6 (done), passes the event to the field's
 * delegate if one is set. The delegate's boolean result is ignored. Returning false leaves the
 * action unconsumed, so the default handling still runs.
 */
package com.valvirio.config.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.bellatix.view.GlUtils;

class TextFieldEditorListener implements TextView.OnEditorActionListener {
    final TextField textField;

    TextFieldEditorListener(TextField textField) {
       super();
       this.textField = textField;
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null)
		{
			GlUtils.logInfo("TextField", String.format("onEditorAction actionId = %d, keyCode = %d", actionId, event.getKeyCode()));
		}
		else
		{
			GlUtils.logInfo("TextField", "keyEvent = null, actionId = " + actionId);
		}

		if (actionId == 6)
		{
			GlUtils.logInfo("TextField", "actionId == IME_ACTION_DONE");
			if (this.textField.delegate != null)
			{
				this.textField.delegate.onDoneAction(this.textField);
			}
		}

        return false;
	}

}
