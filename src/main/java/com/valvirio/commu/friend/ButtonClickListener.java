/*
 * Routes every tap on the friend list screen to the shared FriendListView host by comparing the
 * sender against the host's button fields. A switch tap resets page and offset, clears the list,
 * resizes friendList and sets mode. It then sends a request through the host's pendingRequest, and
 * each send is followed by retryOrSave. Row buttons are told apart by their Integer tag, which
 * indexes the host's parallel lists requestIds, fromGuids and toGuids, or the search results in
 * friendData. A tap on the search field itself does nothing beyond the focus handling.
 */
package com.valvirio.commu.friend;

import android.view.View;

import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivityConstants;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fentevan.payment.RootViewController;

/**
 * Holds only the host reference; all the state it reads and changes lives in FriendListView.
 */
class ButtonClickListener implements com.valvirio.config.dialog.ButtonDelegate {
    final FriendListView host;

    ButtonClickListener(FriendListView view) {
        this.host = view;
    }

    @Override
    public void onTouched(View sender) {
        // alphaLevel is read on every tap but is used only as the alpha of both arrows when the
        // search switch is tapped.
        int stringIndex = APKExpansionFilesDownloaderActivityConstants.alphaLevel;
        // Focus leaves the search field on any tap unless the field is in edit mode.
        if (!this.host.searchCodeForm.isInEditMode()) {
            this.host.searchCodeForm.clearFocus();
        }
        if (sender != this.host.searchCodeForm) {
            if (sender == this.host.backButton) {
                CommuScreen screen = new CommuScreen(this.host.getContext());
                RootViewController.getInstance().onViewVisibilityChanged(screen, true);
            } else if (sender == this.host.friendListSwitch) {
                // Mode 0 pages friends with flag 1 in requestFileStatus, and mode 1 below uses 0.
                // The more button picks the flag from the current mode in the same way.
                this.host.page = 0;
                this.host.offset = 0;
                this.host.clearList();
                this.host.friendList.setFrame(this.host.listRect);
                this.host.mode = 0;
                this.host.pendingRequest.requestFileStatus(this.host.page, 1);
                this.host.pendingRequest.retryOrSave();
            } else if (sender == this.host.requestSwitch) {
                this.host.page = 0;
                this.host.offset = 0;
                this.host.clearList();
                this.host.friendList.setFrame(this.host.listRect);
                this.host.mode = 1;
                this.host.pendingRequest.requestFileStatus(this.host.page, 0);
                this.host.pendingRequest.retryOrSave();
            } else if (sender == this.host.searchSwitch) {
                this.host.page = 0;
                this.host.offset = 0;
                // Search mode sends no request here: it empties the code field, sets both arrows'
                // alpha and hands over to setupSearchMenu.
                this.host.searchCodeForm.setText("");
                this.host.upArrow.setAlpha(stringIndex);
                this.host.downArrow.setAlpha(stringIndex);
                this.host.clearList();
                this.host.friendList.setFrame(this.host.searchListRect);
                this.host.mode = 2;
                this.host.setupSearchMenu();
            } else if (sender == this.host.moreButton) {
                // Only page grows and offset stays as it is, so two more taps in mode 1 give page
                // 2 and send requestFileStatus(2, 0). The listener is taken off the more button
                // before the request goes out.
                this.host.page = this.host.page + 1;
                this.host.moreButton.delegate = null;
                if (this.host.mode == 1) {
                    this.host.pendingRequest.requestFileStatus(this.host.page, 0);
                    this.host.pendingRequest.retryOrSave();
                } else {
                    this.host.pendingRequest.requestFileStatus(this.host.page, 1);
                    this.host.pendingRequest.retryOrSave();
                }
            } else if (sender == this.host.searchCorpsDecision) {
                this.host.clearList();
                this.host.friendList.setFrame(this.host.searchListRect);
                // listType 1 is what SearchTextWatcher treats as a name search. The random choice
                // sets 2 and asks for recommendations without any text.
                this.host.listType = 1;
                this.host.setupCorpsSearch();
            } else if (sender == this.host.searchRandomDecision) {
                this.host.clearList();
                this.host.friendList.setFrame(this.host.searchListRect);
                this.host.listType = 2;
                this.host.pendingRequest.requestSearchRecommend();
                this.host.pendingRequest.retryOrSave();
            } else if (this.host.buttons.size() > 0 && this.host.buttons.get(((Integer) sender.getTag()).intValue()) == sender) {
                SaveDataManager saveMgr = SaveDataManager.getInstance();
                int ticketCount = saveMgr.getIntVariable("FBattleTicket");
                // With no FBattleTicket left the request is blocked with a notice.
                if (ticketCount <= 0) {
                    ModalView infoAlert = ModalView.showOk(LocalizedStrings.get("commuFriend_battle_modal"));
                    this.host.addView(infoAlert);
                } else {
                    String myGuid = this.host.pendingRequest.getGuid();
                    String requestId = (String) this.host.requestIds.get(((Integer) sender.getTag()).intValue());
                    String from = (String) this.host.fromGuids.get(((Integer) sender.getTag()).intValue());
                    String to = (String) this.host.toGuids.get(((Integer) sender.getTag()).intValue());
                    // the friend is whichever side of the pair is not this player
                    String friendGuid = !myGuid.equals(from) ? from : to;
                    this.host.pendingRequest.requestFriendApply(requestId, friendGuid);
                    this.host.pendingRequest.retryOrSave();
                }
            } else if (this.host.mode == 2) {
                // In search mode the tag indexes the search results in friendData, and the friend id
                // is taken from their guid entry.
                String friendId = (String) ((HashMap) ((ArrayList) this.host.friendData.get("search")).get(((Integer) sender.getTag()).intValue())).get("guid");
                FriendDetailView detailView = new FriendDetailView(this.host.getContext()).setFriend(this.host.mode, friendId);
                detailView.setCommuFriendDetailsListener(this.host.inputListener);
                RootViewController.getInstance().onViewVisibilityChanged(detailView, true);
            } else {
                // Any other tagged row opens the detail view for the row's counterpart guid,
                // chosen as in the apply branch. The current mode is passed along and the host's
                // inputListener is set on the view.
                String myGuid = this.host.pendingRequest.getGuid();
                String from = (String) this.host.fromGuids.get(((Integer) sender.getTag()).intValue());
                String to = (String) this.host.toGuids.get(((Integer) sender.getTag()).intValue());
                String friendGuid = myGuid.equals(from) ? to : from;
                FriendDetailView detailView = new FriendDetailView(this.host.getContext()).setFriend(this.host.mode, friendGuid);
                detailView.setCommuFriendDetailsListener(this.host.inputListener);
                RootViewController.getInstance().onViewVisibilityChanged(detailView, true);
            }
        }
    }
}
