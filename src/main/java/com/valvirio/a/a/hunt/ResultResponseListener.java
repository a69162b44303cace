/*
 * Handles GameConnection replies for HuntResultView, acting only once the data is ready and
 * switching on the request type.
 */
package com.valvirio.a.a.hunt;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.battle.GameConnection;
import com.valvirio.battle.HuntListener;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.bellatix.view.GlUtils;

class ResultResponseListener implements HuntListener {
    final HuntResultView resultView;

    ResultResponseListener(HuntResultView resultView) {
        this.resultView = resultView;
    }

    @Override
    public void onSelected(GameConnection responseData) {

        if(responseData.isDataReady()) {

            HashMap hashMap = (HashMap) responseData.responseData;

            switch (responseData.requestType) {
                case 18:
                    // present card
                    resultView.totalCount = Integer.parseInt((String) hashMap.get("all_num"));

                    // A count of zero clears pendingPresents, so the next close touch sends
                    // nothing. The dialog views are then added again with hunt_result_message3.
                    if (resultView.totalCount == 0) {

                        resultView.pendingPresents.clear();
                        resultView.messageDialog.setMessage(LocalizedStrings.get("hunt_result_message3"));

                        resultView.addView(resultView.charaView);
                        resultView.addView(resultView.messageDialog);
                        resultView.addView(resultView.closeButton);

                    } else {

                        // build the present view on the first response
                        if (resultView.presentBase == null) {
                            resultView.buildPresentView();
                        }

                        GlUtils.logInfo("", "response = " + hashMap);

                        // Replaces the entry list, but fillPresentList still starts from the saved
                        // listOffset.
                        resultView.friendRequests = (ArrayList) hashMap.get("friend_request");
                        resultView.fillPresentList();
                    }
                    break;

                // Shows an OK modal naming the sent card and drops that card from the head of
                // pendingPresents. The panel is then removed when none are left, or retitled for
                // the next card.
                case 28:

                    Card selectedCard = (Card) resultView.pendingPresents.get(0);
                    String msg = String.format(LocalizedStrings.get("hunt_result_modal1"), selectedCard.name);

                    resultView.addView(ModalView.showOk(msg));
                    resultView.pendingPresents.remove(0);

                    if (resultView.pendingPresents.size() == 0) {
                        ResourceUtil.removeFromParent(resultView.presentBase);
                    } else {
                        resultView.setPresentTitle((Card) resultView.pendingPresents.get(0));
                    }
                    break;
            }
        }
    }

    @Override
    public void onCancelled(GameConnection responseData) {

        // Any cancelled request, whatever its type, removes the present panel.
        switch (responseData.requestType) {

            default:
                ResourceUtil.removeFromParent(resultView.presentBase);
                break;
        }
    }
}
