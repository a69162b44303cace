/*
 * Manages TradeSendView's message field. While typing, it toggles the placeholder and colors
 * over-length text red. On the done action, it commits the text, cut to a limit, into
 * screen.messageText and the read-only messageView. On a touch in edit mode, it moves the stored
 * text back into the field for editing. The editing flag limits done handling to once until the
 * next touch clears it.
 */
package com.valvirio.commu.friend;

import android.graphics.Color;
import android.text.Editable;
import android.view.View;

import com.valvirio.config.dialog.TextField;
import com.valvirio.config.dialog.TextFieldDelegate;

import jp.co.fentevan.payment.StoreInfo;

import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

class EditTextWatcher implements TextFieldDelegate {
	final TradeSendView screen;
	private boolean editing;

	EditTextWatcher(TradeSendView screen) {
        this.screen = screen;
        editing = false;
    }

	@Override
	public void onTextEdited(TextField field, Editable text) {
		// The live limit is one of two static values, with the GPEN value used when the store name
		// matches. Text longer than the limit turns red; equal or shorter text stays white.
		int maxLeng = APKExpansionFilesDownloaderActivitya.textLimit;
		
		if(StoreInfo.getStoreName() == "GPEN"){
			maxLeng = APKExpansionFilesDownloaderActivitya.textLimitGpen;
		}

	    if(text != null)
		{
		    if(text.toString().length() > 0)
		    {
		    	screen.messagePlaceholder.setVisibility(View.INVISIBLE);

		    }
		    else
		    {
		    	screen.messagePlaceholder.setVisibility(View.VISIBLE);
		    }
     
		}
	    if(text.length() > maxLeng){
	    	field.setTextColor(Color.RED);
	    } else {
	    	field.setTextColor(Color.WHITE);
	    }
	}

	@Override
	public boolean onDoneAction(TextField textField) {
        if (textField == screen.messageInput) {
            // A repeated done action does nothing until onTouched resets editing.
            if (!editing) {
                editing = true;

                screen.messageText = "";

                if (textField.getTextString().length() == 0) {
                	screen.messageText = textField.getTextString();
                	screen.messageView.setText("");
                } else {
                    // At most 30 characters are committed for GPEN and 100 otherwise. For example,
                    // a 120-character message under the 100 limit is stored as its first 100
                    // characters.
                    int maxLeng = StoreInfo.getStoreName() == "GPEN" ? 30 : 100;

                    if(textField.getTextString().length() > maxLeng) {
                    	screen.messageInput.setPlaceholder("");
                    	screen.messageText = textField.getTextString();
                    	screen.messageText = screen.messageText.substring(0, maxLeng);
                    	
                    	screen.messageView.setText(screen.messageText);
                    } else {
                    	screen.messageInput.setPlaceholder("");
                    	screen.messageText = textField.getTextString();
                    	screen.messageView.setText(screen.messageText);
                    }
                }


                screen.refreshMessageText();
                screen.updateButtons();
                screen.messageView.setTextColor(Color.WHITE);
                screen.messageView.invalidate();
            }
        }
        
        // Back-key handling is re-enabled and true is returned whichever branch ran.
        screen.messageInput.setBackKeyDisabled(false);
        return true;
    }

	@Override
	public void onTouched(TextField textField) {
		if(textField.isInEditMode()){
	        editing = false;
	        textField.setText(screen.messageText);
	        screen.messageView.setText("");
	        screen.messageInput.setBackKeyDisabled(true);
	    }
	}
}
