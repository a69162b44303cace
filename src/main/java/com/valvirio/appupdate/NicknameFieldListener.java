/*
 * Handles editing and the done key for the text fields of a LoginView. While the user types,
 * onTextEdited only turns the text red when it exceeds the limit from maxLengthFor. On done,
 * validateField truncates the text, runs the TextFilter check, records the outcome in the form's
 * shared inputValid flag and refreshes the start button; the keyboard is then hidden and the form
 * animated.
 */
package com.valvirio.appupdate;

import android.text.Editable;

import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.config.dialog.TextField;
import com.valvirio.config.dialog.TextFieldDelegate;
import com.valvirio.config.dialog.TextFilter;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;
import com.valvirio.animation.ViewAnimations;

class NicknameFieldListener implements TextFieldDelegate {

    final LoginView form;
    NicknameFieldListener(LoginView form)
    {
        this.form = form;
    }

    private void validateField(TextField field)
    {
        int maxLen = maxLengthFor(field);

        Editable e = field.getText();

        // 文字数制限を超えた分を切り詰める
        if ( e != null && e.length() > maxLen) {
            // With a limit of 7, an eight-character entry keeps its first seven characters.
            field.setText(e.toString().substring(0, maxLen));
        }

        // Cleared first, so an empty code field in mode 0, which skips the check, leaves the input
        // invalid.
        form.inputValid = false;

        // 空のコード欄 (mode 0) はチェックしない
        if (form.mode != 0 || field != form.codeField || field.getTextString().length() != 0) {
            // NGName チェック
            if (TextFilter.isNgName(field.getTextString())){
                field.setTextColor(0xFFFF0000);

                // inputValid stays false, so the start button refresh sees a rejected name.
                ModalView modal = ModalView.showOk(LocalizedStrings.get("input_ngname"));
                form.addView(modal);

            } else {
                form.inputValid = true;
                field.setTextColor(0xFFFFFFFF);
            }
        }

        form.updateStartButton();
    }

    private int maxLengthFor(TextField field)
    {
        int maxLen = APKExpansionFilesDownloaderActivitya.nameMaxLength;

        // 名前欄以外はモードごとに制限が変わる
        if (form.nameField != field) {
            // Any combination not matched keeps nameMaxLength, such as the code field in mode 0 or
            // 1.
            if (form.codeField != field && form.mode == 0) {
                maxLen = 7;
            } else if (form.codeField != field && form.mode == 1) {
                maxLen = APKExpansionFilesDownloaderActivitya.inputMaxLength;
            } else if (form.codeField == field && form.mode == 2) {
                maxLen = APKExpansionFilesDownloaderActivitya.inputMaxLength;
            }
        }

        return maxLen;
    }

    @Override
    public void onTextEdited(TextField field, Editable text)
    {
        final int maxLen = maxLengthFor(field);

        // 文字数制限チェック
        if (text.length() > maxLen) {
            field.setTextColor(0xFFFF0000);
        } else {
            field.setTextColor(0xFFFFFFFF);
        }
    }

    @Override
    public boolean onDoneAction(TextField field)
    {
        validateField(field);

        // キーボードを消す
        field.hideKeyboard(true);

        form.startAnimation(ViewAnimations.translateAnimation(form, 0.20f, 0f, 0f));
        form.updateStartButton();


        return true;
    }

    @Override
    public void onTouched(TextField field)
    {
    }
}
