/*
 * Routes taps on CommuScreen's buttons by comparing view identity. Back, friend, invite and
 * exchange each build a new view and hand it to the RootViewController singleton. Fanzone opens a
 * web view inside the screen, and the full-screen cancel button can remove the intro layer. Every
 * tap is ignored while screen.webViewOpen is set; this class raises the flag and
 * CommuWebViewDelegate clears it.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.valvirio.animation.ResourceUtil;
import com.valvirio.appupdate.TitleWebView;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.commu.friend2.MainView;
import com.valvirio.config.dialog.ButtonDelegate;

import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.view.GlUtils;

class CommuClickHandler implements ButtonDelegate {

	final CommuScreen screen;

    CommuClickHandler(CommuScreen screen) {
        this.screen = screen;
     }
    
    @Override
    public void onTouched(View view) {
    	Context context = this.screen.getContext();
    	
    	if(screen.webViewOpen){
    		return;
    	}

    	if(view == screen.backButton){
    		MainView mainView = new MainView(context);
        	RootViewController.getInstance().onViewClosed(mainView, true);
    	} else if( view == screen.friendButton){
    		FriendListView friendListView = new FriendListView(context).setMode(0);
    		RootViewController.getInstance().onViewVisibilityChanged(friendListView, true);
    	} else if( view == screen.inviteButton){
        	InvitePanel invitePanel = new InvitePanel(context);
        	RootViewController.getInstance().onViewVisibilityChanged(invitePanel, true);
    	} else if( view == screen.exchangeButton){
        	FriendPointExchangeView exchangeView = new FriendPointExchangeView(context);
        	RootViewController.getInstance().onViewVisibilityChanged(exchangeView, true);
    	} else if( view == screen.fanzoneButton){
    		try {
    			// CorpsName is stored as Base64 and decoded first. Parameter a is the decoded
    			// name, URL-encoded. Parameter b is the GlUtils.sha1Hex result for the UTF-8 bytes
    			// of the name joined to a fixed suffix.
    			String corpsName = SaveDataManager.getInstance().getVariable("CorpsName");
    			corpsName = new String(Base64.decode(corpsName, Base64.DEFAULT));
    			String key = corpsName + "GATE_SECRET_PLACEHOLDER";
				String url = "http://fanzone.portal.example/gate.php?a=" + URLEncoder.encode(corpsName,"UTF-8") + "&b="+GlUtils.sha1Hex(key.getBytes("UTF-8"));
				
	        	TitleWebView webView = new TitleWebView(screen.getContext()).loadUrl(url);
	        	webView.setTitlewebViewDelegate(screen.webViewDelegate);
	        	screen.addView(webView);
	        	// The flag is set only after the view is added, so an encoding failure leaves taps
	        	// enabled and nothing on screen.
	        	screen.webViewOpen = true;
			} catch (UnsupportedEncodingException e) {
			}
    	} else {
            if(screen.cancelButton == view ){
            	// The overlay, dialog and cancel button are removed together, and only when the
            	// dialog reports it is not ready to advance; otherwise the tap does nothing.
            	if(!screen.nameDialog.isReadyToAdvance()){
	            	ResourceUtil.removeFromParent(screen.nameDialog);
	            	ResourceUtil.removeFromParent(screen.overlay);
	            	ResourceUtil.removeFromParent(screen.cancelButton);
            	}
            } 
    	}
    }
}
