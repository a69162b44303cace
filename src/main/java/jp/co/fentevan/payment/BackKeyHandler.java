/*
 * Keeps a list of back/close buttons and the masked action of the last touch event. onBackKey
 * reads both, plus the controller's transition flag. updateLastEvent must be fed every touch so
 * the finger check stays current.
 */
package jp.co.fentevan.payment;

import android.view.MotionEvent;

import com.valvirio.config.dialog.TouchButton;

import java.util.ArrayList;

/**
 * Handles the back key for the root activity. Screens register their back/close buttons here
 * (TutorialLayout.attachButton) and drop them when recycled. The key goes to the newest button
 * that takes the "back" command; when none does, the exit prompt is shown. The key is ignored while
 * a finger is still on the screen or a screen transition runs.
 */
public class BackKeyHandler {
    private final ArrayList<TouchButton> buttons = new ArrayList<TouchButton>();
    /**
     * Starts as ACTION_UP so the back key works before any touch has been seen.
     */
    private int lastAction = MotionEvent.ACTION_UP;

    public void addButton(TouchButton button) {
        // Null and duplicate registrations are dropped, so no button is tried twice for one key
        // press.
        if (button != null && !buttons.contains(button)) {
            buttons.add(button);
        }
    }

    public void unregister(Object button) {
        buttons.remove(button);
    }

    void updateLastEvent(MotionEvent event) {
        lastAction = event.getActionMasked();
    }

    void onBackKey() {
        RootViewController controller = RootViewController.getInstance();
        if (controller == null || controller.isTransitioning()) {
            return;
        }
        if (lastAction != MotionEvent.ACTION_UP && lastAction != MotionEvent.ACTION_CANCEL) {
            return;
        }
        // Walks from the end of the list so the most recently added button gets the first chance;
        // a button that is not shown is skipped even if it would take the command.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            TouchButton button = buttons.get(i);
            if (button.isShown() && button.handleCommand("back")) {
                return;
            }
        }
        controller.showExitDialog();
    }
}
