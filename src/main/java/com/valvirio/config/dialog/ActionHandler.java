/*
 * Runs dialog commands posted as messages against a ModalView: what codes 1 to 4 call show, hide,
 * updateButtons and finishLayout, and any other code is ignored. While the root controller is
 * inactive, commands are put off and retried.
 */
package com.valvirio.config.dialog;

import android.os.Handler;
import android.os.Message;

import com.valvirio.android_googleplay.guardiancrossE.AppConstants;

import jp.co.fentevan.payment.RootViewController;

public class ActionHandler extends Handler
{
    final ModalView scheduler;
    
    static
    {
        AppConstants.init();
    }
    
    public ActionHandler(final ModalView scheduler) {
        super();
        this.scheduler = scheduler;
    }
    
    @Override
    public void dispatchMessage(final Message message) {
        // With a handler and a nonzero timeout set and the root controller inactive, only the what
        // code is re-posted, after half the timeout (1000 ms gives 500 ms), so any arg or obj is
        // dropped.
        if (this.scheduler.handler != null && this.scheduler.timeoutMs != 0L && !RootViewController.getInstance().isActive()) {
            this.scheduler.handler.sendEmptyMessageDelayed(message.what, this.scheduler.timeoutMs / 2L);
            return;
        }
        if (message.what == 1) {
            this.scheduler.show();
            return;
        }
        if (message.what == 2) {
            this.scheduler.hide();
            return;
        }
        if (message.what == 3) {
            this.scheduler.updateButtons();
            return;
        }
        if (message.what == 4) {
            this.scheduler.finishLayout();
        }
    }
}
