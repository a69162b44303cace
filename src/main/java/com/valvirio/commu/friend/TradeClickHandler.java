/*
 * Turns every tap on TradeSendView into an action by comparing the tapped view with the screen's
 * fields, while screen.state and screen.mode pick the outcome. selectedItems holds maps with a
 * Material under "material" or a Card under "card". Leaving passes each entry to
 * Material.addMaterial or Card.add and drops the list; sending hands the list to inputDelegate.
 * Most finished actions end with onViewFocusChanged on the RootViewController singleton.
 */
package com.valvirio.commu.friend;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;

import com.valvirio.battle.Material;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.ModalView;

import jp.co.fentevan.payment.RootViewController;

@SuppressWarnings("unchecked")
class TradeClickHandler implements ButtonDelegate {

	final TradeSendView screen;

    TradeClickHandler(TradeSendView screen) {
        this.screen = screen;
     }
    
    @Override
    public void onTouched(View view) {
    	// Taps are ignored while the topmost child's class is exactly ModalView, so an open OK or
    	// choice dialog blocks the controls beneath it.
    	if(screen.getChildAt(screen.getChildCount() - 1).getClass().equals(ModalView.class)){
    		return;
    	}
    	
    	// When state is not 0, only the back button passes this check.
    	if(view == screen.backButton || (screen.state == 0)){
    		// A tap while the message field is editing only removes its focus; no other branch
    		// runs.
    		if(screen.messageInput.isInEditMode()){
    			screen.messageInput.setFocusable(false);
    		} else if(view == screen.messageInput){
    			// Tapping the field restores the stored message, but only when it is non-empty.
    			if(screen.messageText.length() > 0){
    				screen.messageInput.setText(screen.messageText);
    			}
    		} else if(view == screen.backButton){
    			// Any state other than 1 or 2 closes the material selector, hands every item back
    			// and gives up focus. State 1 only closes the card selector and stays. State 2
    			// hands items back and leaves without touching a selector.
    			if(!(screen.state == 2 || screen.state == 1))
	    		{
	    			screen.hideMaterialSelector();
	    		
	        		Iterator<HashMap<String, Object>> i = screen.selectedItems.iterator();
		    		while ( i.hasNext() ) {
		    			HashMap<String, Object> item = i.next();
		    			if(item.get("material") != null){
		    				Material.addMaterial((Material) item.get("material"));  
		    			} else if(item.get("card") != null){
		    				Card.add((Card) item.get("card"));  
		    			}
		    		}
	        			
	        		screen.selectedItems = null;
	    			
		    	    RootViewController.getInstance().onViewFocusChanged(screen, true);
    			} else if(screen.state == 1)
    			{
    			    screen.hideCardSelector();
    			} else
    			{
	        		Iterator<HashMap<String, Object>> i = screen.selectedItems.iterator();
		    		while ( i.hasNext() ) {
		    			HashMap<String, Object> item = i.next();
		    			if(item.get("material") != null){
		    				Material.addMaterial((Material) item.get("material")); 
		    			} else if(item.get("card") != null){
		    				Card.add((Card) item.get("card")); 
		    			}
		    		}
	        			
	        		screen.selectedItems = null;
	        			
		    	    RootViewController.getInstance().onViewFocusChanged(screen, true); 
    			}

    		} else if(view == screen.decisionButton){
    			// Only mode 7 forwards subject and message to onRequest, yet focus is released
    			// whatever the mode.
    			switch(screen.mode){
					case 7:
		    			if(screen.inputDelegate != null){
		    				screen.inputDelegate.onRequest(screen, screen.subjectText, screen.messageText);
		    			} 
						break;
	    		}
	    		RootViewController.getInstance().onViewFocusChanged(screen, true);
    		}else if(view == screen.sendButton){
    			switch(screen.mode){
					case 2:
					case 3:
					case 4:
					case 5:
			    		if(screen.inputDelegate != null){
			    			screen.inputDelegate.onSend(screen, screen.subjectText, screen.messageText);
			    		}
			    			
						break;
	    		}
	    		RootViewController.getInstance().onViewFocusChanged(screen, true);
    		} else if(view == screen.tradeDecisionButton){
    			// A non-empty selection is sent through onSendWithCards in mode 6 and focus is
    			// released. An empty one shows commuPresent_info3 in mode 6 and keeps the screen.
    			if(screen.selectedItems.size() != 0){
    				switch(screen.mode){
	    				case 6:
		    				if(screen.inputDelegate != null){
		    					screen.inputDelegate.onSendWithCards(screen, screen.subjectText, screen.messageText, screen.selectedItems);
		    				}
		    				break;
    				}
		    		RootViewController.getInstance().onViewFocusChanged(screen, true);
    			} else {
    				switch(screen.mode){
	    				case 6:
		    				ModalView modalView = ModalView.showOk(LocalizedStrings.get("commuPresent_info3"));
	        	        	screen.addView(modalView);
		    				break;
    				}
    			}
    			
    		} else if(view == screen.presentDecisionButton){
    			// An empty selection shows commuTrade_info3 in modes 0 and 1, or
    			// commuPresent_info3 in mode 6, and stays. A non-empty one goes to
    			// onRequestWithCards in modes 0, 1 and 6, then focus is released.
    			if(screen.selectedItems.size() == 0){
    				switch(screen.mode){
		    			case 0:
		    			case 1:
			    			ModalView modalView = ModalView.showOk(LocalizedStrings.get("commuTrade_info3"));
		        	        screen.addView(modalView);
			    			break;
		    			case 6:
		    				ModalView modalView2 = ModalView.showOk(LocalizedStrings.get("commuPresent_info3"));
		        	        screen.addView(modalView2);
			    			break;
	    			}	
	    		} else {
	    			switch(screen.mode){
		    			case 0:
		    			case 1:
		    			case 6:
		    				if(screen.inputDelegate != null){
		    					screen.inputDelegate.onRequestWithCards(screen, screen.subjectText, screen.messageText, screen.selectedItems);
		    				}
			    			break;
	    			}
	    			RootViewController.getInstance().onViewFocusChanged(screen, true);
	    		}
    		}else if(view == screen.addButton){
    			// The limit is five items. With 5 selected, a tap shows commuPresent_modal2; with
    			// 4, it opens a card-or-material choice whose result goes to screen.itemListener.
    			if(screen.selectedItems.size() >= 5){
    				ModalView modalView2 = ModalView.showOk(LocalizedStrings.get("commuPresent_modal2"));
    				screen.addView(modalView2);
				} else {
    				// Modes other than 0, 1 and 6 leave the choice prompt empty.
    				String item = "";
    	    		switch(screen.mode){
		    			case 0:
		    			case 1:
		    				item = LocalizedStrings.get("commuTrade_modal");
			    			break;
		    			case 6:
		    				item = LocalizedStrings.get("commuPresent_modal");
			    			break;
    				}
	    			ModalView modalChoice = ModalView.showChoice(item ,
																"card",
																"material");
					modalChoice.setModalViewDelegate(screen.itemListener);
    				screen.addView(modalChoice);
    			}
    		} else if(screen.closeButton == view){
    			screen.cannedView.collapse();
    		} else {
    			// Any other view is treated as an item row whose tag holds its Integer index in
    			// selectedItems. That entry is handed back, removed and the list redrawn. For
    			// example, tag 1 in a list of three removes the second entry and leaves two.
    			HashMap<String, Object> item = (HashMap<String, Object>) screen.selectedItems.get(Integer.valueOf((Integer) view.getTag()).intValue());
    			
    			if(item.get("material") != null){
    				Material.addMaterial((Material) item.get("material")); 
    			} else if(item.get("card") != null){
    				Card.add((Card) item.get("card")); 
    			}
    			
    			int i = (Integer) view.getTag();
    			screen.selectedItems.remove(i); 
    			screen.populateList(screen.selectedItems);
    		} 
    	}
    }
}
