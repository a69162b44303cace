/*
 * Serves TradeSendView's list of canned messages. Both the labels and the chosen text come from
 * localized keys fixed_message_<index>, so index 3 reads fixed_message_3.
 */
package com.valvirio.commu.friend;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.SelectListView;
import com.valvirio.config.dialog.SelectViewDelegate;

class FixedMessageListener implements SelectViewDelegate {

	final TradeSendView screen;

	FixedMessageListener(TradeSendView screen) {
        this.screen = screen;
    
    }

	@Override
	public void onSelected(SelectListView view, int index) {
        String message = LocalizedStrings.get(String.format("fixed_message_%d", index));
      
        screen.messageText = null;
        // A choice replaces messageText and the displayed text outright, then updateButtons
        // refreshes the controls for the new message.
        screen.messageText = message;
        screen.messageView.setText(message);
        
        screen.updateButtons();
	}
	
	@Override
	public String getLabel(SelectListView view, int i) {
		// Only the screen's cannedView gets labels; any other list gets an empty string.
		if(view == screen.cannedView){
		    return LocalizedStrings.get(String.format("fixed_message_%d", i));
		}
		return "";
	}

	@Override
	public void onOpened(SelectListView view) {
		// While the list is open, the close button is added to the screen and the list is brought
		// in front of it; closing removes the button again.
		screen.addView(screen.closeButton);
		view.bringToFront();
	}

	@Override
	public void onClosed(SelectListView view) {
		ResourceUtil.removeFromParent(screen.closeButton);
	}
}
