/*
 * Routes touches from the present panel and the dialog back into HuntResultView by comparing the
 * touched view with its fields and list buttons.
 */
package com.valvirio.a.a.hunt;

import android.view.View;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.TouchButton;

import java.util.Iterator;

class ResultButtonListener implements ButtonDelegate {
   final HuntResultView resultView;

   ResultButtonListener(HuntResultView resultView) {
      this.resultView = resultView;
   }

   @Override
   public void onTouched(View view) {
      if(resultView.presentNextButton == view) {
         // The next present in the list is asked for.
         resultView.selectedIndex++;
         resultView.sendSelectedRequest();
      } else if(resultView.closeButton == view) {
         // The dialog views are removed only when the dialog reports it is not ready to advance.
         // If presents are still pending, the selected request is sent first, and its reply may
         // add the dialog back.
         if(!resultView.messageDialog.isReadyToAdvance()) {
            if(resultView.pendingPresents.size() != 0) {
               resultView.sendSelectedRequest();
            }

            ResourceUtil.removeFromParent(resultView.charaView);
            ResourceUtil.removeFromParent(resultView.messageDialog);
            ResourceUtil.removeFromParent(resultView.closeButton);
         }
      } else {
         // Any other view is matched against the list buttons, and a match sends an accept request
         // for that button's tag index.
         Iterator iterator = resultView.listButtons.iterator();

         TouchButton touchButton;
         while (iterator.hasNext()) {
            touchButton = (TouchButton) iterator.next();
            if (touchButton == view) {
               int tag = ((Integer) touchButton.getTag()).intValue();
               resultView.sendAcceptRequest(tag);
            }
         }
      }
   }
}
