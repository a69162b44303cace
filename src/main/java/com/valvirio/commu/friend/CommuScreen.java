/*
 * Builds, animates and frees the community menu. The layers are a background, info label,
 * friend-point counter, character art and a scroll column of menu buttons. A dimming overlay, an
 * intro dialog and a full-screen cancel button sit on top. pauseAll creates the views,
 * onFocusState slides them in, and release frees them. One CommuClickHandler and one
 * CommuWebViewDelegate share state with this class through its package-private fields.
 */
package com.valvirio.commu.friend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.a.a.hunt.ExtendedScrollView2;
import com.valvirio.animation.BaseLayout;
import com.valvirio.animation.ResourceUtil;
import com.valvirio.appupdate.WebViewDelegate;
import com.valvirio.battle.SaveDataManager;
import com.valvirio.config.dialog.ButtonDelegate;
import com.valvirio.config.dialog.ImageSubView;
import com.valvirio.config.dialog.InfoView;
import com.valvirio.config.dialog.LocalizedStrings;
import com.valvirio.config.dialog.MessageFeedDelegate;
import com.valvirio.config.dialog.MessageFeedView;
import com.valvirio.config.dialog.TouchButton;
import com.valvirio.config.dialog.TutorialLayout;
import com.valvirio.android_googleplay.guardiancrossE.APKExpansionFilesDownloaderActivitya;

import jp.co.fentevan.payment.RootViewController;
import jp.co.fentevan.payment.StoreInfo;

public class CommuScreen extends BaseLayout implements MessageFeedDelegate {
	/**
	 * A single handler serves every button and tells them apart by comparing the tapped view with
	 * the fields below.
	 */
	private ButtonDelegate clickHandler = new CommuClickHandler(this);
	
	private InfoView infoLabel; 
	private ImageSubView background;
	ImageSubView overlay;
	private ImageSubView character;
	private ImageSubView fpDisplay;
	private TextView fpNumberText;
	
	TouchButton backButton;
	TouchButton friendButton;
	TouchButton inviteButton;
	TouchButton exchangeButton;
	TouchButton fanzoneButton;
	/**
	 * Covers the whole screen rect and is added last, so it sits above the dialog and catches taps
	 * anywhere.
	 */
	TouchButton cancelButton;
	
	private ExtendedScrollView2 scrollView;
	
	MessageFeedView nameDialog;
	
	/**
	 * True while the fanzone web view is shown; every pauseAll resets it to false.
	 */
	boolean webViewOpen;

	static {
		// Runs once when the class is first loaded, before any instance exists.
		APKExpansionFilesDownloaderActivitya.ensureInitialized();
	}
	
	public CommuScreen(Context context) {
		super(context);
	}

	WebViewDelegate webViewDelegate = new CommuWebViewDelegate(this);
	
	@Override
	public void onMessageFeedUpdate(MessageFeedView view) {	
		// Any dialog update counts as a tap on the cancel button, so the readiness check in
		// CommuClickHandler decides whether the intro layer goes away.
		clickHandler.onTouched(cancelButton);
	}
	
	@Override
	public void onFocusState(boolean visible) {
        // Each element gets its own set that combines the one shared fade with a 500 ms slide. The
        // start offset is the element's own width: negative for the character, so it enters from
        // the left, and positive for the buttons, so they enter from the right. For example, a
        // 200-pixel-wide button starts 200 pixels right and ends at 0 while fading from 0 to 1.
        AnimationSet setCharacter = new AnimationSet(true);
        AnimationSet setFriend = new AnimationSet(true);
        AnimationSet setInvite = new AnimationSet(true);
        AnimationSet setExchange = new AnimationSet(true);
		TranslateAnimation moveChara = new TranslateAnimation(-character.getRect().width(),0, 0, 0);
		moveChara.setDuration(500);
		TranslateAnimation moveFriend = new TranslateAnimation(friendButton.getRect().width(),0, 0, 0);
		moveFriend.setDuration(500);
		TranslateAnimation moveInvite = new TranslateAnimation(inviteButton.getRect().width(),0, 0, 0);
		moveInvite.setDuration(500);
		TranslateAnimation moveExchange = new TranslateAnimation(exchangeButton.getRect().width(),0, 0, 0);
		moveExchange.setDuration(500);
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(500);
        
        setCharacter.addAnimation(fade);
        setCharacter.addAnimation(moveChara);
        setFriend.addAnimation(fade);
        setFriend.addAnimation(moveFriend);
        setInvite.addAnimation(fade);
        setInvite.addAnimation(moveInvite);
        setExchange.addAnimation(fade);
        setExchange.addAnimation(moveExchange);
        
        character.startAnimation(setCharacter);
        friendButton.startAnimation(setFriend);
        inviteButton.startAnimation(setInvite);
        exchangeButton.startAnimation(setExchange);
        
        // These are made visible whatever the visible argument is.
        character.setVisibility(VISIBLE);
        friendButton.setVisibility(VISIBLE);
        inviteButton.setVisibility(VISIBLE);
        exchangeButton.setVisibility(VISIBLE);
   
        // fanzoneButton is assigned only when pauseAll took the "GPEN" branch, so it can be null
        // here.
        if(fanzoneButton != null){
        	AnimationSet setFanzone = new AnimationSet(true);
        	TranslateAnimation moveFanzone = new TranslateAnimation(fanzoneButton.getRect().width(),0, 0, 0);
        	moveFanzone.setDuration(500);
        	setFanzone.addAnimation(fade);
            setFanzone.addAnimation(moveFanzone);
        	fanzoneButton.startAnimation(setFanzone);
        	fanzoneButton.setVisibility(VISIBLE);
        }
        
	}
	
	@Override
	public void pauseAll() {
		super.pauseAll();
        Context context = getContext();
        
        // Every positioned view is made from the i_commu.csv layout by key. The layout is released
        // at the end, so any createView call must stay before that release.
        TutorialLayout layout = new TutorialLayout("i_commu.csv");
       
        background = (ImageSubView) layout.createView("bg");
        this.addView(background);
       
        infoLabel = new InfoView(context);
        infoLabel.setText(LocalizedStrings.get("info_commu"));
        addView(infoLabel);
        
        fpDisplay =  (ImageSubView) layout.createView("fp_display");
        addView(fpDisplay);
        
        fpNumberText =  (TextView) layout.createView("fp_number");
        // Shows the saved FriendPoint integer as a plain decimal, read once when the screen is
        // built.
        fpNumberText.setText(String.format("%d", SaveDataManager.getInstance().getIntVariable("FriendPoint")));
        this.addView(fpNumberText);
        
        character =  (ImageSubView) layout.createView("chara");
        this.addView(character);
        
        scrollView = layout.createVerticalScroll("button_scroll");
        this.addView(scrollView);
        
        // The top spacer goes directly into the scroll view. The buttons go into a vertical
        // LinearLayout added after it, whose left margin copies the spacer's so the two line up.
        FrameLayout topInviView = (FrameLayout) (FrameLayout) layout.createLinearView("top_invi_view");
        
        scrollView.addItem(topInviView);

        LinearLayout scrollViewLayout = new LinearLayout(this.getContext());
        
        LinearLayout.LayoutParams laypuParam = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        LinearLayout.LayoutParams topViewLayoutParam = (LinearLayout.LayoutParams) topInviView.getLayoutParams();
        scrollViewLayout.setOrientation(LinearLayout.VERTICAL);
        laypuParam.setMargins(topViewLayoutParam.leftMargin,0,0,0);
        scrollViewLayout.setLayoutParams(laypuParam);
        
        scrollView.addItem(scrollViewLayout);
        
        webViewOpen = false;

        // The column alternates buttons and invi_view spacers: friend, spacer, invite, spacer,
        // exchange, spacer, plus a fanzone button and spacer for "GPEN". The back button goes on
        // the screen itself, not in the column.
        friendButton = (TouchButton) layout.createLinearView("friend_button");
        friendButton.setDelegate(clickHandler);
        scrollViewLayout.addView(friendButton);
        
        FrameLayout friInviView = (FrameLayout) (FrameLayout) layout.createLinearView("invi_view");
        
        scrollViewLayout.addView(friInviView);
        
        backButton = (TouchButton) layout.createView("back");
        backButton.setDelegate(clickHandler);
        this.addView(backButton);
        
        inviteButton =  (TouchButton) layout.createLinearView("invite_button");
        inviteButton.setDelegate(clickHandler);
        scrollViewLayout.addView(inviteButton);
        
        FrameLayout ininviView = (FrameLayout) (FrameLayout) layout.createLinearView("invi_view");
        
        scrollViewLayout.addView(ininviView);
        
        exchangeButton = (TouchButton) layout.createLinearView("exchange_button");
        exchangeButton.setDelegate(clickHandler);
        scrollViewLayout.addView(exchangeButton);
       
        FrameLayout exinviView = (FrameLayout) (FrameLayout) layout.createLinearView("invi_view");
        scrollViewLayout.addView(exinviView);
 
        if(StoreInfo.getStoreName() == "GPEN"){
	        fanzoneButton =  (TouchButton) layout.createLinearView("fanzone_button");
	        fanzoneButton.setDelegate(clickHandler);
	        scrollViewLayout.addView(fanzoneButton);
	        
	        FrameLayout infaninviView = (FrameLayout) (FrameLayout) layout.createLinearView("invi_view");
	        scrollViewLayout.addView(infaninviView);
        }
        
        // The overlay and cancel button both span the full screen rect. The overlay is black at
        // alpha 60*255/100 = 153 in integer math.
        Rect frame = RootViewController.getScreenRect();
        overlay = new ImageSubView(context).withRect(frame);
        overlay.setBackgroundColor(Color.argb(60*255/100, 0,0,0));
        
        addView(overlay);
        
        // A dialog from an earlier pauseAll is released before being replaced, so a second call
        // does not just drop the old one.
        if(nameDialog != null){
        	nameDialog.release();
        	nameDialog = null;
        }
        
        nameDialog = new MessageFeedView(context);
        nameDialog.setDelegate(this);
        nameDialog.setName(LocalizedStrings.get("commu_name"));
        nameDialog.setMessage(LocalizedStrings.get("commu_message"));
        addView(nameDialog);
        
        // Added last, so it is the topmost child until CommuClickHandler removes it.
        cancelButton = new TouchButton(context).withFrame(frame);
        cancelButton.setDelegate(clickHandler);
        addView(cancelButton);
        
        layout.release();
	}
	 
	@Override
	public void release() {		
		// The view tree is recycled and detached first. Then each held view is released (buttons
		// are recycled) and its field is nulled, so a repeated call skips it. super.release runs
		// last.
		ResourceUtil.recycleViewTree(this);
		ResourceUtil.removeFromParent(this);
		
		if(infoLabel != null){
			infoLabel.release();
			infoLabel = null;
		}
		if(background != null){
			background.release();
			background = null;
		}
		if(overlay != null){
			overlay.release();
			overlay = null;
		}
		if(character != null){
			character.release();
			character = null;
		}
		if(fpDisplay != null){
			fpDisplay.release();
			fpDisplay = null;
		}
		if(backButton != null){
			backButton.recycle();
			backButton = null;
		}
		if(friendButton != null){
			friendButton.recycle();
			friendButton = null;
		}
		if(inviteButton != null){
			inviteButton.recycle();
			inviteButton = null;
		}
		if(exchangeButton != null){
			exchangeButton.recycle();
			exchangeButton = null;
		}
		if(fanzoneButton != null){
			fanzoneButton.recycle();
			fanzoneButton = null;
		}
		if(cancelButton != null){
			cancelButton.recycle();
			cancelButton = null;
		}
		if(nameDialog != null){
			nameDialog.release();
			nameDialog = null;
		}
		if(fpNumberText == null){
			fpNumberText = null;
		}

		super.release();
	}
}
