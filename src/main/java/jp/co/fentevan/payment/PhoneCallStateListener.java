package jp.co.fentevan.payment;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Marks the activity as sent to the background while a call rings or is taken, so onPause stops
 * the music and onStop tears the app down.
 */
class PhoneCallStateListener extends PhoneStateListener {
    final RootViewController controller;

    PhoneCallStateListener(final RootViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Only ringing or off-hook states set the flag. A return to idle leaves backgroundFlag as
        // it is, so the end of a call does not undo the mark.
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            controller.backgroundFlag = true;
        }
    }
}
