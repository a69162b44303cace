/*
 * Reacts to edits and to the done action of the friend search field, choosing its behaviour from
 * the host's listType.
 */
package com.valvirio.commu.friend;

import android.text.Editable;

import com.valvirio.config.dialog.TextField;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;

class SearchTextWatcher implements com.valvirio.config.dialog.TextFieldDelegate {
    final FriendListView host;

    SearchTextWatcher(FriendListView view) {
        this.host = view;
    }

    @Override
    public void onTextEdited(TextField field, Editable text) {
        // Outside listType 1, the text turns opaque red (-65536) when its length equals maxLength
        // exactly and opaque white (-1) otherwise.
        if (this.host.listType != 1) {
            if (text.length() == APKExpansionFilesDownloaderActivityConstants.maxLength) {
                field.setTextColor(-65536);
            } else {
                field.setTextColor(-1);
            }
        }
    }

    @Override
    public boolean onDoneAction(TextField field) {
        int maxLength = APKExpansionFilesDownloaderActivityConstants.maxLength;
        // listType 0 searches by invite code, and 1 searches by name after cutting the text to
        // maxLength. Any other listType sends nothing, and true is returned in every case.
        if (this.host.listType == 0) {
            this.host.pendingRequest.requestSearchByInviteCode(field.getTextString());
            this.host.pendingRequest.retryOrSave();
        } else if (this.host.listType == 1) {
            Editable content = field.getEditableText();
            if (content.length() >= maxLength) {
                field.setText(content.toString().substring(0, maxLength));
            }
            this.host.pendingRequest.requestSearchByName(field.getTextString());
            this.host.pendingRequest.retryOrSave();
        }
        return true;
    }

    @Override
    public void onTouched(TextField field) {
    }
}
