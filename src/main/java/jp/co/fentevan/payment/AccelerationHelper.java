/*
 * Sets the window's hardware acceleration flag on devices running API 11 or later, where the flag
 * exists.
 */
package jp.co.fentevan.payment;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Turns on hardware acceleration for the window where the platform has it (API 11 and later).
 */
class AccelerationHelper {
    void applyAccelerationIfAllowed(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= 11) {
            // Passing the flag as both value and mask sets only that bit and leaves the other
            // window flags as they are.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
}
