/*
 * Handles the support-code text field for SupportCodeView. It colours the text red while its
 * length differs from AppInitializer.codeLength, and on Done it hides the keyboard and calls the
 * owner's submit.
 */
package com.valvirio.appupdate;

import android.graphics.Color;
import android.text.Editable;

import com.valvirio.config.dialog.TextField;
import com.valvirio.config.dialog.TextFieldDelegate;
import com.valvirio.android_googleplay.guardiancrossE.AppInitializer;

import jp.co.bellatix.view.GlUtils;

class InputFieldListener implements TextFieldDelegate {
	final SupportCodeView owner;
	
	InputFieldListener(SupportCodeView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onTextEdited(TextField sender, Editable text) {
		// 入力文字数が規定の長さと異なる間は文字色を赤にする
		if (text.length() != AppInitializer.codeLength) {
			sender.setTextColor(Color.RED);
		} else {
			sender.setTextColor(Color.WHITE);
		}
	}
	      	
	@Override
	public boolean onDoneAction(TextField sender) {
		// Doneボタンでキーボードを閉じて交換処理を呼び出し
		sender.hideKeyboard(true);
		owner.submit();
		return true;
	}
	
	@Override
	public void onTouched(TextField sender) {
		GlUtils.logTrace(SupportCodeView.LOG_TAG);
	}
}
